/*
 * Editor for the D-term low-pass filter frequency of each axis, bound to the current profile and
 * shown only at the Expert view level. One adapter with the range 0 to 60, the format "0" and the
 * multiplier 10 is shared by roll, pitch and yaw.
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

public class SSDTermLPFSection extends UISectionEx {

    /**
     * Passed to the adapter alongside the 0 to 60 range and the "0" format.
     */
    private static final float DTERM_MULTIPLIER = 10f;
    private static final int MIN_DTERM_VALUE = 0;
    private static final int MAX_DTERM_VALUE = 60;

    public SSDTermLPFSection(Context context, IFavoriteSessionListenter favoriteSessionListener) {
        super(context, R.layout.f_ss_dterm_lpf, favoriteSessionListener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        // One instance is reused for all three axes, so all three share the same range and
        // scaling.
        NumericDataAdapter adapter = new NumericDataAdapter(MIN_DTERM_VALUE, MAX_DTERM_VALUE, "0", DTERM_MULTIPLIER);

        RegistryControl(new NumberEditController(R.id.dTermLPFRoll, MyApplication.getCurrentProfile().getRoll().DTermLpfFreq, adapter));
        RegistryControl(new NumberEditController(R.id.dTermLPFPitch, MyApplication.getCurrentProfile().getPitch().DTermLpfFreq, adapter));
        RegistryControl(new NumberEditController(R.id.dTermLPFYaw, MyApplication.getCurrentProfile().getYaw().DTermLpfFreq, adapter));
    }
}
