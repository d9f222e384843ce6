package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

/**
 * One bit of an integer source as a boolean. Setting it changes only that bit.
 */
public class IntegerToBooleanDataSourceAdapter extends DataSourceAdapter<Integer, Boolean> {
	private int bit;

	public IntegerToBooleanDataSourceAdapter(IDataSource<Integer> dataSource, int bit) {
		super(dataSource, "[" + bit + "]");
		this.bit = bit;
	}

	@Override
	public Boolean get() {
		return ((dataSource.get() >> bit) & 1) != 0;
	}

	@Override
	public void set(Boolean value) {
		if (value) {
			dataSource.set(dataSource.get() | (1 << bit));
		} else {
			dataSource.set(dataSource.get() & ~(1 << bit));
		}
	}
}
