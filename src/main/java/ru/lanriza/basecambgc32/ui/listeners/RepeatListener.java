package ru.lanriza.basecambgc32.ui.listeners;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed, then again every normalInterval ms while it is held, the
 * first repeat coming initialInterval ms after the press.
 */
public class RepeatListener implements View.OnTouchListener {

    public interface OnClickListener {
        /**
         * @param repeat false for the click on press, true for the clicks while held
         */
        void onClick(View view, boolean repeat);
    }

    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final OnClickListener clickListener;
    private View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView, true);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                downView.setPressed(true);
                clickListener.onClick(view, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                if (downView != null) {
                    downView.setPressed(false);
                }
                downView = null;
                return true;
        }
        return false;
    }
}
