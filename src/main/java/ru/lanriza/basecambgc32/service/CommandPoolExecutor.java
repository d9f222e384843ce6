/*
 * Sends command frames over an IDeviceConnection and owns the single-thread scheduler that the
 * periodic control and adjustable-variable controllers share. Commands go out three ways:
 * sendCommand writes at once, scheduleCommand queues the write on the scheduler, and
 * executeCommand writes and then waits for a reply, retrying up to five times. Replies reach
 * onCommandReceived, which marks their ids in commandStatus and wakes waiting threads. While
 * executeCommand runs, the periodic control command is paused, and per-id transfer counts go to
 * TransportStatistics.
 */
package ru.lanriza.basecambgc32.service;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class CommandPoolExecutor implements ICommandPoolExecutor {

    private static final String TAG = LogUtils.makeLogTag(CommandPoolExecutor.class);

    private IDeviceConnection deviceConnection;
    protected ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    private PeriodicalAdjVarStateCommandController mAdjsVarsStatePeriodicalCommandController;
    private PeriodicalControlCommandController mPeriodicalControlCommandController;
    private PeriodicalRealTimeDataCommandController mRealTimeDataCommandController;
    /**
     * Maps a command id, widened from a signed byte, to whether a reply for it has arrived since
     * it was last sent. Every access synchronizes on the map, which is also the monitor that
     * waiters block on.
     */
    HashMap<Integer, Boolean> commandStatus = new HashMap<>();

    /**
     * Initial delay and gap in milliseconds for the periodic controllers' ticks.
     */
    public static final int CMD_DELAY = 100;


    public CommandPoolExecutor(IDeviceConnection deviceConnection){
        this.deviceConnection = deviceConnection;

        // Has one thread, so scheduled commands and periodic ticks run one after another, never at
        // the same time.
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

        mRealTimeDataCommandController = new PeriodicalRealTimeDataCommandController(this);
        mAdjsVarsStatePeriodicalCommandController = new PeriodicalAdjVarStateCommandController(this, mScheduledThreadPoolExecutor);
        mPeriodicalControlCommandController = new PeriodicalControlCommandController(this, mScheduledThreadPoolExecutor);
    }

    @Override
    public IDeviceConnection GetDeviceConnection(){
        return deviceConnection;
    }

    @Override
    public IPeriodicalCommandController getAdjVarStateController(){
        return mAdjsVarsStatePeriodicalCommandController;
    }

    @Override
    public PeriodicalControlCommandController getControlCommandController() {
        return mPeriodicalControlCommandController;
    }

    public PeriodicalRealTimeDataCommandController getRealTimeDataCommandController(){
        return mRealTimeDataCommandController;
    }

    final public void scheduleCommand(final Command command, final String reason) {
        // A zero delay still moves the write onto the scheduler thread, behind any task already
        // queued.
        mScheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                sendCommand(command, reason);
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    final public void stop(String reason) {
        // Stops the periodic controllers only; the scheduler stays usable, and the reason is only
        // logged.
        LogUtils.LOGD(TAG, "stop, reason: " + reason);
        mPeriodicalControlCommandController.stop();
        mAdjsVarsStatePeriodicalCommandController.stop();
        mRealTimeDataCommandController.stop();
    }

    final public void sendControlCommand(ControlCmd controlCmd) {
        // start does nothing when the controller is already running, and resume clears a pause
        // left by executeCommand or a caller.
        mPeriodicalControlCommandController.setCommand(controlCmd);
        mPeriodicalControlCommandController.start();
        mPeriodicalControlCommandController.resume();
    }

    public static void LogCommand(String prefix, Command command){
        LogCommand(prefix, command, null);
    }

    public static void LogCommand(String prefix, Command command, String comment){
        byte cmdId = command.getCommandId();
        // Logs only while runtime logging is on and the id is not one of the frequent periodic
        // ones; a comment, when given, replaces the hex dump.
        if (MyApplication.isLogEnabled()) {
            if (IsLoggableCommand(cmdId)) {
                if (comment == null)
                    LogUtils.LOGD(TAG, prefix + " Cmd:" + command.getName() + " : Raw:" + byteArrayToHexString(command.getRawBytes()));
                else
                    LogUtils.LOGD(TAG, prefix + " Cmd:" + command.getName() + " : Msg:" + comment);
            }
        }
    }

    public void onCommandReceived(Command command) {
        synchronized (commandStatus) {
            byte commandId = command.getCommandId();
            // Any received id is marked, even an unrequested one; internalExecuteCommand resets
            // its id before sending, so an old mark cannot count.
            commandStatus.put((int)commandId, true);
            // CMD_CONFIRM also confirms the command id carried in payload byte [4]
            if ((commandId == SProtocol.CMD_CONFIRM)){
                // CMD_CONFIRM needs at least 5 raw bytes here.
                byte confirmedId = command.getRawBytes()[4];
                commandStatus.put((int)confirmedId, true);
            }
            // Wakes every waiter; each rechecks its own id and goes back to waiting while it is
            // still false.
            commandStatus.notifyAll();
        }
    }

    /**
     * @param command
     * @return true in case of success
     */
    public boolean executeCommand(Command command)
    {
        // Stops periodic control frames from going out between the attempts; they resume after the
        // last attempt whether or not it succeeded.
        mPeriodicalControlCommandController.pause();
        TransportStatistics.getPackageStatistic(command.getCommandId()).totalExecCommandCount.incrementAndGet();
        boolean executed = false;
        int countAttemps = 0;
        int maxAttemps = 5;
        // countAttemps counts failed tries only, so the logged Attempts is 0 when the first try
        // works and 5 when all fail.
        while (countAttemps < maxAttemps  && executed == false){
            executed = internalExecuteCommand(command);
            if (executed){
                break;
            }
            countAttemps++;
            TransportStatistics.getPackageStatistic(command.getCommandId()).failedAttemptsExecCommandCount.incrementAndGet();
        }
        if (executed){
            TransportStatistics.getPackageStatistic(command.getCommandId()).successExecCommandCount.incrementAndGet();
        }
        else
         {
             TransportStatistics.getPackageStatistic(command.getCommandId()).failedExecCommandCount.incrementAndGet();
        }
        LogCommand("<Device> ---------", command, " Status=" + (executed ? "OK" : "ER") + " Attempts=" + countAttemps + ",  RawData: " + CommandPoolExecutor.byteArrayToHexString(command.getRawBytes()));
        mPeriodicalControlCommandController.resume();
        return executed;
    }

    private boolean internalExecuteCommand(Command command){
        boolean executed = false;

        synchronized (commandStatus) {
            // The id is reset before writing so that a reply arriving during the write is kept and
            // seen by the check below.
            commandStatus.put((int) command.getCommandId(), false);
        }

        sendCommand(command, "execute command");
        long start = System.currentTimeMillis();
        // The deadline is the command's own timeout from now, 3000 ms by default.
        long timeout = start + command.getWaitResponseTimeoutInMs();

        synchronized (commandStatus) {
            // A reply may already have come during the write, so it is looked for before the
            // first wait. Loops because notifyAll also fires for other ids. The remaining time is
            // recomputed after each wake-up.
            executed = commandStatus.get((int) command.getCommandId());
            while (!executed) {
                long remaining = timeout - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                try {
                    commandStatus.wait(remaining);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and counts as a failed attempt.
                    break;
                }
                // The key was stored before sending, so get never returns null here.
                if (commandStatus.get((int) command.getCommandId())) {
                    executed = true;
                }
            }
        }

        return executed;
    }

    @Override
    public synchronized void sendCommand(Command command, String comment){
        byte[] cmdTxData = command.getRawBytes();
        LogCommand("<Device> <<<<<<<<<", command);
        deviceConnection.write(cmdTxData);
        TransportStatistics.getPackageStatistic(command.getCommandId()).totalSendCommandCount.incrementAndGet();
    }


    public static String byteArrayToHexString(byte[] b){
        return byteArrayToHexString(b, b.length);
    }

    public static String byteArrayToHexString(byte[] b, int len){
        StringBuilder out = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++)
        {
            // Each byte becomes a space and two lowercase hex digits, with negatives shown as
            // their unsigned value: {0x3e, -1} gives " 3e ff".
            out.append(String.format(" %02x", b[i]));
        }
        return out.toString();
    }

    // Frequent periodic commands are excluded from logging
    private static boolean IsLoggableCommand(byte cmdId){
        return (cmdId != SProtocol.CMD_REALTIME_DATA_4
                && cmdId != SProtocol.CMD_REALTIME_DATA_3
                && cmdId != SProtocol.CMD_REQUEST_RT_DATA
                && cmdId != SProtocol.CMD_ADJ_VARS_STATE
                && cmdId != SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT);
    }
}
