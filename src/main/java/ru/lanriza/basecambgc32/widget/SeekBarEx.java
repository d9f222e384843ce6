/*
 * Composite slider that inflates a layout with a label, a value text, minus and plus buttons and a
 * SeekBar, and maps the SeekBar's 0-based progress onto mMinValue..mMaxValue. Buttons and
 * attributes change the value through setValue, which sets the SeekBar progress. The SeekBar's
 * onProgressChanged then refreshes the text and notifies the listener. init finds the child views
 * before initAttributes runs, because the attribute setters write to them.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.lanriza.basecambgc32.ui.listeners.RepeatListener;
import ru.lanriza.simplebgc32.R;

public class SeekBarEx extends LinearLayout {

    private TextView tvName;
    private TextView tvValue;
    private Button btnMinus, btnPlus;
    private SeekBar sbValue;

    /**
     * The range defaults to 0..100 until the attributes overwrite it.
     */
    private Integer mMinValue = 0;
    private Integer mMaxValue = 100;
    private onValueChangeListener onValueChangeListener;

    public SeekBarEx(Context context) {
        super(context);
        init(context, null);
    }

    public SeekBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setOnValueChangeListener(SeekBarEx.onValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_seekbarex, this);

        tvName = findViewById(R.id.tv_name);
        tvValue = findViewById(R.id.tv_value);
        btnMinus = findViewById(R.id.btn_minus);
        btnPlus = findViewById(R.id.btn_plus);
        sbValue = findViewById(R.id.sb_value_vc);

        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refreshTextValue();
                // This runs for user drags and for setProgress calls from setValue, so button
                // presses notify the listener too whenever the progress actually changes.
                if (onValueChangeListener != null) onValueChangeListener
                        .onChange(SeekBarEx.this, getValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                refreshTextValue();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshTextValue();
            }
        });
        btnMinus.setOnTouchListener(new RepeatListener(300, 300,
                new RepeatListener.OnClickListener() {
                    @Override
                    public void onClick(View view, boolean repeat) {
                        // A single press steps by 1 and a repeat steps by 5; setValue clamps the
                        // result, so holding at a bound stays there.
                        setValue(getValue() - (repeat ? 5 : 1));
                    }
                }));
        btnPlus.setOnTouchListener(new RepeatListener(300, 300,
                new RepeatListener.OnClickListener() {
                    @Override
                    public void onClick(View view, boolean repeat) {
                        setValue(getValue() + (repeat ? 5 : 1));
                    }
                }));

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.seekBarEx, 0, 0);

        try {
            // If the attributes are missing, min and max are 0 and the value is forced to 0.
            setHeaderName(ta.getString(R.styleable.seekBarEx_label));
            // Min is set before max and the value last, so setValue clamps against the final
            // range.
            setMinValue(ta.getInteger(R.styleable.seekBarEx_min, 0));
            setMaxValue(ta.getInteger(R.styleable.seekBarEx_max, 0));
            setValue(ta.getInteger(R.styleable.seekBarEx_value, 0));
        } finally {
            ta.recycle();
        }
    }

    public void setHeaderName(String text) {
        tvName.setText(text);
    }

    public String getHeaderName() {
        return tvName.getText().toString();
    }

    public void setMinValue(int minVal) {
        mMinValue = minVal;
        // The SeekBar max is the width of the range; min -10 and max 10 give 20.
        sbValue.setMax(mMaxValue - mMinValue);
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMaxValue(int maxVal) {
        mMaxValue = maxVal;
        sbValue.setMax(mMaxValue - mMinValue);
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setValue(int value) {
        // The value is clamped, then shifted to 0-based progress; in -10..10, 3 becomes progress
        // 13 and 15 becomes 10, which is progress 20.
        value = value < mMinValue ? mMinValue : value > mMaxValue ? mMaxValue : value;
        sbValue.setProgress(value - mMinValue);
        refreshTextValue();
    }

    public int getValue() {
        // Undoes setValue's shift, so progress 13 with min -10 returns 3.
        return sbValue.getProgress() + mMinValue;
    }

    private void refreshTextValue() {
        tvValue.setText(new Integer(getValue()).toString());
    }

    /**
     * The callback receives this widget and the value already mapped into the min..max range.
     */
    public interface onValueChangeListener {
        void onChange(View v, int value);
    }

}
