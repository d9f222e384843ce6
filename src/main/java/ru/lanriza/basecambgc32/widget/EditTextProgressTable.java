/*
 * Edit field inside a TableRow that, while waiting for a value, takes itself out of the row and
 * puts a small progress bar in its cell, then swaps back. mRemoved records which of the two views
 * is in the row, and the row, index and layout parameters saved at removal are reused to put the
 * field back. A setText call swaps it back, so delivering the value ends the waiting state.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import ru.lanriza.simplebgc32.R;

public class EditTextProgressTable extends FocusAwaredEditText {
    private Context mContext;
    private ProgressBar mProgress;
    private int bgColor;

    /**
     * True while the progress bar, not this field, sits in the row.
     */
    private boolean mRemoved = false;
    private TableRow mTableRow;
    private TableRow.LayoutParams mParams;

    /**
     * This field's cell index in the row, captured at removal; -1 until then.
     */
    private int mIndex = -1;

    public EditTextProgressTable(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EditTextProgressTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextProgressTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        bgColor = mContext.getResources().getColor(R.color.main_mid_gray);
    }

    public void showProgress(boolean show) {
        if (show) {
            // Guards against a second removal: a repeated showProgress(true) only makes the
            // current bar visible.
            if (!mRemoved) {
                // A new bar is built on each swap out.
                mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
                mProgress.setIndeterminate(true);

                // The parent must be a TableRow, or this cast throws.
                mTableRow = (TableRow) getParent();
                mIndex = mTableRow.indexOfChild(this);
                // The field comes back with these WRAP_CONTENT parameters, not with those it had
                // before removal.
                mParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

                mProgress.setBackgroundColor(bgColor);

                // swap this field for the progress bar at the same position in the row
                mTableRow.removeViewAt(mIndex);
                mTableRow.addView(mProgress, mIndex, mParams);
                mRemoved = true;
            }
            mProgress.setVisibility(VISIBLE);
        } else {
            // Nothing happens unless a swap out took place, so setText before any
            // showProgress(true) is harmless.
            if (mTableRow != null && mRemoved) {
                mTableRow.removeViewAt(mIndex);
                mTableRow.addView(this, mIndex, mParams);
                mRemoved = false;
                // Re-enables the field on return, though showProgress(true) never disables it.
                this.setEnabled(true);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        showProgress(false);
    }
}
