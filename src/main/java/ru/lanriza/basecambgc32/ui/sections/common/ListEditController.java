/*
 * Binds a WellSpinner to an integer source: the spinner shows the entries of list and selects the
 * entry whose id equals the source value. A user pick is written to the source and then committed
 * through the shared applyer. Changes arriving from the source move the selection in the other
 * direction.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.WellSpinner;

public class ListEditController implements IBaseUIControlController, IDataSourceListener<Integer> {	
	private int controlResId;
	private ArrayList<Dict> list;
	private IDataSource<Integer> source;
	private WellSpinner control;

	public ListEditController(int controlResId, ArrayList<Dict> list, IDataSource<Integer> source) {
		this.controlResId = controlResId;
		this.list = list;
		this.source = source;
	}
	
	/**
	 * Variant that puts an IntegerToIntegerDataSourceAdapter, built from source, fromValue and
	 * toValue, between the spinner and the given source.
	 */
	public ListEditController(int controlResId, ArrayList<Dict> list, IDataSource<Integer> source, int fromValue, int toValue) {
		this(controlResId, list, new IntegerToIntegerDataSourceAdapter(source, fromValue, toValue));
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		
		control = (WellSpinner)params.view.findViewById(controlResId);
		control.setList(list);
		control.setSelectedId(source.get());
		source.addListener(this);
		control.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int selected) {
				source.set(selected);
				source.onEditComplite(params.dataSourceApplyer);				
			}
		});
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource, Integer value) {
		control.setSelectedId(value);
	}
}
