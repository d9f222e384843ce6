/*
 * Shows two number fields, on a screen limited to the expert view level, bound to the external FC
 * gain of the roll and pitch axes of the current profile. Each field is limited to -127..127, and
 * no yaw gain is bound.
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

public class SExtFCGainSection  extends UISectionEx {
    private static final int MIN_FC_GAIN = -127;
    private static final int MAX_FC_GAIN = 127;

    public SExtFCGainSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_s_external_fc_gain, listener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        // Each field builds its own adapter rather than sharing one, but both use identical
        // bounds.
        RegistryControl(new NumberEditController(R.id.etExtFCRoll, MyApplication.getCurrentProfile().getRoll().ExtFcGain,
                new NumericDataAdapter(MIN_FC_GAIN, MAX_FC_GAIN)));
        RegistryControl(new NumberEditController(R.id.etExtFCPitch, MyApplication.getCurrentProfile().getPitch().ExtFcGain,
                new NumericDataAdapter(MIN_FC_GAIN, MAX_FC_GAIN)));
    }

}
