/*
 * Edit field that can show a small spinning progress bar over itself in its parent layout while a
 * value is pending. showProgress(true) disables the field, dims its text to the gray background
 * color and shows the spinner, creating it and adding it to the parent the first time.
 * showProgress(false) hides the spinner and restores color and enabled state. Any setText call
 * runs showProgress(false), so delivering the value ends the waiting state.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lanriza.basecambgc32.utils.DisplayUtils;
import ru.lanriza.simplebgc32.R;

public class EditTextProgress extends FocusAwaredEditText {
    private Context mContext;
    /**
     * Created lazily on the first showProgress(true), then reused.
     */
    private ProgressBar mProgress;

    private int mProgressSize;
    private int textColor;
    private int bgColor;

    /**
     * Read only when the spinner is first created, so changes after that have no effect.
     */
    private boolean alignedRight = true;

    public EditTextProgress(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EditTextProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Spinner edge of 20 dp, also used as its right margin.
        mProgressSize = DisplayUtils.dpToPx(mContext, 20);
        textColor = mContext.getResources().getColor(R.color.auto_text_blue);
        bgColor = mContext.getResources().getColor(R.color.main_mid_gray);
        // The base constructor's setText ran before textColor was set.
        setTextColor(textColor);
    }

    public void showProgress(boolean show) {
        if (show) {
            if (mProgress == null) {
                mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
                mProgress.setIndeterminate(true);

                // RelativeLayout parameters, so the parent is expected to be a RelativeLayout, and
                // getParent() must be non-null here.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mProgressSize, mProgressSize);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                if (alignedRight) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // A right margin equal to the spinner size keeps it one spinner width in from
                    // the parent's right edge.
                    lp.rightMargin = mProgressSize;
                } else {
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                ((ViewGroup) getParent()).addView(mProgress, lp);
            } else {
                mProgress.setVisibility(VISIBLE);
            }
            // Disabling the field blocks edits while the value is pending.
            this.setEnabled(false);
            this.setTextColor(bgColor);
            mProgress.setVisibility(VISIBLE);
        } else {
            // Visibility changes only when the spinner exists; color and enabled state are
            // restored in every case.
            if (mProgress != null && mProgress.getVisibility() == VISIBLE) {
                mProgress.setVisibility(GONE);
            }
            this.setTextColor(textColor);
            this.setEnabled(true);
        }
    }

    public void setAlignedRight(boolean alignedRight) {
        this.alignedRight = alignedRight;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Whoever sets the loaded text thereby also hides the spinner and re-enables the field.
        showProgress(false);
    }
}
