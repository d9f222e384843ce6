/*
 * Builds the expert-level magnetic linkage screen: initialize takes the current profile and binds
 * one number field to each axis's MotorMagLinkFine. Edits are committed through the applyer that
 * UISectionEx.RegistryControl supplies, which schedules a write only while deviceOperationService
 * is set.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Per-axis fine adjustment of the motor's magnetic linkage (EXT2 block, two unsigned bytes).
 */
public class HSMagneticLinkageOfMotorSection extends UISectionEx {
    private static final int MIN_MAG_LINK = 0;
    private static final int MAX_MAG_LINK = 65535;

    public HSMagneticLinkageOfMotorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_magnetic_linkage, listener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // One adapter built from the limits serves all three axis fields, so their range stays the
        // same; give an axis its own adapter to change its range alone.
        NumericDataAdapter magLinkAdapter = new NumericDataAdapter(MIN_MAG_LINK, MAX_MAG_LINK);
        RegistryControl(new NumberEditController(R.id.etRollMagLinkFine, profile.getRoll().MotorMagLinkFine, magLinkAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchMagLinkFine, profile.getPitch().MotorMagLinkFine, magLinkAdapter));
        RegistryControl(new NumberEditController(R.id.etYawMagLinkFine, profile.getYaw().MotorMagLinkFine, magLinkAdapter));
    }
}
