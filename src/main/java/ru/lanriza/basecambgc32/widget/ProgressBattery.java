package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ru.lanriza.simplebgc32.R;

public class ProgressBattery extends ProgressBar {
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
    /**
     * Assigned only after the superclass constructor returns, so calls made during that
     * constructor see null and keep the drawable they pass.
     */
    private Drawable mProgressDrawable;
    private void init(Context context) {
        mProgressDrawable =context.getResources().getDrawable(R.drawable.progress_battery);
        // The super constructor set its drawable while the field was still null.
        setProgressDrawable(mProgressDrawable);

    }

    /**
     * Once loaded, every drawable passed in is replaced by the battery drawable, which init
     * applies first.
     */
    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(mProgressDrawable!=null?mProgressDrawable:d);
    }



}
