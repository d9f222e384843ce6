// Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), written for this
// project from its callers. Menus open and close at once, without animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the left (behind) menu, the right (secondary) menu and the content, in that child order.
 * A shown menu is VISIBLE and the content is shifted aside to uncover it; a hidden menu is GONE.
 * Mode: 0 left only, 1 right only, 2 both. Touch mode above: 0 opens a menu by a swipe that
 * starts at the screen edge, 1 by a swipe anywhere, 2 not by touch.
 */
public class SlidingMenu extends FrameLayout {

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_LEFT = 1;
    private static final int SHOWING_RIGHT = 2;

    private View menu;
    private View secondaryMenu;
    private View content;
    private int showing = SHOWING_CONTENT;

    private int mode = 0;
    private int touchModeAbove = 0;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;

    private final int touchSlop;
    private final int edgeMargin;
    private float downX;
    private boolean swipeFromLeftEdge;
    private boolean swipeFromRightEdge;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /** Puts the activity's content on top of the menus. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view);
        applyState();
    }

    /** Sets the left (behind) menu. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyState();
    }

    public void setSecondaryMenu(int layoutResId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        addView(view, menu != null ? 1 : 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyState();
    }

    public void setMode(int mode) {
        this.mode = mode;
        if ((showing == SHOWING_LEFT && !leftAllowed()) || (showing == SHOWING_RIGHT && !rightAllowed())) {
            showing = SHOWING_CONTENT;
        }
        applyState();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** The strip of content, in pixels, that stays in view while a menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        applyState();
    }

    /** How much the visible strip of content is darkened while a menu is open, 0 to 1. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = Math.max(0f, Math.min(1f, fadeDegree));
        invalidate();
    }

    public boolean isMenuShowing() {
        return showing != SHOWING_CONTENT;
    }

    public void showContent() {
        show(SHOWING_CONTENT);
    }

    /** Opens the left menu, or closes whichever menu is open. */
    public void toggle() {
        if (isMenuShowing()) {
            show(SHOWING_CONTENT);
        } else if (leftAllowed()) {
            show(SHOWING_LEFT);
        } else if (rightAllowed()) {
            show(SHOWING_RIGHT);
        }
    }

    /** Opens the right menu, or closes whichever menu is open. */
    public void toggleRight() {
        if (isMenuShowing()) {
            show(SHOWING_CONTENT);
        } else if (rightAllowed()) {
            show(SHOWING_RIGHT);
        }
    }

    private boolean leftAllowed() {
        return menu != null && mode != 1;
    }

    private boolean rightAllowed() {
        return secondaryMenu != null && mode != 0;
    }

    private void show(int state) {
        showing = state;
        applyState();
    }

    private void applyState() {
        if (menu != null) {
            setMenuLayout(menu, Gravity.LEFT);
            menu.setVisibility(showing == SHOWING_LEFT ? VISIBLE : GONE);
        }
        if (secondaryMenu != null) {
            setMenuLayout(secondaryMenu, Gravity.RIGHT);
            secondaryMenu.setVisibility(showing == SHOWING_RIGHT ? VISIBLE : GONE);
        }
        if (content != null) {
            int shift = showing == SHOWING_CONTENT ? 0 : menuWidth();
            content.setTranslationX(showing == SHOWING_RIGHT ? -shift : shift);
        }
        invalidate();
    }

    private void setMenuLayout(View view, int gravity) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        int left = gravity == Gravity.RIGHT ? behindOffset : 0;
        int right = gravity == Gravity.LEFT ? behindOffset : 0;
        if (params.gravity != gravity || params.leftMargin != left || params.rightMargin != right) {
            params.gravity = gravity;
            params.leftMargin = left;
            params.rightMargin = right;
            view.setLayoutParams(params);
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null) {
            int shift = showing == SHOWING_CONTENT ? 0 : menuWidth();
            content.setTranslationX(showing == SHOWING_RIGHT ? -shift : shift);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (content == null || showing == SHOWING_CONTENT) {
            return;
        }
        int edge = showing == SHOWING_LEFT ? menuWidth() : behindOffset;
        int stripLeft = showing == SHOWING_LEFT ? edge : 0;
        int stripRight = showing == SHOWING_LEFT ? getWidth() : edge;
        if (fadeDegree > 0f) {
            canvas.save();
            canvas.clipRect(stripLeft, 0, stripRight, getHeight());
            canvas.drawColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
            canvas.restore();
        }
        if (shadow != null && shadowWidth > 0) {
            int shadowLeft = showing == SHOWING_LEFT ? edge - shadowWidth : edge;
            shadow.setBounds(shadowLeft, 0, shadowLeft + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                swipeFromLeftEdge = touchModeAbove == 1 || x <= edgeMargin;
                swipeFromRightEdge = touchModeAbove == 1 || x >= getWidth() - edgeMargin;
                // A touch on the strip of content left in view belongs to the menu, to close it.
                return (showing == SHOWING_LEFT && x >= menuWidth())
                        || (showing == SHOWING_RIGHT && x <= behindOffset);
            case MotionEvent.ACTION_MOVE:
                return openBySwipe(x);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                openBySwipe(x);
                return true;
            case MotionEvent.ACTION_UP:
                if (showing != SHOWING_CONTENT && Math.abs(x - downX) <= touchSlop) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }

    /** Opens a menu when the content is in view and the finger has moved far enough from the edge. */
    private boolean openBySwipe(float x) {
        if (showing != SHOWING_CONTENT || touchModeAbove == 2) {
            return false;
        }
        float dx = x - downX;
        if (dx > 3 * touchSlop && swipeFromLeftEdge && leftAllowed()) {
            show(SHOWING_LEFT);
            return true;
        }
        if (dx < -3 * touchSlop && swipeFromRightEdge && rightAllowed()) {
            show(SHOWING_RIGHT);
            return true;
        }
        return false;
    }
}
