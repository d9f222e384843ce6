/*
 * Binds the current profile's notch filter settings, three filters for each of the roll, pitch and
 * yaw axes, to the controls of the f_ss_notch_filters layout. Each control is registered through
 * RegistryControl, which pairs a view id with a profile field. The frequency, width and gain
 * controls each share one NumericDataAdapter across all nine of their fields. The enable toggles
 * of one axis all point at that axis's single FiltersEn field. Every field is fetched through
 * MyApplication.getCurrentProfile() while initialize runs, so the controls bind to the fields of
 * whichever profile is current at that moment.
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

public class SSNotchFiltersSection extends UISectionEx {
    /**
     * Passes ViewLevel.Expert, so by UISection.isVisible the section is shown only while the
     * ViewLevel setting is at least Expert. Otherwise it is set to GONE.
     */
    public SSNotchFiltersSection(Context mContext, IFavoriteSessionListenter mFavoriteSessionListenter) {
        super(mContext, R.layout.f_ss_notch_filters, mFavoriteSessionListenter, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View sectionView, final Context context) {
        {
            // The frequency fields get the four-argument adapter, with bounds 0 and 250, format
            // "0" and factor 2f. Width and gain use only the two-argument form. This adapter is
            // local to this block, so each later block can reuse the name for its own adapter.
            NumericDataAdapter numericDataAdapter = new NumericDataAdapter(0, 250, "0", 2f);
            // The row order is roll, then pitch, then yaw, with filters 1 to 3 within each axis.
            // The same order repeats in each block, so a new filter slot needs a line in every
            // block and a matching view id in the layout.
            RegistryControl(new NumberEditController(R.id.etRollFreq1, MyApplication.getCurrentProfile().getRoll().Notch1Freq, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etRollFreq2, MyApplication.getCurrentProfile().getRoll().Notch2Freq, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etRollFreq3, MyApplication.getCurrentProfile().getRoll().Notch3Freq, numericDataAdapter));

            RegistryControl(new NumberEditController(R.id.etPitchFreq1, MyApplication.getCurrentProfile().getPitch().Notch1Freq, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etPitchFreq2, MyApplication.getCurrentProfile().getPitch().Notch2Freq, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etPitchFreq3, MyApplication.getCurrentProfile().getPitch().Notch3Freq, numericDataAdapter));

            RegistryControl(new NumberEditController(R.id.etYawFreq1, MyApplication.getCurrentProfile().getYaw().Notch1Freq, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etYawFreq2, MyApplication.getCurrentProfile().getYaw().Notch2Freq, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etYawFreq3, MyApplication.getCurrentProfile().getYaw().Notch3Freq, numericDataAdapter));
        }
        {NumericDataAdapter numericDataAdapter = new NumericDataAdapter(0, 255);
            // Widths use the bounds 0 and 255. The adapter is shared by all nine width fields, so
            // changing it changes the width control of every axis at once.
            RegistryControl(new NumberEditController(R.id.etRollWidth1, MyApplication.getCurrentProfile().getRoll().Notch1Width, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etRollWidth2, MyApplication.getCurrentProfile().getRoll().Notch2Width, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etRollWidth3, MyApplication.getCurrentProfile().getRoll().Notch3Width, numericDataAdapter));

            RegistryControl(new NumberEditController(R.id.etPitchWidth1, MyApplication.getCurrentProfile().getPitch().Notch1Width, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etPitchWidth2, MyApplication.getCurrentProfile().getPitch().Notch2Width, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etPitchWidth3, MyApplication.getCurrentProfile().getPitch().Notch3Width, numericDataAdapter));

            RegistryControl(new NumberEditController(R.id.etYawWidth1, MyApplication.getCurrentProfile().getYaw().Notch1Width, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etYawWidth2, MyApplication.getCurrentProfile().getYaw().Notch2Width, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etYawWidth3, MyApplication.getCurrentProfile().getYaw().Notch3Width, numericDataAdapter));
        }
        {NumericDataAdapter numericDataAdapter = new NumericDataAdapter(-100, 100);
            // Gains are the only group here whose bounds, -100 and 100, allow negative values.
            RegistryControl(new NumberEditController(R.id.etRollGain1, MyApplication.getCurrentProfile().getRoll().Notch1Gain, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etRollGain2, MyApplication.getCurrentProfile().getRoll().Notch2Gain, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etRollGain3, MyApplication.getCurrentProfile().getRoll().Notch3Gain, numericDataAdapter));

            RegistryControl(new NumberEditController(R.id.etPitchGain1, MyApplication.getCurrentProfile().getPitch().Notch1Gain, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etPitchGain2, MyApplication.getCurrentProfile().getPitch().Notch2Gain, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etPitchGain3, MyApplication.getCurrentProfile().getPitch().Notch3Gain, numericDataAdapter));

            RegistryControl(new NumberEditController(R.id.etYawGain1, MyApplication.getCurrentProfile().getYaw().Notch1Gain, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etYawGain2, MyApplication.getCurrentProfile().getYaw().Notch2Gain, numericDataAdapter));
            RegistryControl(new NumberEditController(R.id.etYawGain3, MyApplication.getCurrentProfile().getYaw().Notch3Gain, numericDataAdapter));
        }
        {
            // The three toggles of an axis share the same FiltersEn field and differ only in the
            // index passed: 0, 1 or 2. That index matches the filter number 1, 2 or 3 in the view
            // id, so each toggle addresses its own slot of one value.
            RegistryControl(new ToogleEditController(R.id.tbRollEnabled1, MyApplication.getCurrentProfile().getRoll().FiltersEn, 0));
            RegistryControl(new ToogleEditController(R.id.tbRollEnabled2, MyApplication.getCurrentProfile().getRoll().FiltersEn, 1));
            RegistryControl(new ToogleEditController(R.id.tbRollEnabled3, MyApplication.getCurrentProfile().getRoll().FiltersEn, 2));

            RegistryControl(new ToogleEditController(R.id.tbPitchEnabled1, MyApplication.getCurrentProfile().getPitch().FiltersEn, 0));
            RegistryControl(new ToogleEditController(R.id.tbPitchEnabled2, MyApplication.getCurrentProfile().getPitch().FiltersEn, 1));
            RegistryControl(new ToogleEditController(R.id.tbPitchEnabled3, MyApplication.getCurrentProfile().getPitch().FiltersEn, 2));

            RegistryControl(new ToogleEditController(R.id.tbYawEnabled1, MyApplication.getCurrentProfile().getYaw().FiltersEn, 0));
            RegistryControl(new ToogleEditController(R.id.tbYawEnabled2, MyApplication.getCurrentProfile().getYaw().FiltersEn, 1));
            RegistryControl(new ToogleEditController(R.id.tbYawEnabled3, MyApplication.getCurrentProfile().getYaw().FiltersEn, 2));
        }
    }
}
