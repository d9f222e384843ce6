/*
 * Binds the current profile's four servo output channels and PWM rate to four spinners and one
 * text field. Each spinner lists "disabled" followed by 32 virtual channels, so a list index is
 * the value stored in the profile, and a user pick is written straight into the current profile.
 * The rate is shown scaled by SERVO_RATE_MULTIPLIER. The same multiplier, together with the 5..40
 * limits, is handed to the text and edit listeners. initTextListeners must run before
 * setTextListeners or removeTextListeners, since both use the listener it creates.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.widget.WellSpinner;
import ru.lanriza.simplebgc32.widget.WellSpinner.OnUserSelectedListener;

public class PwmOutputSection extends UISection {
	

	/**
	 * Limits and scale for the stored rate. With a multiplier of 10, a stored 5 is displayed as 50
	 * and a stored 40 as 400.
	 */
	public final static int SERVO_RATE_MAX = 40;
	public final static int SERVO_RATE_MIN = 5;
	public final static int SERVO_RATE_MULTIPLIER = 10;
	
	private WellSpinner spServo1;
	private WellSpinner spServo2;
	private WellSpinner spServo3;
	private WellSpinner spServo4;

	private EditText etPwmRate;

	private String[] channelList;
	
	private OnTextChangeListener pwmRateListener;
	
	public PwmOutputSection(Context context, FavRemovedListenter listener) {
		super(context, R.layout.f_pwm_output, listener);
	}

	@Override
	protected void initUIElements(View view, final Context context) {
		spServo1 = (WellSpinner) view.findViewById(R.id.spServo1);
		spServo2 = (WellSpinner) view.findViewById(R.id.spServo2);
		spServo3 = (WellSpinner) view.findViewById(R.id.spServo3);
		spServo4 = (WellSpinner) view.findViewById(R.id.spServo4);

		etPwmRate = (EditText) view.findViewById(R.id.etPwmRate);
		// 33 entries: index 0 is "disabled" and indexes 1..32 are "VIRT_CH_1".."VIRT_CH_32", so a
		// stored output of 3 selects "VIRT_CH_3".
		channelList = new String[33];
		channelList[0] = "disabled";

		for (int i=1; i<=32; i++)
				channelList[i] ="VIRT_CH_" + i;
		
		spServo1.setList(channelList);
		spServo2.setList(channelList);
		spServo3.setList(channelList);
		spServo4.setList(channelList);
	}

	@Override
	protected void setSectionData(DeviceParams params) {
		
			// The stored output value is used directly as the spinner index, which relies on the
			// list layout built in initUIElements.
			spServo1.setSelection(params
					.getCurrentProfile().getServo1Out());
			spServo2.setSelection(params
					.getCurrentProfile().getServo2Out());
			spServo3.setSelection(params
					.getCurrentProfile().getServo3Out());
			spServo4.setSelection(params
					.getCurrentProfile().getServo4Out());
			// Shown scaled: a stored 8 appears as "80".
			etPwmRate
					.setText(String.valueOf(params
							.getCurrentProfile().getServoRate()*SERVO_RATE_MULTIPLIER));
		
	}
	
	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		pwmRateListener = new OnTextChangeListener(etPwmRate, listener, SERVO_RATE_MULTIPLIER);
	}
	
	@Override
	protected void removeTextListeners() {
		etPwmRate.removeTextChangedListener(pwmRateListener);
	}
	
	@Override
	protected void setTextListeners() {
		etPwmRate.addTextChangedListener(pwmRateListener);		
	}
	
	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		// The value that OnEditListener passes to setParam is written unchanged into the current
		// profile's servo rate.
		etPwmRate.setOnFocusChangeListener(new OnEditListener(listener, SERVO_RATE_MIN, SERVO_RATE_MAX, SERVO_RATE_MULTIPLIER, 
				
				new EditDeviceParam() {
					
					@Override
					public void setParam(int param) {
						MyApplication.getCurrentProfile().setServoRate(param);
					}
				}));
	}
	
	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		// Each spinner stores its selected index as that servo's output, and the shared UI
		// listener is passed along to the spinner with it.
		spServo1.setOnUserSelectedListeners(
				new OnUserSelectedListener() {	 
					@Override
					public void onUserSelected(int selectedItem) {
						MyApplication.getCurrentProfile().setServo1Out(selectedItem);
					}
				}, listener);
		
				spServo2.setOnUserSelectedListeners(
						new OnUserSelectedListener() {	 
							@Override
							public void onUserSelected(int selectedItem) {
								MyApplication.getCurrentProfile().setServo2Out(selectedItem);
							}
						}, listener);
						
						spServo3.setOnUserSelectedListeners(
								new OnUserSelectedListener() {	 
									@Override
									public void onUserSelected(int selectedItem) {
										MyApplication.getCurrentProfile().setServo3Out(selectedItem);
									}
								}, listener);
								spServo4.setOnUserSelectedListeners(
										new OnUserSelectedListener() {	 
											@Override
											public void onUserSelected(int selectedItem) {
												MyApplication.getCurrentProfile().setServo4Out(selectedItem);
											}
										}, listener);
	}
	

}
