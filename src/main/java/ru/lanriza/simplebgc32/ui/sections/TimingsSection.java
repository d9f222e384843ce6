/*
 * Shows the serial port speed and the PWM frequency of the current profile as two drop-downs. Each
 * one stores the selected list position directly as the profile value, so a stored value of 2
 * selects the third entry of the array.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class TimingsSection extends UISection {

	private WellSpinner spSerialPortSpeed, spPwmFreq;
	
	public TimingsSection(Context context, FavRemovedListenter favRemovedListenter) {
		super(context, R.layout.f_timings, favRemovedListenter);
	}

	@Override
	protected void initUIElements(View root, Context context) {
		
		spSerialPortSpeed = (WellSpinner) root.findViewById(R.id.spSerialSpeed);
		spPwmFreq = (WellSpinner) root.findViewById(R.id.spPwnFreq);

		spSerialPortSpeed.setListResource(R.array.serial_port_speed);
		spPwmFreq.setListResource(R.array.pwm_freq);
		
	}

	@Override
	protected void setSectionData(DeviceParams p) {
		
		spSerialPortSpeed.setSelection(p.getCurrentProfile().getSerialSpeed());
		spPwmFreq.setSelection(p.getCurrentProfile().getPwmFreq());
		
	}

	/**
	 * This section has no numeric edit fields, so the four text and edit hooks are empty.
	 */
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

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		
		spSerialPortSpeed.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				// Writes the list position itself, not a speed value, into the profile.
				MyApplication.getCurrentProfile().setSerialSpeed(position);
			}
		}, listener);
		
		spPwmFreq.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				// Same for PWM: the profile holds the index into the pwm_freq array.
				MyApplication.getCurrentProfile().setPwmFreq(position);
			}
		}, listener);

	}

}
