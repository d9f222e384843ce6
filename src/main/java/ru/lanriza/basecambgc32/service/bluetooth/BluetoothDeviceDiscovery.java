/*
 * Collects candidate devices into one list: bonded devices first, then devices found by an LE scan
 * and, after that, by classic discovery. startLeScan scans for LE_SCAN_PERIOD ms, and then a
 * Handler callback stops the LE scan and calls startScan(false), which keeps the list and adds
 * ACTION_FOUND results through mReceiver. A device is added only when the list does not already
 * contain it. getDiscoveredDevices returns the live list, which keeps growing while a scan runs,
 * and stopScan ends whichever phase is running.
 */
package ru.lanriza.basecambgc32.service.bluetooth;

import android.annotation.TargetApi;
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

import ru.lanriza.basecambgc32.utils.LogUtils;

public class BluetoothDeviceDiscovery {

	/**
	 * Length of the LE phase in milliseconds. With 5000, classic discovery starts 5 s after
	 * startLeScan.
	 */
	private static final long LE_SCAN_PERIOD = 5000;

	private String TAG = LogUtils.makeLogTag(BluetoothDeviceDiscovery.class);

	private Context mContext;
	private List<BluetoothDevice> mDiscoveredDevices = new ArrayList<BluetoothDevice>();

	private BluetoothAdapter mBluetoothAdapter;

	private Handler mHandler;

	private BluetoothAdapter.LeScanCallback mLeScanCallback;

	public BluetoothDeviceDiscovery(Context context) {
		mContext = context;
	}
	
	@TargetApi(18)
	public void startLeScan() {
		// The adapter comes from BluetoothManager here, and the list is reset to the bonded
		// devices before any scan result arrives.
		BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		mDiscoveredDevices.clear();
		Set<BluetoothDevice> pairedDevices = null;
		pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			mDiscoveredDevices.add(device);
		}
		
		// new Handler() binds to the calling thread's Looper, so the delayed switch to classic
		// discovery runs on that thread.
		mHandler = new Handler();
		BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				LogUtils.LOGV("CONNECT", "startLeScan callback device = "+device.getAddress()+" "+device.getName());
				if (!mDiscoveredDevices.contains(device)) {
					mDiscoveredDevices.add(device);						
				}
			}
		};			
		LogUtils.LOGV("CONNECT", "startLeScan callback start scan");
		// Kept so stopScan can stop the LE scan with the same callback instance that started it.
		mLeScanCallback = leScanCallback;
		scanLeDevice(leScanCallback, true);			
	}
	
	/**
	 * isInit true clears the list and reloads the bonded devices. The call from the LE phase
	 * passes false, so the LE results are kept.
	 */
	public void startScan(boolean isInit) {
		LogUtils.LOGV("CONNECT", "startScan start scan");
		
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

		if (mContext != null) {
			mContext.registerReceiver(mReceiver, filter);
		}

		// Falls back to the default adapter when startLeScan has not set one.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		// A discovery already in progress is cancelled, so startDiscovery below begins a fresh
		// one.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		if (isInit) {
			mDiscoveredDevices.clear();
			Set<BluetoothDevice> pairedDevices = null;
			pairedDevices = mBluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {				
				mDiscoveredDevices.add(device);
			}
		}

		mBluetoothAdapter.startDiscovery();
	}

	public List<BluetoothDevice> getDiscoveredDevices() {
		return mDiscoveredDevices;
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, as
	 * when stopScan runs without startScan. That case is only logged. During the LE scan period it
	 * stops the LE scan and drops the switch to classic discovery.
	 */
	public void stopScan() {
		// mHandler is set only by startLeScan. Removing its callbacks with null drops the pending
		// switch to classic discovery.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		if (mContext != null && mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);			
			} catch (IllegalArgumentException e) {
				LogUtils.LOGE(TAG, "mReceiver not registered");
			}
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.LOGV("CONNECT", "BroadcastReceiver mReceiver action = "+action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtils.LOGV(
						TAG,
						"new device discovered: " + device.getName() + ", MAC: "
								+ device.getAddress());

				// Duplicate reports of the same device during one discovery leave a single entry.
				if (!mDiscoveredDevices.contains(device)) {
					LogUtils.LOGV("CONNECT", "BroadcastReceiver mReceiver action = "+action+" device "+device.getAddress()+  device.getName());
					mDiscoveredDevices.add(device);
				}
			}
		}
	};
	
	@TargetApi(18)
	private void scanLeDevice(final BluetoothAdapter.LeScanCallback leScanCallback, final boolean enable) {
		LogUtils.LOGV("CONNECT", "scanLeDevice start scan enable="+enable);

		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@TargetApi(18)
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(leScanCallback);
					startScan(false);
				}
			}, LE_SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(leScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(leScanCallback);
		}
	}	
}
