/*
 * Binds settings to the SharedPreferences: initialize takes every SettingDataSource queued since
 * the last call, loads its saved value if there is one, and attaches a listener that writes each
 * later change back. Settings created after a call wait for the next one.
 */
package ru.lanriza.basecambgc32.settings;

import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

/**
 * Loads every setting created so far from the preferences and saves each later change back.
 */
public class SettingInitializer {

    public static void initialize(final SharedPreferences sp) {
        ArrayList<SettingDataSource<?>> settings;
        // The queue is copied and cleared under its lock, so a setting created during loading goes
        // to the next call rather than being lost or loaded twice, and the loading itself runs
        // outside the lock.
        synchronized (SettingDataSource.uninitialized) {
            settings = new ArrayList<>(SettingDataSource.uninitialized);
            SettingDataSource.uninitialized.clear();
        }
        for (SettingDataSource<?> setting : settings) {
            load(sp, setting);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void load(final SharedPreferences sp, SettingDataSource<T> setting) {
        final String key = setting.getName();
        Object defaultValue = setting.getDefaultValue();
        // With no saved key the default stays, and nothing is written until the value first
        // changes.
        if (sp.contains(key)) {
            Object value;
            // The stored type is chosen from the class of the default value: Integer, then
            // Boolean, and anything else is read as a String.
            if (defaultValue instanceof Integer)
                value = sp.getInt(key, (Integer) defaultValue);
            else if (defaultValue instanceof Boolean)
                value = sp.getBoolean(key, (Boolean) defaultValue);
            else
                value = sp.getString(key, (String) defaultValue);
            setting.set((T) value);
        }
        // The listener is added only after the load, so the set() above does not write the value
        // it has just read back to the preferences.
        setting.addListener(new IDataSourceListener<T>() {
            @Override
            public void onDataChanged(IDataSource<T> source, T value) {
                SharedPreferences.Editor editor = sp.edit();
                if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else if (value instanceof Boolean)
                    editor.putBoolean(key, (Boolean) value);
                else
                    editor.putString(key, (String) value);
                // apply() commits the edit to memory at once and writes it to disk in the
                // background.
                editor.apply();
            }
        });
    }
}
