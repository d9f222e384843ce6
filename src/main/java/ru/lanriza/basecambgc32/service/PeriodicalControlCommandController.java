/*
 * Sends the gimbal control command: setCommand stores a new ControlCmd and schedules it at once,
 * and getCommand builds the same command from the stored one each time the base controller repeats
 * it.
 */
package ru.lanriza.basecambgc32.service;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.SProtocol;

/**
 * Sends each control command ('C') given to setCommand at once, and repeats the current one
 * periodically while started.
 */
public class PeriodicalControlCommandController extends BasePeriodicalCommandController {

    /**
     * Volatile, so a command stored by one thread is seen by any other thread that calls
     * getCommand.
     */
    private volatile ControlCmd mCommand = new ControlCmd();

    public PeriodicalControlCommandController(ICommandPoolExecutor commandPoolExecutor,
                                              ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        super(commandPoolExecutor, scheduledThreadPoolExecutor);
    }

    public void setCommand(ControlCmd command) {
        // Stored before scheduling, so both the command sent now and every later repeat carry the
        // new values.
        mCommand = command;
        mCommandPoolExecutor.scheduleCommand(getCommand(), "control command");
    }

    @Override
    public Command getCommand() {
        // Serialized on every call from the object held by reference, so fields changed on that
        // ControlCmd after setCommand show up in later builds.
        return Command.Create(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(mCommand));
    }
}
