/*
 * Lets the user pick a motor output for roll, pitch and yaw from one shared list, and stores the
 * chosen list index as that axis's output value in the current profile. setSectionData selects the
 * entry whose index equals the stored value. Each spinner's user-selection callback writes the new
 * index back, so the stored value and the list position use one numbering. The section has no
 * numeric fields, so its text and edit listener hooks are empty.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class MotorOutputsSection extends UISection {

	/**
	 * One spinner per axis, all backed by the same string array set in initUIElements.
	 */
	private WellSpinner spRollOut, spPitchOut, spYawOut;

	public MotorOutputsSection(Context context, FavRemovedListenter listener) {
		super(context, R.layout.f_motor_outputs, listener);
	}

	@Override
	protected void initUIElements(View view, Context context) {
		spRollOut = (WellSpinner)view.findViewById(R.id.spRollOut);
		spPitchOut = (WellSpinner)view.findViewById(R.id.spPitchOut);
		spYawOut = (WellSpinner)view.findViewById(R.id.spYawOut);
		
		spRollOut.setListResource(R.array.motor_ouputs);
		spPitchOut.setListResource(R.array.motor_ouputs);
		spYawOut.setListResource(R.array.motor_ouputs);
	}

	@Override
	protected void setSectionData(DeviceParams dp) {
		// The output value is passed straight through as the position; for example, a stored value
		// of 2 selects the third entry of the array.
		spRollOut.setSelection(dp.getCurrentProfile().getRoll().getOutputValue());
		spPitchOut.setSelection(dp.getCurrentProfile().getPitch().getOutputValue());
		spYawOut.setSelection(dp.getCurrentProfile().getYaw().getOutputValue());
	}

	/**
	 * Empty because this section has no text fields whose listeners need attaching or detaching.
	 */
	@Override
	protected void removeTextListeners() {
	}

	@Override
	protected void setTextListeners() {
	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		// The UI action listener is handed to the spinner alongside the selection callback; the
		// callback itself only updates the profile.
		spRollOut.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int index) {
				MyApplication.getDeviceParams().getCurrentProfile().getRoll().setOutputValue(index);
			}
		}, listener);
		spPitchOut.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int index) {
				MyApplication.getDeviceParams().getCurrentProfile().getPitch().setOutputValue(index);
			}
		}, listener);
		spYawOut.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int index) {
				MyApplication.getDeviceParams().getCurrentProfile().getYaw().setOutputValue(index);
			}
		}, listener);
	}

	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
	}
}
