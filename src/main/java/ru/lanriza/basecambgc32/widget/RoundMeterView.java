/*
 * Draws a telemetry dial from bitmaps and shapes. On the right are a background with two rotated
 * arrows, a rotating triangle and a red RC dot; a horizontal error bar sits below them, and two
 * numeric readouts sit above a vertical power bar on the left. updateRTdata stores the latest
 * camera, device and RC angles and the power, feeds the camera-minus-RC error through AvgFilter
 * and then PeakMeter, and calls invalidate so onDraw repaints from that state. onLayout and
 * onWindowFocusChanged set mWidth and mHeight and call updateSizes, which derives text sizes and
 * the left column width; until then both are 0 and every drawing rectangle is empty.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.simplebgc32.R;

/**
 * View to show telemetry data
 */

public class RoundMeterView extends View {
    /**
     * Kept for onMeasure, which reads the current screen orientation from its resources.
     */
    private Context mContext;

    /**
     * Number of samples PeakMeter holds, so its min and max span the last 20 updateRTdata calls.
     */
    private static final int BUF_SIZE = 20;

    /**
     * Ring buffer of the last size samples; min and max are rescanned over the whole buffer on
     * every add, so slots not yet written still count as 0 until they are overwritten.
     */
    static class PeakMeter {
        private int pos;
        private float buf[];
        private float min;
        private float max;

        PeakMeter(int size) {
            pos = 0;
            min = max = 0;
            buf = new float[size];
        }

        public void addData(float new_val) {
            // pos advances before the write, so the first sample lands in slot 1 and getCur
            // returns the most recent sample.
            pos++;
            pos %= buf.length;
            buf[pos] = new_val;
            // Example: with an all-zero buffer, adding 0.3 gives min 0 and max 0.3, because the 19
            // untouched zeros still take part.
            min = max = buf[0];
            for (int i = 1; i < buf.length; ++i) {
                if (buf[i] > max) max = buf[i];
                if (buf[i] < min) min = buf[i];
            }
        }

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }

