/*
 * An EditText subclass whose three constructors only pass their arguments on; the two-argument one
 * is what layout inflation calls.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FocusAwaredEditText extends EditText {
    public FocusAwaredEditText(Context context) {
        super(context);
    }

    public FocusAwaredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusAwaredEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
