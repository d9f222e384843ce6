/*
 * Drives the whole app through AppDriver against a Board object, covering the first screen, a TCP
 * connection that reads the firmware and profile from the board, and a connection to a port where
 * nothing listens. Each test clears the static version info before building the driver, so the app
 * starts disconnected with two pages. tearDown runs the activity through pause, stop and destroy
 * and then stops the board. The pitch meter's rotation is read by reflection from a private field
 * and compared with the angle the board reports.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.basecambgc32.widget.RoundMeterView;
import ru.lanriza.board.Board;
import ru.lanriza.simplebgc32.R;

@RunWith(RobolectricTestRunner.class)
public class StartAndConnectTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own Board.
     */
    private final Board board = new Board();
    private AppDriver app;

    @Before
    public void setUp() {
        // Without this reset, version info left by an earlier test's connection would carry over
        // into this one.
        MyApplication.setVersionInfo(null);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.controller.pause().stop().destroy();
        board.stop();
    }

    private int pageCount() {
        // The pager holds two pages before a connection and thirteen after one, as the tests
        // assert.
        return ((ViewPager) app.view(R.id.pager)).getAdapter().getCount();
    }

    private static RoundMeterView meter(ViewGroup section) {
        // Each section's first child is cast to its meter; the cast fails if the layout ever puts
        // another view first.
        return (RoundMeterView) section.getChildAt(0);
    }

    private static float cameraAngle(RoundMeterView meter) throws Exception {
        // getDeclaredField plus setAccessible reads a private float that the view offers no getter
        // for.
        Field f = RoundMeterView.class.getDeclaredField("mRotationCameraAngle");
        f.setAccessible(true);
        return f.getFloat(meter);
    }

    @Test
    public void startsOnTheMainScreenWithTheMetersAndOnlySettingsAndAbout() {
        assertEquals(View.VISIBLE, app.view(R.id.mainScreen).getVisibility());
        assertNotNull(meter((ViewGroup) app.view(R.id.llCompassesSection)));
        assertNotNull(meter((ViewGroup) app.view(R.id.llRollSection)));
        assertNotNull(meter((ViewGroup) app.view(R.id.llPitchSection)));
        assertEquals(2, pageCount());
    }

    @Test
    public void connectingReadsTheBoardOffersAllPagesAndTheMetersFollowIt() throws Exception {
        app.connect(board);
        app.waitFor("the connect notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing toast text into "null", which fails the pattern
                // instead of throwing.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Connected 127\\.0\\.0\\.1:\\d+\\. Firmware 2\\.60 b4");
            }
        }, 5000);
        assertEquals(2604, MyApplication.getVersionInfo().getFirmwareVer());
        assertEquals(13, pageCount());
        // the stand-in board's default PID gains and power, read with the parameter blocks
        assertEquals(10, (int) MyApplication.getCurrentProfile().getPitch().P.get());
        assertEquals(120, (int) MyApplication.getCurrentProfile().getPitch().Power.get());

        ControlCmd cmd = new ControlCmd();
        cmd.Pitch.Mode = CControlSection.MODE_ANGLE;
        // The angle is in units of 360/16384 degrees, so 30 degrees gives 30 / 0.02197 = 1365.33,
        // truncated to 1365.
        cmd.Pitch.Angle = (int) (30 / (360.0 / 16384));
        app.activity.getDeviceOperationService().sendControlCommand(cmd);
        app.activity.getDeviceOperationService().enableCommandRequests();
        final RoundMeterView pitch = meter((ViewGroup) app.view(R.id.llPitchSection));
        app.waitFor("the pitch meter to follow the board", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Math.abs(cameraAngle(pitch) - 30) < 0.5;
            }
        }, 10000);
        // Index 1 of the board's angles is compared with the commanded 30 degrees, using the same
        // half-degree tolerance as the meter check.
        assertEquals(30, board.getAngles()[1], 0.5);
    }

    @Test
    public void aPortWhereNothingListensEndsInTheConnectionFailedAlert() throws Exception {
        // Binding port 0 takes a free port from the OS, and closing it at once leaves a port with
        // no listener.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        app.connectOverTcp(port);
        final String failed = app.activity.getString(R.string.connection_failed, "127.0.0.1:" + port);
        app.waitForAlertTitled(failed, 15000);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // After the alert is dismissed the connect toggle is unchecked and enabled again, and the
        // pager keeps its two disconnected pages.
        assertFalse(((ru.lanriza.basecambgc32.widget.CheckableTextView) app.view(R.id.tbConnect)).isChecked());
        assertTrue(app.view(R.id.tbConnect).isEnabled());
        assertEquals(2, pageCount());
    }
}
