/*
 * Builds the RC settings screen by registering controllers that tie edit fields in the layout to
 * RC fields of the current profile. Roll, pitch and yaw each get speed, LPF, minimum angle,
 * maximum angle and initial angle fields. Fields of the same kind share one range adapter.
 * Deadband and expo are profile-wide values, and each is bound both to a number field and to a
 * curve view, so both controls act on the same two profile fields.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.common.CurveViewController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class RCSettingsSection extends UISectionEx {
    private static final int RC_DEADBAND_MIN = 0;
    private static final int RC_DEADBAND_MAX = 255;
    private static final int RC_EXPO_MIN = 0;
    private static final int RC_EXPO_MAX = 100;
    static final int RC_MIN_SPEED = 0;
    static final int RC_MAX_SPEED = 255;
    static final int RC_MIN_LPF = 0;
    static final int RC_MAX_LPF = 16;
    public static final int RC_MIN_ANGLE = -720;
    public static final int RC_MAX_ANGLE = 720;
    /**
     * The initial-angle limits are the raw stored range of ±32767. This is far wider than the ±720
     * used for the minimum and maximum angle fields.
     */
    public static final int RC_INIT_MIN_ANGLE = -32767;
    public static final int RC_INIT_MAX_ANGLE = 32767;
    /**
     * This scale factor is passed with the two-decimal format as the fourth argument of the
     * initial-angle adapter. The raw ±32767 limits above remain the stored bounds.
     */
    static final float RC_INIT_ANGLE_UNIT = 0.021972656f;
    static final String RC_INIT_ANGLE_FORMAT = "0.00";

    public RCSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_rc_settings, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        // A single adapter instance serves all three axis speed fields, so changing its bounds
        // changes them for roll, pitch and yaw together.
        NumericDataAdapter rcSpeedAdapter = new NumericDataAdapter(RC_MIN_SPEED, RC_MAX_SPEED);
        RegistryControl(new NumberEditController(R.id.etRollSpeed, MyApplication.getCurrentProfile().getRoll().RcSpeed, rcSpeedAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchSpeed, MyApplication.getCurrentProfile().getPitch().RcSpeed, rcSpeedAdapter));
        RegistryControl(new NumberEditController(R.id.etYawSpeed, MyApplication.getCurrentProfile().getYaw().RcSpeed, rcSpeedAdapter));
        NumericDataAdapter rcLPFAdapter = new NumericDataAdapter(RC_MIN_LPF, RC_MAX_LPF);
        RegistryControl(new NumberEditController(R.id.etRollLPF, MyApplication.getCurrentProfile().getRoll().RcLpf, rcLPFAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchLPF, MyApplication.getCurrentProfile().getPitch().RcLpf, rcLPFAdapter));
        RegistryControl(new NumberEditController(R.id.etYawLPF, MyApplication.getCurrentProfile().getYaw().RcLpf, rcLPFAdapter));
        // The minimum and maximum angle fields of every axis share this one -720..720 adapter.
        NumericDataAdapter rcAngleAdapter = new NumericDataAdapter(RC_MIN_ANGLE, RC_MAX_ANGLE);
        RegistryControl(new NumberEditController(R.id.etRollMinAngle, MyApplication.getCurrentProfile().getRoll().RcMinAngle, rcAngleAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchMinAngle, MyApplication.getCurrentProfile().getPitch().RcMinAngle, rcAngleAdapter));
        RegistryControl(new NumberEditController(R.id.etYawMinAngle, MyApplication.getCurrentProfile().getYaw().RcMinAngle, rcAngleAdapter));

        RegistryControl(new NumberEditController(R.id.etRollMaxAngle, MyApplication.getCurrentProfile().getRoll().RcMaxAngle, rcAngleAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchMaxAngle, MyApplication.getCurrentProfile().getPitch().RcMaxAngle, rcAngleAdapter));
        RegistryControl(new NumberEditController(R.id.etYawMaxAngle, MyApplication.getCurrentProfile().getYaw().RcMaxAngle, rcAngleAdapter));

        // Only the initial-angle adapter gets a display format and scale factor. The other
        // adapters in this section are built from bounds alone.
        NumericDataAdapter rcInitAngleAdapter = new NumericDataAdapter(RC_INIT_MIN_ANGLE, RC_INIT_MAX_ANGLE, RC_INIT_ANGLE_FORMAT, RC_INIT_ANGLE_UNIT);
        RegistryControl(new NumberEditController(R.id.etRollInitAngle, MyApplication.getCurrentProfile().getRoll().RcMemoryAngle, rcInitAngleAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchInitAngle, MyApplication.getCurrentProfile().getPitch().RcMemoryAngle, rcInitAngleAdapter));
        RegistryControl(new NumberEditController(R.id.etYawInitAngle, MyApplication.getCurrentProfile().getYaw().RcMemoryAngle, rcInitAngleAdapter));

        // Deadband and expo read fields on the profile itself rather than on an axis, so one value
        // applies to all three axes.
        RegistryControl(new NumberEditController(R.id.etDdbndArndCntr, MyApplication.getCurrentProfile().RcDeadband,
                new NumericDataAdapter(RC_DEADBAND_MIN, RC_DEADBAND_MAX)));

        RegistryControl(new NumberEditController(R.id.etExpoCurve, MyApplication.getCurrentProfile().RcExpoRate,
                new NumericDataAdapter(RC_EXPO_MIN, RC_EXPO_MAX)));

        // The curve view receives the same deadband and expo profile fields that the two number
        // edits above are bound to.
        RegistryControl(new CurveViewController(R.id.llExpoCurve, MyApplication.getCurrentProfile().RcDeadband, MyApplication.getCurrentProfile().RcExpoRate));
    }
}
