// Stand-in for the UsbSerial library (com.felhr.usbserial.CP2102SerialDevice), written for this
// project from its callers.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A Silicon Labs CP210x USB to UART bridge driven through an open UsbDeviceConnection with the
 * CP210x vendor requests. Reads run on a daemon thread through a UsbRequest on the bulk IN
 * endpoint, one max-packet-size chunk per request; writes are bulk transfers on the OUT endpoint.
 */
public class CP2102SerialDevice {

    private static final int REQTYPE_HOST_TO_INTERFACE = 0x41;
    private static final int IFC_ENABLE = 0x00;
    private static final int SET_LINE_CTL = 0x03;
    private static final int SET_BAUDRATE = 0x1E;
    private static final int TIMEOUT_MS = 500;
    private static final int WRITE_CHUNK = 4096;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private volatile boolean opened;

    private int baudRate = 9600;
    private int dataBits = 8;
    private int parity = 0;
    private int stopBits = 1;

    private volatile boolean reading;
    private volatile UsbSerialInterface.UsbReadCallback callback;
    private volatile UsbRequest readRequest;
    private Thread readThread;
    private final Object writeLock = new Object();

    public CP2102SerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** Claims interface 0, finds the bulk endpoints, enables the UART and sets the line. */
    public boolean open() {
        if (connection == null || device == null || device.getInterfaceCount() < 1) {
            return false;
        }
        usbInterface = device.getInterface(0);
        if (!connection.claimInterface(usbInterface, true)) {
            return false;
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
        }
        if (inEndpoint == null || outEndpoint == null
                || control(IFC_ENABLE, 1, null) < 0 || !sendBaudRate() || !sendLineControl()) {
            connection.releaseInterface(usbInterface);
            inEndpoint = null;
            outEndpoint = null;
            return false;
        }
        opened = true;
        return true;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        if (opened) {
            sendBaudRate();
        }
    }

    /** 5 to 8. */
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        if (opened) {
            sendLineControl();
        }
    }

    /** 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    public void setParity(int parity) {
        this.parity = parity;
        if (opened) {
            sendLineControl();
        }
    }

    /** 1 or 2; any other value selects 1.5 stop bits. */
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        if (opened) {
            sendLineControl();
        }
    }

    /** Sends data on the bulk OUT endpoint, stopping at the first failed transfer. */
    public void write(byte[] data) {
        if (!opened || data == null) {
            return;
        }
        synchronized (writeLock) {
            int offset = 0;
            while (offset < data.length) {
                int length = Math.min(WRITE_CHUNK, data.length - offset);
                byte[] chunk = (offset == 0 && length == data.length) ? data : Arrays.copyOfRange(data, offset, offset + length);
                int sent = connection.bulkTransfer(outEndpoint, chunk, length, TIMEOUT_MS);
                if (sent <= 0) {
                    return;
                }
                offset += sent;
            }
        }
    }

    /** Starts handing received data to the callback; a later call only replaces the callback. */
    public synchronized void read(UsbSerialInterface.UsbReadCallback readCallback) {
        callback = readCallback;
        if (!opened || reading) {
            return;
        }
        reading = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "CP2102 reader");
        readThread.setDaemon(true);
        readThread.start();
    }

    /** Stops the reader, disables the UART, releases the interface and closes the connection. */
    public void close() {
        Thread thread;
        synchronized (this) {
            reading = false;
            thread = readThread;
            readThread = null;
        }
        // cancel() wakes a waiting request on a device; a request that it does not wake is
        // closed under the reader on the second pass.
        for (int pass = 0; thread != null && thread.isAlive() && pass < 2; pass++) {
            UsbRequest request = readRequest;
            if (request != null) {
                if (pass == 0) {
                    request.cancel();
                } else {
                    request.close();
                }
            }
            join(thread);
        }
        if (opened) {
            opened = false;
            control(IFC_ENABLE, 0, null);
            connection.releaseInterface(usbInterface);
        }
        connection.close();
    }

    private void readLoop() {
        int size = inEndpoint.getMaxPacketSize() > 0 ? inEndpoint.getMaxPacketSize() : 64;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, inEndpoint)) {
            reading = false;
            return;
        }
        readRequest = request;
        try {
            while (reading) {
                buffer.clear();
                // A failed or empty transfer is retried; only close() ends the loop.
                if (!request.queue(buffer, size)) {
                    pause();
                    continue;
                }
                UsbRequest done = connection.requestWait();
                int count = buffer.position();
                UsbSerialInterface.UsbReadCallback target = callback;
                if (reading && done == request && count > 0 && target != null) {
                    target.onReceivedData(Arrays.copyOf(buffer.array(), count));
                }
            }
        } finally {
            readRequest = null;
            request.close();
        }
    }

    private boolean sendBaudRate() {
        byte[] data = new byte[] {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
        return control(SET_BAUDRATE, 0, data) >= 0;
    }

    private boolean sendLineControl() {
        int stopCode = stopBits == 1 ? 0 : (stopBits == 2 ? 2 : 1);
        return control(SET_LINE_CTL, stopCode | (parity << 4) | (dataBits << 8), null) >= 0;
    }

    private int control(int request, int value, byte[] data) {
        return connection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, request, value, 0,
                data, data != null ? data.length : 0, TIMEOUT_MS);
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void join(Thread thread) {
        try {
            thread.join(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
