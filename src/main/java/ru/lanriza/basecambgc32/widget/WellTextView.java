/*
 * Draws one string straight onto the canvas with its own Paint, either centered in the view or
 * left-aligned near the top. The view's size comes from onLayout. Setters change the text, color,
 * size, alignment and bottom padding.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.lanriza.simplebgc32.R;

public class WellTextView extends View {
    
    protected int mWidth;
    protected int mHeight;
    /**
     * Drawn until setText is called.
     */
    protected String mText = "0";
    protected Paint mTextPaint;
    private boolean leftAligned = false;
    private float mBottomPadding = 0;

    public WellTextView(Context context) {
        super(context);
        init(context);
    }

    public WellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WellTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        mTextPaint = new Paint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getContext().getResources().getColor(R.color.values_text_white));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.main_text_size_2));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!leftAligned) {
            int textX = mWidth / 2;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to center the glyphs. For example, height 40, ascent -14 and descent 4 give 20
            // - (-10)/2 = 25.
            int textY = (int) (mHeight / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2);
            canvas.drawText(mText, textX, textY, mTextPaint);
        } else {
            // The baseline sits one text size below the top, raised by mBottomPadding.
            canvas.drawText(mText, 0, mTextPaint.getTextSize() - mBottomPadding, mTextPaint);
        }
    }

    public void setText(String name) {
        mText = name;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /**
     * Unlike setText and setTextColor, this method, setLeftAligned and setBottomPadding do not
     * invalidate, so their changes show on the next redraw.
     */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
    }

    public void setLeftAligned(boolean flag) {
        leftAligned = flag;
        mTextPaint.setTextAlign(flag ? Paint.Align.LEFT : Paint.Align.CENTER);
    }

     @Override
     protected void onLayout(boolean changed, int l, int t, int r, int b) {
         // Before the first layout both sizes stay 0, so centered text would be drawn around the
         // origin.
         if (changed) {
            mWidth = r - l;
            mHeight = b - t;
         }
         super.onLayout(changed, l, t, r, b);
     }

    public void setBottomPadding(float bottomPadding) {
        mBottomPadding = bottomPadding;
    }
}
