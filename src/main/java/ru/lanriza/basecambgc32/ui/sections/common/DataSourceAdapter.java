package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

/**
 * Shows a source of type S as a source of type T. Subclasses convert in get and set; listeners
 * and the commit go to the wrapped source.
 */
public abstract class DataSourceAdapter<S, T> implements IDataSource<T> {
	protected IDataSource<S> dataSource;
	private String nameSuffix;

	public DataSourceAdapter(IDataSource<S> dataSource, String nameSuffix) {
		this.dataSource = dataSource;
		this.nameSuffix = nameSuffix;
	}

	@Override
	public abstract T get();

	@Override
	public abstract void set(T value);

	/**
	 * The listener is told of every change of the wrapped source, with the converted value.
	 */
	@Override
	public void addListener(final IDataSourceListener<T> listener) {
		dataSource.addListener(new IDataSourceListener<S>() {
			@Override
			public void onDataChanged(IDataSource<S> source, S value) {
				listener.onDataChanged(DataSourceAdapter.this, get());
			}
		});
	}

	@Override
	public String getName() {
		return dataSource.getName() + nameSuffix;
	}

	@Override
	public void onEditComplite(IDataSourceApplyer applyer) {
		dataSource.onEditComplite(applyer);
	}
}
