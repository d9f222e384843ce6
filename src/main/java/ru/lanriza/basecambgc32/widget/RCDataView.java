/*
 * Draws one labelled horizontal bar for a numeric value. The bar fills from the left in proportion
 * to where the value lies between mMin and mMax, 1000 to 2000, and the rounded value is printed at
 * the right. setValue stores the value and requests a redraw. Until a value arrives, the sentinel
 * DATA_UNDEFINED2 hides both bar and number, leaving only the label. onLayout sizes the stroke and
 * text from the view height.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ru.lanriza.simplebgc32.R;

public class RCDataView extends View {
    private Paint mBackgroundPaint;
    private Paint mBarDataPaint;
    private Paint mLabelTextPaint;
    private Paint mValueTextPaint;
    public static final int DATA_UNDEFINED = -8500;
    public static final int DATA_UNDEFINED2 = -10000;
    private String mLabel;
    private int mBarLeft=0;
    /**
     * Starts at the sentinel so nothing but the label is drawn before the first setValue.
     */
    private float mData = DATA_UNDEFINED2;
    private float mMin = 1000;
    private float mMax = 2000;


    public RCDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Reads only the label from the barView styleable.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.barView,
                0, 0);

        try {
            mLabel = a.getString(R.styleable.barView_label);
        } finally {
            a.recycle();
        }
    }


    public RCDataView(Context context) {
        super(context);
        init();
    }


    public RCDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }



    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getResources()
                .getColor(R.color.bg_keyboard_white));

        mLabelTextPaint = new Paint();
        mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLabelTextPaint.setColor(getContext().getResources()
                .getColor(R.color.black_text));



        mValueTextPaint = new Paint();
        mValueTextPaint.setColor(getContext().getResources()
                .getColor(R.color.auto_text_blue));
        mValueTextPaint.setStyle(Paint.Style.FILL);
        mValueTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mValueTextPaint.setTypeface( Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mValueTextPaint.setTextAlign(Paint.Align.RIGHT);
        mBarDataPaint = new Paint();
        mBarDataPaint.setColor(getContext().getResources()
                .getColor(R.color.bg_ok_button));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn first so that both texts are painted on top of it.
        drawErrorBar(canvas);
        drawLabelText(canvas);
        drawValueText(canvas);

    }
    private void drawBackground(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.bg_keyboard_white));
    }
    private void drawErrorBar(Canvas canvas) {
        if (mData !=DATA_UNDEFINED2) {
            int right;
            // With value 1500 the end point is (1500 - 1000) * width / 1000, half the width;
            // values below 1000 give a negative end point.
            right = (int) ((mData - mMin) * getWidth() / (mMax - mMin));
            // The stroke width equals the view height, set in onLayout, so this line centred on
            // the midline covers the full height as a solid bar.
            canvas.drawLine(0,getHeight()/2, right, getHeight()/2, mBarDataPaint);
        }
    }
    private void drawLabelText(Canvas canvas) {
        // Falls back to the fixed label when none came from XML.
        if (mLabel==null) mLabel="RC_ROLL";
        // With text size at half the height, a baseline at 70% of the height roughly centres the
        // text vertically.
        canvas.drawText(mLabel, mBarLeft+10, (int) (getHeight() * .7), mLabelTextPaint);
    }
    private void drawValueText(Canvas canvas) {
        if (mData !=DATA_UNDEFINED2){
            // %.0f rounds to a whole number, and right alignment puts the text's right edge 10 px
            // from the view's right edge.
            canvas.drawText(String.format("%.0f",mData), getWidth()-10, (int) (getHeight() * .7), mValueTextPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bar stroke and text sizes follow the height, so they are recomputed each time layout
        // runs.
        mBarDataPaint.setStrokeWidth(getHeight());
        mLabelTextPaint.setTextSize(getHeight()/2);
        mValueTextPaint.setTextSize(getHeight()/2);

    }
    public void setValue(int data){
        // Boxes the int as a Float and hands it to the Float overload.
        setValue(Float.valueOf(data));
    }
    public void setValue(Float data){
        mData  = data;
        invalidate();
    }

}
