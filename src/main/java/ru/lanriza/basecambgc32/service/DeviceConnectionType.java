/*
 * The transports a device connection can use, as getType reports them.
 */
package ru.lanriza.basecambgc32.service;

public enum DeviceConnectionType {
    BluetoothBr,
    BluetoothLe,
    TcpIp,
    USB
}
