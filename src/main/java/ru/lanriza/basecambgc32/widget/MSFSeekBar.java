/*
 * Draws a horizontal track with a pin and turns horizontal drags into an integer position between
 * min and max. The view registers itself as its own touch listener. Each move maps the finger x to
 * a position in calcNewPos, clamps it, redraws and reports it to the listener. On release or
 * cancel, if autoHome is set, the pin returns to the home value and that value is reported too.
 * Drawing and touch use the same scale, (width - pinSize) / (max - min) pixels per step.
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
import android.view.MotionEvent;
import android.view.View;

import ru.lanriza.simplebgc32.R;

public class MSFSeekBar extends View implements View.OnTouchListener, ISeekBar {
	 private int min = 0;
	 private int max = 100;
	 private int position = 0;
	 /**
	  * Resting position for auto-return; it is set only from the XML position attribute, so it
	  * stays 0 when the view is built in code.
	  */
	 private int home;
	 private float lineHeight;
	 /**
	  * Pin width and height in pixels; the track scale leaves this much room so that at max the
	  * pin's right edge meets the view's right edge.
	  */
	 private float pinSize;
	 private Paint paintEnable;
	 private Paint paintDisable;
	 private Drawable pinEnabled = null;
	 private Drawable pinDisabled = null;
	 private OnSeekBarListener sbl;
	 private boolean autoHome=true;
	 public MSFSeekBar(Context context) {
		  super(context);
		  init(context, null);
	 }

	 public MSFSeekBar(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  init(context, attrs);
	 }

	 public MSFSeekBar(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
		  init(context, attrs);
	 }

	 private void init(Context context, AttributeSet attrs) {
		  if(attrs != null) {
			   TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MSFSeekBar);
			   try {
					min = a.getInt(R.styleable.MSFSeekBar_min, 0);
					max = a.getInt(R.styleable.MSFSeekBar_max, 100);
					position = a.getInt(R.styleable.MSFSeekBar_position, 0);
					// The starting position also becomes home, so with autoHome on the pin comes
					// back here after every drag.
					setHome(position);
			   } finally {
					// Recycling in finally releases the typed array even if reading an attribute
					// throws.
					a.recycle();
			   }
		  }
		  paintEnable = new Paint();
		  paintEnable.setColor(getResources().getColor(R.color.circle_joystick_enabled));
		  paintEnable.setStrokeWidth(getHeight() / 20.0F);
		  paintDisable = new Paint();
		  paintDisable.setColor(getResources().getColor(R.color.circle_joystick_disabled));
		  paintDisable.setStrokeWidth(getHeight() / 20.0F);
		  pinEnabled=context.getResources().getDrawable(R.drawable.joystick_pin_enabled);
		  pinDisabled=context.getResources().getDrawable(R.drawable.joystick_pin_disabled);
		  // Routing the view's own touches to onTouch below is what makes dragging work.
		  setOnTouchListener(this);
		  // At 480 dpi this gives 3 * 480 / 160 = 9 px.
		  lineHeight = convertDpToPixel(3,context);
		  pinSize = context.getResources().getDimension(R.dimen.joystick_width_in_dp);
	 }
	 @Override
	 protected void onDraw(Canvas canvas) {
		  super.onDraw(canvas);
		  Paint paint = isEnabled() ? paintEnable : paintDisable;
		  canvas.drawLine(0, getHeight()/2, getWidth(), getHeight()/2, paint);
		  // The filled rectangle, lineHeight tall and centred on the midline, forms the visible
		  // track.
		  canvas.drawRect(0, getHeight()/2 - lineHeight/2, getWidth(), getHeight()/2 + lineHeight/2, paint);
		  Drawable pin= isEnabled() ? pinEnabled:pinDisabled;
		  float diff = (float)(max - min);
		  // With width 500, pinSize 100, min 0 and max 100, delta is 4, so position 50 puts the
		  // pin's left edge at 200 and position 100 at 400.
		  float delta = (this.getWidth() - pinSize) / diff;
		  float x = (position - min) * delta;

		  pin.setBounds((int) x, (int) (getHeight()/2 - pinSize/2), (int) (x + pinSize), (int) (getHeight()/2 + pinSize/2));
		  pin.draw(canvas);
	 }
	 public int getMin() {
		  return min;
	 }
	 public void setMin(int min) {
		  this.min = min;
		  invalidate();
		  requestLayout();
	 }
	 public int getMax() {
		  return max;
	 }
	 public void setMax(int max) {
		  this.max = max;
		  invalidate();
		  requestLayout();
	 }
	 public int getPosition() {
		  return position;
	 }
	 /**
	  * The value is stored as given, without clamping, so callers must keep it within min..max to
	  * keep the pin on the track.
	  */
	 public void setPosition(int position) {
		  this.position = position;
		  invalidate();
		  requestLayout();
	 }
	 private void calcNewPos(float x) {
		  // Inverse of the draw mapping, treating x as the pin's left edge: with delta 4 a touch
		  // at x 203 truncates to newPos 50, and touches past either end are clamped below.
		  float delta = (this.getWidth() - pinSize) / (max - min);
		  int newPos = (int)(x / delta);
		  position = min + newPos;
		  if(position < min)
			   position = min;
		  if(position > max)
			   position = max;
		  invalidate();
		  if(sbl != null)
			   sbl.onSeekBarPositionChange(position);
	 }
	 public OnSeekBarListener getOnSeekBarListener() {
		  return sbl;
	 }
	 public void setOnSeekBarListener(OnSeekBarListener listener) {
		  sbl = listener;
	 }
	 public boolean onTouch(View view, MotionEvent me) {
		  // Consuming ACTION_DOWN is what lets the view receive the following move and release
		  // events.
		  if(me.getAction() == MotionEvent.ACTION_DOWN)
			   return true;
		  else if(me.getAction() == MotionEvent.ACTION_MOVE){
			  float x = me.getX();
			   calcNewPos(x);
			   return true;
		  }
		  else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL){
			  // setPosition does not notify, so the return to home is reported here. The last
			  // dragged position was already reported by the move handler. A cancelled drag, e.g.
			  // taken over by a scrolling parent, returns home as well.
			  if (autoHome) {
				  setPosition(getHome());
				  if (sbl != null)
					  sbl.onSeekBarPositionChange(getHome());
			  }

			  return true;
		  }
		  return true;
	 }	 
	 private static float convertDpToPixel(float dp, Context context){
		  Resources resources = context.getResources();
		  DisplayMetrics metrics = resources.getDisplayMetrics();
		  // Android's baseline density is 160 dpi, so densityDpi / 160 is the pixels per dp.
		  float px = dp * (metrics.densityDpi / 160f);
		  return px;
	 }

	 private static float convertPixelsToDp(float px, Context context){
		  Resources resources = context.getResources();
		  DisplayMetrics metrics = resources.getDisplayMetrics();
		  float dp = px / (metrics.densityDpi / 160f);
		  return dp;
	 }

	 public boolean isAutoHome() {
		 return autoHome;
	 }

	 public void setAutoHome(boolean autoHome) {
		 this.autoHome = autoHome;
		 // Changing the flag either way snaps the pin back to home, without notifying the
		 // listener.
		 setPosition(getHome());
	 }

	 private int getHome() {
		 return home;
	 }

	 private void setHome(int home) {
		 this.home = home;
	 }

	 /**
	  * Receives each dragged position and, on release with auto-return, the home value.
	  */
	 public interface OnSeekBarListener {
		  void onSeekBarPositionChange(int newPosition);
	 }
}
