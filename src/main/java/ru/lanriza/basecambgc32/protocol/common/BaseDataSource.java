/*
 * Holds one value of type T under a name and tells registered listeners each time set changes it;
 * subclasses define what happens when an edit completes.
 */
package ru.lanriza.basecambgc32.protocol.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.utils.LogUtils;

public abstract class BaseDataSource<T> implements IDataSource<T>{

    private final static String TAG = LogUtils.makeLogTag("DeviceDataSource");

    private String name;
    private T value;
    ArrayList<IDataSourceListener<T>> listeners = new ArrayList<>();

    public BaseDataSource(T value, IDataSourceContainer container, String name)
    {
        // With a container named "A", name "b" becomes "A.b"; without a container the name stays
        // "b".
        this.name = container != null ? container.getName() + "." + name : name;
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    public void set(T value)
    {
        // Setting an equal value does nothing: no log and no listener call. A null current value
        // always counts as a change.
        if (this.value != null && this.value.equals(value))
            return;

        LogUtils.LOGV(TAG, "SET " + this.getName() + " = " + value);

        this.value = value;
        // Listeners run on the caller's thread in the order they were added.
        for (IDataSourceListener<T> item: listeners)
        {
            item.onDataChanged(this, value);
        }
    }

    public void addListener(IDataSourceListener<T> listener){
        this.listeners.add(listener);
    }

    public void removeListener(IDataSourceListener<T> listener){
        this.listeners.remove(listener);
    }

    public String getName() {
        return name;
    }

    public abstract void onEditComplite(IDataSourceApplyer applyer);
}
