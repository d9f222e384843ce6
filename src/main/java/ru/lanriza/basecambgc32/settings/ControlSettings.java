package ru.lanriza.basecambgc32.settings;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;

/**
 * Control page settings per gimbal axis: the input axis that drives it (0 none, 1 the top seek
 * bar, 2 joystick X, 3 joystick Y) and whether following is enabled.
 */
public class ControlSettings extends DataSourceContainer {

    public class AxisSettings extends DataSourceContainer {
        public final String NameAxis;
        public SettingDataSource<Integer> JoistickAxis;
        public SettingDataSource<Boolean> FollowEnabled;

        public AxisSettings(IDataSourceContainer parent, String name, int joistickAxis) {
            super(parent, name);
            NameAxis = name;
            JoistickAxis = new SettingDataSource<>(joistickAxis, this, "JoistickAxis");
            FollowEnabled = new SettingDataSource<>(true, this, "FollowEnabled");
        }
    }

    public AxisSettings Roll = new AxisSettings(this, "Roll", 1);
    public AxisSettings Pitch = new AxisSettings(this, "Pitch", 3);
    public AxisSettings Yaw = new AxisSettings(this, "Yaw", 2);

    public ControlSettings(IDataSourceContainer parent, String name) {
        super(parent, name);
    }
}
