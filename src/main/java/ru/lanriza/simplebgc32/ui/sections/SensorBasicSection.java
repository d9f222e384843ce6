/*
 * Shows a sensor settings section where the user picks the top and right axis of either the main
 * or the frame IMU, toggles skipping gyro calibration and starts accelerometer or gyro
 * calibration. The axis spinners read and write the current profile through a map between spinner
 * positions and axis codes. selectedIMU decides whether the main or the frame axis fields are
 * used. On boards that get realtime updates, onRTDataUpdated hides the sensor-type selector when
 * the frame IMU position is 0, and it follows the IMU the device reports as current.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.TwoWayHashmap;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class SensorBasicSection extends UISection implements MainActivity.OnRTDataUpdatedListener {
	
	private WellSpinner spAxisTop, spAxisRight, spSensorType;
	private ToggleButton tbSkipGyro;
	private Button btnCalibrateAcc, btnCalibrateGyro;
	/**
	 * Container of the sensor-type selector; its visibility is driven by the board version and by
	 * the frame IMU position.
	 */
	private View layoutIMU; 
	
	private TwoWayHashmap<Integer, Integer> axisSpinnerMap; 
	private Context mContext; 
	
	/**
	 * Frame IMU position at which the sensor-type selector is hidden.
	 */
	static private int IMU_POS_DISABLED = 0;
	/**
	 * Starts at -1 so the first realtime update sets the selector visibility, unless the device
	 * itself reports -1.
	 */
	private int mCurImuPos = -1;
	
	/**
	 * Field initializers here run only after the UISection constructor returns, which is after
	 * initUIElements and the first setSectionData. Fields without an initializer keep what
	 * initUIElements assigned.
	 */
	private int selectedIMU = SProtocol.IMU_TYPE_MAIN;
	private int boardVer = 0;

	
	
	
	public SensorBasicSection(Context context, FavRemovedListenter favRemovedListenter) {
		super(context, R.layout.f_sensor, favRemovedListenter);
		mContext = context;
		
	}

	@Override
	protected void initUIElements(View root, Context context) {
		
		// Needed because this runs inside the superclass constructor, before the field initializer
		// above, and the updateSectionData that follows reads selectedIMU to pick the main or
		// frame axes.
		selectedIMU = SProtocol.IMU_TYPE_MAIN;
				
		spAxisTop = (WellSpinner) root.findViewById(R.id.spAxisTop);
		spAxisRight = (WellSpinner) root.findViewById(R.id.spAxisRight);
		spSensorType = (WellSpinner) root.findViewById(R.id.spSensorType);
		tbSkipGyro = (ToggleButton) root.findViewById(R.id.tbSkipGyro);
		layoutIMU = root.findViewById(R.id.rlSensorType);
		
		spAxisTop.setListResource(R.array.sensor_axis);
		spAxisRight.setListResource(R.array.sensor_axis);
		spSensorType.setListResource(R.array.imu_type);

		// spinner position <-> axis code (negative code = reversed axis)
		axisSpinnerMap = new TwoWayHashmap<Integer, Integer>();
		// Example: a stored axis code of -2 maps back to position 4, and picking position 2 stores
		// code 3.
		axisSpinnerMap.add(0, 1);
		axisSpinnerMap.add(1, 2);
		axisSpinnerMap.add(2, 3);
		axisSpinnerMap.add(3, -1);
		axisSpinnerMap.add(4, -2);
		axisSpinnerMap.add(5, -3);
		

		btnCalibrateAcc = (Button) root.findViewById(R.id.btnCalibAcc);
		btnCalibrateGyro = (Button) root.findViewById(R.id.btnCalibGyro);
			
		
		// Missing version info leaves boardVer at 0, which takes the hidden branch.
		boardVer = 0;
		if (MyApplication.getVersionInfo()!=null)
		   boardVer = MyApplication.getVersionInfo().getBoardVer();

		// Only boards reporting version 30 or higher show the selector and subscribe to realtime
		// updates; on other boards the listener is removed.
		if (boardVer >= 30) { 
			layoutIMU.setVisibility(View.VISIBLE);
			((MainActivity) context).addOnRTDataUpdatedListener(this);
		}	
		else {
			layoutIMU.setVisibility(View.GONE);
			((MainActivity) context).removeOnRTDataUpdatedListener(this);
		}
		
	}

	@Override
	protected void setSectionData(DeviceParams p) {

		updateSpinnerValues(p);
		tbSkipGyro.setChecked(p.getCurrentProfile().getSkipGyroCalib()==1);

	}

	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
	}

	@Override
	protected void removeTextListeners() {
	}

	@Override
	protected void setTextListeners() {
	}


	/**
	 * Selects the spinner positions that match the stored axis codes of whichever IMU is selected.
	 */
	private void updateSpinnerValues(DeviceParams p) { 
        spAxisTop.setSelection(axisSpinnerMap.getBackward(selectedIMU == SProtocol.IMU_TYPE_MAIN ? p.getCurrentProfile().getAxisTop() : p.getCurrentProfile().getFrameAxisTop()));
        spAxisRight.setSelection(axisSpinnerMap.getBackward(selectedIMU == SProtocol.IMU_TYPE_MAIN ? p.getCurrentProfile().getAxisRight() : p.getCurrentProfile().getFrameAxisRight()));		
	}
	
		
	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		spSensorType.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				// Position 0 is the main IMU and any other position is the frame IMU. The spinners
				// are reloaded before the device is told of the switch.
				selectedIMU = position == 0 ? SProtocol.IMU_TYPE_MAIN : SProtocol.IMU_TYPE_FRAME;
				updateSpinnerValues(MyApplication.getDeviceParams());
				((MainActivity) mContext).sendSelectIMUcmd((byte) selectedIMU);
			}
		}, listener);
		
		spAxisTop.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override 
			public void onUserSelected(int position) {
				
				// Writes the code for the picked position into the main or frame field, the same
				// field updateSpinnerValues reads.
				if (selectedIMU == SProtocol.IMU_TYPE_MAIN)
				   MyApplication.getDeviceParams().getCurrentProfile().setAxisTop(axisSpinnerMap.getForward(position));
				else
				   MyApplication.getDeviceParams().getCurrentProfile().setFrameAxisTop(axisSpinnerMap.getForward(position));

			}
		}, listener);
		
		spAxisRight.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				if (selectedIMU == SProtocol.IMU_TYPE_MAIN)
				   MyApplication.getDeviceParams().getCurrentProfile().setAxisRight(axisSpinnerMap.getForward(position));
				else
				   MyApplication.getDeviceParams().getCurrentProfile().setFrameAxisRight(axisSpinnerMap.getForward(position));
			}
		}, listener);
		
		
		tbSkipGyro.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores 1 when checked and 0 otherwise; ToggleWrapper then reports the toggle.
				MyApplication.getDeviceParams().getCurrentProfile().setSkipGyroCalib(tbSkipGyro.isChecked() ? 1 : 0);
			}
		}));
		
		
		
		btnCalibrateAcc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).calibrateAcc();
			}
		});
		
		btnCalibrateGyro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).calibrateGyro();
			}
		});

	}

	@Override
	public void onRTDataUpdated() {
		int imu_pos = MyApplication.getDeviceParams().getCurrentProfile().getFrameIMUpos();

		if (mCurImuPos != imu_pos) {
			mCurImuPos = imu_pos;
			layoutIMU.setVisibility(imu_pos == IMU_POS_DISABLED ? View.GONE : View.VISIBLE);
		}
		
		int rtCurIMU = MyApplication.getCurRealtimeData().getCurImu();
		
		// When the device reports a different current IMU, the local choice follows it, and the
		// type spinner (0 for main, 1 for frame) and the axis spinners are refreshed.
		if (selectedIMU != rtCurIMU)
		{
			selectedIMU = rtCurIMU;
			spSensorType.setSelection(selectedIMU == SProtocol.IMU_TYPE_MAIN ? 0:1);
			updateSpinnerValues(MyApplication.getDeviceParams());
		}

		
		
	}

}
