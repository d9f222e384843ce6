/*
 * Shows and edits per-axis motor settings of the current profile: power, pole count, direction
 * invert and booster power for roll, pitch and yaw. setSectionData copies a DeviceParams profile
 * into nine numeric fields and three toggles. Focus handlers and toggle click handlers write edits
 * back into the profile reached through MyApplication. Text-change listeners are built once in
 * initTextListeners and kept in fields, so setTextListeners and removeTextListeners attach and
 * detach the same instances. The title's auto button starts a pole-and-direction calibration and
 * shows progress on the invert toggles.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.widget.EditTextProgressTable;
import ru.lanriza.simplebgc32.widget.TitleView;
import ru.lanriza.simplebgc32.widget.ToggleButtonProgress;

public class MotorConfigSection extends UISection {
	/**
	 * Power and booster power share this 0 to 255 range, and both bounds are handed to each of
	 * their OnEditListener instances.
	 */
	private static final int MIN_POWER = 0;
	private static final int MAX_POWER = 255;
	/**
	 * Pole count has its own constants with the same 0 to 255 bounds, so either range can be
	 * changed without touching the other.
	 */
	private static final int MIN_POLES = 0;
	private static final int MAX_POLES = 255;
	
	/**
	 * Nine numeric fields hold power, poles and booster power for each axis. They are assigned in
	 * initUIElements, which must run before any data or listener method uses them.
	 */
	private EditTextProgressTable etRollPower, etPitchPower, etYawPower, etRollPoles, etPitchPoles, etYawPoles, etRollPowerPlus, etPitchPowerPlus, etYawPowerPlus;
	/**
	 * Direction toggles for each axis; a checked toggle corresponds to an invert value of 1 and an
	 * unchecked one to 0.
	 */
	private ToggleButtonProgress tbRollInvert, tbPitchInvert, tbYawInvert;

	/**
	 * Kept as fields so the exact instances added in setTextListeners can later be removed in
	 * removeTextListeners.
	 */
	private OnTextChangeListener rollPowerListener;
	private OnTextChangeListener pitchPowrListener;
	private OnTextChangeListener yawPowerListener;
    private OnTextChangeListener rollPolesListener;
	private OnTextChangeListener pitchPolesListener;
	private OnTextChangeListener yawPolesListener;
	
	/**
	 * Same role as the fields above, for the three booster power fields.
	 */
	private OnTextChangeListener etRollPowerPlusListener;
	private OnTextChangeListener etPitchPowerPlusListener;
	private OnTextChangeListener etYawPowerPlusListener;
	
	/**
	 * Only forwards the layout id and the listener; every widget lookup happens later in
	 * initUIElements.
	 */
	public MotorConfigSection(Context context, FavRemovedListenter listener) {
		super(context, R.layout.f_motor_configuration, listener);
	}
	
	/**
	 * Looks up the twelve widgets by id and wires the title's auto button. The casts assume the
	 * layout declares these ids with these widget types.
	 */
	@Override
	protected void initUIElements(View view, Context context) {
		// EditTextProgressTables
		etRollPower = (EditTextProgressTable)view.findViewById(R.id.rollPower);
		etRollPoles = (EditTextProgressTable)view.findViewById(R.id.rollPoles);
		etPitchPower = (EditTextProgressTable)view.findViewById(R.id.pitchPower);
		etPitchPoles = (EditTextProgressTable)view.findViewById(R.id.pitchPoles);
		etYawPower = (EditTextProgressTable)view.findViewById(R.id.yawPower);
		etYawPoles = (EditTextProgressTable)view.findViewById(R.id.yawPoles);
		// ToggleButtons
		tbRollInvert = (ToggleButtonProgress)view.findViewById(R.id.tbRollInvert);
		tbPitchInvert = (ToggleButtonProgress)view.findViewById(R.id.tbPitchInvert);
		tbYawInvert = (ToggleButtonProgress)view.findViewById(R.id.tbYawInvert);
		// Booster power
		etRollPowerPlus = (EditTextProgressTable)view.findViewById(R.id.rollPowerPlus);
		etPitchPowerPlus = (EditTextProgressTable)view.findViewById(R.id.pitchPowerPlus);
		etYawPowerPlus = (EditTextProgressTable)view.findViewById(R.id.yawPowerPlus);
		// AutoUpdate
		getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
			@Override
			public void onAutoClick() {
				if(MyApplication.getVersionInfo() != null) {
					// The command handed to the base class is specific to this section; the offset
					// section passes CMD_CALIBRATE_FOLLOW_OFFSET.
					MotorConfigSection.this.onAutoClick(SProtocol.CMD_CALIBRATE_POLES_AND_DIRECTION);
					// Turns the auto button off once the command is handed over; setSectionData
					// turns it back on when the next parameter set is shown.
					getTitleView().setAutoEnabled(false);
					// Progress is shown on the three invert toggles only; the numeric fields are
					// left as they are.
					tbRollInvert.showProgress(true);
					tbPitchInvert.showProgress(true);
					tbYawInvert.showProgress(true);
				}
			}
		});
	}

	/**
	 * Fills every widget from dp's current profile. Reading always goes through dp, while the edit
	 * handlers write through MyApplication.
	 */
	@Override
	protected void setSectionData(DeviceParams dp) {
		getTitleView().setAutoEnabled(true);

		// EditTextProgressTables
		etRollPower.setText(String.valueOf(dp.getCurrentProfile().getRoll().getPower()));
		etRollPoles.setText(String.valueOf(dp.getCurrentProfile().getRoll().getPoles()));
		etPitchPower.setText(String.valueOf(dp.getCurrentProfile().getPitch().getPower()));
		etPitchPoles.setText(String.valueOf(dp.getCurrentProfile().getPitch().getPoles()));
		etYawPower.setText(String.valueOf(dp.getCurrentProfile().getYaw().getPower()));
		etYawPoles.setText(String.valueOf(dp.getCurrentProfile().getYaw().getPoles()));
		// ToggleButtons
		tbRollInvert.setChecked(dp.getCurrentProfile().getRoll().getInvert() == 1 ? true : false);
		tbPitchInvert.setChecked(dp.getCurrentProfile().getPitch().getInvert() == 1 ? true : false);
		tbYawInvert.setChecked(dp.getCurrentProfile().getYaw().getInvert() == 1 ? true : false);
		// Booster power
		etRollPowerPlus.setText(String.valueOf(dp.getCurrentProfile().getRoll().getBoosterPower()));
		etPitchPowerPlus.setText(String.valueOf(dp.getCurrentProfile().getPitch().getBoosterPower()));
		etYawPowerPlus.setText(String.valueOf(dp.getCurrentProfile().getYaw().getBoosterPower()));
	}

	/**
	 * Creates one OnTextChangeListener per numeric field, each bound to its own field and the
	 * shared input listener. This only builds them; attaching happens in setTextListeners, so this
	 * method must run first.
	 */
	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		rollPowerListener = new OnTextChangeListener(etRollPower, listener);
		pitchPowrListener = new OnTextChangeListener(etPitchPower, listener);
		yawPowerListener = new OnTextChangeListener(etYawPower, listener);
		rollPolesListener = new OnTextChangeListener(etRollPoles, listener);
		pitchPolesListener = new OnTextChangeListener(etPitchPoles, listener);
		yawPolesListener = new OnTextChangeListener(etYawPoles, listener);
		// Booster power
		etRollPowerPlusListener = new OnTextChangeListener(etRollPowerPlus, listener);
		etPitchPowerPlusListener = new OnTextChangeListener(etPitchPowerPlus, listener);
		etYawPowerPlusListener = new OnTextChangeListener(etYawPowerPlus, listener);
	}

	/**
	 * Gives each numeric field a focus-change handler. The handler receives the input listener,
	 * the allowed range and a setter that stores the entered int into the matching axis of the
	 * current profile.
	 */
	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		// For example, roll power is given MIN_POWER..MAX_POWER, that is 0 to 255, and its setter
		// calls setPower on the roll axis.
		etRollPower.setOnFocusChangeListener(new OnEditListener(listener, MIN_POWER, MAX_POWER, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getRoll().setPower(param);
			}
		}));
		
		etRollPoles.setOnFocusChangeListener(new OnEditListener(listener, MIN_POLES, MAX_POLES, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getRoll().setPoles(param);
			}
		}));
		
		etPitchPower.setOnFocusChangeListener(new OnEditListener(listener, MIN_POWER, MAX_POWER, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getPitch().setPower(param);
			}
		}));
		
		etPitchPoles.setOnFocusChangeListener(new OnEditListener(listener, MIN_POLES, MAX_POLES, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getPitch().setPoles(param);
			}
		}));
		
		etYawPower.setOnFocusChangeListener(new OnEditListener(listener, MIN_POWER, MAX_POWER, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getYaw().setPower(param);
			}
		}));
		
		etYawPoles.setOnFocusChangeListener(new OnEditListener(listener, MIN_POLES, MAX_POLES, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getYaw().setPoles(param);
			}
		}));
		// Booster power
		etRollPowerPlus.setOnFocusChangeListener(new OnEditListener(listener, MIN_POWER, MAX_POWER, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getRoll().setBoosterPower(param);
			}
		}));
		
		etPitchPowerPlus.setOnFocusChangeListener(new OnEditListener(listener, MIN_POWER, MAX_POWER, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getPitch().setBoosterPower(param);
			}
		}));
		
		etYawPowerPlus.setOnFocusChangeListener(new OnEditListener(listener, MIN_POWER, MAX_POWER, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getYaw().setBoosterPower(param);
			}
		}));
	}

	/**
	 * Detaches the nine listeners built by initTextListeners; it is the counterpart of
	 * setTextListeners, which adds the same instances.
	 */
	@Override
	protected void removeTextListeners() {
		etRollPower.removeTextChangedListener(rollPowerListener);
		etPitchPower.removeTextChangedListener(pitchPowrListener);
		etYawPower.removeTextChangedListener(yawPowerListener);
		etRollPoles.removeTextChangedListener(rollPolesListener);
		etPitchPoles.removeTextChangedListener(pitchPolesListener);
		etYawPoles.removeTextChangedListener(yawPolesListener);
		// Booster power
		etRollPowerPlus.removeTextChangedListener(etRollPowerPlusListener);
		etPitchPowerPlus.removeTextChangedListener(etPitchPowerPlusListener);
		etYawPowerPlus.removeTextChangedListener(etYawPowerPlusListener);
	}

	/**
	 * Relies on initTextListeners having filled the listener fields; each field gets exactly the
	 * listener that was created for it.
	 */
	@Override
	protected void setTextListeners() {
		etRollPower.addTextChangedListener(rollPowerListener);
		etPitchPower.addTextChangedListener(pitchPowrListener);
		etYawPower.addTextChangedListener(yawPowerListener);
		etRollPoles.addTextChangedListener(rollPolesListener);
		etPitchPoles.addTextChangedListener(pitchPolesListener);
		etYawPoles.addTextChangedListener(yawPolesListener);
		// Booster power
		etRollPowerPlus.addTextChangedListener(etRollPowerPlusListener);
		etPitchPowerPlus.addTextChangedListener(etPitchPowerPlusListener);
		etYawPowerPlus.addTextChangedListener(etYawPowerPlusListener);
	}

	/**
	 * Wraps each invert toggle's click handler in a ToggleWrapper, together with the UI action
	 * listener.
	 */
	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		tbRollInvert.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the toggle state after the click and stores 1 when checked and 0
				// otherwise, the same mapping setSectionData uses for display.
				MyApplication.getCurrentProfile().getRoll().setInvert(tbRollInvert.isChecked() ? 1 : 0);
			}
		}));
		
		tbPitchInvert.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getCurrentProfile().getPitch().setInvert(tbPitchInvert.isChecked() ? 1 : 0);
			}
		}));
		
		tbYawInvert.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getCurrentProfile().getYaw().setInvert(tbYawInvert.isChecked() ? 1 : 0);
			}
		}));
	}
}