        public float getCur() {
            return buf[pos];
        }
    }

    /**
     * Exponential moving average: each add moves res 1/(factor+1) of the way toward the new value;
     * with factor 20, res 0 and an input of 21, res becomes (0*20+21)/21 = 1.
     */
    static class AvgFilter {
        private float factor;
        private float inv_factor;
        private float res;

        AvgFilter(float factor) {
            res = 0;
            this.factor = factor;
            inv_factor = 1.0f / (factor + 1);
        }

        public void addData(float new_val) {
            res = (res * factor + new_val) * inv_factor;
        }

        public float res() {
            return res;
        }

    }

    private AvgFilter mAvgFilter;
    private PeakMeter mPeakMeter;

    private Paint mBackgroundPaint;
    private Paint mArrowPaint;
    private Paint mTrianglePaint;
    private Paint mBarErrPaint;
    private Paint mBarMinPaint;
    private Paint mPeakTextPaint;
    private Paint mTextRightPaint;
    private Paint mAngleTextPaint;

    private Paint mRCMarkerPaint;

    private Paint mPowerBorderPaint;
    private Paint mPowerLevelPaint;
    private Paint mBlueIndicatorPaint;

    private int mPower;
    private int colorLow;
    private int colorMid;
    private int colorFull;


    private DecimalFormat df;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mBarHeight;
    private int mBarRight;
    private float mBatterySize;

    private Bitmap mCompassBackground;
    private Bitmap mErrorBarBackground;
    private Bitmap mErrorBarMark;
    private Bitmap mArrowCamera;
    private Bitmap mArrowDevice;
    private Bitmap mMotorBarBackground;
    private Bitmap mTriangle;
    Matrix mMatrix = new Matrix();
    float handAngle = -1;
    private float mRotationCameraAngle = 0;
    private float mRotationDeviceAngle = 0;
    private float mRCAngle = 0;
    private String mArrowText;

    /**
     * Multiplies angles before they rotate the triangle and place the RC dot, and multiplies the
     * error before it sizes the error bar, so 1 degree becomes 10 degrees of rotation or 10 bar
     * units.
     */
    private static final int ANG_METER_SCALE = 10;

    /**
     * -1 means no id was given; init then uses the default background and arrow drawables.
     */
    private int mBGResId = -1, mArrowResId = -1;

    public RoundMeterView(Context context) {
        super(context);
        mArrowText = "";
        init(context);
    }

    public RoundMeterView(Context context, int bgResId, int arrowId) {
        super(context);
        mArrowText = "";
        mBGResId = bgResId;
        mArrowResId = arrowId;
        init(context);
    }


    public RoundMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArrowText = "";
        // Must run before init, because init decodes the bitmaps from mBGResId and mArrowResId.
        initAttributes(context, attrs);
        init(context);
    }

    public RoundMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mArrowText = "";
        // This constructor does not read attrs, so the ids stay -1 and init falls back to the
        // default drawables.
        init(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.roundMeterView, 0, 0);

        try {
            // The second argument is the drawable used when the attribute is absent.
            mBGResId = ta.getResourceId(R.styleable.roundMeterView_backgroundImage, R.drawable.bg_monitor_1);
            mArrowResId = ta.getResourceId(R.styleable.roundMeterView_arrowImage, R.drawable.arrow_2);
        } finally {
            ta.recycle();
        }
    }


    private void init(Context context) {
        mContext = context;

        // Fixed English symbols with a '.' separator keep the readouts independent of the device
        // locale; the pattern "0.00" turns 1.5 into "1.50".
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        df = new DecimalFormat("0.00", dfs);

        // Every bitmap is decoded once here; the sizes passed are lower bounds for downsampling,
        // not output sizes.
        mCompassBackground = decodeResource(mBGResId == -1
                ? R.drawable.bg_monitor_1
                : mBGResId
                , 220, 220);
        mMotorBarBackground = decodeResource(R.drawable.bg_monitor_power, 220, 220);
        mErrorBarBackground = decodeResource(R.drawable.bg_monitor_error_bar, 220, 220);
        mErrorBarMark = decodeResource(R.drawable.bg_monitor_error_mark, 220, 220);
        mArrowCamera = decodeResource(mArrowResId == -1
                ? R.drawable.arrow_2
                : mArrowResId, 256, 256);
        mArrowDevice = decodeResource(R.drawable.arrow_5, 256, 256);
        mTriangle = decodeResource(R.drawable.arrow_1, 96, 96);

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
        mRCMarkerPaint.setColor(Color.RED);
        mRCMarkerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRCMarkerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mPeakTextPaint = new Paint();
        mPeakTextPaint.setColor(getContext().getResources().getColor(R.color.auto_text_blue));
        mPeakTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPeakTextPaint.setStyle(Paint.Style.FILL);
        mPeakTextPaint.setTextAlign(Paint.Align.CENTER);

        mBlueIndicatorPaint = new Paint();
        mBlueIndicatorPaint.setColor(getContext().getResources().getColor(R.color.auto_text_blue));
        mBlueIndicatorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBlueIndicatorPaint.setStyle(Paint.Style.FILL);

        mAngleTextPaint = new Paint();
        mAngleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAngleTextPaint.setColor(getContext().getResources().getColor(R.color.text_gray));
        mAngleTextPaint.setStyle(Paint.Style.FILL);
        mAngleTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextRightPaint = new Paint();
        mTextRightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextRightPaint.setColor(getContext().getResources().getColor(R.color.text_gray));
        mTextRightPaint.setStyle(Paint.Style.FILL);
        mTextRightPaint.setTextAlign(Paint.Align.RIGHT);

        mPeakMeter = new PeakMeter(BUF_SIZE);
        mAvgFilter = new AvgFilter(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The error strip height is the strip bitmap's height-to-width ratio times mHeight; a
        // ratio of 0.1 with mHeight 300 gives 30 px.
        int bgErrorOffset = (int) ((float) mErrorBarBackground.getHeight() / (float) mErrorBarBackground.getWidth() * mHeight);

        int monitorOffset = mHeight / 30;

        // The dial sits at the right, above the strip, inset by monitorOffset/2 on the right and
        // bottom; with mWidth 600, mHeight 300, strip 30 and monitorOffset 10 it is
        // (335,0,595,265).
        Rect fullBackgroundRect = new Rect(mWidth - mHeight + bgErrorOffset + monitorOffset / 2,
                0,
                mWidth - monitorOffset / 2,
                mHeight - bgErrorOffset - monitorOffset / 2);

        // With the same numbers the strip is (330,270,600,300), spanning the full height of the
        // bottom strip.
        Rect errorBackgroundRect = new Rect(mWidth - mHeight + bgErrorOffset,
                mHeight - bgErrorOffset,
                mWidth,
                mHeight);

        int bgPowerOffset = mHeight / 3;

        // The power bar is mHeight/3 tall, keeps the bitmap's aspect ratio and is centred
        // horizontally at mBarRight/2 in the left column.
        int powerBarWidth = (int) (((float) mMotorBarBackground.getWidth() / (float) mMotorBarBackground.getHeight()) * bgPowerOffset);


        float barHalfOfWidth = (float) powerBarWidth / 2;

        Rect powerRect = new Rect((int)(mBarRight / 2 - barHalfOfWidth),
                mHeight - bgPowerOffset,
                (int)(mBarRight / 2 + barHalfOfWidth),
                mHeight);


        // Call order is layer order: background, device arrow, camera arrow, then triangle with
        // the RC dot, so each later layer covers the earlier ones.
        drawBackground(canvas, fullBackgroundRect);

        drawArrowDevice(canvas, fullBackgroundRect);
        drawArrowCamera(canvas, fullBackgroundRect);
        drawTriangle(canvas, fullBackgroundRect);

        drawErrorBar(canvas, errorBackgroundRect);

        // Both text baselines are measured from the top of the power bar: with mHeight 300 and
        // mBarHeight 23, top is 177, the peak text sits at 154 and the angle text at 131.
        drawAnglePeakText(canvas, mHeight - bgPowerOffset - mBarHeight);
        drawAngleText(canvas, mHeight - bgPowerOffset - mBarHeight);

        drawPowerLevel(canvas, powerRect);

    }

    private void drawBackground(Canvas canvas, Rect rect) {
        int bW = mCompassBackground.getWidth();
        int bH = mCompassBackground.getHeight();
        canvas.drawBitmap(mCompassBackground, new Rect(0, 0, bW, bH), rect, mBackgroundPaint);

        // The label is right-aligned at the dial's bottom-right corner, with its baseline on
        // rect.bottom.
        if (!mArrowText.equals("")) {
            canvas.drawText(mArrowText, rect.right, rect.bottom, mTextRightPaint);
        }
    }

    private void drawArrowDevice(Canvas canvas, Rect rect) {
        canvas.save();

        mMatrix.reset();
        // The shared mMatrix scales the bitmap so its height equals the rect height, rotates it
        // about its scaled centre, then translates that centre onto the rect centre; rotating
        // before translating keeps the pivot in the bitmap's own coordinates.
        float ratio = (float) rect.height() / (float) mArrowDevice.getHeight();
        mMatrix.setScale(ratio, ratio);

        float px = mArrowDevice.getWidth() / 2 * ratio;
        float py = mArrowDevice.getHeight() / 2 * ratio;

        mMatrix.postRotate(mRotationDeviceAngle, px, py);
        mMatrix.postTranslate(rect.centerX() - px, rect.centerY() - py);

        canvas.drawBitmap(mArrowDevice, mMatrix, mArrowPaint);

        canvas.restore();
    }

    private void drawArrowCamera(Canvas canvas, Rect rect) {
        canvas.save();

        mMatrix.reset();

        // Same steps as drawArrowDevice, but the camera angle is used unscaled.
        float ratio = (float) rect.height() / (float) mArrowCamera.getHeight();
        mMatrix.setScale(ratio, ratio);

        float px = mArrowCamera.getWidth() / 2 * ratio;
        float py = mArrowCamera.getHeight() / 2 * ratio;

        mMatrix.postRotate(mRotationCameraAngle, px, py);
        mMatrix.postTranslate(rect.centerX() - px, rect.centerY() - py);

        canvas.drawBitmap(mArrowCamera, mMatrix, mArrowPaint);

        canvas.restore();
    }

    private void drawTriangle(Canvas canvas, Rect rect) {
        canvas.save();

        mMatrix.reset();

        float ratio = (float) rect.height() / (float) mTriangle.getHeight();
        mMatrix.setScale(ratio, ratio);

        float px = mTriangle.getWidth() / 2 * ratio;
        float py = mTriangle.getHeight() / 2 * ratio;

        // The RC dot is drawn before the triangle bitmap, so the triangle covers it; an RC angle
        // of exactly -8500 places the dot at angle 0.
        drawRcMarker(canvas, rect, mRCAngle != -8500 ? mRCAngle * ANG_METER_SCALE : 0);

        // The triangle turns 10 degrees per camera degree, so 4.5 degrees of camera angle shows as
        // 45 degrees.
        mMatrix.postRotate(mRotationCameraAngle * ANG_METER_SCALE, px, py);
        mMatrix.postTranslate(rect.centerX() - px, rect.centerY() - py);

        canvas.drawBitmap(mTriangle, mMatrix, mArrowPaint);

        canvas.restore();
    }

    private void drawErrorBar(Canvas canvas, Rect rect) {

        // The latest residual is scaled by 10, truncated toward zero and clamped to ±50, so the
        // bar is full at ±5.0.
        int err = constrain((int) (mPeakMeter.getCur() * ANG_METER_SCALE), -50, 50);
        // Pixels per unit: the ±50 range spans width minus height, leaving half a height at each
        // end for the marks; a 270×30 strip gives 2.4, so a residual of 2.0 (err 20) draws from
        // centerX 465 to 513.
        float ratioX = (float) (rect.width() - rect.height()) / 100;

        int bW = mErrorBarBackground.getWidth();
        int bH = mErrorBarBackground.getHeight();
        canvas.drawBitmap(mErrorBarBackground, new Rect(0, 0, bW, bH), rect, mBackgroundPaint);

        // The indicator starts with zero width at the centre, covering the middle 60% of the
        // height, and only the side matching the sign of err is moved.
        Rect indicatorRect = new Rect(rect.centerX(), (int) (rect.top + rect.height() * 0.2),
                rect.centerX(), (int) (rect.top + rect.height() * 0.8));

        if (err > 0) {
            indicatorRect.right = (int) (rect.centerX() + err * ratioX);
        } else {
            indicatorRect.left = (int) (rect.centerX() + err * ratioX);
        }

        canvas.drawRect(indicatorRect, mBlueIndicatorPaint);

        // Min is clamped to ≤0 and max to ≥0, so the min mark never passes right of centre and the
        // max mark never passes left; each mark is a square of side rect.height centred on its
        // position.
        int errMin = constrain((int) (mPeakMeter.getMin() * ANG_METER_SCALE), -50, 0);
        int errMax = constrain((int) (mPeakMeter.getMax() * ANG_METER_SCALE), 0, 50);

        Rect rc = new Rect((int) (rect.centerX() + errMin * ratioX - rect.height() / 2),
                rect.top,
                (int) (rect.centerX() + errMin * ratioX + rect.height() / 2),
                rect.bottom);
        canvas.drawBitmap(mErrorBarMark, new Rect(0, 0, mErrorBarMark.getWidth(), mErrorBarMark.getHeight()), rc, mBackgroundPaint);

        rc = new Rect((int) (rect.centerX() + errMax * ratioX - rect.height() / 2),
                rect.top,
                (int) (rect.centerX() + errMax * ratioX + rect.height() / 2),
                rect.bottom);

        canvas.drawBitmap(mErrorBarMark, new Rect(0, 0, mErrorBarMark.getWidth(), mErrorBarMark.getHeight()), rc, mBackgroundPaint);

    }

    private void drawAnglePeakText(Canvas canvas, float top) {
        // Shows max minus min of the residual buffer, which is its spread over the last 20
        // updates.
        canvas.drawText(df.format(getError()), mBarRight / 2, top - mBarHeight, mPeakTextPaint);
    }

    private void drawAngleText(Canvas canvas, float top) {
        // Shows the raw camera angle one bar height above the peak text.
        canvas.drawText(df.format(mRotationCameraAngle), mBarRight / 2, top - mBarHeight * 2, mAngleTextPaint);
    }

    private void drawPowerLevel(Canvas canvas, Rect rect) {

        canvas.drawBitmap(mMotorBarBackground,
                new Rect(0, 0, mMotorBarBackground.getWidth(), mMotorBarBackground.getHeight()), rect, mBackgroundPaint);

        // Power is read on a 0..255 scale: 255 fills the bar and 128 fills about half. The inner
        // rect is inset by 15% of the width on every side, including top and bottom.
        float ratioY = (float) mPower / 255.f;

        Rect indicatorRect = new Rect(
                (int) (rect.left + rect.width() * 0.15f), (int) (rect.top + rect.width() * 0.15f),
                (int) (rect.right - rect.width() * 0.15f), (int) (rect.bottom - rect.width() * 0.15f));

        // The fill grows up from the bottom; with an inner height of 60 and power 128 the ratio is
        // 0.502, so top is bottom minus 30.
        indicatorRect.top = (int) (indicatorRect.bottom - indicatorRect.height() * ratioY);

        canvas.drawRect(indicatorRect, mBlueIndicatorPaint);
    }


    private void drawRcMarker(Canvas canvas, Rect rect, float ang) {
        // Subtracting 90 puts angle 0 at the top, because screen y grows downward and sin(-90°) is
        // -1; positive angles turn clockwise.
        float fRC_ang = (float) Math.toRadians(ang - 90);

        // With a dial height of 265, the radius is about 116.7 and markSize is 6, because the
        // height is divided by 40 as an int.
        float r = (float) rect.height() / 2.27f;
        float markSize = rect.height() / 40;

        float rx = (float) (rect.centerX() + r * Math.cos(fRC_ang));
        float ry = (float) (rect.centerY() + r * Math.sin(fRC_ang));

        canvas.drawCircle(rx, ry, markSize, mRCMarkerPaint);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A zero size from getHeight or getWidth keeps the previous value, then the derived sizes
        // are recomputed.
        if (getHeight() != 0) mHeight = getHeight();
        if (getWidth() != 0) mWidth = getWidth();
        updateSizes();
    }

    private void updateSizes() {
        // Bar strokes and all text sizes are mHeight/13, so 300 gives 23; mBarRight, the left
        // column width, is then 600-300-23 = 277 for a width of 600.
        mBarHeight = mHeight / 13;
        mBarErrPaint.setStrokeWidth(mBarHeight);
        mBarMinPaint.setStrokeWidth(mBarHeight);
        mPeakTextPaint.setTextSize(mBarHeight);
        mAngleTextPaint.setTextSize(mBarHeight);
        mTextRightPaint.setTextSize(mBarHeight);

        mBarRight = mWidth - mHeight - mBarHeight;

        mBatterySize = mHeight / 20;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are only recomputed when the bounds actually changed.
        if (changed) {
            mHeight = bottom - top;
            mWidth = right - left;
            updateSizes();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a tablet not in landscape, the height becomes 0.75 of the width size using the
        // width's mode, so 800 gives 600; otherwise the specs pass through unchanged.
        if (MyApplication.isTablet() &&
                mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 0.75f),
                            MeasureSpec.getMode(widthMeasureSpec)));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void updateRTdata(float angleCam, float angleDev, float angleRc, int power) {
        mRotationCameraAngle = angleCam;
        mRotationDeviceAngle = angleDev;
        mRCAngle = angleRc;
        mPower = power;
        // The average tracks the slow trend of the camera-minus-RC error, and PeakMeter stores
        // each error's deviation from it. Example: camera 10 and RC 8 give an error of 2; starting
        // from 0 the average becomes 2/21 ≈ 0.095, and PeakMeter receives about 1.905.
        float err = mRotationCameraAngle - mRCAngle;
        mAvgFilter.addData(err);
        mPeakMeter.addData(err - mAvgFilter.res());
        invalidate();
    }

    /**
     * Never negative, since max is at least min over the same buffer.
     */
    public final float getError() {
        return mPeakMeter.getMax() - mPeakMeter.getMin();
    }

    /**
     * Decodes a bitmap from a resource, downsampled by a power of two
     * as long as it stays at least the requested size
     *
     * @param resource  the resource id
     * @param reqWidth  the width in pixels
     * @param reqHeight the height in pixels
     * @return a bitmap decoded from the resource
     */
    private Bitmap decodeResource(int resource, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resource, options);
        int scale = 1;
        // The loop doubles scale while half the current size still meets both requested sizes. A
        // 1000×1000 image with 220 requested gives scale 4, which decodes as 250×250.
        while ((options.outWidth / scale / 2 >= reqWidth) &&
                (options.outHeight / scale / 2 >= reqHeight)) {
            scale *= 2;
        }
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;

        return BitmapFactory.decodeResource(getResources(), resource, decodeOptions);
    }


    public void setArrowText(String text) {
        mArrowText = text;
    }

    /**
     * Checks min first, so if min exceeds max every value below min returns min; constrain(73,
     * -50, 50) returns 50.
     */
    public static int constrain(int val, int min, int max) {
        if (val < min) return min;
        else if (val > max) return max;
        else return val;
    }

}
