/*
 * Binds the analog adjustable-variable layout to the current profile when the section initializes.
 * The slot list writes the selected slot index. Each per-slot field goes through a
 * SelectedSlotDataSourceAdapter whose getField picks that field from whichever AnalogTypes entry
 * the selection points at, so one set of widgets edits every slot. The live input drives a bar,
 * and a listener pushes the live value into a text view.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ProgressBarController;
import ru.lanriza.basecambgc32.ui.sections.common.SelectedSlotDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Analog-type adjustable variables: pick a slot, then its input source, the parameter it drives
 * and the range it maps to. The input and the parameter's value are live values polled while the
 * section is visible.
 */
public class AVAnalogTypeSection extends UISectionEx {
    /**
     * Range handed to the progress bar controller of the live input.
     */
    private static final int RC_DATA_MIN = -500;
    private static final int RC_DATA_MAX = 500;
    /**
     * Limits for the parameter id and for both ends of its range, each edited as one value from 0
     * to 255.
     */
    private static final int BYTE_MIN = 0;
    private static final int BYTE_MAX = 255;

    public AVAnalogTypeSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_av_analog_type, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        // The profile is read once here, so every control below stays bound to this profile
        // object.
        Profile profile = MyApplication.getCurrentProfile();
        // The slot is only a selection; the fields below follow it.
        RegistryControl(new ListEditController(R.id.wsAnalogSlot, ParamsUIFactory.getResourceList(context, R.array.av_analog_slots), profile.SelectedAnalogSlot));

        // The source list comes from the trigger section, so both sections offer the same 73
        // entries.
        RegistryControl(new ListEditController(R.id.wsAnalogSrcCh, AVTriggerTypeSection.getSourceList(context),
                new SelectedSlotDataSourceAdapter<Profile.AnalogType>(profile.SelectedAnalogSlot, profile.AnalogTypes, "SrcCh") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.AnalogType slot) {
                        return slot.SrcCh;
                    }
                }));

        // One adapter instance is shared by the three number fields, since all three use the same
        // 0..255 limits.
        NumericDataAdapter byteAdapter = new NumericDataAdapter(BYTE_MIN, BYTE_MAX);
        // The string passed alongside each adapter matches the field that its getField returns,
        // here ParamID; keep the two in step when adding a field.
        RegistryControl(new NumberEditController(R.id.etAnalogParamId,
                new SelectedSlotDataSourceAdapter<Profile.AnalogType>(profile.SelectedAnalogSlot, profile.AnalogTypes, "ParamID") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.AnalogType slot) {
                        return slot.ParamID;
                    }
                }, byteAdapter));
        RegistryControl(new NumberEditController(R.id.etAnalogMinVal,
                new SelectedSlotDataSourceAdapter<Profile.AnalogType>(profile.SelectedAnalogSlot, profile.AnalogTypes, "MinVal") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.AnalogType slot) {
                        return slot.MinVal;
                    }
                }, byteAdapter));
        RegistryControl(new NumberEditController(R.id.etAnalogMaxVal,
                new SelectedSlotDataSourceAdapter<Profile.AnalogType>(profile.SelectedAnalogSlot, profile.AnalogTypes, "MaxVal") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.AnalogType slot) {
                        return slot.MaxVal;
                    }
                }, byteAdapter));

        // The bar reads the selected slot's live input, not a per-slot field of AnalogTypes.
        RegistryControl(new ProgressBarController(R.id.pbAnalogRcData, RC_DATA_MIN, RC_DATA_MAX, profile.SelectedAnalogRcData));

        // The text is filled once from the current value, and the listener then keeps it in step
        // with later changes.
        final TextView tvValue = (TextView) rootView.findViewById(R.id.tvAnalogValue);
        tvValue.setText(formatValue(profile.SelectedAnalogValue.get()));
        profile.SelectedAnalogValue.addListener(new IDataSourceListener<Float>() {
            @Override
            public void onDataChanged(IDataSource<Float> source, Float value) {
                tvValue.setText(formatValue(value));
            }
        });
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal mark on any device locale, and two decimals are
     * kept, so 3.14159 shows as "3.14".
     */
    private static String formatValue(Float value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }
}
