/*
 * Builds the motor power screen: six number fields, power and booster power for roll, pitch and
 * yaw, bound to the current profile's per-axis fields. Each edit is committed through the applyer
 * that UISectionEx.RegistryControl creates, which schedules a write only while
 * deviceOperationService is set.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Per-axis motor power and additional (booster) power; both take one unsigned byte.
 */
public class HSMotorPowerSection extends UISectionEx {
    private static final int MIN_POWER = 0;
    private static final int MAX_POWER = 255;

    public HSMotorPowerSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_motor_power, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // Sharing one adapter keeps power and booster power on the same 0..255 limits; give the
        // booster fields their own adapter to change their range alone.
        NumericDataAdapter powerAdapter = new NumericDataAdapter(MIN_POWER, MAX_POWER);
        RegistryControl(new NumberEditController(R.id.etRollPower, profile.getRoll().Power, powerAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchPower, profile.getPitch().Power, powerAdapter));
        RegistryControl(new NumberEditController(R.id.etYawPower, profile.getYaw().Power, powerAdapter));

        RegistryControl(new NumberEditController(R.id.etRollBoosterPower, profile.getRoll().BoosterPower, powerAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchBoosterPower, profile.getPitch().BoosterPower, powerAdapter));
        RegistryControl(new NumberEditController(R.id.etYawBoosterPower, profile.getYaw().BoosterPower, powerAdapter));
    }
}
