/*
 * Binds an EditText's focus changes to one integer device parameter. Gaining focus passes the
 * field, its bounds, its scale and its current text to the OnInputNumberListener. Losing focus
 * parses the text, divides it by the multiplier, truncates it, passes it through
 * MainActivity.constrain, stores it through the EditDeviceParam, rewrites the field with the
 * scaled-back value and reports the edit closed.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.view.View;
import android.widget.EditText;

import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.LogUtils;

public class OnEditListener implements View.OnFocusChangeListener {
	private UISection.OnInputNumberListener mOnInputNumberListener;
	private EditDeviceParam mEditDeviceParam;
	private float multiplier;
	private int minValue;
	private int maxValue;

	/**
	 * The multiplier maps stored integers to shown values as shown = stored * multiplier.
	 */
	OnEditListener(UISection.OnInputNumberListener onInputNumberListener,
			int minValue, int maxValue, float multiplier,
			EditDeviceParam editDeviceParam) {
		mOnInputNumberListener = onInputNumberListener;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.multiplier = multiplier;
		this.mEditDeviceParam = editDeviceParam;
	}

	public OnEditListener(UISection.OnInputNumberListener onInputNumberListener,
			int minValue, int maxValue,
			EditDeviceParam editDeviceParam) {
		this(onInputNumberListener, minValue, maxValue, 1.0f, editDeviceParam);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String strValue;
		if (hasFocus) {
			mOnInputNumberListener.onInputNumber((EditText) v, minValue, maxValue, multiplier,
					((EditText) v).getText().toString(), mEditDeviceParam);
		} else {
			strValue = ((EditText) v).getText().toString();
			// Stays 0 when the text does not parse, so empty or non-numeric input stores 0.
			int value = 0;
			try {
				// The int cast truncates toward zero: with multiplier 1, the text "12.7" becomes
				// 12.
				value = (int) (Float.valueOf(strValue) / multiplier);
				value = MainActivity.constrain(value, minValue, maxValue);
			} catch (NumberFormatException e) {
			} catch (IllegalArgumentException ex) {
				LogUtils.LOGE(OnEditListener.class.getSimpleName(), ex.getMessage(), ex);
			}
			mEditDeviceParam.setParam(value);
			float curValue = value * multiplier;
			// A whole-number multiplier prints without decimals, so with 1.0 a stored 12 shows as
			// "12", not "12.0".
			if ((int) multiplier == multiplier) {
				strValue = String.valueOf((int)curValue);
			} else {
				strValue = MainActivity.df.format(curValue);
			}
			((EditText) v).setText(strValue);
			mOnInputNumberListener.onEditNumberClosed();
		}
	}
}
