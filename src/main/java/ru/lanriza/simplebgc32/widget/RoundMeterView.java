/*
 * Draws a gimbal monitor: a round gauge in the square at the right edge of the view, an error bar
 * and two numeric readouts to its left, and a battery level in the bottom-right corner.
 * updateRTdata is the single data entry point. It stores the current angle, RC angle and power,
 * and feeds the error between the two angles through AvgFilter and then PeakMeter before asking
 * for a redraw. onDraw reads that state. The arrow turns 1:1 with the angle, while the triangle,
 * the red RC marker and the error bar use the angle multiplied by ANG_METER_SCALE. onLayout and
 * onWindowFocusChanged set mWidth and mHeight and derive all pixel sizes through updateSizes, so
 * the geometry stays zero until the view has been laid out.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;

public class RoundMeterView extends View {

    /**
     * The cached view size that every draw method uses instead of getWidth and getHeight; both
     * stay 0 until layout or window focus sets them.
     */
    private int mWidth = 0, mHeight = 0;
    private Paint mBackgroundPaint;
    private Paint mArrowPaint;
    private Paint mRCMarkerPaint;
    private Paint mTrianglePaint;
    private Paint mBarErrPaint;
    private Paint mBarMinPaint;
    private Paint mPeakTextPaint;
    private Paint mAngleTextPaint;
    private Paint mPowerBorderPaint;
    private Paint mPowerLevelPaint;
    private Bitmap mArrow;
    private Bitmap mBackground;
    private Bitmap mTriangle;
    private DecimalFormat df;
    /**
     * Shared by drawArrow and drawTriangle; each one resets it before building its own transform.
     */
    Matrix mMatrix = new Matrix();
    float handAngle = -1f;
    private int mBarHeight;
    private int mBarLeft = 0;
    private int mBarRight;
    private float mRotationAngle = 0f;
    private float mRCAngle = 0f;
    private float mRadius;
    private float mRcMarkerSize;
    private float mBatterySize;
    private PeakMeter mPeakMeter;
    private AvgFilter mAvgFilter;
    private int mPower;

    private int colorLow;
    private int colorMid;
    private int colorFull;

    /**
     * Multiplier applied to angles for the triangle rotation, the RC marker position and the error
     * bar, e.g. a 3 degree RC angle puts the marker at 30 degrees.
     */
    private final static int ANG_METER_SCALE = 10;
    /**
     * Used both as the PeakMeter window length and as the AvgFilter weight.
     */
    private final static int BUF_SIZE = 20;
    /**
     * -1 means not set; init then falls back to the default drawables.
     */
    private int mBGResId = -1;
    private int mArrowResId = -1;
    private Context mContext;
    private String mArrowText = "";

    public RoundMeterView(Context context) {
        super(context);
        init(context);
    }

    public RoundMeterView(Context context, int bg_res_id, int arrow_res_id) {
        super(context);
        mBGResId = bg_res_id;
        mArrowResId = arrow_res_id;
        init(context);
    }

    public RoundMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init(context);
    }

    /**
     * This constructor does not read attributes, so both resource ids stay -1 and init uses the
     * default bitmaps.
     */
    public RoundMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.roundMeterView, 0, 0);
        try {
            // background and arrow resource attributes
            mBGResId = typedArray.getResourceId(0, R.drawable.bg_monitor_1);
            mArrowResId = typedArray.getResourceId(1, R.drawable.arrow_2);

        } finally {
            typedArray.recycle();
        }
    }

    private void init(Context context) {
        mContext = context;
        // Uses a fixed '.' separator so readouts look the same in every locale, e.g. 1.5 is
        // formatted as "1.50".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        df = new DecimalFormat("0.00", otherSymbols);

        // Bitmaps are decoded once here, subsampled toward the given sizes, and then scaled per
        // frame when drawn.
        mBackground = decodeResource(mBGResId == -1? R.drawable.bg_monitor_1: mBGResId, 220, 220);
        mArrow = decodeResource(mArrowResId == -1? R.drawable.arrow_2: mArrowResId, 256, 256);
        mTriangle =  decodeResource(R.drawable.arrow_1, 96, 96);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFilterBitmap(true);

        mArrowPaint = new Paint();
        mArrowPaint.setFilterBitmap(true);

        mTrianglePaint = new Paint();
        mTrianglePaint.setFilterBitmap(true);

        mBarErrPaint = new Paint();
        mBarErrPaint.setColor(getContext().getResources().getColor(R.color.main_mid_gray));

        mBarMinPaint = new Paint();
        mBarMinPaint.setColor(getContext().getResources().getColor(R.color.cyan_text_main));

        mPowerBorderPaint = new Paint();
        mPowerBorderPaint.setColor(getContext().getResources().getColor(R.color.main_mid_gray));
        mPowerBorderPaint.setStrokeWidth(2);
        mPowerBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPowerBorderPaint.setStyle(Paint.Style.STROKE);

        colorLow = getContext().getResources().getColor(R.color.battery_low);
        colorMid = getContext().getResources().getColor(R.color.battery_mid);
        colorFull = getContext().getResources().getColor(R.color.battery_full);

        mPowerLevelPaint = new Paint();
        mPowerLevelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPowerLevelPaint.setColor(colorLow);
        mPowerLevelPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mRCMarkerPaint = new Paint();
        /* red marker */
        mRCMarkerPaint.setColor(0xFFFF0000);
        mRCMarkerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRCMarkerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mPeakTextPaint = new Paint();
        mPeakTextPaint.setColor(getContext().getResources().getColor(R.color.cyan_text_main));
        mPeakTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPeakTextPaint.setStyle(Paint.Style.FILL);
        mPeakTextPaint.setTextAlign(Paint.Align.CENTER);

        mAngleTextPaint = new Paint();
        mAngleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAngleTextPaint.setColor(getContext().getResources().getColor(R.color.auto_text_white));
        mAngleTextPaint.setStyle(Paint.Style.FILL);
        mAngleTextPaint.setTextAlign(Paint.Align.CENTER);

        // Both helpers start empty, so readouts show 0.00 until updateRTdata is called.
        mPeakMeter = new PeakMeter(BUF_SIZE);
        mAvgFilter = new AvgFilter((float)BUF_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        // The gauge center is the middle of the square of side mHeight at the right edge.
        drawArrow(canvas, mWidth - mHeight/2, mHeight/2);
        drawTriangle(canvas, mWidth - mHeight/2, mHeight/2);
        drawErrorBar(canvas, mHeight/2);
        drawAnglePeakText(canvas, mHeight/2);
        drawAngleText(canvas, mHeight/2);
        drawPowerLevel(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Stretches the whole background bitmap into that right-hand square.
        canvas.drawBitmap(mBackground, new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight()),
                new Rect(mWidth - mHeight, 0, mWidth, mHeight), mBackgroundPaint);
    }

    private void drawArrow(Canvas canvas, float X, float Y) {
        canvas.save();
        mMatrix.reset();
        // A uniform scale makes the arrow bitmap as tall as the view.
        float v_scale = (float) mHeight / (float) (mArrow.getHeight());
        float h_scale = v_scale;
        mMatrix.setScale(h_scale, v_scale);
        // The half-size is taken in bitmap pixels (integer division) and then scaled, giving the
        // pivot at the bitmap center in screen units.
        float w = (mArrow.getWidth() / 2) * v_scale;
        float h = (mArrow.getHeight() / 2) * v_scale;
        mMatrix.postRotate(mRotationAngle, w, h);
        // After rotating around its own center, the bitmap is shifted so that center lands on (X,
        // Y).
        mMatrix.postTranslate(X - w, Y - h);
        canvas.drawBitmap(mArrow, mMatrix, mArrowPaint);
        canvas.restore();

        /* show angle text status value inside monitor */
        if(!mArrowText.equals("")) {
            canvas.save();
            // The text turns with the arrow and sits mHeight / 7 below the gauge center.
            canvas.rotate(mRotationAngle, X, Y);
            canvas.drawText(mArrowText, X, Y + mHeight / 7, mAngleTextPaint);
            canvas.restore();
        }
    }

    private void drawTriangle(Canvas canvas, float X, float Y) {
        canvas.save();
        mMatrix.reset();
        float v_scale = (float) mHeight / (float) (mTriangle.getHeight());
        float h_scale = v_scale;
        mMatrix.setScale(h_scale, v_scale);
        float w = (mTriangle.getWidth() / 2) * v_scale;
        float h = (mTriangle.getHeight() / 2) * v_scale;
        // The marker is drawn first so the triangle covers it; with the RC angle still at the
        // sentinel, it is parked at the top position.
        drawRcMarker(canvas, X, Y, mRCAngle != RCDataView.DATA_UNDEFINED ? mRCAngle*ANG_METER_SCALE : 0);
        // Unlike the arrow, the triangle turns ANG_METER_SCALE times faster than the angle.
        mMatrix.postRotate(mRotationAngle*ANG_METER_SCALE, w, h);
        mMatrix.postTranslate(X - w, Y - h);
        canvas.drawBitmap(mTriangle, mMatrix, mArrowPaint);
        canvas.restore();
    }

    private void drawErrorBar(Canvas canvas, float Y) {
        // The newest deviation is scaled by 10 and clamped to ±50 steps, e.g. 2.0 becomes 20 and
        // 7.0 becomes 50.
        int err = constrain((int)(mPeakMeter.getCur()*ANG_METER_SCALE), -50, 50);
        // Integer division sets the pixels per step, e.g. mBarRight 360 gives 3.6 truncated to 3.
        float pat = mBarRight / 100;
        float etal = err * pat;
        // The bar grows left or right from the center of the area left of the gauge; with the
        // example, 20 steps times 3 px draws from 210 to 150.
        float baseErr = mBarRight / 2;
        canvas.drawLine(baseErr + etal, Y, baseErr, Y, mBarErrPaint);

        // The minimum is clamped to the left half and the maximum to the right half, so the two 3
        // px ticks never cross the center.
        int min = constrain((int)(mPeakMeter.getMin()*ANG_METER_SCALE), -50, 0);
        int max = constrain((int)(mPeakMeter.getMax()*ANG_METER_SCALE), 0, 50);
        float minpos = min * pat;
        float maxpos = max * pat;
        canvas.drawLine(baseErr + minpos - 1, Y, baseErr + minpos + 2, Y, mBarMinPaint);
        canvas.drawLine(baseErr + maxpos - 1, Y, baseErr + maxpos + 2, Y, mBarMinPaint);
    }

    private void drawAnglePeakText(Canvas canvas, float Y) {
        // The peak-to-peak text sits one bar height above the bar, and the angle text in
        // drawAngleText sits two above it; both are centered over the bar.
        float baseline = Y - mBarHeight;
        canvas.drawText(df.format(getError()), mBarRight / 2, baseline, mPeakTextPaint);
    }

    private void drawAngleText(Canvas canvas, float Y) {
        float baseline = Y - mBarHeight*2;
        canvas.drawText(df.format(mRotationAngle), mBarRight / 2, baseline, mAngleTextPaint);
    }

    private void drawPowerLevel(Canvas canvas) {
        // Power is treated as 0..255 and filled into the bottom quarter of the height, e.g.
        // mHeight 200 and power 128 give 128 * 50 / 255 = 25 px.
        int levelSpace = (mHeight / 4);
        int lvl_out = mPower * levelSpace / 255;

        canvas.drawRect(
                mWidth - mBatterySize - 1, mHeight - levelSpace, mWidth - 1, mHeight,
                mPowerBorderPaint);

        // At low power the integer result is 0 and only the outline is drawn.
        if (lvl_out > 0)
            canvas.drawRect(
                mWidth - mBatterySize + 1, mHeight - lvl_out, mWidth - 3, mHeight - 2,
                mPowerLevelPaint);
    }

    private void drawRcMarker(Canvas canvas, float X, float Y, float angle) {
        // Subtracting 90 degrees puts angle 0 at the top; because canvas y grows downward,
        // positive angles move clockwise, e.g. 0 gives (X, Y - mRadius).
        float ang = (float)Math.toRadians(angle - 90);
        float x = (float)(X + Math.cos(ang) * mRadius);
        float y = (float)(Y + Math.sin(ang) * mRadius);
        canvas.drawCircle(x, y, mRcMarkerSize, mRCMarkerPaint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Zero sizes are ignored, so an earlier layout size is kept when focus changes before
        // measurement.
        if (getHeight() != 0)
            mHeight = getHeight();
        if (getWidth() != 0)
            mWidth = getWidth();
        updateSizes();
    }
    
    private void updateSizes() {
        // Derived from the height, e.g. mHeight 220 and mWidth 600 give a bar height of 20,
        // mBarRight 360, a marker radius of 5 by integer division and a battery width of 11.
        mBarHeight = (mHeight / 11);
        mBarErrPaint.setStrokeWidth(mBarHeight);
        mBarMinPaint.setStrokeWidth(mBarHeight);
        mPeakTextPaint.setTextSize(mBarHeight);
        mAngleTextPaint.setTextSize(mBarHeight);
        // The bar area is the width left of the gauge square, less one bar height as a gap.
        mBarRight = mWidth - mHeight - mBarHeight;
        // The radius of the circle the RC marker moves on.
        mRadius = mHeight / 2.27f;
        mRcMarkerSize = mHeight / 40;
        mBatterySize = mHeight / 20;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when the bounds actually changed.
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;
            updateSizes();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(MyApplication.isTablet()) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // On tablets in portrait, the height becomes three quarters of the width with the
                // same measure mode, e.g. a width of 800 asks for a height of 600.
                int calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
                int mode = MeasureSpec.getMode(widthMeasureSpec);

                int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(calculatedWidth * 0.75f), mode);
                super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void updateRTdata(float cur_angle, float rc_angle, int power) {
        mRotationAngle = cur_angle;
        mRCAngle = rc_angle;
        // The error is the current angle minus the RC angle, e.g. 12.5 and 10 give 2.5.
        float err = cur_angle - rc_angle;
        mAvgFilter.addData(err);
        // The PeakMeter stores the deviation from the smoothed error, so the bar and the min/max
        // ticks show jitter around the average rather than the offset itself.
        mPeakMeter.addData(err - mAvgFilter.res());
        mPower = power;
        invalidate();
    }

    /* get angle error as size between min and max value */
    public final float getError() {
        // Peak-to-peak spread of the last BUF_SIZE deviations, shown as the upper readout.
        return  (mPeakMeter.getMax() - mPeakMeter.getMin());
    }

    public static int constrain(int amt, int low, int high) {
        // Clamps into [low, high], e.g. constrain(70, -50, 50) returns 50.
        return (amt < low) ? low : ((amt > high) ? high : amt);
    }

    private Bitmap decodeResource(int resourceId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bitmap size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resourceId, options);
        int inSampleSize = 1;
        // The sample size doubles while both halved sides still reach the request, e.g. 1024x1024
        // toward 220 goes 1, 2, 4 and stops, decoding 256x256.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth)
            while (((options.outHeight / inSampleSize) / 2 >= reqHeight)
                    && ((options.outWidth / inSampleSize) / 2 >= reqWidth)) {
                inSampleSize *= 2;
            }
        final BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(getResources(), resourceId, outOptions);
    }

    public void setArrowText(String txt) {
        // No redraw is requested; the text appears on the next invalidate, for example from
        // updateRTdata.
        mArrowText = txt;
    }

    /**
     * One-pole low-pass filter whose state starts at 0.
     */
    static class AvgFilter {
        private float res = .0f;
        private float inv_factor;
        private float factor;

        AvgFilter(float iir_factor) {
            factor = iir_factor;
            inv_factor = 1f / (iir_factor + 1f);
        }

        public void addData(float val) {
            // Computes (res * factor + val) / (factor + 1); with factor 20 and res 0, an input of
            // 21 gives 1, so each sample weighs 1/21.
            res = (res * factor + val) * inv_factor;
        }

        public float res() {
            return (res);
        }
    }

    /**
     * Fixed-size ring buffer keeping the last size samples together with their minimum and
     * maximum.
     */
    static class PeakMeter {
        private float buf[];
        private int pos = 0;
        private float min = .0f, max = .0f;

        PeakMeter(int size) {
            buf = new float[size];
        }

        public void addData(float data) {
            // The index advances before writing, so the first sample goes into slot 1 and getCur
            // always reads the slot just written.
            pos++;
            pos %= buf.length;
            buf[pos] = data;
            // A full rescan on every add; slots not yet written still hold 0, so min stays at or
            // below 0 and max at or above 0 until the buffer fills.
            min = buf[0];
            max = buf[0];
            for (int i = 1; i < buf.length; i++) {
                if (buf[i] > max) {
                    max = buf[i];
                }
                if (buf[i] < min) {
                    min = buf[i];
                }
            }
        }

        public float getMin() {
            return (min);
        }

        public float getMax() {
            return (max);
        }

        public float getCur() {
            return (buf[pos]);
        }
    }
}
