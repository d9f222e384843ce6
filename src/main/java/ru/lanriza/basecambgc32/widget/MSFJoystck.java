/*
 * Square two-axis joystick view that draws a horizontal and a vertical line and a pin whose place
 * reflects posX and posY within their min-to-max ranges. Drags are handled in onTouch, which turns
 * the pointer position into axis values, clamps them and notifies the OnJoystickListener; DOWN and
 * UP pass on to onTouchEvent, where a GestureDetector spots double taps. After a double tap, the
 * first drag of more than 10 dp along one axis locks movement to that axis until release. On
 * release the orientation goes back to both axes and auto-home axes snap to their home values.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ru.lanriza.simplebgc32.R;

public class MSFJoystck extends View implements View.OnTouchListener {
	/**
	 * Touch modes: BOTH moves both axes, HORIZONTAL only X, VERTICAL only Y.
	 */
	public static final int TOUCH_ORIENTATION_BOTH = 0;
	public static final int TOUCH_ORIENTATION_HORIZONTAL = 1;
	public static final int TOUCH_ORIENTATION_VERTICAL = 2;

	private int maxX;
	private int minX;
	private int maxY;
	private int minY;
	private int posX;
	private int posY;
	/**
	 * Home values start at the XML posX/posY and are where disabled and auto-home axes go.
	 */
	private int homeX;
	private int homeY;
	private OnJoystickListener jls;
	private boolean autoHomeX;
	private boolean autoHomeY;
	private boolean enableX = true;
	private boolean enableY = true;

	private Drawable pinEnabled;
	private Drawable pinDisabled;
	private Paint paintEnabled;
	private Paint paintDisabled;
	private float lineWidth;
	private float pinSize;
	private Context mContext;

	private boolean isTouching = false;
	private boolean isDoubleTap = false;
	private GestureDetector mDetector;
	/**
	 * Point of the last double tap, the origin for the 10 dp axis-lock threshold.
	 */
	private float dtX;
	private float dtY;
	/**
	 * One of the TOUCH_ORIENTATION_* values; starts as BOTH.
	 */
	private int orientation = 0;

	public MSFJoystck(Context context) {
		super(context);
		init(context, null);

	}

	public MSFJoystck(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	public MSFJoystck(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);

	}

	/**
	 * Конвертировать dp в пиксель
	 **/
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi/160 is the dp scale, so at 480 dpi 10 dp becomes 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Конвертировать пиксель в dp
	 **/
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	private void init(Context context, AttributeSet attrs) {
		this.mContext = context;

		// Without attributes, ranges, positions and home values keep their int default of zero.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.MSFJoystck);
			try {
				maxX = a.getInt(R.styleable.MSFJoystck_maxX, 100);
				minX = a.getInt(R.styleable.MSFJoystck_minX, -100);
				maxY = a.getInt(R.styleable.MSFJoystck_maxY, 100);
				minY = a.getInt(R.styleable.MSFJoystck_minY, -100);
				posX = a.getInt(R.styleable.MSFJoystck_posX, 0);
				homeX = posX;
				posY = a.getInt(R.styleable.MSFJoystck_posY, 0);
				homeY = posY;
			} finally {
				// release the TypedArray so that it can be reused.
				a.recycle();
			}

		}
		pinEnabled = context.getResources().getDrawable(
				R.drawable.joystick_pin_enabled);
		pinDisabled = context.getResources().getDrawable(
				R.drawable.joystick_pin_disabled);
		// The view is its own touch listener, so onTouch sees each event before onTouchEvent does.
		this.setOnTouchListener(this);
		paintEnabled = new Paint();
		paintEnabled.setColor(getResources().getColor(R.color.circle_joystick_enabled));
		paintDisabled = new Paint();
		paintDisabled.setColor(getResources().getColor(R.color.circle_joystick_disabled));
		lineWidth = MSFJoystck.convertDpToPixel(3, context);
		// getDimension returns pixels, so pinSize is the pin edge in px.
		pinSize = context.getResources().getDimension(
				R.dimen.joystick_width_in_dp);

		mDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// рисуем линии
		canvas.drawRect(0, getHeight() / 2 - lineWidth / 2, getWidth(),
				getHeight() / 2 + lineWidth / 2, getPaint(enableX));
		canvas.drawRect(getWidth() / 2 - lineWidth / 2, 0, getWidth() / 2
				+ lineWidth / 2, getHeight(), getPaint(enableY));

		// вычисляем позицию пина
		float lRange = maxX - minX;
		// The scale leaves room for the pin: with width 300 px, pinSize 40 and range -100..100 it
		// is 1.3, so posX 0 puts the pin's left edge at 130 and its center at 150, mid-view.
		float lKoeff = ((float) getWidth() - pinSize) / lRange;
		float lX = (posX - minX) * lKoeff;

		float lRangeY = maxY - minY;
		float lKoeffY = ((float) getHeight() - pinSize) / lRangeY;
		float lY = (posY - minY) * lKoeffY;

		// The disabled pin is drawn only when both axes are off.
		Drawable lPin = !enableX && !enableY ? pinDisabled : pinEnabled;
		lPin.setBounds((int) (lX), (int) (lY), (int) (lX + pinSize),
				(int) (lY + pinSize));
		lPin.draw(canvas);

	}

	private Paint getPaint(boolean enabled) {
		return enabled ? paintEnabled : paintDisabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the smaller measured side for both dimensions, keeping the view square.
		int lSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(lSize, lSize);
	}

	/**
	 * A null x or y means that axis is not being dragged, and it returns to its home value.
	 */
	private void calcNewPos(Float x, Float y) {
		if (!enableX)
			x = null;
		if (!enableY)
			y = null;
		if (x != null) {
			// Unlike onDraw this scale uses the full width: at 300 px and range -100..100 it is
			// 1.5, so a touch at x = 150 gives -100 + 100 = 0, and a touch past either edge is
			// clamped to minX or maxX.
			float lKoeff = ((float) getWidth()) / ((float) (maxX - minX));
			int lPos = minX + (int) (x / lKoeff);
			posX = lPos;
			if (posX < minX)
				posX = minX;
			if (posX > maxX)
				posX = maxX;
		} else {
			posX = homeX;
		}
		if (y != null) {
			float lKoeff = ((float) getHeight()) / ((float) (maxY - minY));
			// Same mapping for Y; screen y grows downward, so maxY sits at the bottom edge.
			int lPos = minY + (int) (y / lKoeff);
			posY = lPos;
			if (posY < minY)
				posY = minY;
			if (posY > maxY)
				posY = maxY;
		} else {
			posY = homeY;
		}
		// Redraws and notifies on each call, even when the values did not change.
		invalidate();
		if (getOnJoystickListener() != null) {
			getOnJoystickListener().onJoystickPositionChange(posX, posY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only events onTouch returns false for arrive here, which are DOWN and UP.
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			// Returning false lets DOWN reach the GestureDetector, which needs it to see double
			// taps.
			return false;
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

			float x = motionEvent.getX();
			float y = motionEvent.getY();
			if (isDoubleTap) {

				// The first axis whose drag from the double-tap point passes 10 dp locks the
				// orientation; if both pass in the same event, the vertical check runs last and
				// wins.
				if (Math.abs(dtX - x) > convertDpToPixel(10, mContext)) {
					isDoubleTap = false;
					setOrientation(MSFJoystck.TOUCH_ORIENTATION_HORIZONTAL);
				}
				if (Math.abs(dtY - y) > convertDpToPixel(10, mContext)) {
					isDoubleTap = false;
					setOrientation(MSFJoystck.TOUCH_ORIENTATION_VERTICAL);
				}
			}

			// Once locked, the other axis is passed as null and so goes to its home value.
			if (this.getOrientation() == MSFJoystck.TOUCH_ORIENTATION_BOTH) {
				calcNewPos(x, y);
			}

			if (this.getOrientation() == MSFJoystck.TOUCH_ORIENTATION_HORIZONTAL) {
				calcNewPos(x, null);
			}

			if (this.getOrientation() == MSFJoystck.TOUCH_ORIENTATION_VERTICAL) {
				calcNewPos(null, y);
			}
			// Consuming moves keeps them from the GestureDetector.
			return true;
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

			isTouching = false;
			isDoubleTap = false;
			if (this.getOrientation() != MSFJoystck.TOUCH_ORIENTATION_BOTH) {
				this.setOrientation(MSFJoystck.TOUCH_ORIENTATION_BOTH);
			}
			// setPosX/setPosY don't notify, so one listener call with both values follows.
			if (autoHomeX) {
				setPosX(getHomeX());
			}
			if (autoHomeY) {
				setPosY(getHomeY());
			}
			if ((autoHomeX || autoHomeY) && getOnJoystickListener() != null) {
				jls.onJoystickPositionChange(getPosX(), getPosY());
			}
			// False lets UP reach the GestureDetector as well.
			return false;
		}

		// Other actions are consumed here and change no state.
		return true;
	}

	/**
	 * Максимальное значение по оси X
	 *
	 * @return
	 */
	public int getMaxX() {
		return maxX;
	}

	/**
	 * Range setters redraw and re-layout but leave the current position as it is.
	 */
	public void setMaxX(int maxX) {
		this.maxX = maxX;
		this.invalidate();
		this.requestLayout();
	}

	public int getMinX() {
		return minX;
	}

	public void setMinX(int minX) {
		this.minX = minX;
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * Минимальное значение по оси Y
	 *
	 * @return
	 */
	public int getMinY() {
		return minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
		this.invalidate();
		this.requestLayout();
	}

	public int getMaxY() {
		return maxY;
	}

	/**
	 * Максимальное значение по оси Y
	 *
	 * @param maxY
	 */
	public void setMaxY(int maxY) {
		this.maxY = maxY;
		this.invalidate();
		this.requestLayout();
	}

	public int getPosX() {
		return posX;
	}

	/**
	 * Положение ползунка по оси X
	 *
	 * @param posX
	 */
	public void setPosX(int posX) {
		// Stores the value as given, without clamping or notifying the listener.
		this.posX = posX;
		this.invalidate();
		this.requestLayout();
	}

	public int getPosY() {
		return posY;
	}

	/**
	 * Положение ползунка по оси Y
	 *
	 * @param posY
	 */
	public void setPosY(int posY) {
		this.posY = posY;
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * Called from calcNewPos on each drag step and once on release when an axis auto-homes.
	 */
	public static interface OnJoystickListener {
		public void onJoystickPositionChange(int posX, int posY);
	}

	public OnJoystickListener getOnJoystickListener() {
		return jls;
	}

	/**
	 * Слушатель положение ползунка
	 *
	 * @param jls
	 */
	public void setOnJoystickListener(OnJoystickListener jls) {
		this.jls = jls;
	}

	public int getHomeX() {
		return homeX;
	}

	/**
	 * Позиция HOME
	 *
	 * @param homeX
	 */
	public void setHomeX(int homeX) {
		// Only stored; the pin moves there on the next auto-home release, drag with X disabled, or
		// setAutoHomeX call.
		this.homeX = homeX;
	}

	public int getHomeY() {
		return homeY;
	}

	/**
	 * Позиция HOME
	 *
	 * @param homeY
	 */
	public void setHomeY(int homeY) {
		this.homeY = homeY;
	}

	public boolean isAutoHomeX() {
		return autoHomeX;
	}

	public boolean isAutoHomeY() {
		return autoHomeY;
	}

	/**
	 * Включение/выключение автоматического смещения викта по оси X
	 *
	 * @param autoHomeX
	 */
	public void setAutoHomeX(boolean autoHomeX) {
		// Snaps to home at once, whichever value the flag gets.
		this.autoHomeX = autoHomeX;
		setPosX(getHomeX());
		this.invalidate();
	}

	/**
	 * Включение/выключение автоматического смещения викта по оси Y
	 *
	 * @param autoHomeY
	 */
	public void setAutoHomeY(boolean autoHomeY) {
		this.autoHomeY = autoHomeY;
		setPosY(getHomeY());
		this.invalidate();
	}

	/**
	 * @return Currently active orientation, see TOUCH_ORIENTATION_*
	 * @see MSFJoystck#TOUCH_ORIENTATION_BOTH
	 * @see MSFJoystck#TOUCH_ORIENTATION_HORIZONTAL
	 * @see MSFJoystck#TOUCH_ORIENTATION_VERTICAL
	 */
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setEnabledX(boolean enabled) {
		// A disabled axis is drawn with the disabled paint and is sent to its home value on each
		// drag.
		this.enableX = enabled;
		invalidate();
	}

	public void setEnabledY(boolean enabled) {
		this.enableY = enabled;
		invalidate();
	}

	/**
	 * Returns a new adapter on each call that routes the ISeekBar calls to the Y-axis members.
	 */
	public ISeekBar getYSeekBar() {
		return new ISeekBar() {
			@Override
			public void setAutoHome(boolean value) {
				setAutoHomeY(value);
			}
			@Override
			public int getPosition() {
				return getPosY();
			}
			@Override
			public void setPosition(int position) {
				setPosY(position);

			}
			@Override
			public void setEnabled(boolean enabled) {
				setEnabledY(enabled);
			}

		};
	}

	/**
	 * Returns a new adapter on each call that routes the ISeekBar calls to the X-axis members.
	 */
	public ISeekBar getXSeekBar() {
		return new ISeekBar() {
			@Override
			public void setAutoHome(boolean value) {
				setAutoHomeX(value);
			}

			@Override
			public int getPosition() {
				return getPosX();
			}

			@Override
			public void setPosition(int position) {
				setPosX(position);
			}

			@Override
			public void setEnabled(boolean enabled) {
				setEnabledX(enabled);
			}
		};
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		// event when double tap occurs
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();

			// Only records the tap; onTouch acts on it during the following drag.
			isDoubleTap = true;
			dtX = x;
			dtY = y;

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true makes onTouchEvent claim DOWN, so the view keeps getting the rest of
			// the gesture.
			return true;
		}
	}
}
