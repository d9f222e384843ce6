/*
 * Binds a ToggleButton to a boolean source, or to one bit of an integer source through the
 * bitIndex constructor. User toggles write the source and commit through the applyer. Source
 * changes update the button while editListener is detached, so a change made in code is not sent
 * back as an edit.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class ToogleEditController implements IBaseUIControlController {
	
	ToggleButton control;
	private int controlResId;
	private IDataSource<Boolean> dataSource;
	private CompoundButton.OnCheckedChangeListener editListener;
	
	public ToogleEditController(int controlResId, IDataSource<Integer> dataSource, int bitIndex) {
		this(controlResId, new IntegerToBooleanDataSourceAdapter(dataSource, bitIndex));
	}
	
	public ToogleEditController(int controlResId, IDataSource<Boolean> dataSource) {
		this.controlResId = controlResId;
		this.dataSource = dataSource;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = (ToggleButton)params.view.findViewById(controlResId);
		dataSource.addListener(new IDataSourceListener<Boolean>() {
			@Override
			public void onDataChanged(IDataSource<Boolean> source, Boolean value) {
				control.setOnCheckedChangeListener(null);
				control.setChecked(dataSource.get());
				control.setOnCheckedChangeListener(editListener);
			}
		});
		// Setting the initial state before editListener is attached keeps this first update from
		// writing or committing anything.
		control.setChecked(dataSource.get());
		editListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean value) {
				dataSource.set(value);
				dataSource.onEditComplite(params.dataSourceApplyer);				
			}
		};
		control.setOnCheckedChangeListener(editListener);
	}

}
