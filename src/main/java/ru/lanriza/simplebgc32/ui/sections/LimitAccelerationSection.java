/*
 * Shows and edits the angle acceleration limit of the current profile as an on/off toggle plus a
 * value field. The field shows the stored limit multiplied by LIMIT_MULTIPLIER, and the value is
 * divided back when written. A stored 0 means the limit is off. setSectionData sets the toggle,
 * the field and the row visibility from the profile, and the toggle and the field's edit listener
 * write the limit back through MyApplication.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;

public class LimitAccelerationSection extends UISection {

	/**
	 * Scale between the stored value and the shown value: a stored 10 is shown as 50.
	 */
	private final static float LIMIT_MULTIPLIER = 5;

	private ToggleButton tbLimit;

	private EditText etLimitValue;

	private View layoutLimitAcc;

	private OnTextChangeListener limitAccListener;

	public LimitAccelerationSection(Context context, FavRemovedListenter listener) {
		super(context, R.layout.f_limit_acceleration, listener);
	}

	@Override
	protected void initUIElements(View v, Context context) {
		tbLimit = (ToggleButton) v.findViewById(R.id.tbLimitAcceleration);
		etLimitValue = (EditText) v.findViewById(R.id.tvLimitValue);
		layoutLimitAcc = v.findViewById(R.id.rlLimitValue);
	}

	@Override
	public void setSectionData(DeviceParams data) {
		int value = data.getCurrentProfile()
				.getLimitAngleAcc();
		// When the limit is off the field shows 0, so turning the limit on never reads an empty
		// field or a value left from another profile.
		if (value > 0) {
			tbLimit.setChecked(true);
			layoutLimitAcc.setVisibility(View.VISIBLE);
			etLimitValue.setText(String.valueOf((int) (value * LIMIT_MULTIPLIER)));
		} else {
			tbLimit.setChecked(false);
			layoutLimitAcc.setVisibility(View.GONE);
			etLimitValue.setText("0");
		}
	}

	@Override
	protected void initTextListeners(OnInputNumberListener listener) {
		// The text listener gets the same multiplier as the edit listener, so both scale the field
		// the same way.
		limitAccListener = new OnTextChangeListener(etLimitValue, listener, LIMIT_MULTIPLIER);
	}

	@Override
	protected void removeTextListeners() {
		etLimitValue.removeTextChangedListener(limitAccListener);
	}

	@Override
	protected void setTextListeners() {
		etLimitValue.addTextChangedListener(limitAccListener);
	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {
		// The limit field gets bounds of 0 to 200 together with LIMIT_MULTIPLIER. setParam writes
		// the number it receives straight to the profile.
		etLimitValue.setOnFocusChangeListener(new OnEditListener(listener, 0, 200, LIMIT_MULTIPLIER,
				new EditDeviceParam() {
			@Override
			public void setParam(int param) {
				MyApplication.getCurrentProfile().setLimitAngleAcc(param);
			}
		}));
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		tbLimit.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbLimit.isChecked()) {
					String stringValue = etLimitValue.getText().toString();
					// The field text must parse as a number, because Float.parseFloat throws
					// NumberFormatException otherwise. Example: text 52 gives 52 / 5 = 10.4, which
					// rounds to a stored 10 and shows as 50 on the next load.
					float floatValue = Float.parseFloat(stringValue);
					int value = Math.round(floatValue / LIMIT_MULTIPLIER);
					MyApplication.getCurrentProfile()
							.setLimitAngleAcc(value);
					layoutLimitAcc.setVisibility(View.VISIBLE);
				} else {
					layoutLimitAcc.setVisibility(View.GONE);
					// setSectionData reads the stored zero back as an unchecked toggle. The field
					// keeps its text until the next load.
					MyApplication.getCurrentProfile().setLimitAngleAcc(0);
				}
			}
		}));
	}

}
