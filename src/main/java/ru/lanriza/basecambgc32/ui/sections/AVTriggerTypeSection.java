/*
 * Binds the trigger adjustable-variable layout to the current profile when the section
 * initializes. Selecting a slot writes SelectedTriggerSlot. The source list and the five action
 * lists each go through a SelectedSlotDataSourceAdapter whose getField returns one member of the
 * selected TriggerTypes entry, so the same widgets edit whichever slot is chosen. getSourceList
 * builds the input choices for this section and for the analog section. The live input and the
 * active action are shown through a progress bar and a text listener.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.ProgressBarController;
import ru.lanriza.basecambgc32.ui.sections.common.SelectedSlotDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.simplebgc32.R;

/**
 * Trigger-type adjustable variables: pick a slot, then its input source and the five actions
 * taken by the input's position. The input and the active action are live values polled while the
 * section is visible.
 */
public class AVTriggerTypeSection extends UISectionEx {
    /**
     * Range handed to the progress bar controller of the live input, the same as in the analog
     * section.
     */
    private static final int RC_DATA_MIN = -500;
    private static final int RC_DATA_MAX = 500;
    /**
     * Codes of the R.array.av_sources names, in order: no input, RC roll, pitch and yaw, FC roll
     * and pitch (3 and 4), ADC1..3.
     */
    private static final int[] SOURCE_CODES = {SProtocol.INPUT_NO, SProtocol.RC_INPUT_ROLL, SProtocol.RC_INPUT_PITCH,
            SProtocol.RC_INPUT_YAW, 3, 4, SProtocol.RC_INPUT_ADC1, SProtocol.RC_INPUT_ADC2, SProtocol.RC_INPUT_ADC3};
    /**
     * Number of channels in each virtual family; getSourceList numbers them from 1 up to this
     * value.
     */
    private static final int VIRT_CHANNELS = 32;

    public AVTriggerTypeSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_av_trigger_type, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        // Read once, so the controls below stay bound to this profile object.
        Profile profile = MyApplication.getCurrentProfile();
        // The slot is only a selection; the fields below follow it.
        RegistryControl(new ListEditController(R.id.wsTriggerSlot, ParamsUIFactory.getResourceList(context, R.array.av_trigger_slots), profile.SelectedTriggerSlot));

        // Uses getSourceList, so the trigger and analog sections offer identical source choices.
        RegistryControl(new ListEditController(R.id.wsTriggerSrcCh, getSourceList(context),
                new SelectedSlotDataSourceAdapter<Profile.TriggerType>(profile.SelectedTriggerSlot, profile.TriggerTypes, "SrcCh") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.TriggerType slot) {
                        return slot.SrcCh;
                    }
                }));

        // The command list is built once and shared by all five action controllers, so each action
        // offers the same choices.
        ArrayList<Dict> cmdList = ParamsUIFactory.getCmdList(context);
        // Each action adapter passes a different field name, and its getField returns the matching
        // member; the two must agree.
        RegistryControl(new ListEditController(R.id.wsTriggerAction1, cmdList,
                new SelectedSlotDataSourceAdapter<Profile.TriggerType>(profile.SelectedTriggerSlot, profile.TriggerTypes, "Action1") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.TriggerType slot) {
                        return slot.Action1;
                    }
                }));
        RegistryControl(new ListEditController(R.id.wsTriggerAction2, cmdList,
                new SelectedSlotDataSourceAdapter<Profile.TriggerType>(profile.SelectedTriggerSlot, profile.TriggerTypes, "Action2") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.TriggerType slot) {
                        return slot.Action2;
                    }
                }));
        RegistryControl(new ListEditController(R.id.wsTriggerAction3, cmdList,
                new SelectedSlotDataSourceAdapter<Profile.TriggerType>(profile.SelectedTriggerSlot, profile.TriggerTypes, "Action3") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.TriggerType slot) {
                        return slot.Action3;
                    }
                }));
        RegistryControl(new ListEditController(R.id.wsTriggerAction4, cmdList,
                new SelectedSlotDataSourceAdapter<Profile.TriggerType>(profile.SelectedTriggerSlot, profile.TriggerTypes, "Action4") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.TriggerType slot) {
                        return slot.Action4;
                    }
                }));
        RegistryControl(new ListEditController(R.id.wsTriggerAction5, cmdList,
                new SelectedSlotDataSourceAdapter<Profile.TriggerType>(profile.SelectedTriggerSlot, profile.TriggerTypes, "Action5") {
                    @Override
                    protected IDataSource<Integer> getField(Profile.TriggerType slot) {
                        return slot.Action5;
                    }
                }));

        // The bar shows the selected slot's live input rather than a stored per-slot field.
        RegistryControl(new ProgressBarController(R.id.pbTriggerRcData, RC_DATA_MIN, RC_DATA_MAX, profile.SelectedTriggerRcData));

        // Shows the active action as a plain number. It is set once here and then again on each
        // change the listener reports.
        final TextView tvAction = (TextView) rootView.findViewById(R.id.tvTriggerAction);
        tvAction.setText(String.valueOf(profile.SelectedTriggerAction.get()));
        profile.SelectedTriggerAction.addListener(new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> source, Integer value) {
                tvAction.setText(String.valueOf(value));
            }
        });
    }

    /**
     * Input sources with their codes as ids: the fixed inputs, then the RC virtual channels
     * (bit 6) and the API virtual channels (bit 7), 1..32 each. The analog section uses the same
     * list.
     */
    static ArrayList<Dict> getSourceList(Context context) {
        // The resource array must hold at least as many names as SOURCE_CODES, which has nine, or
        // the loop below throws; any extra names are ignored.
        String[] names = context.getResources().getStringArray(R.array.av_sources);
        ArrayList<Dict> list = new ArrayList<Dict>();
        // Name i is paired with code i, so the resource array and SOURCE_CODES must stay in the
        // same order.
        for (int i = 0; i < SOURCE_CODES.length; i++) {
            list.add(new Dict(SOURCE_CODES[i], names[i]));
        }
        // Each RC virtual channel id is the flag OR the channel number, so channel 5 gets
        // RC_INPUT_RC_VIRT_CH_BIT | 5. These labels are built here, not read from resources.
        for (int i = 1; i <= VIRT_CHANNELS; i++) {
            list.add(new Dict(SProtocol.RC_INPUT_RC_VIRT_CH_BIT | i, "VIRT_CH_" + i));
        }
        // The API channels repeat the pattern with their own flag, which brings the list to 9 + 32
        // + 32 = 73 entries.
        for (int i = 1; i <= VIRT_CHANNELS; i++) {
            list.add(new Dict(SProtocol.RC_INPUT_API_VIRT_CH_BIT | i, "API_VIRT_CH_" + i));
        }
        // A new list is built on each call.
        return list;
    }
}
