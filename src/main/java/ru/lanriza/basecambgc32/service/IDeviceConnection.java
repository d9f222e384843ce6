package ru.lanriza.basecambgc32.service;

/**
 * A connection to the board: Bluetooth, Bluetooth LE, TCP or USB serial.
 */
public interface IDeviceConnection {
    String getDeviceName();

    void connect();

    void close();

    DeviceConnectionType getType();

    void write(byte[] data);
}
