/*
 * Switches the device's real-time data stream on or off by sending a stream-interval command with
 * a rate in Hz, where 0 stops the stream. start and stop record whether streaming is wanted, and
 * pause and resume record a temporary hold. Each of these calls sends a new interval immediately
 * through executeCommand. The rate is read from settings at every call, so restartIfStarted
 * applies a changed setting.
 */
package ru.lanriza.basecambgc32.service;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class PeriodicalRealTimeDataCommandController implements IPeriodicalCommandController {
    private static final String TAG = LogUtils.makeLogTag(PeriodicalRealTimeDataCommandController.class);

    private final ICommandPoolExecutor mCommandPoolExecutor;
    /**
     * While this is set, no call sends a nonzero rate.
     */
    private boolean mPaused = false;
    /**
     * Set by start and cleared by stop. restartIfStarted sends nothing while it is clear.
     */
    private boolean mStarted = false;

    public PeriodicalRealTimeDataCommandController(ICommandPoolExecutor commandPoolExecutor) {
        mCommandPoolExecutor = commandPoolExecutor;
    }

    public final void restartIfStarted() {
        if (mStarted)
            configureRealTimeRequest(true, "realTimeDataRequestsRestartIfStarted");
    }

    @Override
    public void start() {
        mStarted = true;
        configureRealTimeRequest(true, "start");
    }

    @Override
    public void stop() {
        mStarted = false;
        configureRealTimeRequest(false, "stop");
    }

    @Override
    public void pause() {
        mPaused = true;
        configureRealTimeRequest(false, "pause");
    }

    @Override
    public void resume() {
        mPaused = false;
        configureRealTimeRequest(true, "resume");
    }

    private final void configureRealTimeRequest(boolean isStart, String message) {
        // The rate is nonzero only when starting, not paused, and the setting is positive. For
        // example, with a setting of 10: start gives 10, pause gives 0, and start while paused
        // gives 0. resume does not check mStarted, so it sends 10 even after stop.
        int hz = isStart && !mPaused && MyApplication.Settings.RealTimeRequestHz.get() > 0 ? MyApplication.Settings.RealTimeRequestHz.get() : 0;
        LogUtils.LOGD(TAG, "configure: hz:" + hz + " Hz - (" + message + ")");
        Command command = Command.Create(SProtocol.CMD_DATA_STREAM_INTERVAL, SProtocol.getDataStreamIntervalData(hz));
        mCommandPoolExecutor.executeCommand(command);
    }
}
