/*
 * Mirrors a string source into a TextView: initalize shows the current value and subscribes, and
 * every later change replaces the text.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.TextView;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class TextViewController implements IBaseUIControlController, IDataSourceListener<String> {
	private int controlResId;
	private IDataSource<String> source;
	TextView control;

	public TextViewController(int controlResId, IDataSource<String> source) {
		this.controlResId = controlResId;
		this.source = source;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = (TextView)params.view.findViewById(controlResId);
		// Reading the value before subscribing shows it at once instead of waiting for the first
		// change.
		control.setText(source.get());
		source.addListener(this);
	}

	@Override
	public void onDataChanged(IDataSource<String> dataSource, String value) {
		control.setText(value);
	}
}
