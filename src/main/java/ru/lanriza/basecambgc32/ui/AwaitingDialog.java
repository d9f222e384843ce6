/*
 * Wraps one indeterminate, non-cancellable ProgressDialog for an Activity. show builds the dialog
 * on first use and only changes its text while one is open. updateText and hide post their work
 * through a one-shot Timer onto the UI thread and lock on this object there. After hide's work
 * runs, dialog is null and the next show builds a new dialog.
 */
package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class AwaitingDialog {
    private Activity activity;
    /**
     * Null while no dialog is open; show and the posted UI-thread runnables read and change it
     * under the lock on this object.
     */
    ProgressDialog dialog;

    public AwaitingDialog(Activity activity_) {
        activity = activity_;
    }

    public synchronized void show(final String message) {
        LogUtils.LOGI(TAG,message);

        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            updateText(message);
        }
    }

    public void updateText(final String message) {
        LogUtils.LOGI(TAG,message);

        if (dialog == null) {
            return;
        }
        final Timer timer = new Timer();
        // The task fires at once on the timer's own thread, and cancelling the timer inside it
        // ends that thread after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (AwaitingDialog.this) {
                            if (dialog != null)
                                dialog.setMessage(message);
                        }
                    }
                });
            }
        }, 0);
    }
    private static final String TAG = LogUtils.makeLogTag(AwaitingDialog.class);

    public void hide() {
        if (dialog == null) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (AwaitingDialog.this) {
                            if (dialog != null) {
                                dialog.hide();
                                dialog = null;
                            }
                        }
                    }
                });
            }
        }, 0);
    }

    /**
     * Builds the wrapper and opens the dialog in one call; keep the result to call hide on later.
     */
    public static AwaitingDialog show(Activity activity, String message) {
        AwaitingDialog dialog = new AwaitingDialog(activity);
        dialog.show(message);
        return dialog;
    }
}
