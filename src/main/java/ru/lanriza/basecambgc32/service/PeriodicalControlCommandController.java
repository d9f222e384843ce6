package ru.lanriza.basecambgc32.service;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.SProtocol;

/**
 * Sends the current control command ('C') to the board periodically.
 */
public class PeriodicalControlCommandController extends BasePeriodicalCommandController {

    private volatile ControlCmd mCommand = new ControlCmd();

    public PeriodicalControlCommandController(ICommandPoolExecutor commandPoolExecutor,
                                              ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        super(commandPoolExecutor, scheduledThreadPoolExecutor);
    }

    public void setCommand(ControlCmd command) {
        mCommand = command;
    }

    @Override
    public Command getCommand() {
        return Command.Create(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(mCommand));
    }
}
