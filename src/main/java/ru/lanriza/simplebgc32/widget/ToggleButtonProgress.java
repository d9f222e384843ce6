/*
 * Toggle button that can swap itself for a small indeterminate spinner while a state change is
 * pending. showProgress(true) creates the spinner on first use, adds it to the parent, then hides
 * and disables the button. showProgress(false) hides the spinner and restores the button.
 * setChecked always ends the progress state.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import ru.lanriza.basecambgc32.utils.DisplayUtils;

public class ToggleButtonProgress extends ToggleButton {
	private ProgressBar mProgress;
	private Context mContext;
	private int mProgressSize;

	public ToggleButtonProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ToggleButtonProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ToggleButtonProgress(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// Spinner side length of 20dp in pixels, fixed at construction.
		mProgressSize = DisplayUtils.dpToPx(mContext, 20);
	}

	public void showProgress(boolean show) {
		if (show) {
			// The spinner is created and added to the parent only once; later calls just show it
			// again. The parent must be a ViewGroup.
			if (mProgress == null) {
				mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
				mProgress.setIndeterminate(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mProgressSize, mProgressSize);
				params.gravity = Gravity.CENTER;

				((ViewGroup) getParent()).addView(mProgress, params);
			} else {
				mProgress.setVisibility(VISIBLE);
			}

			setEnabled(false);
			setVisibility(GONE);
			mProgress.setVisibility(VISIBLE);

		} else {
			boolean progressVisible = mProgress != null && mProgress.getVisibility() == VISIBLE;
			if (progressVisible) {
				mProgress.setVisibility(GONE);
			}

			setVisibility(VISIBLE);
			setEnabled(true);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Every checked-state change, from code or from a click through toggle, hides the spinner
		// and shows the enabled button again.
		showProgress(false);
	}
}
