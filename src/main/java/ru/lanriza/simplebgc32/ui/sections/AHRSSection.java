/*
 * Binds a gyro trust number field and an accelerometer compensation toggle to the current profile.
 * setSectionData copies values from the device params into the widgets. Focus-change edits on the
 * field go through OnEditListener with bounds of 0 to 255 and write gyro trust back. The toggle's
 * click writes the model flag back as 1 or 0.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;

public class AHRSSection extends UISection {
    
    private static final int GYRO_TRUST_MIN = 0;
    private static final int GYRO_TRUST_MAX = 255;
    
    private EditText gyroTrust;
    private ToggleButton tbAccCompensation;
    
    /**
     * Kept in a field so that removeTextListeners detaches the same instance that setTextListeners
     * attached.
     */
    private OnTextChangeListener gyroTrustListener;

    public AHRSSection(Context activity, FavRemovedListenter favListener) {
        super(activity, R.layout.f_ahrs, favListener);
    }

    @Override
    protected void initUIElements(View view, Context act) {
        gyroTrust = (EditText) view.findViewById(R.id.etGyroTrust);
        tbAccCompensation = (ToggleButton) view.findViewById(R.id.tbAccCompens);
    }

    @Override
    protected void setSectionData(DeviceParams deviceParams) {
        gyroTrust.setText(String.valueOf(deviceParams.getCurrentProfile().getGyroTrust()));
        // Only a stored value of 1 shows the toggle as checked, so any other value shows it as
        // off.
        tbAccCompensation.setChecked(deviceParams.getCurrentProfile().getUseModel() == 1);
    }

    @Override
    protected void initTextListeners(OnInputNumberListener cmdNumberListener) {
        gyroTrustListener = new OnTextChangeListener(gyroTrust, cmdNumberListener);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener cmdNumberListener) {
        gyroTrust.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, GYRO_TRUST_MIN, GYRO_TRUST_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int data) {
                MyApplication.getCurrentProfile().setGyroTrust(data);
            }
        }));
    }

    @Override
    protected void removeTextListeners() {
        gyroTrust.removeTextChangedListener(gyroTrustListener);
    }

    @Override
    protected void setTextListeners() {
        gyroTrust.addTextChangedListener(gyroTrustListener);
    }

    @Override
    protected void initDDnToggleListeners(OnUIActionListener ddListener) {

        //Acc compensation
        tbAccCompensation.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the already-changed checked state and stores it as 1 for on or 0 for off.
                MyApplication.getCurrentProfile().setUseModel(tbAccCompensation.isChecked() ? 1 : 0);
            }
        }));
    }
}
