/*
 * Binds the RcFollow value of each axis in the current profile to its own toggle when the section
 * initializes, for roll, pitch and yaw in turn.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Turns following on or off per axis (RcFollow, stored as 1 or 0).
 */
public class FCFollowEnableByAxisSection extends UISectionEx {

    public FCFollowEnableByAxisSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_fc_follow_enable_by_axis, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // Each toggle passes 0 as its third argument. The GeneralFlags1 toggle in the frame IMU
        // section passes a flag constant there instead.
        RegistryControl(new ToogleEditController(R.id.tbRollFollow, profile.getRoll().RcFollow, 0));
        RegistryControl(new ToogleEditController(R.id.tbPitchFollow, profile.getPitch().RcFollow, 0));
        RegistryControl(new ToogleEditController(R.id.tbYawFollow, profile.getYaw().RcFollow, 0));
    }
}
