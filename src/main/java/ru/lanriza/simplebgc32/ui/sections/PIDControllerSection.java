package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.widget.TitleView;

public class PIDControllerSection extends UISection{
	private static final float I_MULTIPLIER = 0.01f;
	/**
	 * The upper bound for every field when the reported firmware version is below 2410.
	 */
	private static final int PID_MAX_VALUE = 50;
	/**
	 * The upper bound for every field when the firmware version is 2410 or higher.
	 */
	private static final int PID_MAX_VALUE_EXTENDED = 255;
	
	private EditText rollP;
	private EditText rollI;
	private EditText rollD;
	
	private EditText pitchP;
	private EditText pitchI;
	private EditText pitchD;
	
	private EditText yawP;
	private EditText yawI;
	private EditText yawD;
	
	private OnTextChangeListener rollPChangedListener;
	private OnTextChangeListener rollIChangedListener;
	private OnTextChangeListener rollDChangedListener;
	
	private OnTextChangeListener pitchPChangedListener;
	private OnTextChangeListener pitchIChangedListener;
	private OnTextChangeListener pitchDChangedListener;
	
	private OnTextChangeListener yawPChangedListener;
	private OnTextChangeListener yawIChangedListener;
	private OnTextChangeListener yawDChangedListener;
	private OnTextChangeListener limitAccListener;
	
	private MainActivity mActivity;

	/**
	 * The context must be a MainActivity, otherwise the cast throws ClassCastException; the
	 * activity is needed for strings and for sending auto-PID commands.
	 */
	public PIDControllerSection(Context context, FavRemovedListenter favRemovedListenter){
		super(context, R.layout.f_pid_controller, favRemovedListenter);
		mActivity = (MainActivity) context;
	}
	
	@Override
	protected void initUIElements(View view, Context context) {
		rollP = (EditText) view.findViewById(R.id.rollP);
		rollI = (EditText)view.findViewById(R.id.rollI);
		rollD = (EditText) view.findViewById(R.id.rollD);
		pitchP = (EditText) view.findViewById(R.id.pitchP);
		pitchI = (EditText) view.findViewById(R.id.pitchI);
		pitchD = (EditText) view.findViewById(R.id.pitchD);
		yawP = (EditText) view.findViewById(R.id.yawP);
		yawI = (EditText) view.findViewById(R.id.yawI);
		yawD = (EditText) view.findViewById(R.id.yawD);
		// The button starts in its start state; clicks then alternate between OnAutoStartClick and
		// OnAutoStopClick.
		getTitleView().setOnAutoClickListener(new OnAutoStartClick());
	}

	@Override
	public void setSectionData(DeviceParams deviceParams) {
		rollP.setText(deviceParams.getCurrentProfile().getRoll().getP()+"");
		rollI.setText(String.valueOf(MainActivity.df.format(deviceParams.getCurrentProfile().getRoll().getI()*I_MULTIPLIER)));
		rollD.setText(deviceParams.getCurrentProfile().getRoll().getD()+"");
		
		pitchP.setText(deviceParams.getCurrentProfile().getPitch().getP()+"");
		pitchI.setText(String.valueOf(MainActivity.df.format(deviceParams.getCurrentProfile().getPitch().getI()*I_MULTIPLIER)));
		pitchD.setText(deviceParams.getCurrentProfile().getPitch().getD()+"");
		
		yawP.setText(deviceParams.getCurrentProfile().getYaw().getP()+"");
		yawI.setText(String.valueOf(MainActivity.df.format(deviceParams.getCurrentProfile().getYaw().getI()*I_MULTIPLIER)));
		yawD.setText(deviceParams.getCurrentProfile().getYaw().getD()+"");
		// Refreshing data puts the auto button back in its start state, even if a tuning run was
		// started earlier.
		if (getTitleView() != null && mActivity != null) {
			getTitleView().setAutoButtonName(mActivity.getString(R.string.auto));
			getTitleView().setOnAutoClickListener(new OnAutoStartClick());
		}
	}

	@Override
	protected void initTextListeners(OnInputNumberListener onInputNumberListener) {
		// These instances must be kept in fields, because removeTextListeners can detach only the
		// same objects that setTextListeners attached.
		rollPChangedListener = new OnTextChangeListener(rollP, onInputNumberListener);
		rollIChangedListener = new OnTextChangeListener(rollI, onInputNumberListener, I_MULTIPLIER);
		rollDChangedListener = new OnTextChangeListener(rollD, onInputNumberListener);
		
		pitchPChangedListener = new OnTextChangeListener(pitchP, onInputNumberListener);
		pitchIChangedListener = new OnTextChangeListener(pitchI, onInputNumberListener, I_MULTIPLIER);
		pitchDChangedListener = new OnTextChangeListener(pitchD, onInputNumberListener);
		
		yawPChangedListener = new OnTextChangeListener(yawP, onInputNumberListener);
		yawIChangedListener = new OnTextChangeListener(yawI, onInputNumberListener, I_MULTIPLIER);
		yawDChangedListener = new OnTextChangeListener(yawD, onInputNumberListener);
	}

