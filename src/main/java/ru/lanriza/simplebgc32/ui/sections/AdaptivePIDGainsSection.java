/*
 * Binds three per-axis adaptive PID toggles and three number fields to the current profile. The
 * toggles share one bitmask field and each toggle owns one bit. The number fields are written back
 * through focus-change edit listeners, each with its own bounds. The text-change listeners are
 * created once and kept in fields, so the same instances can later be attached and detached.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;

public class AdaptivePIDGainsSection extends UISection {

    private static final int ATTENUATION_RATE_MIN = 0;
    private static final int ATTENUATION_RATE_MAX = 255;
    private static final int RECOVERY_FACTOR_MIN = 0;
    /**
     * Recovery factor takes a narrower range, 0 to 10, than the other two fields, which allow 0 to
     * 255.
     */
    private static final int RECOVERY_FACTOR_MAX = 10;
    private static final int RMS_ERROR_THRESHOLD_MIN = 0;
    private static final int RMS_ERROR_THRESHOLD_MAX = 255;
    /**
     * Bit values inside the adaptive PID enabled mask. For example, a mask of 5 means roll and yaw
     * are enabled and pitch is not.
     */
    private static final int EN_ROLL = 1;
    private static final int EN_PITCH = 2;
    private static final int EN_YAW = 4;
    private ToggleButton tbAdaptiveRoll;
    private ToggleButton tbAdaptivePitch;
    private ToggleButton tbAdaptiveYaw;
    private EditText etRMSErrorThreshold;
    private EditText etAttenuationRate;
    private EditText etRecoveryFactor;
    /**
     * Stored so that removeTextListeners can remove exactly the instances that setTextListeners
     * added.
     */
    private OnTextChangeListener rMSErrorThresholdListener;
    private OnTextChangeListener attenuationRateListener;
    private OnTextChangeListener recoveryFactorListener;

    public AdaptivePIDGainsSection(Context activity, FavRemovedListenter favListener) {
        super(activity, R.layout.f_adaptive_pid_gains, favListener);
    }

    @Override
    protected void initUIElements(View view, Context act) {
        tbAdaptiveRoll = (ToggleButton) view.findViewById(R.id.tbRollAdapt);
        tbAdaptivePitch = (ToggleButton) view.findViewById(R.id.tbPitchAdapt);
        tbAdaptiveYaw = (ToggleButton) view.findViewById(R.id.tbYawAdapt);
        etRMSErrorThreshold = (EditText) view.findViewById(R.id.etRMSerrorThreshold);
        etAttenuationRate = (EditText) view.findViewById(R.id.etAttenuationRate);
        etRecoveryFactor = (EditText) view.findViewById(R.id.etRecoveryFactor);
    }

    @Override
    protected void setSectionData(DeviceParams deviceParams) {
        // Each toggle tests only its own bit, so a mask of 6 checks pitch and yaw and leaves roll
        // unchecked.
        tbAdaptiveRoll.setChecked((deviceParams.getCurrentProfile().getAdaptivePIDEnabled() & EN_ROLL) != 0);
        tbAdaptivePitch.setChecked((deviceParams.getCurrentProfile().getAdaptivePIDEnabled() & EN_PITCH) != 0);
        tbAdaptiveYaw.setChecked((deviceParams.getCurrentProfile().getAdaptivePIDEnabled() & EN_YAW) != 0);
        etRMSErrorThreshold.setText(String.valueOf(deviceParams.getCurrentProfile().getAdaptivePIDThreshold()));
        etAttenuationRate.setText(String.valueOf(deviceParams.getCurrentProfile().getAdaptivePIDRate()));
        etRecoveryFactor.setText(String.valueOf(deviceParams.getCurrentProfile().getAdaptivePIDRecoveryFactor()));
    }

    @Override
    protected void initTextListeners(OnInputNumberListener cmdNumberListener) {
        rMSErrorThresholdListener = new OnTextChangeListener(etRMSErrorThreshold, cmdNumberListener);
        attenuationRateListener = new OnTextChangeListener(etAttenuationRate, cmdNumberListener);
        recoveryFactorListener = new OnTextChangeListener(etRecoveryFactor, cmdNumberListener);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener cmdNumberListener) {
        // Each field's focus listener gets its own bounds and a setter that writes into the
        // current profile.
        etRMSErrorThreshold.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, RMS_ERROR_THRESHOLD_MIN, RMS_ERROR_THRESHOLD_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int data) {
                MyApplication.getCurrentProfile().setAdaptivePIDThreshold(data);
            }
        }));
        etAttenuationRate.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, ATTENUATION_RATE_MIN, ATTENUATION_RATE_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int data) {
                MyApplication.getCurrentProfile().setAdaptivePIDRate(data);
            }
        }));
        etRecoveryFactor.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, RECOVERY_FACTOR_MIN, RECOVERY_FACTOR_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int data) {
                MyApplication.getCurrentProfile().setAdaptivePIDRecoveryFactor(data);
            }
        }));
    }

    @Override
    protected void removeTextListeners() {
        etRMSErrorThreshold.removeTextChangedListener(rMSErrorThresholdListener);
        etAttenuationRate.removeTextChangedListener(attenuationRateListener);
        etRecoveryFactor.removeTextChangedListener(recoveryFactorListener);
    }

    @Override
    protected void setTextListeners() {
        etRMSErrorThreshold.addTextChangedListener(rMSErrorThresholdListener);
        etAttenuationRate.addTextChangedListener(attenuationRateListener);
        etRecoveryFactor.addTextChangedListener(recoveryFactorListener);
    }

    @Override
    protected void initDDnToggleListeners(OnUIActionListener ddListener) {
        tbAdaptiveRoll.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XOR flips the roll bit of the stored mask rather than copying the button's
                // checked state. For example, 5 ^ 1 gives 4, so the stored mask and the button
                // agree only while they agreed before the click.
                MyApplication.getCurrentProfile().setAdaptivePIDEnabled(MyApplication.getCurrentProfile().getAdaptivePIDEnabled() ^ EN_ROLL);
            }
        }));
        tbAdaptivePitch.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip for the pitch bit: 4 ^ 2 gives 6.
                MyApplication.getCurrentProfile().setAdaptivePIDEnabled(MyApplication.getCurrentProfile().getAdaptivePIDEnabled() ^ EN_PITCH);
            }
        }));
        tbAdaptiveYaw.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip for the yaw bit: 6 ^ 4 gives 2.
                MyApplication.getCurrentProfile().setAdaptivePIDEnabled(MyApplication.getCurrentProfile().getAdaptivePIDEnabled() ^ EN_YAW);
            }
        }));
    }
}
