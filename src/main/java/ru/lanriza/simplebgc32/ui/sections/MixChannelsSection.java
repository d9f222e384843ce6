/*
 * Edits the flight-controller RC mix for roll and pitch, where each axis stores one packed value:
 * the source channel in bit 6 and up and a 0 to 63 mix rate in the low six bits. setSectionData
 * unpacks that value into a channel spinner and a percentage text field. The edit and spinner
 * listeners rebuild the packed value from both widgets and store it in the current profile. Text
 * change listeners are created once and kept in fields, so they can be removed and re-added later.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class MixChannelsSection extends UISection {
	/**
	 * Bounds, in percent, passed to the edit listeners for the mix-rate fields.
	 */
	private static final int RC_MIX_MAX = 100;
	private static final int RC_MIX_MIN = 0;

	private WellSpinner spFcRoll;
	private WellSpinner spFcPitch;
	private EditText etFcMixRoll;
	private EditText etFcMixPitch;
	private OnTextChangeListener fcRollListener;
	private OnTextChangeListener fcPitchListener;

	public MixChannelsSection(Context context, FavRemovedListenter favListener) {
		super(context, R.layout.f_mix_channels, favListener);
	}

	@Override
	protected void initUIElements(View v, Context c) {
		spFcRoll = (WellSpinner) v.findViewById(R.id.spMixRoll);
		spFcPitch = (WellSpinner) v.findViewById(R.id.spMixPitch);
		etFcMixRoll = (EditText) v.findViewById(R.id.etRollMixValue);
		etFcMixPitch = (EditText) v.findViewById(R.id.etPitchMixValue);

		spFcRoll.setListResource(R.array.rc_mix_channels);
		spFcPitch.setListResource(R.array.rc_mix_channels);
	}

	@Override
	protected void setSectionData(DeviceParams p) {
		int rollRate = getMixRate(p.getCurrentProfile().getRoll().getRcMixFc());
		int rollCh = getChannel(p.getCurrentProfile().getRoll().getRcMixFc());
		int pitchRate = getMixRate(p.getCurrentProfile().getPitch().getRcMixFc());
		int pitchCh = getChannel(p.getCurrentProfile().getPitch().getRcMixFc());
		// rollRate / 63.0f == x / 100.0f;
		// x * 63 == 100 * rollRate;
		etFcMixRoll.setText(String.valueOf(Math.round(rollRate / 63.0f * 100.0f)));
		// Same percent scaling as roll: the 0 to 63 rate maps to 0 to 100, so rate 63 shows 100
		// and rate 32 shows round(50.79) = 51.
		etFcMixPitch.setText(String.valueOf(Math.round(pitchRate / 63.0f * 100.0f)));
		// The unpacked channel number is used directly as the spinner position.
		spFcRoll.setSelection(rollCh);
		spFcPitch.setSelection(pitchCh);
	}

	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		// Kept in fields so removeTextListeners can detach the same instances that
		// setTextListeners attached.
		fcRollListener = new OnTextChangeListener(etFcMixRoll, listener);
		fcPitchListener = new OnTextChangeListener(etFcMixPitch, listener);
	}

	@Override
	protected void removeTextListeners() {
		etFcMixRoll.removeTextChangedListener(fcRollListener);
		etFcMixPitch.removeTextChangedListener(fcPitchListener);
	}

	@Override
	protected void setTextListeners() {
		etFcMixRoll.addTextChangedListener(fcRollListener);
		etFcMixPitch.addTextChangedListener(fcPitchListener);
	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		etFcMixRoll.setOnFocusChangeListener(new OnEditListener(listener, RC_MIX_MIN, RC_MIX_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int val) {
				// Repacks channel and rate: the percent becomes (val + 1) * 63 / 100 with integer
				// division, so 100 gives 63, 51 gives 32 and 0 gives 0. Example: channel 2 at 100
				// percent stores 128 + 63 = 191. The +1 means 51 percent maps to rate 32, which
				// displays again as 51.
				int rollRate = (spFcRoll.getSelected() << 6) + (val + 1) * 63 / 100;
				MyApplication.getCurrentProfile().getRoll().setRcMixFc(rollRate);
			}
		}));

		etFcMixPitch.setOnFocusChangeListener(new OnEditListener(listener, RC_MIX_MIN, RC_MIX_MAX, new EditDeviceParam() {
			@Override
			public void setParam(int val) {
				int pitchRate = (spFcPitch.getSelected() << 6) + (val + 1) * 63 / 100;
				MyApplication.getCurrentProfile().getPitch().setRcMixFc(pitchRate);
			}
		}));
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		spFcRoll.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				// The typed percentage supplies the rate, so changing the channel keeps it. Empty
				// or non-numeric text fails to parse, is logged and leaves rate 0, which packs as
				// (0 + 1) * 63 / 100 = 0.
				int rate = 0;
				try {
					rate = Integer.parseInt(etFcMixRoll.getText().toString());
				} catch (Exception e) {
					LogUtils.LOGV(MixChannelsSection.class.getSimpleName(), e.getMessage(), e);
				}
				int rollRate = (selected << 6) + (rate + 1) * 63 / 100;
				MyApplication.getCurrentProfile().getRoll().setRcMixFc(rollRate);
			}
		}, listener);

		spFcPitch.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				int rate = 0;
				try {
					rate = Integer.parseInt(etFcMixPitch.getText().toString());
				} catch (Exception e) {
					LogUtils.LOGV(MixChannelsSection.class.getSimpleName(), e.getMessage(), e);
				}
				int pitchRate = (selected << 6) + (rate + 1) * 63 / 100;
				MyApplication.getCurrentProfile().getPitch().setRcMixFc(pitchRate);
			}
		}, listener);
	}

	/**
	 * The low six bits (mask 0x3F) hold the rate, 0 to 63; for example, 191 gives 63.
	 */
	private int getMixRate(int src) {
		return src & 0x3F;
	}

	/**
	 * Everything above the rate bits is the channel; for example, 191 >> 6 gives channel 2.
	 */
	private int getChannel(int src) {
		return src >> 6;
	}

	private int setMixRate(int src, int val) {
		return (src & 0xC0) | val;
	}

	private int setChannel(int src, int val) {
		return (src & 0x3F) | (val << 6);
	}

}
