/*
 * Finds Bluetooth devices and hands them to a DisoveryListener. requestPairedDevices reports the
 * bonded set at once. startLeScan runs an LE scan for LE_SCAN_PERIOD ms and then continues with
 * classic discovery through startScan(false), keeping the LE results. startScan registers
 * mReceiver for ACTION_FOUND and schedules a ScanTask that unregisters it after 12 s and reports
 * the collected list. registerDisconnectReceiver reuses the same receiver to report when the saved
 * device disconnects. Because stopScan unregisters that receiver from every filter, disconnect
 * notices also stop once a scan ends.
 */
package ru.lanriza.simplebgc32.bluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class DeviceDiscovery {
    private String TAG = LogUtils.makeLogTag(DeviceDiscovery.class);
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The LE callback and mReceiver both fill this list, and contains keeps out devices already
     * found. The listener receives this same list instance, which a later startLeScan or
     * startScan(true) clears.
     */
    private List<BluetoothDevice> mDiscoveredDevices = new ArrayList<BluetoothDevice>();
    private DisoveryListener mDiscoveryListener;
    private Activity mActivity;
    private boolean mLeScanning = false;
    private static final long LE_SCAN_PERIOD = 10000;
    private Handler mHandler;
    /**
     * The timer is created once and reused, so each startScan call queues its own ScanTask. Two
     * calls within 12 s give two reports.
     */
    private Timer mTimer;

    public DeviceDiscovery(DisoveryListener discoveryListener, Activity activity) {
        mDiscoveryListener = discoveryListener;
        mActivity = activity;
    }

    public void requestPairedDevices(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
        // Storing the adapter here means a later startScan uses it instead of the default adapter.
        Set<BluetoothDevice> pairedDeviceSet = mBluetoothAdapter.getBondedDevices();
        // With no bonded devices the listener is not called at all, so it never receives an empty
        // list.
        if (pairedDeviceSet.size() > 0) { // there are paired devices, log the name and address of each paired device
            List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
            pairedDeviceList.addAll(pairedDeviceSet);
            for (BluetoothDevice device : pairedDeviceList) {
                LogUtils.LOGV(TAG, "paired device found: " + device.getName() + ", MAC: " + device.getAddress());
            }

            if (mDiscoveryListener != null)
                mDiscoveryListener.onPairedDevicesFound(pairedDeviceList);
        }
    }

    @TargetApi(18)
    public void startLeScan() {
        // Results are cleared only here. The startScan(false) that follows the LE scan keeps them,
        // so the final report holds both LE and classic devices.
        mDiscoveredDevices.clear();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // new Handler() binds to the calling thread's Looper. The caller therefore needs a Looper
        // thread, and the delayed stop runs on that thread.
        mHandler = new Handler();
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (!mDiscoveredDevices.contains(device))
                    mDiscoveredDevices.add(device);
            }
        };
        scanLeDevice(leScanCallback, true);
    }

    public void startScan(boolean clear) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        if (mActivity != null) {
            mActivity.registerReceiver(mReceiver, filter);
        }

        // The default adapter is used only when neither requestPairedDevices nor startLeScan has
        // set one.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Cancelling a running discovery first lets startDiscovery begin a fresh one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        if (clear) {
            mDiscoveredDevices.clear();
        }

        mBluetoothAdapter.startDiscovery();

        ScanTask scanTask = new ScanTask();
        if (mTimer == null) mTimer = new Timer();
        // The result is reported after a fixed 12 s on the one Timer thread, whether or not
        // discovery has ended earlier.
        mTimer.schedule(scanTask, 12000);

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.LOGV(TAG, "new device discovered: " + device.getName() + ", MAC: " + device.getAddress());
                if (!mDiscoveredDevices.contains(device))
                    mDiscoveredDevices.add(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                LogUtils.LOGV(TAG, "DISCONNECT_REQUESTED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a disconnect from the device whose address is saved under "mac-address" in
                // "app_settings" reaches the listener. Other disconnects are ignored.
                String mac = mActivity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("mac-address", "");
                if (device == null) return;
                if (device.getAddress().equals(mac)) {
                    LogUtils.LOGV(TAG, "ACTION_ACL_DISCONNECTED " + device.getAddress());
                    if (mDiscoveryListener != null) mDiscoveryListener.onBluetoothDisconnected();
                }
            }
        }
    };

    public void registerDisconnectReceiver() {
        IntentFilter f1 =
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        IntentFilter f2 =
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (mActivity != null) {
            mActivity.registerReceiver(mReceiver, f1);
            mActivity.registerReceiver(mReceiver, f2);
        }
    }

    public void stopScan() {
        if (mActivity != null && mReceiver != null)
            try {
                // The catch covers a receiver that was never registered or is already
                // unregistered, for example when stopScan runs twice.
                mActivity.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.LOGE(TAG, "mReceiver not registered");
            }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @TargetApi(18)
    private void scanLeDevice(final BluetoothAdapter.LeScanCallback leScanCallback, final boolean enable) {
        // When enable is false the scan stops at once; startLeScan always passes true.
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @TargetApi(18)
                @Override
                public void run() {
                    mLeScanning = false;
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                    startScan(false);
                }
            }, LE_SCAN_PERIOD);
            // Request discover from BluetoothAdapter
            mLeScanning = true;
            mBluetoothAdapter.startLeScan(leScanCallback);
        } else {
            mLeScanning = false;
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }


    public static interface DisoveryListener {
        void onDiscoveryFinished(List<BluetoothDevice> discoveredDevices);

        public void onPairedDevicesFound(List<BluetoothDevice> pairedDevices);

        void onBluetoothDisconnected();
    }

    /**
     * run executes on the Timer's own thread, so onDiscoveryFinished is not called on the thread
     * that started the scan.
     */
    class ScanTask extends TimerTask {

        @Override
        public void run() {
            // Stopping first unregisters ACTION_FOUND and cancels discovery, so the list stops
            // growing before the listener gets it.
            stopScan();
            if (mDiscoveryListener != null)
                mDiscoveryListener.onDiscoveryFinished(mDiscoveredDevices);
        }
    }
}
