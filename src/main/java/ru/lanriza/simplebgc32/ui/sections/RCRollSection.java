/*
 * Edits the roll axis RC settings: a control mode drop-down and numeric fields for min angle, max
 * angle, LPF and speed, and it holds the value limits that RCPitchSection also uses.
 * setSectionData loads the widgets from the given DeviceParams' current profile. Text-change
 * listeners are created once, then attached and detached as the same instances. Focus listeners
 * pair each field with its min/max limits and a callback that writes into MyApplication's current
 * roll profile.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class RCRollSection extends UISection {

	/**
	 * The angle limits are public and the LPF and speed limits package-private; RCPitchSection, in
	 * the same package, uses all of them. Both angle fields share one range, from -720 to 720.
	 */
	public static final int RC_MIN_ANGLE = -720;
    public static final int RC_MAX_ANGLE = 720;
    static final int RC_MIN_LPF = 0;
    static final int RC_MAX_LPF = 16;
    static final int RC_MIN_SPEED = 0;
    static final int RC_MAX_SPEED = 255;
	/**
	 * One mode spinner and four numeric fields, each field paired with its text-change listener
	 * below.
	 */
	private WellSpinner spRollMode;
	private EditText etRollMinAngle;
	private EditText etRollMaxAngle;
	private EditText etRollLpf;
	private EditText etRollSpeed;
	/**
	 * Held so that the same objects can be added in setTextListeners and removed in
	 * removeTextListeners.
	 */
	private OnTextChangeListener rollMinAngListener;
	private OnTextChangeListener rollMaxAngListener;
	private OnTextChangeListener rollLpfListener;
	private OnTextChangeListener rollSpeedListener;

	public RCRollSection(Context ctx, FavRemovedListenter delFavListister) {
		super(ctx, R.layout.f_rc_roll, delFavListister);
	}

	@Override
	protected void initUIElements(View view, Context ctx) {
		spRollMode = (WellSpinner) view.findViewById(R.id.spRollMode);
		etRollMinAngle = (EditText) view.findViewById(R.id.etRollMinAngle);
		etRollMaxAngle = (EditText) view.findViewById(R.id.etRollMaxAngle);
		etRollLpf = (EditText) view.findViewById(R.id.etRollLPF);
		etRollSpeed = (EditText) view.findViewById(R.id.etRollSpeed);

		// Mode positions come from rc_control_mode and are used directly as the rcMode value.
		spRollMode.setListResource(R.array.rc_control_mode);
	}

	@Override
	protected void setSectionData(DeviceParams deviceParams) {
		// Reads the deviceParams argument, while every edit callback below writes to
		// MyApplication.getCurrentProfile().
		spRollMode.setSelection(deviceParams.getCurrentProfile().getRoll().getRcMode());
		etRollMinAngle.setText(String.valueOf(deviceParams.getCurrentProfile().getRoll().getRcMinAngle()));
		etRollMaxAngle.setText(String.valueOf(deviceParams.getCurrentProfile().getRoll().getRcMaxAngle()));
		etRollLpf.setText(String.valueOf(deviceParams.getCurrentProfile().getRoll().getRcLpf()));
		etRollSpeed.setText(String.valueOf(deviceParams.getCurrentProfile().getRoll().getRcSpeed()));
	}

	@Override
	protected void initTextListeners(OnInputNumberListener textInput) {
		// Only creates the listeners; setTextListeners attaches them, so this must run before it
		// and before removeTextListeners.
		rollMinAngListener = new OnTextChangeListener(etRollMinAngle, textInput);
		rollMaxAngListener = new OnTextChangeListener(etRollMaxAngle, textInput);
		rollLpfListener = new OnTextChangeListener(etRollLpf, textInput);
		rollSpeedListener = new OnTextChangeListener(etRollSpeed, textInput);
	}

	@Override
	protected void removeTextListeners() {
		// Removal matches by instance, so it only takes effect for the objects created in
		// initTextListeners.
		etRollMinAngle.removeTextChangedListener(rollMinAngListener);
		etRollMaxAngle.removeTextChangedListener(rollMaxAngListener);
		etRollLpf.removeTextChangedListener(rollLpfListener);
		etRollSpeed.removeTextChangedListener(rollSpeedListener);
	}

	@Override
	protected void setTextListeners() {
		etRollMinAngle.addTextChangedListener(rollMinAngListener);
		etRollMaxAngle.addTextChangedListener(rollMaxAngListener);
		etRollLpf.addTextChangedListener(rollLpfListener);
		etRollSpeed.addTextChangedListener(rollSpeedListener);
	}

	@Override
	protected void initEditListeners(OnInputNumberListener editListener) {
		// The min and max angle fields share the -720 to 720 limits. The EditDeviceParam callback
		// writes its value into the roll profile only when the OnEditListener calls it.
		etRollMinAngle.setOnFocusChangeListener(new OnEditListener(editListener, RC_MIN_ANGLE, RC_MAX_ANGLE, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getRoll().setRcMinAngle(data);
			}
		}));
		
		etRollMaxAngle.setOnFocusChangeListener(new OnEditListener(editListener, RC_MIN_ANGLE, RC_MAX_ANGLE, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getRoll().setRcMaxAngle(data);
			}
		}));
		
		// LPF limits are 0 to 16 and speed limits are 0 to 255, so an entered 300 falls outside
		// the speed range.
		etRollLpf.setOnFocusChangeListener(new OnEditListener(editListener, RC_MIN_LPF, RC_MAX_LPF, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getRoll().setRcLpf(data);
			}
		}));
		
		etRollSpeed.setOnFocusChangeListener(new OnEditListener(editListener, RC_MIN_SPEED, RC_MAX_SPEED, new EditDeviceParam() {
			
			@Override
			public void setParam(int data) {
				MyApplication.getCurrentProfile().getRoll().setRcSpeed(data);
			}
		}));
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener clickListister) {
		spRollMode.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				// The position becomes the roll rcMode as-is, so reordering rc_control_mode would
				// change the stored values.
				MyApplication.getCurrentProfile().getRoll().setRcMode(position);
			}
		}, clickListister);
	}
}
