/*
 * Groups the board connection settings under one named container: which link to use, whether to
 * connect at startup, a Bluetooth device's name, address and type, and a TCP/IP endpoint. Each
 * setting is a SettingDataSource built from a default value, this container as its parent and its
 * own key name.
 */
package ru.lanriza.basecambgc32.settings;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;

public class ConnectionSettings extends DataSourceContainer {

    /**
     * These are the values ConnectToBoardVia takes; Bluetooth, 0, is its default.
     */
    public static final int CONNECT_VIA_BLUETOOTH = 0;
    public static final int CONNECT_VIA_TCPIP = 1;

    public ConnectionSettings(IDataSourceContainer parent, String name) {
        super(parent, name);
    }

    public SettingDataSource<Integer> ConnectToBoardVia = new SettingDataSource<>(CONNECT_VIA_BLUETOOTH, this, "ConnectToBoardVia");
    public SettingDataSource<Boolean> ConnectAtStartup = new SettingDataSource<>(false, this, "ConnectAtStartup");
    public SettingDataSource<String> BluetoothDeviceName = new SettingDataSource<>(null, this, "BluetoothDeviceName");
    public SettingDataSource<String> BluetoothDeviceMacAddress = new SettingDataSource<>(null, this, "BluetoothDeviceMacAddress");
    public SettingDataSource<Integer> BluetoothDeviceType = new SettingDataSource<>(0, this, "BluetoothDeviceType");
    public SettingDataSource<Integer> TcpIpAddress0 = new SettingDataSource<>(192, this, "TcpIpAddress[0]");
    public SettingDataSource<Integer> TcpIpAddress1 = new SettingDataSource<>(168, this, "TcpIpAddress[1]");
    public SettingDataSource<Integer> TcpIpAddress2 = new SettingDataSource<>(4, this, "TcpIpAddress[2]");
    public SettingDataSource<Integer> TcpIpAddress3 = new SettingDataSource<>(1, this, "TcpIpAddress[3]");
    public SettingDataSource<Integer> TcpPort = new SettingDataSource<>(23, this, "TcpPort");
}
