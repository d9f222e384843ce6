/*
 * Converts between a stored integer and the number a user sees. The shown value is source ×
 * multiplier + constant, and parsing reverses that with rounding. Both directions clamp the
 * integer to min..max, and output is formatted with the given DecimalFormat pattern.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class NumericDataAdapter {
	
	private static final String TAG = LogUtils.makeLogTag(NumericDataAdapter.class);
	
	public final int min;
	public final int max;
	public final DecimalFormat formater;
	public final float multiplier;
	private float constant;

	public NumericDataAdapter(int min, int max) {
		this(min, max, "0", 1);
	}

	public NumericDataAdapter(int min, int max, String pattern, float multiplier) {
		this(min, max, pattern, multiplier, 0);
	}
	
	public NumericDataAdapter(int min, int max, String pattern, float multiplier, float constant) {
		this.min = min;
		this.max = max;
		this.multiplier = multiplier;
		this.constant = constant;
		// English symbols with '.' as the separator keep the output in the same form that
		// Float.valueOf parses, whatever the device locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
		dfs.setDecimalSeparator('.');
		formater = new DecimalFormat(pattern, dfs);
	}
	
	public int getSourceValue(Float inputValue) {
		// Example with multiplier 0.1 and constant 0: input 12.34 gives 123.4, which rounds to
		// 123; with max 1000, input 200 gives 2000, which is clamped to 1000.
		int result = Math.round((inputValue.floatValue() - constant) / multiplier);
		result = correctSourceValue(result);
		return result;
	}
	
	public int getSourceValue(String inputValue) {
		// NumberFormatException is caught silently by the first handler; only other
		// IllegalArgumentExceptions reach the log.
		try {
			return getSourceValue(Float.valueOf(inputValue));
		} catch (NumberFormatException nfe){
		} catch (IllegalArgumentException e){
			LogUtils.LOGE(TAG, e.getMessage(), e);
		}
        // Text that does not parse counts as 0, clamped to min..max.
        return correctSourceValue(0);
	}
	
	public int getSourceValue(EditText editText) {
		return getSourceValue(editText.getText().toString());
	}
	
	public float getInputValue(int sourceValue) {
		return correctSourceValue(sourceValue) * multiplier + constant;
	}
	
	public String getInputValueAsString(int sourceValue) {
		return formater.format(getInputValue(sourceValue));
	}
	
	private int correctSourceValue(int sourceValue) {
		int result = sourceValue;
		if (sourceValue < min) {
			result = min;
		} else if(sourceValue > max) {
			result = max;
		}
		return result;
	}
}
