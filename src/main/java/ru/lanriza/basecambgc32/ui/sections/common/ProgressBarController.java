/*
 * Shows an integer source on a ProgressBar whose scale starts at zero, so the range min..max is
 * shifted down by min. For example, min -100 and max 100 give a bar maximum of 200, and a source
 * value of 0 shows as progress 100. Updates from the source apply the same shift.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.ProgressBar;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class ProgressBarController implements IBaseUIControlController, IDataSourceListener<Integer> {
	private int controlResId;
	private final int min;
	private final int max;
	private IDataSource<Integer> source;
	ProgressBar control;

	public ProgressBarController(int controlResId, int min, int max, IDataSource<Integer> source) {
		this.controlResId = controlResId;
		this.min = min;
		this.max = max;
		this.source = source;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {		
		
		control = (ProgressBar)params.view.findViewById(controlResId);
		control.setMax(max - min);
		control.setProgress(source.get() - min);
		source.addListener(this);
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource, Integer value) {
		control.setProgress(value - min);
	}
}
