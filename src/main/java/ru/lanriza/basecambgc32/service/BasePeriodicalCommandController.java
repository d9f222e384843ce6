/*
 * Sends a subclass-supplied command to the device again and again on a shared scheduler, with
 * CMD_DELAY milliseconds between the end of one run and the start of the next. getCommand is asked
 * on each tick, so its result may change between sends. start and stop are synchronized, and
 * calling either twice has no further effect. pause and resume only toggle a flag, so ticks keep
 * coming while paused but send nothing.
 */
package ru.lanriza.basecambgc32.service;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BasePeriodicalCommandController implements IPeriodicalCommandController {

    protected final ICommandPoolExecutor mCommandPoolExecutor;
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    private Future<?> mFuture;
    private boolean mPaused;

    public BasePeriodicalCommandController (ICommandPoolExecutor commandPoolExecutor,
                                   ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        mCommandPoolExecutor = commandPoolExecutor;
        mScheduledThreadPoolExecutor = scheduledThreadPoolExecutor;
    }

    public abstract Command getCommand();

    @Override
    public synchronized void start() {
        if (mFuture == null) {
            mFuture = mScheduledThreadPoolExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (!mPaused)
                        mCommandPoolExecutor.sendCommand(getCommand(), "Start control commands");
                }
            }, CommandPoolExecutor.CMD_DELAY, CommandPoolExecutor.CMD_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        if (mFuture != null) {
            // cancel(false) lets a send already in progress finish; clearing the future lets a
            // later start schedule anew.
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
    }
}
