/*
 * Editor for the outer P gain and PID gain multiplier of each axis, bound to the current profile
 * and shown only at the Expert view level. One adapter with the range 0 to 255 serves all three
 * outer P fields. A second adapter, with the range 1 to 255, the format "0.00", the multiplier
 * 0.02 and an extra 0.1 argument, serves all three gain fields.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SSAdditionalPIDGainsSection extends UISectionEx {

    /**
     * Public so that other code can use the same scale and limits for the gain multiplier.
     */
    public static final float GAIN_MULTIPLIER = 0.02f;
    public static final int GAIN_MIN = 1;
    public static final int GAIN_MAX = 255;
    private static final float I_MULTIPLIER = 0.01f;

    public SSAdditionalPIDGainsSection(Context context, IFavoriteSessionListenter favoriteSessionListener) {
        super(context, R.layout.f_ss_additional_pid_gains, favoriteSessionListener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        // A single adapter instance is shared by the roll, pitch and yaw outer P fields.
        NumericDataAdapter loopGainAdapter = new NumericDataAdapter(0, 255);

        RegistryControl(new NumberEditController(R.id.rollP, MyApplication.getCurrentProfile().getRoll().OuterP, loopGainAdapter));
        RegistryControl(new NumberEditController(R.id.pitchP, MyApplication.getCurrentProfile().getPitch().OuterP, loopGainAdapter));
        RegistryControl(new NumberEditController(R.id.yawP, MyApplication.getCurrentProfile().getYaw().OuterP, loopGainAdapter));

        // The minimum is 1, not 0, so the gain multiplier cannot be entered as zero; one instance
        // is shared by all three axes.
        NumericDataAdapter gainAdapter =  new NumericDataAdapter(GAIN_MIN, GAIN_MAX, "0.00", GAIN_MULTIPLIER, 0.1f);

        RegistryControl(new NumberEditController(R.id.rollM, MyApplication.getCurrentProfile().getRoll().PIDGain, gainAdapter));
        RegistryControl(new NumberEditController(R.id.pitchM, MyApplication.getCurrentProfile().getPitch().PIDGain, gainAdapter));
        RegistryControl(new NumberEditController(R.id.yawM, MyApplication.getCurrentProfile().getYaw().PIDGain, gainAdapter));
    }
}
