/*
 * Shows and edits the current profile's follow-mode settings for each axis: follow offset, follow
 * speed and follow low-pass filter value. setSectionData writes these nine values into text
 * fields, and focus handlers store edited values back with separate limits for each kind. Text
 * listeners kept in fields are attached and detached as matching pairs. The title's auto button
 * sends a follow-offset calibration and shows progress on the three offset fields. There are no
 * toggles or spinners, so the toggle hook stays empty.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.widget.EditTextProgress;
import ru.lanriza.simplebgc32.widget.TitleView;

public class OffsetAndSpeedSection extends UISection {
	
	/**
	 * Offsets are signed and run from -127 to 127, unlike the speed and filter values, which start
	 * at 0.
	 */
	private static final int OFFSET_MIN = -127;
	private static final int OFFSET_MAX = 127;
	private static final int SPEED_MIN = 0;
	private static final int SPEED_MAX = 255;
	/**
	 * The filter range is narrow, 0 to 16; for example, an entry of 20 lies outside the bounds
	 * passed to OnEditListener.
	 */
	private static final int LPF_MIN = 0;
	private static final int LPF_MAX = 16;
	
	/**
	 * The yaw offset widget is held in efYawOffset, while its listener field is named
	 * etYawOffsetListener.
	 */
	private EditTextProgress etRollOffset, etPitchOffset, efYawOffset;
	private EditTextProgress etRollSpeed, etPitchSpeed, etYawSpeed;
	private EditTextProgress etRollLpf, etPitchLpf, etYawLpf;
	
	/**
	 * Kept as fields so that setTextListeners and removeTextListeners work on the same instance
	 * for each field.
	 */
	private OnTextChangeListener etRollOffsetListener;
	private OnTextChangeListener etPitchOffsetListener;
	private OnTextChangeListener etYawOffsetListener;
	private OnTextChangeListener etRollSpeedListener;
	private OnTextChangeListener etPitchSpeedListener;
	private OnTextChangeListener etYawSpeedListener;
	private OnTextChangeListener etRollLpfListener;
	private OnTextChangeListener etPitchLpfListener;
	private OnTextChangeListener etYawLpfListener;

	public OffsetAndSpeedSection(Context context, FavRemovedListenter listener) {
		super(context, R.layout.f_offset_and_speed, listener);
	}
	
	/**
	 * Finds the nine fields, calls setAlignedRight(false) on each, then wires the auto button.
	 */
	@Override
	protected void initUIElements(View view, Context context) {
		etRollOffset = (EditTextProgress)view.findViewById(R.id.etRollOffset);
		etPitchOffset = (EditTextProgress)view.findViewById(R.id.etPitchOffset);
		efYawOffset = (EditTextProgress)view.findViewById(R.id.etYawOffset);
		etRollSpeed = (EditTextProgress)view.findViewById(R.id.etRollSpeed);
		etPitchSpeed = (EditTextProgress)view.findViewById(R.id.etPitchSpeed);
		etYawSpeed = (EditTextProgress)view.findViewById(R.id.etYawSpeed);
		etRollLpf = (EditTextProgress)view.findViewById(R.id.etRollLpf);
		etPitchLpf = (EditTextProgress)view.findViewById(R.id.etPitchLpf);
		etYawLpf = (EditTextProgress)view.findViewById(R.id.etYawLpf);
		
		// Each field gets this call individually, so a field added later needs the same call to
		// match the others.
		etRollOffset.setAlignedRight(false);
		etPitchOffset.setAlignedRight(false);
		efYawOffset.setAlignedRight(false);
		etRollSpeed.setAlignedRight(false);
		etPitchSpeed.setAlignedRight(false);
		etYawSpeed.setAlignedRight(false);
		etRollLpf.setAlignedRight(false);
		etPitchLpf.setAlignedRight(false);
		etYawLpf.setAlignedRight(false);
		
		getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
			@Override
			public void onAutoClick() {
				// No calibration is sent while version info is still null.
				if(MyApplication.getVersionInfo() != null) {
					// The command handed to the base class is specific to this section; the motor
					// configuration section passes CMD_CALIBRATE_POLES_AND_DIRECTION.
					OffsetAndSpeedSection.this.onAutoClick(SProtocol.CMD_CALIBRATE_FOLLOW_OFFSET);
					// The auto button stays off until setSectionData runs again and turns it back
					// on.
					getTitleView().setAutoEnabled(false);
					// Progress is shown only on the offset fields; the speed and filter fields are
					// left unchanged.
					etRollOffset.showProgress(true);
					etPitchOffset.showProgress(true);
					efYawOffset.showProgress(true);
				}
			}
		});
	}

	/**
	 * Reads all nine values from dp's current profile and shows them as decimal text; for example,
	 * a yaw offset of -15 becomes "-15".
	 */
	@Override
	protected void setSectionData(DeviceParams dp) {
		getTitleView().setAutoEnabled(true);
		
		etRollOffset.setText(String.valueOf(dp.getCurrentProfile().getRoll().getFollowOffset()));
		etPitchOffset.setText(String.valueOf(dp.getCurrentProfile().getPitch().getFollowOffset()));
		efYawOffset.setText(String.valueOf(dp.getCurrentProfile().getYaw().getFollowOffset()));
		etRollSpeed.setText(String.valueOf(dp.getCurrentProfile().getRoll().getFollowSpeed()));
		etPitchSpeed.setText(String.valueOf(dp.getCurrentProfile().getPitch().getFollowSpeed()));
		etYawSpeed.setText(String.valueOf(dp.getCurrentProfile().getYaw().getFollowSpeed()));
		etRollLpf.setText(String.valueOf(dp.getCurrentProfile().getRoll().getFollowLpf()));
		etPitchLpf.setText(String.valueOf(dp.getCurrentProfile().getPitch().getFollowLpf()));
		etYawLpf.setText(String.valueOf(dp.getCurrentProfile().getYaw().getFollowLpf()));
	}

	/**
	 * Builds one listener per field but does not attach it, so setTextListeners must be called
	 * after this.
	 */
	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		etRollOffsetListener = new OnTextChangeListener(etRollOffset, listener);
		etPitchOffsetListener = new OnTextChangeListener(etPitchOffset, listener);
		etYawOffsetListener = new OnTextChangeListener(efYawOffset, listener);
		etRollSpeedListener = new OnTextChangeListener(etRollSpeed, listener);
		etPitchSpeedListener = new OnTextChangeListener(etPitchSpeed, listener);
		etYawSpeedListener = new OnTextChangeListener(etYawSpeed, listener);
		etRollLpfListener = new OnTextChangeListener(etRollLpf, listener);
		etPitchLpfListener = new OnTextChangeListener(etPitchLpf, listener);
		etYawLpfListener = new OnTextChangeListener(etYawLpf, listener);
	}

	/**
	 * Each field's focus handler receives the input listener, the range for its kind of value and
	 * a setter for the matching axis.
	 */
	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		// Offset setters write through MyApplication.getCurrentProfile(), while the speed and
		// filter setters below go through getDeviceParams().getCurrentProfile().
		etRollOffset.setOnFocusChangeListener(new OnEditListener(listener, OFFSET_MIN, OFFSET_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getRoll().setFollowOffset(param);
			}
		}));
		
		etPitchOffset.setOnFocusChangeListener(new OnEditListener(listener, OFFSET_MIN, OFFSET_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getPitch().setFollowOffset(param);
			}
		}));
		
		efYawOffset.setOnFocusChangeListener(new OnEditListener(listener, OFFSET_MIN, OFFSET_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getYaw().setFollowOffset(param);
			}
		}));

		
		// Speed fields are given 0 to 255.
		etRollSpeed.setOnFocusChangeListener(new OnEditListener(listener, SPEED_MIN, SPEED_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getRoll().setFollowSpeed(param);
			}
		}));
		
		etPitchSpeed.setOnFocusChangeListener(new OnEditListener(listener, SPEED_MIN, SPEED_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getPitch().setFollowSpeed(param);
			}
		}));
		
		etYawSpeed.setOnFocusChangeListener(new OnEditListener(listener, SPEED_MIN, SPEED_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getYaw().setFollowSpeed(param);
			}
		}));
		
		
		// Filter fields are given 0 to 16.
		etRollLpf.setOnFocusChangeListener(new OnEditListener(listener, LPF_MIN, LPF_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getRoll().setFollowLpf(param);
			}
		}));
		
		etPitchLpf.setOnFocusChangeListener(new OnEditListener(listener, LPF_MIN, LPF_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getPitch().setFollowLpf(param);
			}
		}));
		
		etYawLpf.setOnFocusChangeListener(new OnEditListener(listener, LPF_MIN, LPF_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getDeviceParams().getCurrentProfile().getYaw().setFollowLpf(param);
			}
		}));
	}

	/**
	 * Removes the same nine instances that setTextListeners adds, field by field.
	 */
	@Override
	protected void removeTextListeners() {
		etRollOffset.removeTextChangedListener(etRollOffsetListener);
		etPitchOffset.removeTextChangedListener(etPitchOffsetListener);
		efYawOffset.removeTextChangedListener(etYawOffsetListener);
		etRollSpeed.removeTextChangedListener(etRollSpeedListener);
		etPitchSpeed.removeTextChangedListener(etPitchSpeedListener);
		etYawSpeed.removeTextChangedListener(etYawSpeedListener);
		etRollLpf.removeTextChangedListener(etRollLpfListener);
		etPitchLpf.removeTextChangedListener(etPitchLpfListener);
		etYawLpf.removeTextChangedListener(etYawLpfListener);
	}

	/**
	 * Attaches each stored listener to the field it was built for in initTextListeners.
	 */
	@Override
	protected void setTextListeners() {
		etRollOffset.addTextChangedListener(etRollOffsetListener);
		etPitchOffset.addTextChangedListener(etPitchOffsetListener);
		efYawOffset.addTextChangedListener(etYawOffsetListener);
		etRollSpeed.addTextChangedListener(etRollSpeedListener);
		etPitchSpeed.addTextChangedListener(etPitchSpeedListener);
		etYawSpeed.addTextChangedListener(etYawSpeedListener);
		etRollLpf.addTextChangedListener(etRollLpfListener);
		etPitchLpf.addTextChangedListener(etPitchLpfListener);
		etYawLpf.addTextChangedListener(etYawLpfListener);
	}

	/**
	 * Empty because this section has no toggles or drop-downs.
	 */
	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
	}
}
