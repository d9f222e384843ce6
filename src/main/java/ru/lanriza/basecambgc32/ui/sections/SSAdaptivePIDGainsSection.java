/*
 * Editor for the adaptive PID settings of the current profile, shown only at the Expert view
 * level. Three toggles switch adaptation on per axis and all write the same AdaptivePIDEnabled
 * field, each with its own position. Three numeric fields set the threshold, rate and recovery
 * factor within fixed ranges. Every control is bound through RegistryControl.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SSAdaptivePIDGainsSection extends UISectionEx {
    /**
     * Positions passed to the toggles: roll 0, pitch 1, yaw 2, all within the single
     * AdaptivePIDEnabled value.
     */
    private static final int EN_BIT_POS_ROLL = 0;
    private static final int EN_BIT_POS_PITCH = 1;
    private static final int EN_BIT_POS_YAW = 2;

    /**
     * The threshold and attenuation rate both span 0 to 255.
     */
    private static final int RMS_ERROR_THRESHOLD_MIN = 0;
    private static final int RMS_ERROR_THRESHOLD_MAX = 255;
    private static final int ATTENUATION_RATE_MIN = 0;
    private static final int ATTENUATION_RATE_MAX = 255;

    /**
     * The recovery factor has a much narrower range of 0 to 10.
     */
    private static final int RECOVERY_FACTOR_MIN = 0;
    private static final int RECOVERY_FACTOR_MAX = 10;

    public SSAdaptivePIDGainsSection(Context context, IFavoriteSessionListenter favoriteSessionListener) {
        super(context, R.layout.f_ss_adaptive_pid_gains, favoriteSessionListener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        // All three toggles pass the same AdaptivePIDEnabled field and differ only in position, so
        // reordering the constants would swap which axis each toggle controls.
        RegistryControl(new ToogleEditController(
                R.id.tbRollAdapt,
                MyApplication.getCurrentProfile().AdaptivePIDEnabled,
                EN_BIT_POS_ROLL));

        RegistryControl(new ToogleEditController(
                R.id.tbPitchAdapt,
                MyApplication.getCurrentProfile().AdaptivePIDEnabled,
                EN_BIT_POS_PITCH));

        RegistryControl(new ToogleEditController(
                R.id.tbYawAdapt,
                MyApplication.getCurrentProfile().AdaptivePIDEnabled,
                EN_BIT_POS_YAW));

        RegistryControl(new NumberEditController(
                R.id.etRMSerrorThreshold,
                MyApplication.getCurrentProfile().AdaptivePIDThreshold,
                new NumericDataAdapter(RMS_ERROR_THRESHOLD_MIN, RMS_ERROR_THRESHOLD_MAX)));

        RegistryControl(new NumberEditController(
                R.id.etAttenuationRate,
                MyApplication.getCurrentProfile().AdaptivePIDRate,
                new NumericDataAdapter(ATTENUATION_RATE_MIN, ATTENUATION_RATE_MAX)));

        RegistryControl(new NumberEditController(
                R.id.etRecoveryFactor,
                MyApplication.getCurrentProfile().AdaptivePIDRecoveryFactor,
                new NumericDataAdapter(RECOVERY_FACTOR_MIN, RECOVERY_FACTOR_MAX)));
    }
}
