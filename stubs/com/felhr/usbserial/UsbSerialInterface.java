// Stand-in for the UsbSerial library (com.felhr.usbserial.UsbSerialInterface), written for this
// project from its callers.
package com.felhr.usbserial;

/** Types shared by the serial devices. */
public interface UsbSerialInterface {

    /** Receives the bytes read from the device, one call per chunk, on the reader thread. */
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
