/*
 * Text view that carries a checked flag, flipped each time callOnClick runs or set directly
 * through setChecked.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CheckableTextView extends AppCompatTextView {
    private boolean checked=false;
    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Only callOnClick toggles the flag; a click that arrives through performClick, as a touch
     * does, leaves it unchanged.
     */
    @Override
    public boolean callOnClick() {
        // Flipped before the base call runs the click listener, so that listener already sees the
        // new state.
        checked =!checked;
        return super.callOnClick();
    }
}
