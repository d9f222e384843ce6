/*
 * Root of the app settings tree, named App.Settings and with no parent; it holds the control and
 * connection subgroups plus the app-wide flags and values.
 */
package ru.lanriza.basecambgc32.settings;

import android.content.SharedPreferences;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;

public class Settings extends DataSourceContainer {

    /**
     * Java runs the field initializers below after super() and before
     * SettingInitializer.initialize(sp), so every setting already exists when the preferences are
     * passed in.
     */
    public Settings(SharedPreferences sp) {
        super(null, "App.Settings");
        SettingInitializer.initialize(sp);
    }

    public ControlSettings Control = new ControlSettings(this, "Control");
    public ConnectionSettings Connection = new ConnectionSettings(this, "Connection");

    public SettingDataSource<Boolean> PreventAutoLock = new SettingDataSource<>(false, this, "PreventAutoLock");
    public SettingDataSource<Boolean> AutoConnect = new SettingDataSource<>(false, this, "AutoConnect");

    public SettingDataSource<Integer> RealTimeRequestHz = new SettingDataSource<>(10, this, "RealTimeRequestHz");

    public SettingDataSource<Integer> Language = new SettingDataSource<>(0, this, "Language");
    public SettingDataSource<Integer> ViewLevel = new SettingDataSource<>(ru.lanriza.basecambgc32.app.ViewLevel.User, this, "ViewLevel");

}
