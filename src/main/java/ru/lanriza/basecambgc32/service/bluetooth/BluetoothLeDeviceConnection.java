package ru.lanriza.basecambgc32.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Connection over one GATT characteristic that is both written to and notified from. Connection
 * events and received bytes are passed to the listener.
 */
public class BluetoothLeDeviceConnection implements IDeviceConnection {
    private final static String TAG = LogUtils.makeLogTag(BluetoothLeDeviceConnection.class);
    /**
     * Client characteristic configuration descriptor, which switches notifications on at the
     * peripheral.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothDevice device;
    private IDeviceConnectionListener listener;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristic;

    private BluetoothLeDeviceConnection(Context context, BluetoothDevice device, IDeviceConnectionListener listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
    }

    /**
     * The result of initialize() is ignored here. If it fails, the adapter stays null and
     * connect() reports the failure through the listener.
     */
    public static BluetoothLeDeviceConnection create(Context context, BluetoothDevice device, IDeviceConnectionListener listener) {
        BluetoothLeDeviceConnection conn = new BluetoothLeDeviceConnection(context, device, listener);
        conn.initialize();
        return conn;
    }

    /**
     * Returns at once if an adapter was already obtained. Returns false and leaves the adapter
     * null when either the manager or the adapter is unavailable.
     */
    private boolean initialize() {
        if (mBluetoothAdapter != null) {
            return true;
        }

        // Get a reference to BluetoothAdapter through BluetoothManager.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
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

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only starts service discovery. Success or failure reaches the listener later, from
            // onServicesDiscovered or onDescriptorWrite.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                boolean ok = mBluetoothGatt.discoverServices();
                LogUtils.LOGI(TAG, "Attempting to start service discovery:" + ok);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.LOGI(TAG, "Disconnected from GATT server.");
                // No write callback comes any more, so a write() waiting for one is released.
                writeInProgress = false;
                listener.onDeviceDisconnected(BluetoothLeDeviceConnection.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // While the notification descriptor is being written, success waits for
            // onDescriptorWrite, as the stack refuses other writes until then.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (setupSupportGattCharacteristic()) {
                    if (!configWriting)
                        listener.onDeviceConnectedSuccessed(BluetoothLeDeviceConnection.this);
                } else
                    listener.onDeviceConnectedFailed(BluetoothLeDeviceConnection.this, "Can't setup GATT characteristic.");
            } else {
                LogUtils.LOGW(TAG, "onServicesDiscovered received: " + status);
                listener.onDeviceConnectedFailed(BluetoothLeDeviceConnection.this, "Can't discover GATT services.");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onDataProcess(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {

            onDataProcess(characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            // Cleared whatever the status, which releases the spin in write() so the next chunk
            // can go out.
            writeInProgress = false;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            // Answers the notification descriptor written by setupSupportGattCharacteristic.
            listener.onDeviceConnectedSuccessed(BluetoothLeDeviceConnection.this);
        }
    };

    /**
     * Drops a payload of exactly one byte 0xF0. Longer payloads that start with 0xF0 are passed
     * through unchanged.
     */
    private void onDataProcess(byte[] value) {
        // A single 0xF0 byte is ignored
        if (!(value.length == 1 && (value[0] & 0xFF) == 0xF0)) {
            listener.onData(value);
        }
    }

    /**
     * Set by write() before each writeCharacteristic and cleared by onCharacteristicWrite on the
     * GATT callback thread, or at once when the stack refuses the write, or on disconnect or
     * close(). Volatile, as write() spins on it.
     */
    volatile boolean writeInProgress = false;

    /**
     * Set by setupSupportGattCharacteristic when it has started the notification descriptor's
     * write, whose onDescriptorWrite then reports the connection.
     */
    private boolean configWriting = false;

    @Override
    public String getDeviceName() {
        return device.getName();
    }

    @Override
    public void connect() {
        if (mBluetoothAdapter == null) {
            LogUtils.LOGW(TAG, "BluetoothAdapter not initialized or unspecified address.");
            listener.onDeviceConnectedFailed(this, "BluetoothAdapter not initialized or unspecified address.");
            return;
        }

        // With autoConnect false this is a direct connection attempt. The outcome arrives later in
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        LogUtils.LOGD(TAG, "Trying to create a new connection.");
    }

    @Override
    public void close() {
        // Disconnects before closing. Nulling the field makes a repeated close do nothing and
        // makes write() return early.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // A closed GATT calls back no more, so a write() waiting for a callback is released.
        writeInProgress = false;
    }

    @Override
    public DeviceConnectionType getType() {
        return DeviceConnectionType.BluetoothLe;
    }

    /**
     * Synchronized so that chunks from two concurrent callers cannot interleave.
     */
    @Override
    public synchronized void write(byte[] data) {
        try {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LogUtils.LOGW(TAG, "BluetoothAdapter not initialized");
                return;
            }

            // Up to 20 bytes go in one write, and longer data is split. For example, 45 bytes are
            // sent as chunks of 20, 20 and 5. Each write waits for onCharacteristicWrite, unless
            // the stack refuses it, and is then followed by a 20 ms pause.
            if (data.length <= 20) {
                mCharacteristic.setValue(data);
                writeInProgress = true;
                if (!mBluetoothGatt.writeCharacteristic(mCharacteristic))
                    writeInProgress = false;
                while (writeInProgress) {
                }
                Thread.sleep(20);
            } else {
                // Split into chunks of 20 bytes, waiting for each write to complete
                int chunkLength = 20;
                int offset = 0;
                while (offset < data.length) {
                    if ((data.length - offset) < 20)
                        chunkLength = data.length - offset;
                    final byte[] chunk = new byte[chunkLength];
                    System.arraycopy(data, offset, chunk, 0, chunkLength);
                    mCharacteristic.setValue(chunk);
                    writeInProgress = true;
                    if (!mBluetoothGatt.writeCharacteristic(mCharacteristic))
                        writeInProgress = false;
                    while (writeInProgress) {
                    }
                    offset += 20;
                    Thread.sleep(20);
                }
            }
            // Statistics are keyed on data[1] and counted once per packet, not once per chunk.
            TransportStatistics.getPackageStatistic(data[1]).totalSendPackCount.incrementAndGet();
            TransportStatistics.totalSendByte.addAndGet(data.length);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "error writing bytes into Characteristic", e);
        }
    }

    /**
     * Selects a characteristic that supports read, either kind of write, and notify, and enables
     * notifications on it. If several match, the last one found is kept, and its notification
     * descriptor is written when it has one. Returns false when none matches.
     */
    private boolean setupSupportGattCharacteristic() {
        if (mBluetoothGatt.getServices() == null) {
            LogUtils.LOGW(TAG, "Services not initialized");
            return false;
        }

        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            for (BluetoothGattCharacteristic chars : service.getCharacteristics()) {
                final int charaProp = chars.getProperties();

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0 &&
                        (charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0 &&
                        (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {

                    mBluetoothGatt.setCharacteristicNotification(chars, true);
                    mCharacteristic = chars;
                }
            }
        }
        BluetoothGattDescriptor config = mCharacteristic == null ? null : mCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        configWriting = config != null && config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                && mBluetoothGatt.writeDescriptor(config);
        return mCharacteristic != null;
    }
}
