/*
 * Binds the current profile's yaw RC settings (control mode, minimum and maximum angle, LPF and
 * speed) to a spinner and four numeric fields. setSectionData copies the profile values into the
 * widgets. The edit listeners clamp each typed value to its own range and write it back to
 * MyApplication's current profile, and the spinner writes the selected position as the mode.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class RCYawSection extends UISection {
    private WellSpinner spYawMode;
    private EditText etYawMinAngle, etYawMaxAngle, etYawLpf, etYawSpeed;

    /**
     * Kept as fields so setTextListeners and removeTextListeners attach and detach the very same
     * instances.
     */
    private OnTextChangeListener yawMinAngListener, yawMaxAngListener, yawLpfListener, yawSpeedListener;

    public RCYawSection(Context context, FavRemovedListenter favRemovedListenter) {
        super(context, R.layout.f_rc_yaw, favRemovedListenter);
    }

    @Override
    protected void initUIElements(View mainView, Context context) {
        spYawMode = (WellSpinner) mainView.findViewById(R.id.spYawMode);
        etYawMinAngle = (EditText) mainView.findViewById(R.id.etYawMinAngle);
        etYawMaxAngle = (EditText) mainView.findViewById(R.id.etYawMaxAngle);
        etYawLpf = (EditText) mainView.findViewById(R.id.etYawLPF);
        etYawSpeed = (EditText) mainView.findViewById(R.id.etYawSpeed);

        // The spinner's positions come from this array, and the position index is stored directly
        // as the RC mode.
        spYawMode.setListResource(R.array.rc_control_mode);
    }

    @Override
    protected void setSectionData(DeviceParams mParams) {
        // Assumes the stored mode is a valid index into the rc_control_mode array.
        spYawMode.setSelection(mParams.getCurrentProfile().getYaw().getRcMode());
        etYawMinAngle.setText(mParams.getCurrentProfile().getYaw().getRcMinAngle() + "");
        etYawMaxAngle.setText(mParams.getCurrentProfile().getYaw().getRcMaxAngle() + "");
        etYawLpf.setText(mParams.getCurrentProfile().getYaw().getRcLpf() + "");
        etYawSpeed.setText(mParams.getCurrentProfile().getYaw().getRcSpeed() + "");
    }

    @Override
    protected void initTextListeners(final OnInputNumberListener listener) {
        yawMinAngListener = new OnTextChangeListener(etYawMinAngle, listener);
        yawMaxAngListener = new OnTextChangeListener(etYawMaxAngle, listener);
        yawLpfListener = new OnTextChangeListener(etYawLpf, listener);
        yawSpeedListener = new OnTextChangeListener(etYawSpeed, listener);
    }

    @Override
    protected void removeTextListeners() {
        etYawMinAngle.removeTextChangedListener(yawMinAngListener);
        etYawMaxAngle.removeTextChangedListener(yawMaxAngListener);
        etYawLpf.removeTextChangedListener(yawLpfListener);
        etYawSpeed.removeTextChangedListener(yawSpeedListener);
    }

    @Override
    protected void setTextListeners() {
        etYawMinAngle.addTextChangedListener(yawMinAngListener);
        etYawMaxAngle.addTextChangedListener(yawMaxAngListener);
        etYawLpf.addTextChangedListener(yawLpfListener);
        etYawSpeed.addTextChangedListener(yawSpeedListener);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener listener) {
        // The minimum and maximum angles share the range -720..720, and each is checked only
        // against that range.
        etYawMinAngle.setOnFocusChangeListener(new OnEditListener(listener, -720, 720, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getYaw().setRcMinAngle(value);
            }
        }));

        etYawMaxAngle.setOnFocusChangeListener(new OnEditListener(listener, -720, 720, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getYaw().setRcMaxAngle(value);
            }
        }));

        // LPF accepts 0..16 and speed accepts 0..255.
        etYawLpf.setOnFocusChangeListener(new OnEditListener(listener, 0, 16, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getYaw().setRcLpf(value);
            }
        }));

        etYawSpeed.setOnFocusChangeListener(new OnEditListener(listener, 0, 255, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getYaw().setRcSpeed(value);
            }
        }));
    }


    @Override
    protected void initDDnToggleListeners(OnUIActionListener listener) {
        // Only selections made by the user reach the profile; the listener is also passed the
        // shared UI-action listener.
        spYawMode.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int position) {
                MyApplication.getCurrentProfile().getYaw().setRcMode(position);
            }
        }, listener);
    }
}
