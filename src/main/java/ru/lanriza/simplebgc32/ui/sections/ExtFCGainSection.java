/*
 * Shows and edits the roll and pitch external FC gains of the current profile, each limited to
 * -127..127. The title's auto button asks the device to calibrate these gains. It sends
 * CMD_CALIBRATE_EXT_FC_GAINS, shows progress on both fields and disables itself. setSectionData
 * re-enables the button whenever it fills the fields from DeviceParams.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.widget.EditTextProgress;
import ru.lanriza.simplebgc32.widget.TitleView;

/**
 * Секция External FC Gain
 */
@SuppressWarnings("unused")
public class ExtFCGainSection extends UISection {
    private EditTextProgress etExtFCRoll;
    private EditTextProgress etExtFCPitch;

    private OnTextChangeListener rollListener;
    private OnTextChangeListener pitchListener;

    /**
     * Symmetric signed limits, passed to both edit listeners.
     */
    private static final int MAX_FC_GAIN = 127;
    private static final int MIN_FC_GAIN = -127;

    public ExtFCGainSection(Context context, FavRemovedListenter favRemovedListenter) {
        super(context, R.layout.f_external_fc_gain, favRemovedListenter);
    }

    @Override
    protected void initUIElements(View v, Context context) {
        etExtFCRoll = (EditTextProgress) v.findViewById(R.id.etExtFCRoll);
        etExtFCPitch = (EditTextProgress) v.findViewById(R.id.etExtFCPitch);
        getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
            @Override
            public void onAutoClick() {
                // Without version info nothing happens: no command is sent, no progress is shown
                // and the button stays enabled.
                if (MyApplication.getVersionInfo() != null) {
                    ExtFCGainSection.this.onAutoClick(SProtocol.CMD_CALIBRATE_EXT_FC_GAINS);
                    etExtFCRoll.showProgress(true);
                    etExtFCPitch.showProgress(true);
                    // Stays disabled until setSectionData turns it back on, so no second
                    // calibration can start from here in the meantime.
                    getTitleView().setAutoEnabled(false);
                }
            }
        });
    }

    @Override
    protected void setSectionData(DeviceParams mDevParams) {
        // Re-enables the auto calibration button that the handler in initUIElements disabled.
        getTitleView().setAutoEnabled(true);
        // Appending "" turns the int gain into text.
        etExtFCRoll.setText(mDevParams.getCurrentProfile().getRoll().getExtFcGain() + "");
        etExtFCPitch.setText(mDevParams.getCurrentProfile().getPitch().getExtFcGain() + "");
    }

    @Override
    protected void initTextListeners(OnInputNumberListener numChangeListener) {
        rollListener = new OnTextChangeListener(etExtFCRoll, numChangeListener);
        pitchListener = new OnTextChangeListener(etExtFCPitch, numChangeListener);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener numChangeListener) {
        // Valid entries go straight into the roll or pitch axis of the MyApplication profile.
        etExtFCRoll.setOnFocusChangeListener(new OnEditListener(numChangeListener, MIN_FC_GAIN, MAX_FC_GAIN, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getRoll().setExtFcGain(value);
            }
        }));

        etExtFCPitch.setOnFocusChangeListener(new OnEditListener(numChangeListener, MIN_FC_GAIN, MAX_FC_GAIN, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getPitch().setExtFcGain(value);
            }
        }));
    }

    @Override
    protected void removeTextListeners() {
        // Detaches the instances kept from initTextListeners.
        etExtFCRoll.removeTextChangedListener(rollListener);
        etExtFCPitch.removeTextChangedListener(pitchListener);
    }

    @Override
    protected void setTextListeners() {
        // Reattaches the same instances so typing is reported through numChangeListener again.
        etExtFCRoll.addTextChangedListener(rollListener);
        etExtFCPitch.addTextChangedListener(pitchListener);
    }

    @Override
    protected void initDDnToggleListeners(OnUIActionListener mOnActionListener) {
    }
}
