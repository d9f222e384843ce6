/*
 * Builds the motor configuration screen through the constructor without a view level: per-axis
 * pole count fields and invert toggles, all bound to the current profile. After the controls are
 * registered, initialize wires the title's auto button to the pole and direction calibration
 * command. That handler runs the command on its own thread and rereads the profile only when the
 * board confirms it.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Per-axis motor poles and direction. The title's auto button asks the board to detect both.
 */
public class HSMotorConfigurationSection extends UISectionEx {
    private static final int MIN_POLES = 0;
    /**
     * 0..255 is the range of one unsigned byte.
     */
    private static final int MAX_POLES = 255;

    public HSMotorConfigurationSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_motor_configuration, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // One adapter is shared by the three pole fields, so they keep the same limits.
        NumericDataAdapter polesAdapter = new NumericDataAdapter(MIN_POLES, MAX_POLES);
        RegistryControl(new NumberEditController(R.id.etRollPoles, profile.getRoll().Poles, polesAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchPoles, profile.getPitch().Poles, polesAdapter));
        RegistryControl(new NumberEditController(R.id.etYawPoles, profile.getYaw().Poles, polesAdapter));

        // Invert is stored as 1 or 0.
        RegistryControl(new ToogleEditController(R.id.tbRollInvert, profile.getRoll().Invert, 0));
        RegistryControl(new ToogleEditController(R.id.tbPitchInvert, profile.getPitch().Invert, 0));
        RegistryControl(new ToogleEditController(R.id.tbYawInvert, profile.getYaw().Invert, 0));

        // Pressing auto before the board has reported its version does nothing, because the
        // handler returns early while MyApplication.getVersionInfo() is null.
        setAutoCalibrationCommand(SProtocol.CMD_CALIBRATE_POLES_AND_DIRECTION);
    }
}
