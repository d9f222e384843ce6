/*
 * Binds five toggle buttons to bits of the current profile's beeper-mode mask. setSectionData
 * decodes the stored mask into toggle states. Any toggle click rebuilds the whole mask from all
 * toggles through getBeeperModes and writes it back, so bits with no toggle here are cleared on
 * write. The motor-beep row is shown, and its bit read and written, only when the board version is
 * 30 or more. initUIElements must run first, since the listeners and setSectionData use the fields
 * it assigns.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;

public class BuzzerSection extends UISection {
	/**
	 * Single-bit flags combined with OR. For example, confirmation plus alarms gives 0x02 | 0x08 =
	 * 0x0A.
	 */
	private final static int BEEPER_MODE_CALIBRATE 		= 0x01;
	private final static int BEEPER_MODE_CONFIRM 		= 0x02;
	private final static int BEEPER_MODE_ERROR 			= 0x04;
	private final static int BEEPER_MODE_ALARM 			= 0x08;
	private final static int BEEPER_MODE_BEEP_BY_MOTORS = 0x80;

	/**
	 * Stays 0 when no version info is available, which hides the motor-beep row.
	 */
	private int boardVer = 0;

	private ToggleButton tbCmdConfirmation;
	private ToggleButton tbCalibration;
	private ToggleButton tbErrors;
	private ToggleButton tbAlarms;
	private ToggleButton tbBeepWithMotors;
	private View layoutBeepWithMotors;

	public BuzzerSection(Context context, FavRemovedListenter favRemovedListenter) {
		super(context, R.layout.f_buzzer, favRemovedListenter);
	}
	@Override
	protected void initUIElements(View view, Context context) {
		tbCmdConfirmation = (ToggleButton) view.findViewById(R.id.tbCmdConfirmation);
		tbCalibration = (ToggleButton) view.findViewById(R.id.tbCalibration);
		tbErrors = (ToggleButton) view.findViewById(R.id.tbErrors);
		tbAlarms = (ToggleButton) view.findViewById(R.id.tbAlarms);
		tbBeepWithMotors = (ToggleButton) view.findViewById(R.id.tbBeepWithMotors);
		layoutBeepWithMotors = view.findViewById(R.id.rlBeepWithMotors);
		if (MyApplication.getVersionInfo() != null) {
			boardVer = MyApplication.getVersionInfo().getBoardVer();
		}
		// The version is read once here to set visibility, while getBeeperModes and setSectionData
		// query it again on each call.
		layoutBeepWithMotors.setVisibility( (boardVer >= 30) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initTextListeners(final OnInputNumberListener uiNumberListener) {
	}
	@Override
	protected void initEditListeners(final OnInputNumberListener uiNumberListener) {
	}

	@Override
	protected void removeTextListeners() {
	}
	@Override
	protected void setTextListeners() {
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener actionListener) {
		// All five listeners do the same thing: recompute the full mask from every toggle's
		// current state, so the result never depends on which button was clicked.
		tbCmdConfirmation.setOnClickListener(new ToggleWrapper(actionListener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setBeeperModes(getBeeperModes());
			}
		}));
		tbCalibration.setOnClickListener(new ToggleWrapper(actionListener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setBeeperModes(getBeeperModes());
			}
		}));
		tbErrors.setOnClickListener(new ToggleWrapper(actionListener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setBeeperModes(getBeeperModes());
			}
		}));
		tbAlarms.setOnClickListener(new ToggleWrapper(actionListener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setBeeperModes(getBeeperModes());
			}
		}));
		tbBeepWithMotors.setOnClickListener(new ToggleWrapper(actionListener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setBeeperModes(getBeeperModes());
			}
		}));
	}
	
	/**
	 * Builds the mask only from toggle states, not from the stored value. For example, with
	 * confirmation and errors checked the result is 0x02 | 0x04 = 0x06. On board 30 or later with
	 * motors also checked it is 0x86.
	 */
	private int getBeeperModes() {
		int confirm = (tbCmdConfirmation.isChecked() ? BEEPER_MODE_CONFIRM : 0);
		int calibrate = (tbCalibration.isChecked() ? BEEPER_MODE_CALIBRATE : 0);
		int errors = (tbErrors.isChecked() ? BEEPER_MODE_ERROR : 0);
		int alarms = (tbAlarms.isChecked() ? BEEPER_MODE_ALARM : 0);
		int modes = confirm | calibrate | errors | alarms;
		
		// Without version info, or on a board below 30, bit 0x80 is never set, even if the profile
		// had it set before.
		if (MyApplication.getVersionInfo() != null && MyApplication.getVersionInfo().getBoardVer() >= 30) {
			int motors = (tbBeepWithMotors.isChecked() ? BEEPER_MODE_BEEP_BY_MOTORS : 0);
			modes |= motors;
		}
		return modes;
	}
	@Override
	protected void setSectionData(final DeviceParams params) {
		// Each flag is tested with AND and compared to zero. For example, a stored 0x0A checks
		// confirmation (0x02) and alarms (0x08) and unchecks the other two.
		tbCmdConfirmation.setChecked((params.getCurrentProfile().getBeeperModes() & BEEPER_MODE_CONFIRM) > 0);
		tbCalibration.setChecked((params.getCurrentProfile().getBeeperModes() & BEEPER_MODE_CALIBRATE) > 0);
		tbErrors.setChecked((params.getCurrentProfile().getBeeperModes() & BEEPER_MODE_ERROR) > 0);
		tbAlarms.setChecked((params.getCurrentProfile().getBeeperModes() & BEEPER_MODE_ALARM) > 0);
		// On older boards the motor toggle keeps whatever state it had, since its row is hidden.
		if (MyApplication.getVersionInfo() != null && MyApplication.getVersionInfo().getBoardVer() >= 30) {
			tbBeepWithMotors.setChecked((params.getCurrentProfile().getBeeperModes() & BEEPER_MODE_BEEP_BY_MOTORS) > 0);
		}
	}
}
