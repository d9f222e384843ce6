/*
 * Tests the on-screen Keyboard and several custom widgets under Robolectric with native graphics,
 * so drawing produces real pixels. The keyboard test builds a table of plain buttons, wraps it in
 * a Keyboard and clicks keys to check that typing goes only to the EditText last passed to show,
 * and nowhere while the keyboard is hidden. The meter test gives a RoundMeterView a 300 by 100
 * size, feeds it one set of angles, draws it into a bitmap and samples pixels. The remaining tests
 * cover a progress cell swapping places with a ProgressBar, a disabled button and a seek bar
 * returning to zero after a cancelled drag.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.lanriza.basecambgc32.widget.EditTextProgress;
import ru.lanriza.basecambgc32.widget.EditTextProgressTable;
import ru.lanriza.basecambgc32.widget.MSFSeekBar;
import ru.lanriza.basecambgc32.widget.MainImageButton;
import ru.lanriza.basecambgc32.widget.RoundMeterView;
import ru.lanriza.simplebgc32.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardAndRoundMeterTest {
    /**
     * The application object is the Context for every view built here, and none of these views is
     * attached to an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Rows 0-2: 1..9; row 3: "-", ".", "0", delete. keys[i] is the key labelled i (10 = "-", 11 = "."). */
    private TableLayout keyboardLayout(Button[] keys, ImageButton[] delete) {
        TableLayout table = new TableLayout(context);
        for (int r = 0; r < 3; r++) {
            TableRow row = new TableRow(context);
            for (int c = 0; c < 3; c++) {
                // Rows fill left to right, so r = 1, c = 2 gives 1*3 + 2 + 1 = 6; the loop fills
                // indices 1 to 9, and the last row fills 0, 10 and 11.
                int digit = r * 3 + c + 1;
                keys[digit] = new Button(context);
                keys[digit].setText(String.valueOf(digit));
                row.addView(keys[digit]);
            }
            table.addView(row);
        }
        // The delete key is an ImageButton, handed back through a one-element array because the
        // method already returns the table.
        TableRow last = new TableRow(context);
        keys[10] = new Button(context);
        keys[11] = new Button(context);
        keys[0] = new Button(context);
        delete[0] = new ImageButton(context);
        last.addView(keys[10]);
        last.addView(keys[11]);
        last.addView(keys[0]);
        last.addView(delete[0]);
        table.addView(last);
        return table;
    }

    @Test
    public void keyboardEditsTheFieldItIsShownFor() {
        Button[] keys = new Button[12];
        ImageButton[] delete = new ImageButton[1];
        // Keyboard receives only the table, so it must reach the keys through the rows' children;
        // the arrays only let the test click them.
        Keyboard keyboard = new Keyboard(keyboardLayout(keys, delete));
        EditText field = new EditText(context);
        EditText other = new EditText(context);

        keyboard.show(field);
        assertTrue(keyboard.isVisible());
        keys[10].performClick();
        keys[1].performClick();
        keys[2].performClick();
        keys[11].performClick();
        keys[0].performClick();
        keys[11].performClick(); // a second dot is ignored
        // Before this click the field holds "-12.0", since the second dot added nothing; delete
        // drops the last character.
        delete[0].performClick();
        assertEquals("-12.", field.getText().toString());

        keyboard.hide();
        assertFalse(keyboard.isVisible());
        // A click while hidden must reach no field: the later assertion shows the 9 never landed
        // in field.
        keys[9].performClick();
        keyboard.show(other);
        // After show(other) the keys write only to the new field, and field keeps its earlier
        // text.
        keys[8].performClick();
        assertEquals("-12.", field.getText().toString());
        assertEquals("8", other.getText().toString());
    }

    @Test
    public void roundMeterDrawsItsBitmaps() {
        RoundMeterView meter = new RoundMeterView(context);
        // layout gives the view the 300 by 100 bounds that the pixel coordinates below assume.
        meter.layout(0, 0, 300, 100);
        // camera arrow up, device arrow turned right
        meter.updateRTdata(0, 90, 0, 0);
        // The bitmap matches the laid-out size, so bitmap coordinates equal view coordinates.
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(bitmap));

        // The compass fills x 213..299, y 0..87 (centre 256, 43); the error bar y 88..100 right
        // of x 212; the power bar x 90..101, y 67..100.
        assertEquals(Color.rgb(0x20, 0x40, 0xA0), bitmap.getPixel(240, 60)); // bg_monitor_1
        // The point (256, 30) lies 13 px above the compass centre, on the camera arrow pointing
        // up.
        assertEquals(Color.rgb(0xE0, 0x20, 0x20), bitmap.getPixel(256, 30)); // arrow_2, camera
        // The point (270, 43) lies 14 px right of the centre, on the device arrow turned by 90.
        assertEquals(Color.rgb(0x80, 0xF0, 0x20), bitmap.getPixel(270, 43)); // arrow_5, device
        assertEquals(Color.rgb(0xA0, 0x60, 0x20), bitmap.getPixel(220, 94)); // bg_monitor_error_bar
        assertEquals(Color.rgb(0x80, 0x30, 0xA0), bitmap.getPixel(95, 85)); // bg_monitor_power
    }

    @Test
    public void progressFieldsShowTheirTextAndEachTimeTheirBar() {
        EditTextProgress field = new EditTextProgress(context);
        // A fresh EditTextProgress already uses the auto_text_blue colour without any setter being
        // called.
        assertEquals(context.getResources().getColor(R.color.auto_text_blue), field.getCurrentTextColor());

        TableRow row = new TableRow(context);
        EditTextProgressTable cell = new EditTextProgressTable(context);
        row.addView(cell);
        // Showing and then hiding the progress must put the cell back into its row slot; showing
        // it again checks that the swap also works a second time.
        cell.showProgress(true);
        cell.showProgress(false);
        // Reference equality checks that the same cell object, not a replacement, is back at index
        // 0.
        assertTrue(row.getChildAt(0) == cell);
        cell.showProgress(true);
        assertTrue(row.getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void aDisabledMainButtonIsDisabled() {
        MainImageButton button = new MainImageButton(context);
        button.setEnabled(false);
        assertFalse(button.isEnabled());
    }

    @Test
    public void aCancelledDragReturnsTheSeekBarHome() {
        MSFSeekBar bar = new MSFSeekBar(context);
        // The 400 px width leaves room for a touch at x 300 to move the position above zero.
        bar.layout(0, 0, 400, 40);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL};
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            // Every event uses the same point (300, 20) with meta state 0, so only the action
            // differs between them.
            MotionEvent e = MotionEvent.obtain(now, now, action, 300, 20, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
            if (action == MotionEvent.ACTION_MOVE)
                assertTrue(bar.getPosition() > 0);
        }
        // After ACTION_CANCEL the position is back at 0, even though the move before it had pushed
        // it above 0.
        assertEquals(0, bar.getPosition());
    }
}
