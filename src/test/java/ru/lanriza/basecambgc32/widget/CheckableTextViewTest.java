package ru.lanriza.basecambgc32.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class CheckableTextViewTest {
    @Test
    public void clickTogglesBeforeTheListenerReadsTheState() {
        final CheckableTextView view = new CheckableTextView(RuntimeEnvironment.getApplication());
        final boolean[] seen = new boolean[1];
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seen[0] = view.isChecked();
            }
        });
        view.callOnClick();
        assertTrue(seen[0]);
        view.callOnClick();
        assertFalse(seen[0]);
        assertFalse(view.isChecked());
    }
}
