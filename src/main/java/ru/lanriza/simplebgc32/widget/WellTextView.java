/*
 * Draws a single string directly on the canvas with its own Paint, either centred in the view or
 * from the left edge. onLayout caches the size that onDraw uses for centring. Of the setters, only
 * text and colour trigger a redraw.
 */
package ru.lanriza.simplebgc32.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.lanriza.simplebgc32.R;

public class WellTextView extends View {
	protected Paint mTextPaint;
	protected int mHeight;
	protected int mWidth;
	protected String mText = "0";
	/**
	 * Chooses between onDraw's two placements. setLeftAligned keeps the Paint's alignment in step.
	 */
	private boolean leftAligned = false;

	public WellTextView(Context context) {
		super(context);
		init(context);
	}

	public WellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WellTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	protected void init(Context context) {
		// Set up a default Paint object
		mTextPaint = new Paint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(getContext().getResources().getColor(R.color.auto_text_white));
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextSize((getContext().getResources().getDimension(R.dimen.main_text_size_2)));
		mTextPaint.setTextAlign(Paint.Align.CENTER);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw the text to the Canvas
		if (!leftAligned) {
			int xPos = (mWidth / 2);
			// Ascent is negative and descent positive, so subtracting their average centres the
			// glyph box vertically. Example: height 40, ascent −30, descent 8 gives −22/2 = −11,
			// so the baseline is 20 + 11 = 31.
			int yPos = (int) ((mHeight / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));

			canvas.drawText(mText, xPos, yPos, mTextPaint);
		} else {
			// The left-aligned baseline is the text size minus the bottom padding, measured from
			// the top and not from the view height. Example: size 24 with padding 4 gives y = 20.
			canvas.drawText(mText, 0, mTextPaint.getTextSize() - mBottomPadding, mTextPaint);
		}
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/**
	 * No invalidate here; the new size appears at the next redraw.
	 */
	public void setTextSize(float size) {
		mTextPaint.setTextSize(size);
	}

	public void setLeftAligned(boolean leftAligned) {
		this.leftAligned = leftAligned;
		mTextPaint.setTextAlign(leftAligned ? Paint.Align.LEFT : Paint.Align.CENTER);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The size is stored only when the bounds change. Before the first layout it is 0, so
		// centred text is drawn at x 0.
		if (changed) {
			mWidth = right - left;
			mHeight = bottom - top;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	private float mBottomPadding = 0;

	public void setBottomPadding(float bottomPadding) {
		this.mBottomPadding = bottomPadding;
	}
}
