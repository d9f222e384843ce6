/*
 * Binds the basic follow settings of the current profile to list, number and curve controls when
 * the section initializes. Deadband and expo rate each feed both a number field and
 * CurveViewController. Speed and LPF are edited per axis, with one shared adapter for each.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.CurveViewController;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Follow mode, deadband and expo with their curve, and per-axis follow speed and LPF.
 */
public class FCBasicSettingsSection extends UISectionEx {
    /**
     * Stored deadband range; with the 0.1 unit it is shown as 0.0 to 25.5.
     */
    private static final int DEADBAND_MIN = 0;
    private static final int DEADBAND_MAX = 255;
    /**
     * The deadband is shown as the stored value times 0.1; the curve gets the stored value.
     */
    private static final float DEADBAND_UNIT = 0.1f;
    /**
     * Pattern for the shown deadband with one decimal, so a stored 25 shows as "2.5" and 0 shows
     * as "0.0".
     */
    private static final String DEADBAND_FORMAT = "0.0";
    private static final int EXPO_MIN = 0;
    private static final int EXPO_MAX = 100;
    private static final int SPEED_MIN = 0;
    private static final int SPEED_MAX = 255;
    /**
     * Follow LPF is limited to 0..16 on each axis, while speed takes the full 0..255.
     */
    private static final int LPF_MIN = 0;
    private static final int LPF_MAX = 16;

    public FCBasicSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_fc_basic_settings, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // The mode is the list position: 0 disabled, 1 flight controller, 2 follow pitch.
        RegistryControl(new ListEditController(R.id.wsFollowMode, ParamsUIFactory.getResourceList(context, R.array.fc_follow_mode), profile.FollowMode));

        // Only this adapter gets a unit and a format; the expo, speed and LPF fields show the
        // stored numbers unchanged.
        RegistryControl(new NumberEditController(R.id.etFollowDeadband, profile.FollowDeadband,
                new NumericDataAdapter(DEADBAND_MIN, DEADBAND_MAX, DEADBAND_FORMAT, DEADBAND_UNIT)));
        RegistryControl(new NumberEditController(R.id.etFollowExpo, profile.FollowExpoRate, new NumericDataAdapter(EXPO_MIN, EXPO_MAX)));
        // The curve takes the same two data sources as the fields above, with the deadband in
        // stored units rather than the 0.1-scaled form.
        RegistryControl(new CurveViewController(R.id.llFollowExpoCurve, profile.FollowDeadband, profile.FollowExpoRate));

        // One speed adapter, and below it one LPF adapter, are each shared across roll, pitch and
        // yaw.
        NumericDataAdapter speedAdapter = new NumericDataAdapter(SPEED_MIN, SPEED_MAX);
        RegistryControl(new NumberEditController(R.id.etRollFollowSpeed, profile.getRoll().FollowSpeed, speedAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchFollowSpeed, profile.getPitch().FollowSpeed, speedAdapter));
        RegistryControl(new NumberEditController(R.id.etYawFollowSpeed, profile.getYaw().FollowSpeed, speedAdapter));

        NumericDataAdapter lpfAdapter = new NumericDataAdapter(LPF_MIN, LPF_MAX);
        RegistryControl(new NumberEditController(R.id.etRollFollowLpf, profile.getRoll().FollowLpf, lpfAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchFollowLpf, profile.getPitch().FollowLpf, lpfAdapter));
        RegistryControl(new NumberEditController(R.id.etYawFollowLpf, profile.getYaw().FollowLpf, lpfAdapter));
    }
}
