package ru.lanriza.simplebgc32.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.LogUtils;

/**
 * Horizontal single-axis stick. Progress runs from -mMax to mMax, with 0 at the view centre. In
 * speed mode the stick springs back to the centre on release.
 */
@SuppressLint("NewApi")
public class SimpleSeekBar extends View {
	private static final String TAG = LogUtils.makeLogTag(SimpleSeekBar.class);

	public static final int AXIS_MODE_ANGLE = 0;
	public static final int AXIS_MODE_SPEED = 1;


	private int mScreenX = 0;

	private float mOffsetX = 0;

	private float extraOffsetX = 0;

	private float stickRadius;

	//           |----------------|----padding----|-----|

	// -mMax -----|---------mX----mOffSetX-------STICK--|----- + mMax

	private int mMax = 500;
	private int mX;
	private float mScale = 1.0f;


	private int xMode = AXIS_MODE_ANGLE;

	private int mPadding = 0;

	private boolean xEnabled = true;

	private boolean mIsDragging;

	/**
	 * A callback that notifies clients when the progress level has been
	 * changed. This includes changes that were initiated by the user through a
	 * touch gesture as well as changes that were initiated
	 * programmatically.
	 */
	public interface OnProgressChangedListener {

		/**
		 * Notification that the progress level has changed. Clients can use the
		 * fromUser parameter to distinguish user-initiated changes from those
		 * that occurred programmatically.
		 *
		 * @param progress The current progress level, in the range -max..max.
		 * @param fromUser True if the progress change was initiated by the user.
		 */
		void onProgressChanged(int progress, boolean fromUser);
	}

	private Paint mStickPaint;

	private OnProgressChangedListener onProgressChangedListener;

	public SimpleSeekBar(Context context) {
		super(context);
		init(context);
	}

	public SimpleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SimpleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			// Software layer so the shadow layer gets drawn
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mStickPaint = new Paint();
		mStickPaint.setColor(Color.WHITE);
		mStickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mStickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mStickPaint.setShadowLayer(10, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawStick(canvas);
	}

	private void drawStick(Canvas canvas) {
		canvas.drawCircle(mScreenX, getHeight() / 2, stickRadius, mStickPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Skip until the view has been measured, because the scale depends on the real width.
		if (getWidth() == 0) {
			return;
		}

		// Geometry is computed on the first measured pass and then only while progress is 0, so a
		// later layout pass with the stick off-centre keeps the previous radius and scale. The
		// stick is placed from the progress, so a value set before the first pass keeps its place.
		if (mX == 0 || stickRadius == 0) {
			stickRadius = getHeight() * 0.45f;
			mCenterX = getWidth() / 2;
			mPadding = (int) (stickRadius * 2);
			// Maps pixels to progress over the travel between the paddings. For width 1000 and
			// height 100: radius 45, padding 90, travel 820 px, scale 1000/820 ≈ 1.22. The right
			// limit (410 px from centre) then gives about 500.
			mScale = mMax * 2.0f / (getWidth() - mPadding * 2);
			mScreenX = (int) (mX / mScale + mCenterX);
			invalidate();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInThumbBounds(event)) {
					setPressed(true);
					// Keeps the distance between finger and stick centre, so grabbing the stick
					// does not make it jump under the finger.
					mOffsetX = mScreenX - event.getX();
					extraOffsetX = 0;
					onStartTrackingTouch();
					trackTouchEvent(event);
					attemptClaimDrag();
				} else {
					// We didn't touch the thumb, so treat this as a jump-to event.
					mOffsetX = 0;
					extraOffsetX = 0;
					// A jump-to touch skips the dead zone, so the stick moves at once even in
					// speed mode.
					inDeadZoneX = false;
					onStartTrackingTouch();
					trackTouchEvent(event);
					attemptClaimDrag();
					invalidate();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mIsDragging) {
					invalidate();
					onStartTrackingTouch();
					trackTouchEvent(event);
					attemptClaimDrag();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (mIsDragging) {
					trackTouchEvent(event);
					onStopTrackingTouch();
					setPressed(false);
				} else {
					onStopTrackingTouch();
				}
				// The next gesture starts inside the dead zone again.
				inDeadZoneX = true;

				// Only speed mode returns to centre and reports 0 on release. Angle mode keeps its
				// position.
				if (xMode == AXIS_MODE_SPEED && xEnabled) {
					resetAxisX();
				}
				invalidate();
				break;

			case MotionEvent.ACTION_CANCEL:
				if (mIsDragging) {
					onStopTrackingTouch();
					setPressed(false);
				}
				// A cancelled gesture ends like a release: the dead zone is restored and speed mode
				// returns to centre and reports 0.
				inDeadZoneX = true;
				if (xMode == AXIS_MODE_SPEED && xEnabled) {
					resetAxisX();
				}
				invalidate();
				break;
		}
		return true;
	}

	private void resetAxisX() {
		mScreenX = mCenterX;
		mX = 0;
		mOffsetX = 0;
		extraOffsetX = 0;
		if (onProgressChangedListener != null)
			onProgressChangedListener.onProgressChanged(mX, false);
	}

	public void resetAxisXAndSendFeedback() {
		resetAxisX();
		invalidate();

		if (onProgressChangedListener != null) {
			onProgressChangedListener.onProgressChanged(mX, false);
		}
	}

	/**
	 * Returns true if the touch event falls within the bounds of the thumb
	 * drawable.
	 */
	private boolean isInThumbBounds(MotionEvent event) {
		float x = event.getX();

		return Math.abs(x - mScreenX) <= stickRadius;
	}

	/**
	 * Finger travel in pixels needed before the stick moves in speed mode.
	 */
	static final int DEADZONE = 17;
	private boolean inDeadZoneX = true;
	private int mCenterX;

	private void trackTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();


		if (xEnabled) {
			// In speed mode the stick stays put until the finger moves DEADZONE px from the grab
			// point. Once outside, extraOffsetX holds that lag, so the stick follows the finger
			// without jumping. It stays outside until ACTION_UP.
			if (xMode != AXIS_MODE_ANGLE && inDeadZoneX) {
				extraOffsetX = mScreenX - x - mOffsetX;

				if (Math.abs(extraOffsetX) < DEADZONE) {
					inDeadZoneX = true;
				} else {
					inDeadZoneX = false;
				}

			} else {
				mScreenX = (int) (x + mOffsetX + extraOffsetX);

				// The clamp keeps the whole circle inside the view and progress near ±mMax.
				mScreenX = MainActivity.constrain(mScreenX, mPadding, getWidth() - mPadding);
			}
		}

		// Any rounding past ±mMax is cut by the clamp in setProgress.
		final int progress = (int) ((mScreenX - mCenterX) * mScale);
		setProgress(progress, true);
	}

