/*
 * Finds an attached USB device by its vendor and product IDs through the system UsbManager.
 * initalize must run before searchUsbDevice, as it fetches the manager that the search reads. It
 * also registers a receiver that runs the search again whenever a USB device or accessory is
 * attached.
 */
package ru.lanriza.basecambgc32.service.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class UsbDeviceDiscovery {
    private static final String TAG = LogUtils.makeLogTag(UsbDeviceDiscovery.class);
    private Context context;

    private UsbManager usbManager;

    public UsbDeviceDiscovery(Context context) {
        this.context = context;
    }

    public void initalize(){
        context.registerReceiver(receiver, makeUSBUpdateIntentFilter());
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Walks the manager's device list and returns the first device whose vendor ID and product ID
     * both equal the pair tested below, or null when the list is empty or nothing matches. The map
     * is keyed by device name, so if two devices match, its iteration order decides which one is
     * returned.
     */
    public UsbDevice searchUsbDevice() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        LogUtils.LOGV(TAG, "Serch USB Device");
        if (!deviceList.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                UsbDevice device = entry.getValue();
                LogUtils.LOGV(TAG, "USB Device Name " + device.getDeviceName());
                int deviceVID = device.getVendorId();
                int devicePID = device.getProductId();

                if (deviceVID == 0x10C4 && devicePID == 0xEA60) {
                    return device;
                }
            }
        }
        return null;
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LOGD(TAG, "mUsbReceiver.onReceive start");
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                searchUsbDevice();
            }
        }
    };

    /**
     * Lists only the two attach actions, which are the same two the receiver checks for.
     */
    private static IntentFilter makeUSBUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return intentFilter;
    }
}
