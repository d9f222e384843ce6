/*
 * Gives the base periodic controller the adjustable-variables-state request to send. The payload
 * comes from SProtocol.getDataAdjVarsState, so which variables are polled follows whatever that
 * returns.
 */
package ru.lanriza.basecambgc32.service;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import ru.lanriza.basecambgc32.protocol.SProtocol;

/**
 * Polls the live state of the selected adjustable variables (CMD_ADJ_VARS_STATE).
 */
public class PeriodicalAdjVarStateCommandController extends BasePeriodicalCommandController {

    public PeriodicalAdjVarStateCommandController(ICommandPoolExecutor commandPoolExecutor,
                                                  ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        super(commandPoolExecutor, scheduledThreadPoolExecutor);
    }

    @Override
    public Command getCommand() {
        // Built anew on each call, so a change in the payload is picked up the next time the
        // command is built.
        return Command.Create(SProtocol.CMD_ADJ_VARS_STATE, SProtocol.getDataAdjVarsState());
    }
}
