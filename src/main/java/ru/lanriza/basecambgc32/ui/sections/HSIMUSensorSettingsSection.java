/*
 * Builds the IMU sensor settings screen for advanced users: initialize reads the current profile
 * once and registers two toggles and three number fields, each bound to one profile field. Every
 * registration goes through UISectionEx.RegistryControl, which hands the controller an applyer
 * that schedules a board write of the edited group. The limits are static constants because
 * initialize runs from the superclass constructor, before instance fields are set.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Gyro deadband, I2C pull-ups, accelerometer LPF, gyro trust and accelerometer compensation.
 */
public class HSIMUSensorSettingsSection extends UISectionEx {
    /**
     * 0..255 is the range of one unsigned byte; gyro trust uses the same range.
     */
    private static final int MIN_GYRO_DEADBAND = 0;
    private static final int MAX_GYRO_DEADBAND = 255;
    /**
     * The gyro deadband is shown as the stored value times 0.1; a stored 25 shows as 2.5.
     */
    private static final float GYRO_DEADBAND_UNIT = 0.1f;
    /**
     * Display pattern with one decimal place, matching the 0.1 step of GYRO_DEADBAND_UNIT.
     */
    private static final String GYRO_DEADBAND_FORMAT = "0.0";
    private static final int MIN_ACC_LPF = 0;
    /**
     * 0..65535 is the range of two unsigned bytes.
     */
    private static final int MAX_ACC_LPF = 65535;
    private static final int MIN_GYRO_TRUST = 0;
    private static final int MAX_GYRO_TRUST = 255;

    public HSIMUSensorSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_imu_sensor_settings, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        RegistryControl(new NumberEditController(R.id.etGyroDeadband, profile.GyroDeadband,
                new NumericDataAdapter(MIN_GYRO_DEADBAND, MAX_GYRO_DEADBAND, GYRO_DEADBAND_FORMAT, GYRO_DEADBAND_UNIT)));
        // The last argument is the bit number the toggle flips, so bit 0 here means the field
        // holds 0 or 1.
        RegistryControl(new ToogleEditController(R.id.tbI2cPullups, profile.I2cInternalPullups, 0));
        RegistryControl(new NumberEditController(R.id.etAccLpfFreq, profile.AccLpfFreq, new NumericDataAdapter(MIN_ACC_LPF, MAX_ACC_LPF)));
        RegistryControl(new NumberEditController(R.id.etGyroTrust, profile.GyroTrust, new NumericDataAdapter(MIN_GYRO_TRUST, MAX_GYRO_TRUST)));
        RegistryControl(new ToogleEditController(R.id.tbUseModel, profile.UseModel, 0));
    }
}
