/*
 * Draws one horizontal bar for a single remote-control value, with a label at the left and the
 * rounded value at the right. By default the value maps from the range 1000 to 2000 onto the view
 * width. setValue stores the number and asks for a redraw. onDraw paints background, bar, label
 * and value in that order, so the texts sit on top of the bar. onLayout sizes the bar stroke and
 * the text from the view height, so the text sizes are set only after the first layout.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ru.lanriza.simplebgc32.R;

public class RCDataView extends View {
    /**
     * Sentinel meaning no value yet; while mData holds it, neither the bar nor the value text is
     * drawn. RoundMeterView also compares its RC angle with it.
     */
    public static final int DATA_UNDEFINED = -8500;

    private Paint mBackgroundPaint;
    private Paint mLabelTextPaint;
    private Paint mValueTextPaint;
    private Paint mBarDataPaint;
    private String mLabel;

    private int mBarLeft = 0;

    /**
     * Starts as the sentinel, so a new view shows only its background and label until setValue is
     * called.
     */
    private float mData = DATA_UNDEFINED;
    private float mMin = 1000;
    private float mMax = 2000;


    public RCDataView(Context context) {
        super(context);
        init();
    }

    public RCDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init();
    }

    public RCDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        init();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The label is read from index 0 of the barView styleable; recycle in the finally block
        // returns the TypedArray even if reading fails.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.barView, 0, 0);
        try {
            // label attribute
            mLabel = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getResources().getColor(R.color.main_mid_gray));

        mLabelTextPaint = new Paint();
        mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLabelTextPaint.setColor(getContext().getResources().getColor(R.color.bar_text));

        mValueTextPaint = new Paint();
        mValueTextPaint.setColor(getContext().getResources().getColor(R.color.bar_text));
        mValueTextPaint.setStyle(Paint.Style.FILL);
        mValueTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mValueTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mValueTextPaint.setTextAlign((Paint.Align.RIGHT));

        mBarDataPaint = new Paint();
        mBarDataPaint.setColor(getContext().getResources().getColor(R.color.bg_ok_button));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawErrorBar(canvas);
        drawLabelText(canvas);
        drawValueText(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.gray_text));
    }

    private void drawErrorBar(Canvas canvas) {
        if (mData != DATA_UNDEFINED) {
            // Linear map of mData from mMin..mMax to 0..width, e.g. with a width of 200 px a value
            // of 1500 gives (500 * 200) / 1000 = 100, so the bar spans half the view.
            int x = (int)((mData - mMin)*getWidth()/(mMax - mMin));
            // The line runs along the vertical middle, and its stroke width is set to the full
            // height in onLayout, so it fills the view top to bottom.
            canvas.drawLine(0, getHeight()/2, x, getHeight()/2, mBarDataPaint);
        }
    }

    private void drawLabelText(Canvas canvas) {
        // With no label attribute, and in the one-argument constructor, the fallback is stored in
        // the field, so later draws reuse it.
        if (mLabel == null)
            mLabel = "RC_ROLL";
        // The baseline at 70% of the height, with a text size of half the height, roughly centers
        // the text vertically.
        canvas.drawText(mLabel, mBarLeft + 10, (int) (getHeight() * 0.7), mLabelTextPaint);
    }

    private void drawValueText(Canvas canvas) {
        if (mData != DATA_UNDEFINED) {
            // Rounds to a whole number using the default locale, e.g. 1499.6 becomes "1500".
            String dataStr = String.format("%.0f", mData);
            // The value paint is right-aligned, so the text ends 10 px from the right edge.
            canvas.drawText(dataStr, getWidth() - 10, (int) (getHeight() * 0.7), mValueTextPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes depend on the final height, so they are set here rather than in init.
        mBarDataPaint.setStrokeWidth(getHeight());
        mLabelTextPaint.setTextSize(getHeight() / 2);
        mValueTextPaint.setTextSize(getHeight() / 2);
    }

    public void setValue(int data) {
        // Boxes the int and delegates, so both overloads store and redraw the same way.
        setValue(Float.valueOf(data));
    }

    public void setValue(Float data) {
        // Auto-unboxing means a null argument throws NullPointerException here.
        mData = data;
        invalidate();
    }
}
