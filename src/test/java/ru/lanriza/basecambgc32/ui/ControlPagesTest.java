/*
 * Drives the app's Control, Monitoring and Virtual channels pages under Robolectric against an
 * in-process Board. It sends synthetic touches and sensor events, then checks the page text and
 * the board's angles, motor state, stored parameter bytes and API channels. Each test builds a
 * fresh AppDriver in setUp, and tearDown closes the activity and stops the board. restart does the
 * same in the middle of a test so that settings can be checked across a new activity. Private
 * helpers read widget internals by reflection where the views offer no getter: the seek bar's pin
 * size, the meter angle and the graph series.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.settings.Settings;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.ui.pages.MonitoringPageController;
import ru.lanriza.basecambgc32.ui.pages.VirtualChannelsPageController;
import ru.lanriza.basecambgc32.widget.MSFJoystck;
import ru.lanriza.basecambgc32.widget.MSFSeekBar;
import ru.lanriza.basecambgc32.widget.RoundMeterView;
import ru.lanriza.basecambgc32.widget.WellSpinner;
import ru.lanriza.board.Board;
import ru.lanriza.simplebgc32.R;

/**
 * The Control, Monitoring and Virtual channels pages against the stand-in board.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPagesTest {

    /** The gyroscope Y series: accelerometer X, Y, Z come first, then gyroscope X, Y, Z. */
    private static final int GYRO_Y = 4;

    /**
     * JUnit makes a new test instance for each test method, so each test starts with a board of
     * its own.
     */
    private final Board board = new Board();
    private AppDriver app;

    @Before
    public void setUp() {
        // MyApplication keeps this static, so it is reset before each AppDriver is built, and
        // again in restart. Otherwise a new activity could start with a value left by an earlier
        // one.
        MyApplication.setVersionInfo(null);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy in that order before the board is
        // stopped. This closes the app before its peer goes away.
        app.controller.pause().stop().destroy();
        board.stop();
    }

    @Test
    public void theJoystickSeekBarAndButtonsMoveTheGimbalAndTheMetersFollow() throws Exception {
        app.connect(board);
        app.openPage(ControlPageController.TAG);
        // Joystick mode is turned on before any seek bar or joystick input. The test turns it off
        // near the end to check that the gimbal stops.
        app.click(R.id.tbJoistickMode);

        // The top seek bar drives roll: a touch where position 250 is drawn turns it at half speed.
        MSFSeekBar seekBar = app.view(R.id.seekBarYaw);
        float x = seekBarX(seekBar, 250);
        // Each touch idles the main looper, so the label and the outgoing command are updated
        // before the assertion reads them.
        touch(seekBar, MotionEvent.ACTION_DOWN, x, 1);
        touch(seekBar, MotionEvent.ACTION_MOVE, x, 1);
        touch(seekBar, MotionEvent.ACTION_UP, x, 1);
        assertEquals("Roll:250", ((TextView) app.view(R.id.topAxesNameWithValue)).getText().toString());
        // Only the direction and a 10-degree margin are checked, because how far the board turns
        // depends on elapsed time.
        app.waitFor("the board's roll to turn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getAngles()[0] > 10;
            }
        }, 5000);
        // Returning the bar to 0 stops roll, so it holds the angle it reached while pitch is
        // tested. The later check still expects roll above 10.
        x = seekBarX(seekBar, 0);
        touch(seekBar, MotionEvent.ACTION_DOWN, x, 1);
        touch(seekBar, MotionEvent.ACTION_MOVE, x, 1);
        touch(seekBar, MotionEvent.ACTION_UP, x, 1);

        // The joystick's Y drives pitch: a quarter of the way up is -250.
        MSFJoystck joystick = app.view(R.id.joystick);
        int w = joystick.getWidth(), h = joystick.getHeight();
        // Width and height are only nonzero after layout, and the pixel maths below divides the
        // joystick by them.
        assertTrue("the joystick is laid out", w > 0 && h > 0);
        // Moving from the centre to a quarter of the height is half of the upward travel. The
        // label shows that as -250, so upward is negative.
        touch(joystick, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(joystick, MotionEvent.ACTION_MOVE, w / 2f, h / 4f);
        touch(joystick, MotionEvent.ACTION_UP, w / 2f, h / 4f);
        assertEquals("Pitch:-250", ((TextView) app.view(R.id.yAxesNameWithValue)).getText().toString());
        app.waitFor("the board's pitch to turn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getAngles()[1] < -10;
            }
        }, 5000);
        // Dragging back to the centre returns the pitch input to 0, so the gimbal holds still
        // while the meters are compared.
        touch(joystick, MotionEvent.ACTION_DOWN, w / 2f, h / 4f);
        touch(joystick, MotionEvent.ACTION_MOVE, w / 2f, h / 2f);
        touch(joystick, MotionEvent.ACTION_UP, w / 2f, h / 2f);

        // The stopped gimbal shows on the meters.
        app.waitFor("the meters to show the board's angles", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each meter must be within 0.5 degrees of the board's angle on its axis.
                double[] a = board.getAngles();
                return Math.abs(meter(R.id.llRollSection) - a[0]) < 0.5
                        && Math.abs(meter(R.id.llPitchSection) - a[1]) < 0.5;
            }
        }, 5000);
        // Copied into a final local so that the anonymous Callable below can compare against it.
        final double pitch = board.getAngles()[1];
        assertTrue(board.getAngles()[0] > 10);
        assertTrue(pitch < -10);

        // "+" steps the pitch input up by one a click: 50 clicks turn it at a tenth of full speed.
        for (int i = 0; i < 50; i++)
            app.click(R.id.btnUp);
        // 50 clicks from 0 give +50, the opposite sign of the earlier -250, so pitch must rise
        // past its stopped value.
        assertEquals("Pitch:50", ((TextView) app.view(R.id.yAxesNameWithValue)).getText().toString());
        app.waitFor("the board's pitch to turn back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getAngles()[1] > pitch + 1;
            }
        }, 5000);

        // Joystick mode off stops the gimbal at once.
        app.click(R.id.tbJoistickMode);
        // The first idle lets the stop reach the board. The angle sampled 500 ms later must then
        // match within 0.01 degree.
        app.idle(300);
        double stopped = board.getAngles()[1];
        app.idle(500);
        assertEquals(stopped, board.getAngles()[1], 0.01);
    }

    @Test
    public void theMotorsButtonTurnsTheBoardsMotorsOffAndOn() throws Exception {
        app.connect(board);
        app.openPage(ControlPageController.TAG);
        final ToggleButton motors = app.view(R.id.tbMotors);
        // The motors are expected on after connecting, so the button is waited on until it shows
        // checked.
        app.waitFor("the motors shown on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return motors.isChecked();
            }
        }, 5000);
        app.click(motors);
        app.waitFor("the board's motors off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !board.isMotorsOn();
            }
        }, 5000);
        // The extra idle gives any late state update time to recheck the button before the test
        // asserts that it stayed off.
        app.idle(500);
        assertFalse(motors.isChecked());
        app.click(motors);
        app.waitFor("the board's motors on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.isMotorsOn() && motors.isChecked();
            }
        }, 5000);
    }

    @Test
    public void theControlSettingsAreKeptAndTheAxisModesReachTheBoard() throws Exception {
        // The returned port is reused after restart, so the new activity reconnects to the same
        // board and its stored bytes.
        int port = board.listen(0);
        app.connectOverTcp(port);
        app.waitForConnect();
        app.openPage(ControlPageController.TAG);
        AlertDialog settings = openControlSettings();
        // Position 2 of the roll axis list is expected to come back after restart as sec_axis_x.
        pick((WellSpinner) settings.findViewById(R.id.spAxisRoll), 2);     // Joystick X
        app.click(settings.findViewById(R.id.tbSpeedModePitch));
        app.click(settings.findViewById(R.id.tbReverseYaw));
        app.click(settings.findViewById(R.id.tbFDRoll));
        pick((WellSpinner) settings.findViewById(R.id.spLPF), 3);
        pick((WellSpinner) settings.findViewById(R.id.spRepeatSelect), 1); // Angle
        // RcMode of pitch and yaw in the stored parameters: bit 0 speed mode, bit 3 reverse
        app.waitFor("the axis modes on the board", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Roll's RcMode is at block 21, offset 26, with pitch 8 and yaw 16 bytes further
                // on. Pitch must hold only the speed bit (1) and yaw only the reverse bit (8).
                return board.getStoredByte(21, 26 + 8) == 1 && board.getStoredByte(21, 26 + 16) == 8;
            }
        }, 5000);
        // Roll's byte stays 0 although its FD toggle was tapped, so that toggle is not stored in
        // this byte.
        assertEquals(0, board.getStoredByte(21, 26));

        // restart rebuilds Settings from the shared preferences, so only what the app stored there
        // and on the board carries over.
        restart();
        app.connectOverTcp(port);
        app.waitForConnect();
        app.openPage(ControlPageController.TAG);
        settings = openControlSettings();
        assertEquals(app.activity.getString(R.string.sec_axis_x), text(settings, R.id.spAxisRoll));
        assertEquals(app.activity.getString(R.string.sec_axis_none), text(settings, R.id.spAxisYaw));
        assertTrue(((ToggleButton) settings.findViewById(R.id.tbSpeedModePitch)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.tbSpeedModeRoll)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.tbReverseYaw)).isChecked());
        // The tapped FD roll is expected unchecked and the untouched FD pitch checked, so the tap
        // flipped roll from on to off.
        assertFalse(((ToggleButton) settings.findViewById(R.id.tbFDRoll)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.tbFDPitch)).isChecked());
        assertEquals("3", text(settings, R.id.spLPF));
        assertEquals(app.activity.getString(R.string.sec_mode_angle), text(settings, R.id.spRepeatSelect));
    }

    @Test
    public void phoneTiltControlTurnsTheGimbalToThePhonesAngles() throws Exception {
        PhoneSensors sensors = new PhoneSensors();
        app.connect(board);
        app.openPage(ControlPageController.TAG);
        // Fixed readings go both to the app and to the expected-angle maths below, so the two stay
        // in step.
        float[] acc = {2.5f, 4f, 8.5f};
        float[] mag = {12f, 18f, -36f};

        // In the speed mode shown at first, a tilt with no speed leaves the gimbal where it is.
        AlertDialog settings = openControlSettings();
        assertEquals(app.activity.getString(R.string.sec_mode_speed), text(settings, R.id.spRepeatSelect));
        settings.dismiss();
        app.click(R.id.tbFollowMode);
        tilt(sensors, acc, mag);
        app.idle(500);
        // With the zero gyroscope readings sent by tilt, all three angles must stay within 0.5
        // degrees of 0.
        for (double a : board.getAngles())
            assertEquals(0, a, 0.5);
        app.click(R.id.tbFollowMode);

        settings = openControlSettings();
        pick((WellSpinner) settings.findViewById(R.id.spRepeatSelect), 1); // Angle
        settings.dismiss();
        app.click(R.id.tbFollowMode);

        float[] r = new float[9], o = new float[3];
        // The expected angles come from SensorManager's own rotation matrix and orientation for
        // the same readings, so the test hardcodes none of them. getOrientation returns azimuth,
        // pitch and roll in radians.
        SensorManager.getRotationMatrix(r, null, acc, mag);
        SensorManager.getOrientation(r, o);
        double azimuth = Math.toDegrees(o[0]), phonePitch = Math.toDegrees(o[1]), phoneRoll = Math.toDegrees(o[2]);
        // the gimbal's roll takes the phone's pitch, its pitch 90 - the phone's roll, its yaw 90 - the azimuth
        final double[] expected = { phonePitch, wrap(90 - phoneRoll), wrap(90 - azimuth) };

        tilt(sensors, acc, mag);
        // Differences go through wrap, so 179.8 against -179.9 counts as 0.3 apart rather than
        // 359.7. The longer 8000 limit allows for the follow to settle.
        app.waitFor("the gimbal to follow the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                double[] a = board.getAngles();
                for (int i = 0; i < 3; i++)
                    if (Math.abs(wrap(a[i] - expected[i])) > 0.5)
                        return false;
                return true;
            }
        }, 8000);
        app.waitFor("the pitch meter to follow", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Math.abs(meter(R.id.llPitchSection) - expected[1]) < 0.5;
            }
        }, 5000);
        app.click(R.id.tbFollowMode);
    }

    @Test
    public void theMonitoringPageFollowsTheBoardWhileShown() throws Exception {
        app.connect(board);
        app.openPage(ControlPageController.TAG);
        app.click(R.id.tbJoistickMode);
        MSFJoystck joystick = app.view(R.id.joystick);
        int w = joystick.getWidth(), h = joystick.getHeight();
        touch(joystick, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(joystick, MotionEvent.ACTION_MOVE, w / 2f, h / 4f);
        touch(joystick, MotionEvent.ACTION_UP, w / 2f, h / 4f);

        app.openPage(MonitoringPageController.TAG);
        // These views are checked through private fields found by name: mText on the text views
        // and mData on the RC bar.
        final View gyroY = app.view(R.id.tvGyroY), accY = app.view(R.id.tvAccY), rcPitch = app.view(R.id.bvRcPitch);
        // pitch input -250 of 500 at the profile's RC speed 30 deg/s: -15 deg/s, in 0.1 deg/s units
        app.waitFor("the pitch gyro, RC input and graph", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Object[] gyro = points(GYRO_Y);
                // gyro.length > 3 requires several graph samples, not just one, before the last
                // point is compared.
                return "-150".equals(field(gyroY, "mText")) && Float.valueOf(-250).equals(field(rcPitch, "mData"))
                        && gyro.length > 3 && (Double) field(gyro[gyro.length - 1], "valueY") == -150;
            }
        }, 5000);
        View graph = ((ViewGroup) app.view(R.id.ll_rt_graph)).getChildAt(0);
        assertTrue("the graph is drawn with a height", graph.getHeight() > 0);
        // At a pitch of -30 degrees the expected reading is 512 × -0.5 = -256, and 30 either way
        // is allowed.
        int acc = Integer.parseInt((String) field(accY, "mText"));
        assertEquals(512 * Math.sin(Math.toRadians(board.getAngles()[1])), acc, 30);

        app.openPage(ControlPageController.TAG);
        // The point count is taken after leaving the page. An unchanged count 500 ms later shows
        // that sampling stopped.
        int n = points(GYRO_Y).length;
        app.idle(500);
        assertEquals("the graph stops while the page is hidden", n, points(GYRO_Y).length);
        // the accelerometer X line is shown, so its toggle's first tap hides it
        app.click(R.id.tbAccX);
        // GYRO_Y's comment lists six series, and hiding one leaves 5 in the list. Hiding therefore
        // removes the series rather than blanking it.
        assertEquals(5, ((java.util.List<?>) field(((ViewGroup) app.view(R.id.ll_rt_graph)).getChildAt(0), "series")).size());
        app.click(R.id.tbJoistickMode);
    }

    @Test
    public void theVirtualChannelsSetAreSentToTheBoard() throws Exception {
        app.connect(board);
        app.openPage(VirtualChannelsPageController.TAG);
        ViewGroup channel1 = app.view(R.id.sbVirtualChannel1);
        SeekBar bar = channel1.findViewById(R.id.sb_value_vc);
        assertTrue(bar.getWidth() > 0);
        // The touch lands at 75% of the track between the paddings, and the label is then expected
        // to read 250.
        float x = bar.getPaddingLeft() + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        // One press of channel 3's plus button is expected to set it to 1.
        View plus = ((ViewGroup) app.view(R.id.sbVirtualChannel3)).findViewById(R.id.btn_plus);
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("250", ((TextView) channel1.findViewById(R.id.tv_value)).getText().toString());
        // the values go out 2 s after the first change
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        app.waitFor("the channels on the board", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getApiChannel is zero-based here: sbVirtualChannel1 is index 0 and
                // sbVirtualChannel3 is index 2.
                return board.getApiChannel(0) == 250 && board.getApiChannel(2) == 1;
            }
        }, 5000);
        assertEquals(0, board.getApiChannel(1));
        assertEquals(-10000, board.getApiChannel(8));
    }

    // ---- helpers ----

    /** The phone's accelerometer, magnetometer and gyroscope; their events go to the app's listeners. */
    private static class PhoneSensors {
        /**
         * This is the application's own SensorManager, so the shadow's listeners are the ones the
         * app registered.
         */
        final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        final Sensor[] sensors = { ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE) };

        /**
         * Adding the sensors to the shadow manager makes them available to the app's registration
         * calls.
         */
        PhoneSensors() {
            for (Sensor s : sensors)
                shadowOf(manager).addSensor(s);
        }

        /**
         * The event goes to the one sensor of the matching type. Its values are cloned, so each
         * event gets its own array rather than the caller's.
         */
        void send(int type, float[] values) {
            for (Sensor s : sensors)
                if (s.getType() == type)
                    shadowOf(manager).sendSensorEventToListeners(
                            SensorEventBuilder.newBuilder().setSensor(s).setValues(values.clone()).build());
        }
    }

    /** Ten readings of the phone held still at that tilt, 60 ms apart. */
    private void tilt(PhoneSensors sensors, float[] acc, float[] mag) throws Exception {
        // Each round sends the accelerometer, the magnetometer and then an all-zero gyroscope
        // reading, so the phone looks still at a fixed tilt.
        for (int i = 0; i < 10; i++) {
            sensors.send(Sensor.TYPE_ACCELEROMETER, acc);
            sensors.send(Sensor.TYPE_MAGNETIC_FIELD, mag);
            sensors.send(Sensor.TYPE_GYROSCOPE, new float[]{0, 0, 0});
            app.idle(60);
        }
    }

    private void restart() {
        app.controller.pause().stop().destroy();
        // Settings is rebuilt from the app_settings file in mode 0 (MODE_PRIVATE), so the next
        // activity reads what the previous one wrote.
        MyApplication.Settings = new Settings(RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0));
        MyApplication.setVersionInfo(null);
        app = new AppDriver();
    }

    private AlertDialog openControlSettings() {
        app.click(R.id.settingsBtn);
        // The newest dialog is the one settingsBtn opened, and views inside it are looked up on
        // the dialog rather than the activity.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void pick(WellSpinner spinner, int position) {
        // Tapping the spinner opens a list dialog of its own. The item is clicked through the
        // shadow, and idling runs the selection handlers before the caller continues.
        app.click(spinner);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Where the seek bar draws the given position (MSFSeekBar.onDraw). */
    private static float seekBarX(MSFSeekBar bar, int position) throws Exception {
        Field pin = MSFSeekBar.class.getDeclaredField("pinSize");
        pin.setAccessible(true);
        // delta is pixels per step across the width less the pin. Example: width 1020, pin 20 and
        // range -500..500 give delta 1.0, so position 250 maps to (250 + 500 + 0.5) × 1.0 = 750.5.
        // The half step centres the touch inside the step.
        float delta = (bar.getWidth() - pin.getFloat(bar)) / (bar.getMax() - bar.getMin());
        return (position - bar.getMin() + 0.5f) * delta;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now. The event is recycled after dispatch because
        // obtain takes it from a pool, and the idle runs whatever the touch posted.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float meter(int sectionId) throws Exception {
        RoundMeterView meter = (RoundMeterView) ((ViewGroup) app.view(sectionId)).getChildAt(0);
        // The meter's private mRotationCameraAngle is read as a float and compared with the
        // board's angles in degrees.
        Field f = RoundMeterView.class.getDeclaredField("mRotationCameraAngle");
        f.setAccessible(true);
        return f.getFloat(meter);
    }

    private static Object field(Object o, String name) throws Exception {
        // The loop walks up the class chain because the field may be declared on a superclass of
        // the runtime class. It ends with NoSuchFieldException once Object has been searched.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new NoSuchFieldException(name);
    }

    /** The points of the monitoring graph's series, in the order the section adds them. */
    private Object[] points(int series) throws Exception {
        View graph = ((ViewGroup) app.view(R.id.ll_rt_graph)).getChildAt(0);
        Object s = ((java.util.List<?>) field(graph, "series")).get(series);
        // getDeclaredMethod finds only methods declared on the series' own class, so getValues
        // must be declared there and not merely inherited.
        Method values = s.getClass().getDeclaredMethod("getValues");
        values.setAccessible(true);
        return (Object[]) values.invoke(s);
    }

    private static double wrap(double deg) {
        // Java's % keeps the dividend's sign, so d lies in (-360, 360) before it is folded into
        // [-180, 180). For example, 350 becomes -10 and -190 becomes 170.
        double d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }
}
