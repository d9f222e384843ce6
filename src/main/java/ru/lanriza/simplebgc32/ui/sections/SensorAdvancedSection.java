/*
 * Edits the advanced sensor options of the current profile: gyro LPF, gyro high sensitivity, I2C
 * pullups and, on newer boards, the frame IMU position. The board and firmware versions are read
 * once when the UI is built, and they decide whether the IMU row is shown and whether two captions
 * are relabelled. The gyro LPF value is shown scaled by 0.1, so a stored 25 appears as 2.5, and
 * the toggles map their checked state to 1 or 0.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class SensorAdvancedSection extends UISection {
	/**
	 * Scale between the stored integer and the displayed value; it is shared by display, the text
	 * listener and the edit listener.
	 */
	private static final float LPF_MULTIPLIER = 0.1f;
	private static final int LPF_MIN = 0, LPF_MAX = 255;

	private EditText gyroLpf;
	private ToggleButton tbGyroHighSens, tbI2CPullups;
	private WellSpinner spFrameImuPos;
	
	private OnTextChangeListener gyroLpfListener;
	
	private View rlFrameImu;
	
	/**
	 * Both stay 0 if version info is missing, which hides the frame IMU row and keeps the default
	 * captions.
	 */
	private int boardVer = 0, firmwareVer = 0;
	private TextView caption_gyroLpf,caption_i2c_pullups;

	public SensorAdvancedSection(Context context, FavRemovedListenter favRemovedListenter) {
		super(context, R.layout.f_sensor_advanced, favRemovedListenter);
	}

	@Override
	protected void initUIElements(View mainView, Context context) {
		gyroLpf = (EditText) mainView.findViewById(R.id.etGyroLPF);
		tbGyroHighSens = (ToggleButton) mainView.findViewById(R.id.tbGyroHighSens);
		
		tbI2CPullups = (ToggleButton) mainView.findViewById(R.id.tbI2C_pullups);
		
		rlFrameImu = mainView.findViewById(R.id.rlFrameIMU);
		spFrameImuPos = (WellSpinner) mainView.findViewById(R.id.spFrameImu);
		
		if (MyApplication.getVersionInfo() != null) {
			boardVer = MyApplication.getVersionInfo().getBoardVer();
			firmwareVer = MyApplication.getVersionInfo().getFirmwareVer();
		}
		
		// The IMU row is visible only when the board version is at least 30, and the spinner list
		// is loaded only in that case.
		rlFrameImu.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);
		if(boardVer >= 30){
		spFrameImuPos.setListResource(R.array.imu_pos);
		}
		
		// At firmware 2500 or above, the captions read "gyro deadband" and "I2C high speed",
		// though the same fields and setters are used.
		if (firmwareVer >= 2500) {
			caption_gyroLpf = (TextView) mainView.findViewById(R.id.tvValueCaption3);
			caption_i2c_pullups = (TextView) mainView.findViewById(R.id.tvValueCaption2);
			caption_gyroLpf.setText(context.getText(R.string.gyro_deadband));
			caption_i2c_pullups.setText(context.getText(R.string.i2c_high_speed));
		}
	}

	@Override
	protected void setSectionData(DeviceParams mParams) {
		// For example, a stored value of 25 times 0.1 gives 2.5, formatted with MainActivity's
		// shared format.
		float gyroLpfValue = mParams.getCurrentProfile().getGyroLpf() * LPF_MULTIPLIER;
		gyroLpf.setText(MainActivity.df.format(gyroLpfValue));

		// Any stored value other than 1 shows as unchecked.
		tbGyroHighSens.setChecked(mParams.getCurrentProfile().getGyroSens() == 1);
		tbI2CPullups.setChecked(mParams.getCurrentProfile().getI2cInternalPullups() == 1);
		
		// Same version check as the row visibility, so the selection is set only when the spinner
		// has its list.
		if (boardVer >= 30){
			spFrameImuPos.setSelection(mParams.getCurrentProfile().getFrameIMUpos());
		}
	}

	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		gyroLpfListener = new OnTextChangeListener(gyroLpf, listener, LPF_MULTIPLIER);
	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		// Uses the same LPF_MULTIPLIER as the text listener, so typed text and the stored value
		// share one scale.
		gyroLpf.setOnFocusChangeListener(new OnEditListener(listener, LPF_MIN, LPF_MAX, LPF_MULTIPLIER, new EditDeviceParam() {
			public void setParam(int value) {
				MyApplication.getDeviceParams().getCurrentProfile().setGyroLpf(value);
			}
		}));
	}

	@Override
	protected void removeTextListeners() {
		gyroLpf.removeTextChangedListener(gyroLpfListener);
	}

	@Override
	protected void setTextListeners() {
		gyroLpf.addTextChangedListener(gyroLpfListener);
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		tbGyroHighSens.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Reads the state after the click, so the new checked state is what gets stored as
				// 1 or 0.
				MyApplication.getDeviceParams().getCurrentProfile().setGyroSens(tbGyroHighSens.isChecked() ? 1 : 0);
			}
		}));
		tbI2CPullups.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setI2cInternalPullups(tbI2CPullups.isChecked() ? 1 : 0);
			}
		}));
		
		spFrameImuPos.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				MyApplication.getDeviceParams().getCurrentProfile().setFrameIMUpos(position);
			}
		},listener);
	}
}
