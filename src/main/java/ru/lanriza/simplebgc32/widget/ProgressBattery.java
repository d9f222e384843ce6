/*
 * A ProgressBar that always shows the progress_battery drawable. Each constructor loads it in
 * init, and the overridden setProgressDrawable puts it in place of any drawable passed in later.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ru.lanriza.simplebgc32.R;

public class ProgressBattery extends ProgressBar {
    private Drawable mProgressDrawable;

    public ProgressBattery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBattery(Context context) {
        super(context);
        init(context);
    }

    private void init (Context context) {
        mProgressDrawable = context.getResources().getDrawable(R.drawable.progress_battery);
        // The super constructor set its drawable while the field was still null.
        setProgressDrawable(mProgressDrawable);
    }

    /**
     * Before init runs, the field is null and the given drawable passes through unchanged; from
     * then on every call, from styles or code, gets the stored battery drawable instead.
     */
    @Override
    public void setProgressDrawable (Drawable d) {
        super.setProgressDrawable (mProgressDrawable != null ? mProgressDrawable : d);
    }
}
