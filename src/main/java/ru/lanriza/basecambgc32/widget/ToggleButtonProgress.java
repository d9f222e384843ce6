/*
 * Provides a toggle button that can swap itself for a small spinning progress bar while an action
 * is pending. showProgress(true) disables and hides the button and shows the bar.
 * showProgress(false) hides the bar and re-enables the button. Every setChecked call ends the
 * wait.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import ru.lanriza.basecambgc32.utils.DisplayUtils;

public class ToggleButtonProgress extends ToggleButton {
	private Context mContext;
	private int mProgressSize;
	private ProgressBar mProgress;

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
		mProgressSize = DisplayUtils.dpToPx(mContext, 20);
	}

	public void showProgress(boolean show) {
		if (show) {
			// The bar is created once, on first use, and added to the button's parent with
			// LinearLayout parameters 20 dp square, so the button must already have a parent.
			if (mProgress == null) {
				mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
				mProgress.setIndeterminate(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mProgressSize, mProgressSize);
				params.gravity = Gravity.CENTER;
				((ViewGroup) ToggleButtonProgress.this.getParent()).addView(mProgress, params);
			}
			else {
				mProgress.setVisibility(View.VISIBLE);
			}

			setEnabled(false);
			// GONE frees the button's space, leaving only the appended bar to take room.
			setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
		else {
			if (mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
				mProgress.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
			setEnabled(true);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the checked state always ends any pending wait and brings the button back
		// enabled.
		super.setChecked(checked);
		showProgress(false);
	}
}
