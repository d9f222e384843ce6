package ru.lanriza.basecambgc32.settings;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.BaseDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;

/**
 * An app setting, kept in the app's SharedPreferences under its qualified name. Each new setting
 * waits in a list until SettingInitializer loads it and saves it on every later set().
 */
public class SettingDataSource<T> extends BaseDataSource<T> {

    static final ArrayList<SettingDataSource<?>> uninitialized = new ArrayList<>();

    private final T defaultValue;

    public SettingDataSource(T defaultValue, IDataSourceContainer container, String name) {
        super(defaultValue, container, name);
        this.defaultValue = defaultValue;
        synchronized (uninitialized) {
            uninitialized.add(this);
        }
    }

    T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void onEditComplite(IDataSourceApplyer applyer) {
    }
}