	public synchronized void setProgress(int v) {
		setProgress(v, false);
	}

	synchronized void setProgress(int v, boolean fromUser) {
		// An unchanged value returns before clamping, so listeners get no repeats.
		if (mX == v) return;

		int val = MainActivity.constrain(v, -mMax, mMax);
		if (fromUser) {

			if (!xEnabled) {
				return;
			} else if (xEnabled) {
			} else {
				val = mX;
			}
		}

		refreshProgress(val, fromUser);
	}

	private synchronized void refreshProgress(int progress, boolean fromUser) {
		mX = progress;

		// User moves have already placed mScreenX. Programmatic values are mapped back through the
		// scale, e.g. 250 / 1.22 ≈ 205 px right of centre.
		if (!fromUser) {
			mScreenX = (int) (progress / mScale + mCenterX);
			invalidate();
		}

		if (onProgressChangedListener != null) {
			onProgressChangedListener.onProgressChanged(progress, fromUser);
		}
	}

	private void onStopTrackingTouch() {
		mIsDragging = false;
	}

	private void onStartTrackingTouch() {
		mIsDragging = true;
	}

	private boolean isInScrollingContainer_2() {
		return false;
	}

	/**
	 * Tries to claim the user's drag motion, and requests disallowing any
	 * ancestors from stealing events in the drag.
	 */
	private void attemptClaimDrag() {
		final ViewParent mParent = this.getParent();
		if (mParent != null) {
			mParent.requestDisallowInterceptTouchEvent(true);
		}
	}

	public void setOnProgressChangedListener(
			OnProgressChangedListener onProgressChangedListener) {
		this.onProgressChangedListener = onProgressChangedListener;
	}

	/**
	 * In angle mode the dead zone is skipped and the stick follows the finger directly.
	 */
	public void setXSpeedModeEnabled(boolean enabled) {
		xMode = enabled ? AXIS_MODE_SPEED : AXIS_MODE_ANGLE;
	}

	public void setXVal(int v) {
		setProgress(v);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getBackground().setAlpha(enabled ? 255 : 127);
		setAxisXEnabled(enabled);

		invalidate();
	}

	/**
	 * The sum is clamped to ±mMax by setProgress.
	 */
	public void addX(int add) {
		setProgress(mX + add);
	}

	private void setAxisXEnabled(boolean enabled) {
		xEnabled = enabled;
	}

	public void reset() {
		mScreenX = mCenterX;
		mX = 0;
		mOffsetX = 0;
		extraOffsetX = 0;
		invalidate();
		if (onProgressChangedListener != null)
			onProgressChangedListener.onProgressChanged(mX, false);
	}


}
