/*
 * Runs the app's USB connection path under Robolectric with a CP2102 device built through
 * UsbDevice.Builder. A shadow UsbManager keeps the connection the app opens, and a Board reads the
 * app's outgoing bytes from that connection and writes its replies back as incoming data. The
 * tests cover a working device that connects and drives the pitch meter, a device without
 * endpoints that ends in the connection-failed alert, and a device unplugged while its line is
 * probed, checked for exceptions left uncaught on any thread. setUp resets the static connection
 * and the version info, and tearDown stops the activity and the board.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.board.Board;
import ru.lanriza.simplebgc32.R;

/**
 * Connect with a CP2102 attached: USB goes first, whatever the Settings page says, and the
 * stand-in board answers on Robolectric's USB connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbConnectTest.ShadowOpeningUsbManager.class)
public class UsbConnectTest {

    /** Keeps the connection the app opens, which Robolectric's USB manager does not. */
    @Implements(UsbManager.class)
    public static class ShadowOpeningUsbManager extends ShadowUsbManager {
        /**
         * This field is static so the test can reach a connection opened inside the app's code;
         * setUp clears it before each test.
         */
        static UsbDeviceConnection opened;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Records and returns the same connection object the parent shadow created.
            return opened = super.openDevice(device);
        }
    }

    private final Board board = new Board();
    private AppDriver app;

    @Before
    public void setUp() {
        ShadowOpeningUsbManager.opened = null;
        MyApplication.setVersionInfo(null);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.controller.pause().stop().destroy();
        board.stop();
    }

    /**
     * A CP2102 by the ids the app looks for, with one interface of bulk endpoints. The IN endpoint
     * has 1-byte packets: the stand-in driver waits for a whole packet per request.
     */
    private static UsbDevice cp2102() {
        // Interface 0 is the one CP2102SerialDevice.open claims.
        UsbInterface uart = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // Address 0x81 has the IN direction bit set and 0x01 does not, and the driver sorts its
        // bulk endpoints by that direction.
        uart.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 50);
        config.setInterfaces(new UsbInterface[] {uart});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10C4, 0xEA60, 0, 0, 0, "Silicon Labs",
                "CP2102 USB to UART Bridge Controller", "1.00", new UsbConfiguration[] {config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /**
     * Turns an interrupt during the 10 ms wait into an InterruptedIOException, which can be thrown
     * from OutputStream.write because that method declares only IOException.
     */
    private static void pause() throws InterruptedIOException {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    @Test
    public void anAttachedCp2102GoesFirstAndTheMetersFollowTheBoard() throws Exception {
        UsbManager usb = (UsbManager) app.activity.getSystemService(Context.USB_SERVICE);
        // The true flag grants permission for the device, so connecting is not held up by a
        // permission request.
        shadowOf(usb).addOrUpdateUsbDevice(cp2102(), true);
        app.click(R.id.tbConnect);

        // opened was set during the click above; its shadow exposes the bytes the app sent and
        // accepts bytes to hand back.
        final ShadowUsbDeviceConnection line = shadowOf(ShadowOpeningUsbManager.opened);
        // The board reads the app's outgoing bytes and answers through the OutputStream defined
        // here.
        board.serveAsync(AppDriver.keepReading(line.getOutgoingDataStream()), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array form, so both write paths share the retry
                // loop.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Retries every 10 ms until the shadow accepts the data; only success or an
                // interrupt ends the loop.
                while (true) {
                    try {
                        // Only the off to off + len range is passed, as a new array.
                        line.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
                        return;
                    } catch (IllegalStateException e) {
                        // the app's reader has not queued its first request yet
                        pause();
                    }
                }
            }
        });
        app.waitForConnect();
        // Firmware 2604 and a pitch P of 10 can only come from the board's replies, which shows
        // the USB line carried the whole exchange.
        assertEquals(2604, MyApplication.getVersionInfo().getFirmwareVer());
        assertEquals(10, (int) MyApplication.getCurrentProfile().getPitch().P.get());
        app.assertPitchMeterFollows(board);
    }

    @Test
    public void aCp2102ThatDoesNotOpenEndsInTheConnectionFailedAlert() throws Exception {
        UsbDevice device = cp2102();
        // With no endpoints the driver finds neither a bulk IN nor a bulk OUT endpoint, so open
        // returns false.
        device.getInterface(0).setEndpoints(new UsbEndpoint[0]);
        UsbManager usb = (UsbManager) app.activity.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.click(R.id.tbConnect);
        // Here the alert title is formatted with "USB", where the TCP case uses the host and port.
        final String failed = app.activity.getString(R.string.connection_failed, "USB");
        app.waitForAlertTitled(failed, 5000);
    }

    @Test
    public void unpluggingTheCp2102WhileItsLineIsProbedStopsTheProbeCleanly() throws Exception {
        // Throwables from any thread that dies uncaught are collected through the default handler,
        // so a crash on a background thread shows up in the assertion.
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                uncaught.add(e);
            }
        });
        try {
            UsbDevice device = cp2102();
            UsbManager usb = (UsbManager) app.activity.getSystemService(Context.USB_SERVICE);
            shadowOf(usb).addOrUpdateUsbDevice(device, true);
            // no board answers, so the app goes on to its next line setting after 3 s
            app.click(R.id.tbConnect);
            // The 500 ms of idle time lets the app open the device and start probing before the
            // detach broadcast.
            app.idle(500);
            app.activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            // The 3500 ms wait outlasts the 3 s after which the app tries its next line setting,
            // so that step runs after the device is gone.
            app.idle(3500);
            // Comparing the list's string form with "[]" prints every caught throwable in the
            // failure message.
            assertEquals("[]", uncaught.toString());
        } finally {
            // Restores the earlier handler even when an assertion above fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
