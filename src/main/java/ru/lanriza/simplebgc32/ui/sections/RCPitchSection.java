/*
 * Edits the pitch axis RC settings: a control mode drop-down and numeric fields for min angle, max
 * angle, LPF and speed. setSectionData fills the widgets from the current profile of the given
 * DeviceParams. Text-change listeners are created once in initTextListeners and then attached or
 * detached as the same instances through setTextListeners and removeTextListeners. Focus listeners
 * built in initEditListeners are given a min/max range, taken from RCRollSection's constants, and
 * a callback that writes the value into MyApplication's current pitch profile.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class RCPitchSection extends UISection {

	private WellSpinner spPitchMode;
	private EditText etPitchMinAngle;
	private EditText etPitchMaxAngle;
	private EditText etPitchLpf;
	private EditText etPitchSpeed;
	/**
	 * Kept as fields so that removeTextListeners detaches exactly the instances that
	 * setTextListeners attached.
	 */
	private OnTextChangeListener pitchMinAngListener;
	private OnTextChangeListener pitchMaxAngListener;
	private OnTextChangeListener pitchLpfListener;
	private OnTextChangeListener pitchSpeedListener;

	public RCPitchSection(Context ctx, FavRemovedListenter delFavListister) {
		super(ctx, R.layout.f_rc_pitch, delFavListister);
	}
	

	@Override
	protected void initUIElements(View view, Context ctx) {
		spPitchMode = (WellSpinner) view.findViewById(R.id.spPitchMode);
		etPitchMinAngle = (EditText) view.findViewById(R.id.etPitchMinAngle);
		etPitchMaxAngle = (EditText) view.findViewById(R.id.etPitchMaxAngle);
		etPitchLpf = (EditText) view.findViewById(R.id.etPitchLPF);
		etPitchSpeed = (EditText) view.findViewById(R.id.etPitchSpeed);

		// The mode spinner is filled from the rc_control_mode array; its position is used directly
		// as the rcMode number in both directions.
		spPitchMode.setListResource(R.array.rc_control_mode);
	}

	@Override
	protected void setSectionData(DeviceParams deviceParams) {
		// Reads the passed deviceParams profile, while the edit and spinner callbacks write to
		// MyApplication.getCurrentProfile().
		spPitchMode.setSelection(deviceParams.getCurrentProfile().getPitch().getRcMode());
		etPitchMinAngle.setText(String.valueOf(deviceParams.getCurrentProfile().getPitch().getRcMinAngle()));
		etPitchMaxAngle.setText(String.valueOf(deviceParams.getCurrentProfile().getPitch().getRcMaxAngle()));
		etPitchLpf.setText(String.valueOf(deviceParams.getCurrentProfile().getPitch().getRcLpf()));
		etPitchSpeed.setText(String.valueOf(deviceParams.getCurrentProfile().getPitch().getRcSpeed()));
	}

	@Override
	protected void initTextListeners(OnInputNumberListener input) {
		// Each listener is bound to its own field and to the shared input callback. They are only
		// created here, not attached.
		pitchMinAngListener = new OnTextChangeListener(etPitchMinAngle, input);
		pitchMaxAngListener = new OnTextChangeListener(etPitchMaxAngle, input);
		pitchLpfListener = new OnTextChangeListener(etPitchLpf, input);
		pitchSpeedListener = new OnTextChangeListener(etPitchSpeed, input);
	}

	@Override
	protected void removeTextListeners() {
		// Needs initTextListeners to have run first; removal matches by instance, so the fields
		// must still hold the objects that were added.
		etPitchMinAngle.removeTextChangedListener(pitchMinAngListener);
		etPitchMaxAngle.removeTextChangedListener(pitchMaxAngListener);
		etPitchLpf.removeTextChangedListener(pitchLpfListener);
		etPitchSpeed.removeTextChangedListener(pitchSpeedListener);
	}

	@Override
	protected void setTextListeners() {
		etPitchMinAngle.addTextChangedListener(pitchMinAngListener);
		etPitchMaxAngle.addTextChangedListener(pitchMaxAngListener);
		etPitchLpf.addTextChangedListener(pitchLpfListener);
		etPitchSpeed.addTextChangedListener(pitchSpeedListener);
	}


	@Override
	protected void initEditListeners(OnInputNumberListener editListener) {
		// Ranges are shared with roll: -720 to 720 for both angles, 0 to 16 for LPF and 0 to 255
		// for speed. The callback stores a value only when the OnEditListener invokes it.
		etPitchMinAngle.setOnFocusChangeListener(new OnEditListener(editListener, RCRollSection.RC_MIN_ANGLE, RCRollSection.RC_MAX_ANGLE, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getPitch().setRcMinAngle(data);
			}
		}));
		
		etPitchMaxAngle.setOnFocusChangeListener(new OnEditListener(editListener,  RCRollSection.RC_MIN_ANGLE, RCRollSection.RC_MAX_ANGLE, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getPitch().setRcMaxAngle(data);
			}
		}));
		
		etPitchLpf.setOnFocusChangeListener(new OnEditListener(editListener,  RCRollSection.RC_MIN_LPF, RCRollSection.RC_MAX_LPF, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getPitch().setRcLpf(data);
			}
		}));
		
		etPitchSpeed.setOnFocusChangeListener(new OnEditListener(editListener, RCRollSection.RC_MIN_SPEED,  RCRollSection.RC_MAX_SPEED, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getPitch().setRcSpeed(data);
			}
		}));
	}


	@Override
	protected void initDDnToggleListeners(OnUIActionListener clickListister) {
		spPitchMode.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				// The position is stored as the mode value with no lookup, so the order of
				// rc_control_mode defines the mode numbers.
				MyApplication.getCurrentProfile().getPitch().setRcMode(position);
			}
		}, clickListister);
	}
}
