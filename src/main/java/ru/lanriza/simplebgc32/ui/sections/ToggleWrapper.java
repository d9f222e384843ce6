/*
 * Wraps a click listener so each click first runs the wrapped handler and then calls onToggle;
 * both listeners must be non-null.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.view.View;

public class ToggleWrapper implements View.OnClickListener {

	
	protected View.OnClickListener mOnClickListener;
	protected UISection.OnUIActionListener mOnUIActionListener;
	
	public ToggleWrapper(UISection.OnUIActionListener onUIActionListener, View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		mOnUIActionListener = onUIActionListener;
	}

	@Override
	public void onClick(View v) {
		mOnClickListener.onClick(v);
		mOnUIActionListener.onToggle();
	}
	
	
	
	
}
