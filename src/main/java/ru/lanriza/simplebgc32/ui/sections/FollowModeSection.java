/*
 * Shows and edits the follow-mode settings of the current profile. The settings are a mode
 * spinner, roll and pitch RC follow values, a roll mix start and range, and toggles for yaw follow
 * and frame angle estimation. setSectionData copies a DeviceParams profile into the views and
 * picks the visible rows for its mode. The edit, text and click listeners write user changes back
 * into the profile that MyApplication returns. Both loading data and a user pick in the spinner
 * pass the mode to updateLayouts, so the visible rows follow the mode last set. The title's auto
 * button sends the follow offset calibration command.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.widget.TitleView;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class FollowModeSection extends UISection {

	/**
	 * Mode codes are spinner positions: a stored mode becomes the spinner selection, and a picked
	 * position is stored as the mode.
	 */
	private final static int FOLLOW_MODE_DISABLED = 0;

	private final static int FOLLOW_MODE_FC = 1;

	private final static int FOLLOW_MODE_PITCH = 2;

	/**
	 * Bounds shared by the roll mix start field and the roll mix range field.
	 */
	private final static int FOLLOW_ROLL_MIX_MIN = 0;

	private final static int FOLLOW_ROLL_MIX_MAX = 90;

	/**
	 * Bounds given to the roll and pitch RC follow fields when they are edited.
	 */
	private final static int RC_FOLLOW_MIN = -127;

	private final static int RC_FOLLOW_MAX = 127;

	private WellSpinner spFollowMode;

	private EditText etFlCtrlRoll;
	private EditText etFlCtrlPitch;

	private EditText etFollowRollStart;
	private EditText etFollowRollMix;

	private ToggleButton tbFollowYaw;
	private ToggleButton tbEstimate;

	/**
	 * Rows whose visibility updateLayouts switches by mode. Hiding uses GONE, so hidden rows take
	 * no space in the layout.
	 */
	private View rlEstimate;

	private View rlFCRoll;
	private View rlFCPitch;

	private View rlFlRollStart;
	private View rlFlRollMix;

	private View rlFlYaw;

	/**
	 * These are kept in fields so that setTextListeners and removeTextListeners attach and detach
	 * the same instances. removeTextChangedListener removes only the exact object it is given.
	 */
	private OnTextChangeListener etFlightRollListener;
	private OnTextChangeListener etFlightPitchListener;
	private OnTextChangeListener etFollowRollStartListener;
	private OnTextChangeListener etFollowRollMixListener;

	public FollowModeSection(Context context, FavRemovedListenter listener) {
		super(context, R.layout.f_follow_mode, listener);

	}

	@Override
	protected void initUIElements(View v, final Context context) {
		spFollowMode = (WellSpinner) v.findViewById(R.id.spFollowMode);
		spFollowMode.setListResource(R.array.fllw_mode);

		etFlCtrlRoll = (EditText) v.findViewById(R.id.etFlightCtrlRoll);
		etFlCtrlPitch = (EditText) v.findViewById(R.id.etFlightCtrlPitch);
		etFollowRollStart = (EditText) v.findViewById(R.id.etFollowRollStart);
		etFollowRollMix = (EditText) v.findViewById(R.id.etFollowRollMix);
		
		tbFollowYaw = (ToggleButton) v.findViewById(R.id.tbFollowYaw);
		tbEstimate = (ToggleButton) v.findViewById(R.id.tbEstimate);

		rlEstimate = v.findViewById(R.id.rlEstimate);
		rlFCRoll = v.findViewById(R.id.rlFlCtrlRoll);
		rlFCPitch = v.findViewById(R.id.rlFlCtrlPitch);
		
		rlFlRollStart = v.findViewById(R.id.rlFlRollStart);
		rlFlRollMix = v.findViewById(R.id.rlFlRollMix);
		
		rlFlYaw = v.findViewById(R.id.rlFollowYaw);
		
		getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
			@Override
			public void onAutoClick() {
				// The calibration command is sent only once version info is known. Until then an
				// auto click does nothing.
				if(MyApplication.getVersionInfo() != null) {
					FollowModeSection.this.onAutoClick(SProtocol.CMD_CALIBRATE_FOLLOW_OFFSET);
				}
			}
		});
	}

	@Override
	protected void setSectionData(DeviceParams data) {
		int mode = data.getCurrentProfile().getFollowMode();
		spFollowMode.setSelection(mode);
		
		// Without this call, rows for whatever mode was shown before would stay visible after a
		// new profile is loaded.
		updateLayouts(mode);
		
		etFlCtrlRoll.setText(String.valueOf(data.getCurrentProfile().getRoll()
				.getRcFollow()));
		etFlCtrlPitch.setText(String.valueOf(data.getCurrentProfile()
				.getPitch().getRcFollow()));
		
		etFollowRollStart.setText(String.valueOf(data.getCurrentProfile().getFollowRollMixStart()));
		etFollowRollMix.setText(String.valueOf(data.getCurrentProfile().getFollowRollMixRange()));
		
		// Any positive yaw RC follow counts as on, although the toggle itself writes only 1 or 0.
		// The estimate toggle on the next line reads its value the same way.
		tbFollowYaw.setChecked(data.getCurrentProfile().getYaw().getRcFollow() > 0);
		tbEstimate.setChecked(data.getCurrentProfile().getFrameAngleFromMotors() > 0);
	}
	
	private void updateLayouts(int mode) {
		// A mode outside 0 to 2 matches no case and leaves every row as it was. The yaw row is
		// visible in all three modes. Disabled adds the estimate row, FC adds roll and pitch RC
		// follow, and pitch adds roll mix start and range.
		switch (mode) {
		case FOLLOW_MODE_DISABLED:
			rlEstimate.setVisibility(View.VISIBLE);
			rlFCRoll.setVisibility(View.GONE);
			rlFCPitch.setVisibility(View.GONE);
			rlFlRollStart.setVisibility(View.GONE);
			rlFlRollMix.setVisibility(View.GONE);
			rlFlYaw.setVisibility(View.VISIBLE);	
			break;
		case FOLLOW_MODE_FC:
			rlEstimate.setVisibility(View.GONE);
			rlFCRoll.setVisibility(View.VISIBLE);
			rlFCPitch.setVisibility(View.VISIBLE);
			rlFlRollStart.setVisibility(View.GONE);
			rlFlRollMix.setVisibility(View.GONE);
			rlFlYaw.setVisibility(View.VISIBLE);	
			break;
		case FOLLOW_MODE_PITCH:
			rlEstimate.setVisibility(View.GONE);
			rlFCRoll.setVisibility(View.GONE);
			rlFCPitch.setVisibility(View.GONE);
			rlFlRollStart.setVisibility(View.VISIBLE);
			rlFlRollMix.setVisibility(View.VISIBLE);
			rlFlYaw.setVisibility(View.VISIBLE);	
			break;
		}
	}

	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		// The listeners are only created here. setTextListeners attaches them later.
		etFlightRollListener = new OnTextChangeListener(etFlCtrlRoll, listener);
		etFlightPitchListener = new OnTextChangeListener(etFlCtrlPitch,
				listener);
		
		etFollowRollStartListener = new OnTextChangeListener(etFollowRollStart,
				listener);
		etFollowRollMixListener = new OnTextChangeListener(etFollowRollMix,
				listener);
	}

	@Override
	protected void removeTextListeners() {
		etFlCtrlRoll.removeTextChangedListener(etFlightRollListener);
		etFlCtrlPitch.removeTextChangedListener(etFlightPitchListener);
		
		etFollowRollStart.removeTextChangedListener(etFollowRollStartListener);
		etFollowRollMix.removeTextChangedListener(etFollowRollMixListener);
	}

	@Override
	protected void setTextListeners() {
		etFlCtrlRoll.addTextChangedListener(etFlightRollListener);
		etFlCtrlPitch.addTextChangedListener(etFlightPitchListener);
		
		etFollowRollStart.addTextChangedListener(etFollowRollStartListener);
		etFollowRollMix.addTextChangedListener(etFollowRollMixListener);
	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		// Each field gets its own bounds and a setParam callback that writes the number into the
		// matching profile field. RC follow uses -127 to 127, and both roll mix fields use 0 to
		// 90.
		etFlCtrlRoll.setOnFocusChangeListener(new OnEditListener(listener,
				RC_FOLLOW_MIN, RC_FOLLOW_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
                MyApplication.getCurrentProfile().getRoll()
                        .setRcFollow(param);
			}
		}));
		etFlCtrlPitch.setOnFocusChangeListener(new OnEditListener(listener,
				RC_FOLLOW_MIN, RC_FOLLOW_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
                MyApplication.getCurrentProfile().getPitch()
                        .setRcFollow(param);
			}
		}));
		
		etFollowRollStart.setOnFocusChangeListener(new OnEditListener(listener, FOLLOW_ROLL_MIX_MIN,
				FOLLOW_ROLL_MIX_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
                MyApplication.getCurrentProfile().setFollowRollMixStart(param);
			}
		}));
		
		etFollowRollMix.setOnFocusChangeListener(new OnEditListener(listener, FOLLOW_ROLL_MIX_MIN,
				FOLLOW_ROLL_MIX_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
                MyApplication.getCurrentProfile().setFollowRollMixRange(param);
			}
		}));
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		// A user pick stores the position as the mode and redraws the rows at once. The fields for
		// the new mode appear without reloading any data.
		spFollowMode.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int pos) {
                MyApplication.getCurrentProfile().setFollowMode(pos);
				updateLayouts(pos);
			}
		}, listener);
		tbFollowYaw.setOnClickListener(new ToggleWrapper(listener,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        MyApplication.getCurrentProfile().getYaw().setRcFollow(tbFollowYaw.isChecked()? 1 : 0);
					}
				}));
		
		// Unlike the yaw toggle, this click is not wrapped in ToggleWrapper, so the
		// OnUIActionListener is not given this change. It also reaches the profile through
		// getDeviceParams().
		tbEstimate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getDeviceParams().getCurrentProfile().setFrameAngleFromMotors(tbEstimate.isChecked() ? 1 : 0);
			}
		});
	}

}
