package ru.lanriza.basecambgc32.ui.sections.common;

import android.view.View;

/**
 * Sets a click listener on the control. It has no data source.
 */
public class ClickController implements IBaseUIControlController {
	private int controlResId;
	private View.OnClickListener listener;

	public ClickController(int controlResId, View.OnClickListener listener) {
		this.controlResId = controlResId;
		this.listener = listener;
	}

	@Override
	public void initalize(ControllerInitializeParams params) {
		params.view.findViewById(controlResId).setOnClickListener(listener);
	}
}
