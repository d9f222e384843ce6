/*
 * Editor for the low-pass filters of each axis, bound to the current profile and shown only at the
 * Expert view level. One numeric adapter with the range 0 to 1000 is shared by the three frequency
 * fields. Each enable toggle writes its axis's FiltersEn field with the same argument, 3.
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

public class SSLowPassFiltersSection extends UISectionEx {

    public SSLowPassFiltersSection(Context context, IFavoriteSessionListenter favoriteSessionListener) {
        super(context, R.layout.f_ss_low_pass_filters, favoriteSessionListener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        // A shared 0 to 1000 range for every axis frequency, without scaling or format arguments.
        NumericDataAdapter adapter = new NumericDataAdapter(0, 1000);

        RegistryControl(new NumberEditController(R.id.etRollFreq, MyApplication.getCurrentProfile().getRoll().LpfFreq, adapter));
        RegistryControl(new NumberEditController(R.id.etPitchFreq, MyApplication.getCurrentProfile().getPitch().LpfFreq, adapter));
        RegistryControl(new NumberEditController(R.id.etYawFreq, MyApplication.getCurrentProfile().getYaw().LpfFreq, adapter));

        // Every axis passes 3 to its FiltersEn toggle, so the three toggles edit the same setting
        // on different axes.
        RegistryControl(new ToogleEditController(R.id.tbRollEnable, MyApplication.getCurrentProfile().getRoll().FiltersEn, 3));
        RegistryControl(new ToogleEditController(R.id.tbPitchEnable, MyApplication.getCurrentProfile().getPitch().FiltersEn, 3));
        RegistryControl(new ToogleEditController(R.id.tbYawEnable, MyApplication.getCurrentProfile().getYaw().FiltersEn, 3));
    }
}
