/*
 * Called with the source that changed and its new value.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSourceListener<T> {
    void onDataChanged(IDataSource<T> source, T value);
}
