/*
 * Connects to a CP2102 USB-serial adapter and finds its line settings by trial. After the port
 * opens, a background thread sends a version command at each baud rate in turn, first with no
 * parity and then with even parity, and stops once version info is stored. Received bytes go
 * straight to the listener, and writes go to the same device object. The cp2102 field is shared
 * between the caller's thread, which clears it in close(), and the probing thread, which checks it
 * to know when to stop. A detach broadcast for the same device ID reports a disconnect.
 */
package ru.lanriza.basecambgc32.service.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.felhr.usbserial.CP2102SerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.service.CommandPoolExecutor;
import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class UsbSerialDeviceConnection implements IDeviceConnection {
    private static final String TAG = LogUtils.makeLogTag(UsbSerialDeviceConnection.class);

    private final Context context;
    private final UsbDevice device;
    private final IDeviceConnectionListener listener;
    UsbManager usbManager;
    private CP2102SerialDevice cp2102;
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] bytes) {
            listener.onData(bytes);
        }
    };
    /**
     * Tried in this order, fastest first. With two parity settings for each rate, at most ten
     * probes of 3 seconds run, so failure is reported after about 30 seconds.
     */
    public static int[] SERIAL_BAUD_RATES = {115200, 57600, 38400, 19200, 9600};


    private UsbSerialDeviceConnection(Context context, UsbDevice device, IDeviceConnectionListener listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static UsbSerialDeviceConnection Create(Context context, UsbDevice device, IDeviceConnectionListener listener) {
        return new UsbSerialDeviceConnection(context, device, listener);
    }

    @Override
    public void connect() {
        context.registerReceiver(receiver, makeUSBUpdateIntentFilter());
        // May return null, which the else branch checks before clearing cp2102.
        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(device);
        final CP2102SerialDevice serial = cp2102 = new CP2102SerialDevice(device, usbDeviceConnection);
        // If open() fails, the listener is told at once.
        if (cp2102.open()) {
            // Clearing this makes a later non-null value mean that a reply arrived on this port,
            // since the loops below stop on it.
            MyApplication.setVersionInfo(null);
            // The callback is registered before any command is sent, so the version reply can
            // reach the listener.
            cp2102.read(mCallback);

            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Try each baud rate with two parity settings until the version reply arrives
                            CommandPoolExecutor commandPoolExecutor = new CommandPoolExecutor(UsbSerialDeviceConnection.this);
                            // The executor is given this connection, and the same version command
                            // is reused for every probe.
                            Command versionCommand = Command.Create(SProtocol.CMD_VERSION);
                            // Both loops stop as soon as version info becomes non-null, or once
                            // close() has cleared cp2102; the device is set through this thread's
                            // own reference.
                            for (int i = 0; i < SERIAL_BAUD_RATES.length && MyApplication.getVersionInfo() == null && cp2102 != null; i++) {

                                for (int parity = 0; parity < 2 && MyApplication.getVersionInfo() == null && cp2102 != null; parity++) {
                                    serial.setBaudRate(SERIAL_BAUD_RATES[i]);
                                    serial.setDataBits(8);
                                    // 0 = no parity, 2 = even parity
                                    serial.setParity(parity == 0 ? 0 : 2);
                                    serial.setStopBits(1);
                                    commandPoolExecutor.scheduleCommand(versionCommand, "USB");
                                    try {
                                        // Each setting gets three seconds for a reply before the
                                        // next one is tried. An interrupt only cuts this wait
                                        // short, and the loop goes on.
                                        TimeUnit.MILLISECONDS.sleep(3000);
                                    } catch (InterruptedException e) {
                                        LogUtils.printStackTrace(e);
                                    }
                                }
                            }
                            // After close() the caller has moved on and is told nothing.
                            if (cp2102 == null)
                                return;
                            // Reaching this point with no version info means every rate and parity
                            // pair was tried without a reply.
                            if (MyApplication.getVersionInfo() == null)
                                listener.onDeviceConnectedFailed(UsbSerialDeviceConnection.this, "Can't configure serial port parameters automaticaly.");
                            else
                                listener.onDeviceConnectedSuccessed(UsbSerialDeviceConnection.this);
                        }
                    }
            ).start();
        } else {
            // Without a device connection (no permission) close() would fail, so there is
            // nothing for it to close.
            if (usbDeviceConnection == null)
                cp2102 = null;
            listener.onDeviceConnectedFailed(this, "Can't open USB device.");
        }
    }

    @Override
    public void close() {
        if (cp2102 != null) {
            // Clearing the field after closing also tells the probing thread to stop and stay
            // silent, and it turns write() into a no-op.
            cp2102.close();
            cp2102 = null;
        }
    }

    @Override
    public DeviceConnectionType getType() {
        return DeviceConnectionType.USB;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LOGD(TAG, "mUsbReceiver.onReceive start");
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only a detach of the device this connection was made for, compared by device ID,
                // is reported. Other USB devices coming and going are ignored.
                if (device.getDeviceId() == UsbSerialDeviceConnection.this.device.getDeviceId())
                    listener.onDeviceDisconnected(UsbSerialDeviceConnection.this);
            }
        }
    };

    /**
     * Unlike the discovery filter, this one lists only detach actions.
     */
    private static IntentFilter makeUSBUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        return intentFilter;
    }

    @Override
    public String getDeviceName() {
        return "USB";
    }

    @Override
    public void write(byte[] data) {
        // Drops the data silently before connect() or after close(), when cp2102 is null.
        if (cp2102 != null)
            cp2102.write(data);
    }
}
