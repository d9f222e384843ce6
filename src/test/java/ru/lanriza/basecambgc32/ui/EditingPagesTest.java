/*
 * Edits settings on the hardware, stabilization, service, follow, RC and adjustable-variable pages
 * and waits for the matching bytes in the Board's stored blocks. A refresh then reads them back
 * into the profile and the views. waitForBoard checks one stored byte and waitForToast the latest
 * toast text, while pick chooses a named list item and slide drives the value seek bar of a
 * focused field. rcRoll feeds an RC roll input through the app's own control-command service.
 * setUp builds a fresh AppDriver, and tearDown closes the activity and stops the board.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.pages.AdjustableVariablesPageController;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.ServicePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.board.Board;
import ru.lanriza.simplebgc32.R;

@RunWith(RobolectricTestRunner.class)
public class EditingPagesTest {
    // what the board's read commands return: the parameter block and the adjustable variables
    private static final int PARAMS = 21, ADJ_VARS = 43;

    private final Board board = new Board();
    private AppDriver app;

    @Before
    public void setUp() {
        MyApplication.setVersionInfo(null);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.controller.pause().stop().destroy();
        board.stop();
    }

    /**
     * The check is an exact match on one byte. block is PARAMS or ADJ_VARS.
     */
    private void waitForBoard(String what, final int block, final int offset, final int value) throws Exception {
        app.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getStoredByte(block, offset) == value;
            }
        }, 5000);
    }

    private void waitForToast(final String text) throws Exception {
        app.waitFor("the notice " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so successive notices must be awaited in the
                // order they appear.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Taps a list and the item of that name in its dialog. */
    private void pick(int listId, String item) {
        app.click(listId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView items = dialog.getListView();
        // Items are matched by their String.valueOf text. If nothing matches, the test fails with
        // an AssertionError naming the item.
        for (int i = 0; i < items.getCount(); i++)
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no " + item + " in the list");
    }

    /** Taps the field, drags the seek bar shown above the app's keyboard to the value and taps OK. */
    private void slide(EditText field, int value, int min, int max) {
        // Focusing the field brings up the seek bar, and the idle lets it show before its width is
        // used.
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = app.view(R.id.sbValue);
        // The value maps linearly onto the track inside the padding. Example: 100 in 0..255 on a
        // 510 px track lands 510 × 100 / 255 = 200 px past the left padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (value - min) / (float) (max - min);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP go out 50 ms apart at one point, as a short drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The field must already show the exact value before OK is tapped, which confirms the
        // pixel maths landed on that step.
        assertEquals(String.valueOf(value), field.getText().toString());
        app.click(R.id.btnOk);
    }

    /** The page header's refresh button of the page the view is on; waits for the app's notice. */
    private void refresh(View onPage) throws Exception {
        View page = onPage;
        // The loop climbs the parents until one contains btn_refresh, so the header found belongs
        // to the page holding the view.
        while (page.findViewById(R.id.btn_refresh) == null)
            page = (View) page.getParent();
        app.click(page.findViewById(R.id.btn_refresh));
        waitForToast("All device data were refreshed.");
    }

    /** Feeds the board's RC roll input through control commands in RC mode. */
    private void rcRoll(int value) {
        ControlCmd cmd = new ControlCmd();
        // Only roll is set. The RC value travels in Angle once the axis is in RC mode.
        cmd.Roll.Mode = CControlSection.MODE_RC;
        cmd.Roll.Angle = value;
        app.activity.getDeviceOperationService().sendControlCommand(cmd);
        app.activity.getDeviceOperationService().enableCommandRequests();
    }

    @Test
    public void anEditOnEachPageIsWrittenToTheBoardAndARefreshReadsItBack() throws Exception {
        app.connect(board);
        // The profile is fetched once, and the assertions below read it after the refresh.
        Profile profile = MyApplication.getCurrentProfile();
        // the PID and buzzer sections show from the advanced view level on
        app.openPage(SettingsPageController.TAG);
        pick(R.id.spViewLevel, app.activity.getString(R.string.sec_view_level_advanced));

        app.openPage(HardwareSettingsPageController.TAG);
        pick(R.id.wsAxisTop, "-Y");
        // -Y in the list is stored as byte 254 at offset 70. After the refresh, both the profile's
        // AxisTop and the list show it again.
        waitForBoard("the board's main IMU top axis", PARAMS, 70, 254);

        app.openPage(StabilizationSettingsPageController.TAG);
        app.type((EditText) app.view(R.id.pitchP), "42");
        waitForBoard("the board's pitch P", PARAMS, 7, 42);

        app.openPage(ServicePageController.TAG);
        app.click(R.id.tbCalibration);
        // Tapping the calibration toggle stores 1 as the beeper modes. After the refresh the
        // toggle must show checked again.
        waitForBoard("the board's beeper modes", PARAMS, 97, 1);

        app.openPage(FollowControlPageController.TAG);
        slide((EditText) app.view(R.id.etPitchFollowSpeed), 100, 0, 255);
        waitForBoard("the board's pitch follow speed", PARAMS, 104, 100);

        app.openPage(RcSettingsPageController.TAG);
        app.type((EditText) app.view(R.id.etPitchSpeed), "77");
        waitForBoard("the board's pitch RC speed", PARAMS, 36, 77);

        app.openPage(AdjustableVariablesPageController.TAG);
        pick(R.id.wsAnalogSlot, "Slot 1");
        app.type((EditText) app.view(R.id.etAnalogMaxVal), "200");
        // Analog slots start at offset 60, four bytes apart, with max in the fourth byte. That
        // puts slot 1's max at 60 + 3 and slot 3's source and max at 60 + 4 × 2 and 60 + 4 × 2 +
        // 3.
        waitForBoard("the board's analog slot 1 max", ADJ_VARS, 60 + 3, 200);

        // The refresh is run from the adjustable variables page, and all six edited values must
        // come back.
        refresh(app.view(R.id.etAnalogMaxVal));
        assertEquals(254, (int) profile.AxisTop.get());
        assertEquals(42, (int) profile.getPitch().P.get());
        assertEquals(1, (int) profile.BeeperModes.get());
        assertEquals(100, (int) profile.getPitch().FollowSpeed.get());
        assertEquals(77, (int) profile.getPitch().RcSpeed.get());
        // AnalogTypes is zero-based, so slot 1 is index 0.
        assertEquals(200, (int) profile.AnalogTypes[0].MaxVal.get());
        assertEquals("200", text(R.id.etAnalogMaxVal));
        app.openPage(ServicePageController.TAG);
        assertTrue(((ToggleButton) app.view(R.id.tbCalibration)).isChecked());
        app.openPage(HardwareSettingsPageController.TAG);
        assertEquals("-Y", text(R.id.wsAxisTop));
    }

    @Test
    public void calibratingTheGyroscopeAndTheAccelerometerShowsTheBoardsStartAndFinishNotices() throws Exception {
        app.connect(board);
        app.openPage(HardwareSettingsPageController.TAG);

        app.click(R.id.btnCalibGyro);
        // The start notice is awaited before the finish notice because only the latest toast is
        // checked.
        waitForToast(app.activity.getString(R.string.notif_calib_gyro));
        waitForToast(app.activity.getString(R.string.notif_calib_gyro_finish));

        app.click(R.id.btnCalibAcc);
        waitForToast(app.activity.getString(R.string.notif_calib_acc));
        waitForToast(app.activity.getString(R.string.notif_calib_acc_finish));
    }

    @Test
    public void adjustableVariablesEditThePickedSlotAndShowItsLiveStateWhileThePageIsShown() throws Exception {
        app.connect(board);
        // The RC roll input is fed before the page opens, so the live state has 250 to show.
        rcRoll(250);
        app.openPage(AdjustableVariablesPageController.TAG);

        // trigger slot 2 on RC roll: 250 of -500..500 is the fourth of five zones, so Action4
        pick(R.id.wsTriggerSlot, "Slot 2");
        pick(R.id.wsTriggerSrcCh, "RC_ROLL");
        pick(R.id.wsTriggerAction4, app.activity.getString(R.string.calibrate_gyro));
        // Trigger slot 2's source is at offset 6 and its action 4 at 6 + 4. The calibrate-gyro
        // action is stored as 9, and the live state shows the same number.
        waitForBoard("the board's trigger slot 2 source", ADJ_VARS, 6, 1);
        waitForBoard("the board's trigger slot 2 action 4", ADJ_VARS, 6 + 4, 9);
        app.waitFor("the live trigger state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "9".equals(text(R.id.tvTriggerAction));
            }
        }, 5000);
        // The progress bar shows the RC value offset by 500: 250 + 500 = 750, and later -250 + 500
        // = 250.
        assertEquals(750, ((ProgressBar) app.view(R.id.pbTriggerRcData)).getProgress());

        // Switching to slot 1 and back checks that the page reloads each slot's own settings.
        pick(R.id.wsTriggerSlot, "Slot 1");
        assertEquals("None", text(R.id.wsTriggerSrcCh));
        assertEquals(app.activity.getString(R.string.no_action), text(R.id.wsTriggerAction4));
        pick(R.id.wsTriggerSlot, "Slot 2");
        assertEquals("RC_ROLL", text(R.id.wsTriggerSrcCh));
        assertEquals(app.activity.getString(R.string.calibrate_gyro), text(R.id.wsTriggerAction4));

        // analog slot 3 on RC roll mapped to 0..200: 250 gives 150
        pick(R.id.wsAnalogSlot, "Slot 3");
        pick(R.id.wsAnalogSrcCh, "RC_ROLL");
        app.type((EditText) app.view(R.id.etAnalogMaxVal), "200");
        waitForBoard("the board's analog slot 3 source", ADJ_VARS, 60 + 4 * 2, 1);
        waitForBoard("the board's analog slot 3 max", ADJ_VARS, 60 + 4 * 2 + 3, 200);
        // (250 + 500) / 1000 × 200 = 150. After the input changes to -250, (−250 + 500) / 1000 ×
        // 200 = 50.
        app.waitFor("the live analog value", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "150.00".equals(text(R.id.tvAnalogValue));
            }
        }, 5000);
        assertEquals(750, ((ProgressBar) app.view(R.id.pbAnalogRcData)).getProgress());
        pick(R.id.wsAnalogSlot, "Slot 1");
        assertEquals("None", text(R.id.wsAnalogSrcCh));
        pick(R.id.wsAnalogSlot, "Slot 3");
        assertEquals("200", text(R.id.etAnalogMaxVal));

        // away from the page the state is not polled; back on it, it follows the input again
        app.openPage(FollowControlPageController.TAG);
        // -250 is sent while another page is shown. SelectedTriggerRcData still reading 250 a
        // second later shows that no poll ran.
        rcRoll(-250);
        app.idle(1000);
        assertEquals(250, (int) MyApplication.getCurrentProfile().SelectedTriggerRcData.get());
        app.openPage(AdjustableVariablesPageController.TAG);
        app.waitFor("the live analog value", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "50.00".equals(text(R.id.tvAnalogValue));
            }
        }, 5000);
        assertEquals(250, ((ProgressBar) app.view(R.id.pbTriggerRcData)).getProgress());
    }

    @Test
    public void aValueTypedBeyondItsRangeIsClamped() throws Exception {
        app.connect(board);
        app.openPage(HardwareSettingsPageController.TAG);
        EditText poles = app.view(R.id.etPitchPoles);
        // 999 is clamped to 255 in the field, and 255 is also the value that reaches the board.
        app.type(poles, "999");
        assertEquals("255", poles.getText().toString());
        waitForBoard("the board's pitch poles", PARAMS, 12, 255);
    }
}
