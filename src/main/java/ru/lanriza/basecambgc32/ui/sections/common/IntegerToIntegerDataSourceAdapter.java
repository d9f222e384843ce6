package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

/**
 * The bits fromBit..toBit (both included) of an integer source as a number. Setting it changes
 * only those bits. For example, bits 0..3 of 0x35 read as 5.
 */
public class IntegerToIntegerDataSourceAdapter extends DataSourceAdapter<Integer, Integer> {
	private int fromBit;
	private int mask;

	public IntegerToIntegerDataSourceAdapter(IDataSource<Integer> dataSource, int fromBit, int toBit) {
		super(dataSource, "[" + fromBit + ".." + toBit + "]");
		this.fromBit = fromBit;
		this.mask = (1 << (toBit - fromBit + 1)) - 1;
	}

	@Override
	public Integer get() {
		return (dataSource.get() >> fromBit) & mask;
	}

	@Override
	public void set(Integer value) {
		int other = dataSource.get() & ~(mask << fromBit);
		dataSource.set(other | ((value & mask) << fromBit));
	}
}
