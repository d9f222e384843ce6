/*
 * A value with change listeners, a qualified name and a commit hook.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSource<T> {
    T get();

    void set(T value);

    void addListener(IDataSourceListener<T> listener);

    String getName();

    void onEditComplite(IDataSourceApplyer applyer);
}
