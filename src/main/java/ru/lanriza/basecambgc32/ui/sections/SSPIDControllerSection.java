package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SSPIDControllerSection extends UISectionEx {
    public SSPIDControllerSection(Context mContext, IFavoriteSessionListenter mFavoriteSessionListenter) {
        // ViewLevel.AdvancedUser sets the level this section needs. It is below Expert, so this
        // section stays visible at lower ViewLevel settings than the notch filter section.
        super(mContext, R.layout.f_ss_pid_controller, mFavoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View sectionView, final Context context) {

        NumericDataAdapter numericDataAdapter = new NumericDataAdapter(0, 255);
        NumericDataAdapter numericDataAdapterPII = new NumericDataAdapter(0, 255, "0.00", 0.01f);
        RegistryControl(new NumberEditController(R.id.rollP, MyApplication.getCurrentProfile().getRoll().P, numericDataAdapter));
        RegistryControl(new NumberEditController(R.id.pitchP, MyApplication.getCurrentProfile().getPitch().P, numericDataAdapter));
        RegistryControl(new NumberEditController(R.id.yawP, MyApplication.getCurrentProfile().getYaw().P, numericDataAdapter));

        RegistryControl(new NumberEditController(R.id.rollI, MyApplication.getCurrentProfile().getRoll().I, numericDataAdapterPII));
        RegistryControl(new NumberEditController(R.id.pitchI, MyApplication.getCurrentProfile().getPitch().I, numericDataAdapterPII));
        RegistryControl(new NumberEditController(R.id.yawI, MyApplication.getCurrentProfile().getYaw().I, numericDataAdapterPII));

        RegistryControl(new NumberEditController(R.id.rollD, MyApplication.getCurrentProfile().getRoll().D, numericDataAdapter));
        RegistryControl(new NumberEditController(R.id.pitchD, MyApplication.getCurrentProfile().getPitch().D, numericDataAdapter));
        RegistryControl(new NumberEditController(R.id.yawD, MyApplication.getCurrentProfile().getYaw().D, numericDataAdapter));

    }
}
