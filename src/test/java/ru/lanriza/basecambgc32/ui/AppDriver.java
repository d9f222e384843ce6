package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.basecambgc32.widget.CheckableTextView;
import ru.lanriza.basecambgc32.widget.RoundMeterView;
import ru.lanriza.board.Board;
import ru.lanriza.simplebgc32.R;

/**
 * Drives the app as its user would, on Robolectric: starts MainActivity, clicks, types on the
 * app's own keyboard, and lets the main looper run while the board answers.
 */
public class AppDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public void waitFor(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    /** Runs the main looper until the latest alert has the given title, for at most the given time. */
    public void waitForAlertTitled(final String title, long timeoutMs) throws Exception {
        waitFor("the alert " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && title.equals(String.valueOf(shadowOf(alert).getTitle()));
            }
        }, timeoutMs);
    }

    public void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void click(View v) {
        assertTrue(v + " is not clickable", v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void click(int id) {
        click(view(id));
    }

    /** Focuses the field, clears it and types the text on the app's keyboard, then moves on. */
    public void type(EditText field, String text) {
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        field.setSelection(0, field.getText().length());
        TableLayout keyboard = view(R.id.kbdView);
        for (char c : text.toCharArray())
            key(keyboard, c).performClick();
        field.clearFocus();
        activity.findViewById(R.id.pager).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View key(TableLayout keyboard, char c) {
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            TableRow row = (TableRow) keyboard.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View key = row.getChildAt(i);
                if (key instanceof TextView && ((TextView) key).getText().toString().equals(String.valueOf(c)))
                    return key;
            }
        }
        throw new AssertionError("no key " + c);
    }

    /** Opens a page the way the menus do. */
    public void openPage(String tag) {
        activity.onLeftMenuSelected(tag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings page: TCP/IP to 127.0.0.1 and the port, then Connect in the left menu. */
    public void connectOverTcp(int port) throws Exception {
        openPage(SettingsPageController.TAG);
        click(R.id.rb_use_tcp);
        type((EditText) view(R.id.etIP1), "127");
        type((EditText) view(R.id.etIP2), "0");
        type((EditText) view(R.id.etIP3), "0");
        type((EditText) view(R.id.etIP4), "1");
        type((EditText) view(R.id.etPort), String.valueOf(port));
        click(R.id.tbConnect);
    }

    public void connect(Board board) throws Exception {
        connectOverTcp(board.listen(0));
        waitFor("the connect", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CheckableTextView) view(R.id.tbConnect)).isChecked();
            }
        }, 20000);
    }

    /** Waits until Connect in the left menu shows the board connected. */
    public void waitForConnect() throws Exception {
        waitFor("the connect", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CheckableTextView) view(R.id.tbConnect)).isChecked();
            }
        }, 30000);
    }

    /**
     * Turns the board's pitch to 30 degrees with a control command and waits for the main screen's
     * pitch meter to show the board's real-time angle.
     */
    public void assertPitchMeterFollows(Board board) throws Exception {
        ControlCmd cmd = new ControlCmd();
        cmd.Pitch.Mode = CControlSection.MODE_ANGLE;
        cmd.Pitch.Angle = (int) (30 / (360.0 / 16384));
        activity.getDeviceOperationService().sendControlCommand(cmd);
        activity.getDeviceOperationService().enableCommandRequests();
        final RoundMeterView pitch = (RoundMeterView) ((ViewGroup) view(R.id.llPitchSection)).getChildAt(0);
        final Field angle = RoundMeterView.class.getDeclaredField("mRotationCameraAngle");
        angle.setAccessible(true);
        waitFor("the pitch meter to follow the board", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Math.abs(angle.getFloat(pitch) - 30) < 0.5;
            }
        }, 15000);
        assertEquals(30, board.getAngles()[1], 0.5);
    }

    /**
     * Settings page: Bluetooth, then a tap on the device name. The first tap asks for the location
     * permission; the user grants it and taps again, which starts the search.
     */
    public void openDeviceChooser() {
        openPage(SettingsPageController.TAG);
        click(R.id.rb_use_bluetooth);
        click(R.id.textDeviceName);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.textDeviceName);
    }

    /** Waits for the chooser's list when the search ends and taps the device of that name. */
    public void pickDevice(String name) throws Exception {
        waitFor("the device list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.getListView() != null;
            }
        }, 20000);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < list.getListView().getCount(); i++)
            if (name.equals(String.valueOf(list.getListView().getItemAtPosition(i)))) {
                shadowOf(list).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no " + name + " in the device list");
    }

    /**
     * Reads a Robolectric pipe for as long as it is open. A PipedInputStream gives up ("Write end
     * dead", "Pipe broken") once the thread that wrote last has ended, and the app writes from
     * threads that come and go.
     */
    public static InputStream keepReading(final InputStream pipe) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                while (true) {
                    try {
                        return pipe.read();
                    } catch (IOException e) {
                        if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage()))
                            throw e;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        };
    }

    public static ViewGroup parent(View v) {
        return (ViewGroup) v.getParent();
    }
}