	@Override
	protected void removeTextListeners() {
		rollP.removeTextChangedListener(rollPChangedListener);
		rollI.removeTextChangedListener(rollIChangedListener);
		rollD.removeTextChangedListener(rollDChangedListener);
		
		pitchP.removeTextChangedListener(pitchPChangedListener);
		pitchI.removeTextChangedListener(pitchIChangedListener);
		pitchD.removeTextChangedListener(pitchDChangedListener);
		
		yawP.removeTextChangedListener(yawPChangedListener);
		yawI.removeTextChangedListener(yawIChangedListener);
		yawD.removeTextChangedListener(yawDChangedListener);
	}

	@Override
	protected void setTextListeners() {
		rollP.addTextChangedListener(rollPChangedListener);
		rollI.addTextChangedListener(rollIChangedListener);
		rollD.addTextChangedListener(rollDChangedListener);
		
		pitchP.addTextChangedListener(pitchPChangedListener);
		pitchI.addTextChangedListener(pitchIChangedListener);
		pitchD.addTextChangedListener(pitchDChangedListener);
		
		yawP.addTextChangedListener(yawPChangedListener);
		yawI.addTextChangedListener(yawIChangedListener);
		yawD.addTextChangedListener(yawDChangedListener);
	}

	@Override
	protected void initEditListeners(OnInputNumberListener onInputNumberListener) {
		// Without version info the version stays 0, which selects the lower limit of 50.
		int firmWareVer = 0;
		if (MyApplication.getVersionInfo() != null)
			firmWareVer = MyApplication.getVersionInfo().getFirmwareVer();
		int maxValue;
		// For example, version 2410 allows values up to 255, and version 2409 allows only up to
		// 50.
		if (firmWareVer >= 2410)
			maxValue = PID_MAX_VALUE_EXTENDED;
		else
			maxValue = PID_MAX_VALUE;
		
		// Each setter looks up MyApplication.getCurrentProfile() when the edit is committed, so
		// the value goes to the profile that is current at that moment.
		rollP.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getRoll().setP(param);
				
			}
		}));
		rollI.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, I_MULTIPLIER, new EditDeviceParam(){
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getRoll().setI(param);
			}
		}));
		rollD.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getRoll().setD(param);
				
			}
		}));
		pitchP.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getPitch().setP(param);
				
			}
		}));
		pitchI.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, I_MULTIPLIER, new EditDeviceParam(){
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getPitch().setI(param);
			}
		}));
		pitchD.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getPitch().setD(param);
				
			}
		}));
		yawP.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getYaw().setP(param);
				
			}
		}));
		yawI.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, I_MULTIPLIER, new EditDeviceParam(){
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getYaw().setI(param);
			}
		}));
		yawD.setOnFocusChangeListener(new OnEditListener(onInputNumberListener, 0, maxValue, new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().getYaw().setD(param);
				
			}
		}));
	}

	/**
	 * This section has no dropdowns or toggles, so it needs no action listener.
	 */
	@Override
	protected void initDDnToggleListeners(OnUIActionListener actionListener) {}
	
	/**
	 * Starts auto-tuning for the current profile id with the fixed arguments 31 and 127. It then
	 * installs the stop handler, so the next click cancels the run.
	 */
	private class OnAutoStartClick implements TitleView.OnAutoClickListener {
		@Override
		public void onAutoClick() {
			getTitleView().setAutoButtonName(mActivity.getString(R.string.stop));
			if (mActivity != null) {
				mActivity.onAutoPidClick(SProtocol.CMD_AUTO_PID, SProtocol.getAutoPidStartCommand(MyApplication.getDeviceParams().getCurrentProfileId(), 31, 127));
			}
			getTitleView().setOnAutoClickListener(new OnAutoStopClick());
		}
	}
	
	/**
	 * Restores the start label and handler, then sends CMD_AUTO_PID with an all-zero 19-byte
	 * payload to end the run.
	 */
	private class OnAutoStopClick implements TitleView.OnAutoClickListener {
		@Override
		public void onAutoClick() {
			getTitleView().setAutoButtonName(mActivity.getString(R.string.auto));
			getTitleView().setOnAutoClickListener(new OnAutoStartClick());
			if (mActivity != null) {
				mActivity.onAutoPidClick(SProtocol.CMD_AUTO_PID, new byte[19]);
			}
		}
	}


}
