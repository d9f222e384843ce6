package ru.lanriza.basecambgc32.service;

/**
 * Sends commands to the board over one connection and waits for their replies.
 */
public interface ICommandPoolExecutor {
    IDeviceConnection GetDeviceConnection();

    IPeriodicalCommandController getAdjVarStateController();

    PeriodicalControlCommandController getControlCommandController();

    PeriodicalRealTimeDataCommandController getRealTimeDataCommandController();

    void sendCommand(Command command, String comment);

    boolean executeCommand(Command command);

    void scheduleCommand(Command command, String reason);

    void stop(String reason);

    void onCommandReceived(Command command);
}
