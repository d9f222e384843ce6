package ru.lanriza.basecambgc32.protocol.common;

/**
 * A value kept in memory only (a UI selection or a live value): finishing an edit writes nothing.
 */
public class MemoryDataSource<T> extends BaseDataSource<T> {

    public MemoryDataSource(T value, IDataSourceContainer container, String name) {
        super(value, container, name);
    }

    @Override
    public void onEditComplite(IDataSourceApplyer applyer) {
    }
}
