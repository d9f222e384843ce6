/*
 * Wraps one classic Bluetooth device as an IDeviceConnection. connect() starts a
 * BluetoothBrConnectThread, whose callbacks either start a BluetoothBrWorkThread on the connected
 * socket and report success, or pass the failure on to the IDeviceConnectionListener. write()
 * reaches the device only through the work thread, so nothing is sent before a connection exists.
 * A broadcast receiver watches ACL disconnects and reports only those of this device. close()
 * stops the work thread, cancels the connect thread and unregisters the receiver.
 */
package ru.lanriza.basecambgc32.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class BluetoothBrDeviceConnection implements IDeviceConnection,
		BluetoothBrConnectThread.BTConnectedListener {

	private static final String TAG = LogUtils.makeLogTag(BluetoothBrDeviceConnection.class);

	private BluetoothDevice device;
	private IDeviceConnectionListener listener;
	private Context context;

	private BluetoothBrWorkThread mConnectedThread;
	private BluetoothBrConnectThread mConnectThread;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * ACTION_ACL_DISCONNECT_REQUESTED is only logged. A disconnect counts for this connection only
	 * when the intent's device has the same MAC address as the wrapped device.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				LogUtils.LOGV(TAG, "DISCONNECT_REQUESTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtils.LOGV(TAG, "ACTION_ACL_DISCONNECTED "
						+ device.getAddress());
				if (device != null
						&& device.getAddress().equals(
								BluetoothBrDeviceConnection.this.device
										.getAddress())) {
					listener.onDeviceDisconnected(BluetoothBrDeviceConnection.this);
				}
			}
		}
	};

	private BluetoothBrDeviceConnection(Context context, BluetoothDevice device,
			IDeviceConnectionListener listener) {
		this.context = context;
		this.device = device;
		this.listener = listener;
	}

	/**
	 * The constructor is private, so instances come only from here. The connection is returned
	 * even when initialize() returns false, and mBluetoothAdapter then stays null.
	 */
	public static BluetoothBrDeviceConnection Create(Context context,
			BluetoothDevice device, IDeviceConnectionListener listener) {
		BluetoothBrDeviceConnection connection = new BluetoothBrDeviceConnection(
				context, device, listener);

		connection.initialize();
		return connection;
	}

	/**
	 * Returns true at once when an adapter is already held, so repeated calls do not query the
	 * system service again.
	 */
	private boolean initialize() {
		if (mBluetoothAdapter != null) {
			return true;
		}
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			LogUtils.LOGE(TAG, "Unable to initialize BluetoothManager.");
			return false;
		}

		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtils.LOGE(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	@Override
	public String getDeviceName() {
		return device.getName();
	}

	@Override
	public void connect() {
		// Registered before the connect thread starts, so an ACL disconnect during setup is
		// already seen. close() unregisters it, with all the filters it was registered for.
		registerDisconnectReceiver();

		LogUtils.LOGV(TAG, "connecting device with mac address: "
				+ device.getAddress() + "...");

		mConnectThread = new BluetoothBrConnectThread(device, this,
				mBluetoothAdapter);
		mConnectThread.start();
	}

	@Override
	public void close() {
		// The work thread is stopped before the connect thread is cancelled. setInterrupted(true)
		// ends its polling loop, and closing the socket ends any pending read.
		if (mConnectedThread != null) {
			mConnectedThread.setInterrupted(true);
			mConnectedThread.close();
			mConnectedThread = null;
		}

		if (mConnectThread != null) {
			// cancel() makes the connect thread's connect() return null, so neither listener
			// callback is sent afterwards. The field is not cleared here.
			mConnectThread.cancel();
		}

		if (context != null) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public DeviceConnectionType getType() {
		return DeviceConnectionType.BluetoothBr;
	}

	@Override
	public void write(byte[] data) {
		if (mConnectedThread != null) {
			mConnectedThread.write(data);
		}
	}

	public void registerDisconnectReceiver() {
		IntentFilter filterDisconnectRequested = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		IntentFilter filterDisconnected = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED);
		if (context != null) {
			context.registerReceiver(receiver, filterDisconnectRequested);
			context.registerReceiver(receiver, filterDisconnected);
		}
	}

	@Override
	public void onBTDeviceConnected(BluetoothBrConnectThread.NativeBluetoothSocket socket,
			BluetoothDevice device) {
		// Runs on the connect thread. The work thread starts reading and may deliver data before
		// the listener hears of the success.
		mConnectedThread = new BluetoothBrWorkThread(socket, listener);
		mConnectedThread.start();
		listener.onDeviceConnectedSuccessed(this);
	}

	@Override
	public void onBTDeviceConnectFailed(BluetoothDevice device, String msg) {
		listener.onDeviceConnectedFailed(this, msg);
	}
}
