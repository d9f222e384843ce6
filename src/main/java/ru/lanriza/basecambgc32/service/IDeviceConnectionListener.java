/*
 * Callbacks from a connection: connecting succeeded or failed with an error text, disconnecting,
 * incoming bytes and a read error.
 */
package ru.lanriza.basecambgc32.service;

public interface IDeviceConnectionListener {
    void onDeviceConnectedSuccessed(IDeviceConnection connection);

    void onDeviceConnectedFailed(IDeviceConnection connection, String error);

    void onDeviceDisconnected(IDeviceConnection connection);

    void onData(byte[] data);

    void onDataError();
}
