/*
 * Image button that keeps its own checked flag and shows it by tinting its drawable: the cyan
 * toggle colour when checked, gray otherwise. The tint is applied only in setChecked, so the
 * drawable stays untinted until that is first called.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import ru.lanriza.simplebgc32.R;

public class ToggleImageButton extends ImageButton {
	private boolean mChecked = false;
	private int colorChecked;

	public ToggleImageButton(Context context) {
		super(context);
		init(context);
	}

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		colorChecked = context.getResources().getColor(R.color.cyan_toggle_on);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		if (checked) {
			// A drawable must already be set. SRC_ATOP recolours only the drawable's
			// non-transparent pixels and keeps its alpha.
			getDrawable().setColorFilter(colorChecked, PorterDuff.Mode.SRC_ATOP);
		} else {
			getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		}
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}
}
