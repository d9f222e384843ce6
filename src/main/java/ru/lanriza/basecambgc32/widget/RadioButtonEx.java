/*
 * A RadioButton with only the two-argument constructor that layout inflation calls.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonEx extends RadioButton {
    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
