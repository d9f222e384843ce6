/*
 * Drives the whole app through AppDriver on Robolectric, with a Board served in-process that
 * listens on a local TCP port the app connects to. Each test gets a fresh Board and a freshly
 * started MainActivity, and tearDown stops both. MyApplication keeps its version info through
 * static calls, so setUp clears it before the activity starts. Tests either reach the board over
 * TCP or, in askBoard, feed it a raw command frame directly. They then check what the app shows,
 * what it wrote to the board or what it kept across a restart.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.widget.CheckableTextView;
import ru.lanriza.basecambgc32.widget.TitleView;
import ru.lanriza.board.Board;
import ru.lanriza.simplebgc32.R;

/**
 * The profile, favorites, settings and about pages, disconnecting and the back button, from the
 * app's start against the stand-in board.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

    /**
     * One instance per test method; a test may replace it with a Board of another firmware before
     * connecting, and tearDown stops whichever one the field then holds.
     */
    private Board board = new Board();
    private AppDriver app;

    @Before
    public void setUp() {
        // Without this, a version left by an earlier test would make the app look connected; the
        // disconnect test expects null once the link is gone.
        MyApplication.setVersionInfo(null);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // A test may end with the held activity already destroyed, so the lifecycle calls run only
        // on a live one; the board is stopped after the app has let go of it.
        if (!app.activity.isDestroyed())
            app.controller.pause().stop().destroy();
        board.stop();
    }

    /** Left menu "Main", then the page's button on the main screen. */
    private void openFromMainScreen(int buttonId) {
        app.click(R.id.tvMenu);
        app.click(buttonId);
    }

    /** Ends this activity and starts the app again, which reads its settings anew. */
    private void restartApp() {
        // The old activity is destroyed before the application's onCreate runs again, so the new
        // AppDriver's activity is the only one reading the settings.
        app.controller.pause().stop().destroy();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        app = new AppDriver();
    }

    /** The board's reply payload to one command, asked on its stream side. */
    private byte[] askBoard(int cmd, byte[] payload) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // board.serve answers straight from a byte stream, so this works with no TCP link and
        // before the app connects.
        board.serve(new ByteArrayInputStream(Command.Create((byte) cmd, payload).getRawBytes()), out);
        byte[] frame = out.toByteArray();
        // In the board's reply frame, byte 2 holds the payload length, read unsigned, and the
        // payload starts at byte 4; a length byte of 48 gives bytes 4 to 51.
        return Arrays.copyOfRange(frame, 4, 4 + (frame[2] & 0xFF));
    }

    private boolean connected() {
        // The left menu's Connect toggle is checked exactly while the app counts itself connected;
        // every connect wait in AppDriver polls the same flag.
        return ((CheckableTextView) app.view(R.id.tbConnect)).isChecked();
    }

    private int pageCount() {
        // The pager holds 13 pages while connected and 2 while not, as the connect and disconnect
        // tests check.
        return ((ViewPager) app.view(R.id.pager)).getAdapter().getCount();
    }

    private void waitForAlert(final String what, final String title, final String message) throws Exception {
        // Polls for up to 20 s; a null title or message is not compared, and the alert must also
        // be showing, so an old dismissed one does not count.
        app.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing()
                        && (title == null || title.equals(String.valueOf(shadowOf(alert).getTitle())))
                        && (message == null || message.equals(String.valueOf(shadowOf(alert).getMessage())));
            }
        }, 20000);
    }

    /** Titles of the sections the pager's screen of that title shows. */
    private List<String> sectionTitles(int pageTitle) {
        ViewGroup pager = app.view(R.id.pager);
        List<String> titles = new ArrayList<>();
        // Only screens whose title matches the page are scanned, so sections of other screens the
        // pager holds are not counted.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View screen = pager.getChildAt(i);
            if (!app.activity.getString(pageTitle).equals(((TextView) screen.findViewById(R.id.tvTitle)).getText().toString()))
                continue;
            ViewGroup sections = screen.findViewById(R.id.llSections);
            for (int k = 0; k < sections.getChildCount(); k++) {
                View first = ((ViewGroup) sections.getChildAt(k)).getChildAt(0);
                // A section counts when its first child is a TitleView and it is visible; sections
                // hidden by the view level are left out, which viewLevelShowsAndHidesSections
                // relies on.
                if (first instanceof TitleView && sections.getChildAt(k).getVisibility() == View.VISIBLE)
                    titles.add(((TextView) ((TitleView) first).getChildAt(0)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void switchingProfileMakesItTheBoardsAndReadsItsValuesAndRenamesAreWrittenAndReadBack() throws Exception {
        // Profile index 1 is read with command 21, changed, then written back with command 22, so
        // the board's second profile differs from the first before the app connects.
        byte[] second = askBoard(21, new byte[]{1});
        second[7] = 33; // pitch P of the second profile
        askBoard(22, second);
        app.connect(board);
        // The connect reads only the board's current profile, the first, whose pitch P is still
        // 10.
        assertEquals(10, (int) MyApplication.getCurrentProfile().getPitch().P.get());
        app.openPage(ru.lanriza.basecambgc32.ui.pages.ControlPageController.TAG);
        assertTrue("the control page marks the board's first profile", ((RadioButton) app.view(R.id.rbProfile1)).isChecked());
        openFromMainScreen(R.id.btnProfile);
        assertEquals("Profile2", ((TextView) app.view(R.id.tvSlot2)).getText().toString());

        app.click(R.id.tvSlot2);
        // Seeing 33 shows the tap made the app read the second profile, not just switch a label.
        app.waitFor("the second profile's values", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getCurrentProfile().getPitch().P.get() == 33;
            }
        }, 20000);
        // The board counts profiles from zero, so 1 is the second, the slot just tapped.
        assertEquals(1, board.getCurrentProfile());
        assertEquals(View.VISIBLE, app.view(R.id.currentProfile2).getVisibility());
        assertEquals(View.GONE, app.view(R.id.currentProfile1).getVisibility());

        app.click(R.id.btnEditSlot2);
        ((EditText) app.view(R.id.etSlot2)).setText("Outdoor");
        app.click(R.id.btnOkSlot2);
        app.waitFor("the names written to the board", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Command 28's reply keeps each name in 48 bytes, the second starting at byte 48;
                // trim drops the NUL padding as well as spaces, since it removes every char up to
                // U+0020.
                return new String(askBoard(28, new byte[0]), 48, 48, StandardCharsets.UTF_8).trim().equals("Outdoor");
            }
        }, 10000);
        app.click(R.id.btn_refresh);
        // Refresh reads the names back asynchronously, so the looper runs for 2.5 s before the
        // model and the slot label are checked.
        app.idle(2500);
        assertEquals("Outdoor", MyApplication.getDeviceParams().ProfileNames[1].get());
        assertEquals("Outdoor", ((TextView) app.view(R.id.tvSlot2)).getText().toString());
    }

    @Test
    public void theStarPutsASectionOnFavoritesAndItStaysThereAfterARestart() throws Exception {
        final String calibrate = app.activity.getString(R.string.hs_title_calibrate_imu);
        int port = board.listen(0);
        app.connectOverTcp(port);
        app.waitForConnect();
        openFromMainScreen(R.id.btnHardwareSettings);
        View section = AppDriver.parent(app.view(R.id.btnCalibGyro));
        // Climbs from the gyro calibration button until the parent's first child is a TitleView;
        // that parent is the section whose star is tapped.
        while (!(((ViewGroup) section).getChildAt(0) instanceof TitleView))
            section = AppDriver.parent(section);
        app.click(((ViewGroup) section).getChildAt(0).findViewById(R.id.titleViewFavorite));
        app.click(R.id.tvFavorites);
        assertEquals(Arrays.asList(calibrate), sectionTitles(R.string.favorite));

        restartApp();
        // The board keeps listening on the same port, so the restarted app can connect to it
        // again.
        app.connectOverTcp(port);
        app.waitForConnect();
        app.click(R.id.tvFavorites);
        // The favorite survives the restart, so it is stored in the settings, not just in the old
        // activity.
        assertEquals(Arrays.asList(calibrate), sectionTitles(R.string.favorite));
    }

    @Test
    public void viewLevelShowsAndHidesSections() throws Exception {
        final String axes = app.activity.getString(R.string.hs_title_order_of_axes);
        app.connect(board);
        openFromMainScreen(R.id.btnHardwareSettings);
        // At the default view level the axis order section is hidden; item 1 of the view level
        // list shows it and item 0 hides it again.
        assertFalse(sectionTitles(R.string.hardware_settings).contains(axes));

        openFromMainScreen(R.id.btnSettings);
        app.click(R.id.spViewLevel);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        openFromMainScreen(R.id.btnHardwareSettings);
        assertTrue(sectionTitles(R.string.hardware_settings).contains(axes));

        openFromMainScreen(R.id.btnSettings);
        app.click(R.id.spViewLevel);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        openFromMainScreen(R.id.btnHardwareSettings);
        assertFalse(sectionTitles(R.string.hardware_settings).contains(axes));
    }

    @Test
    public void preventAutoLockKeepsTheScreenOn() {
        openFromMainScreen(R.id.btnSettings);
        app.click(R.id.tbPreventAutoLock);
        // Each tap on the toggle flips the window flag, so two taps leave it cleared.
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        app.click(R.id.tbPreventAutoLock);
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void theConnectionChoiceAndAddressAreKeptAndAutoConnectConnectsAtStart() throws Exception {
        int port = board.listen(0);
        openFromMainScreen(R.id.btnSettings);
        // The connection is set on the settings page and auto connect is switched on, but no
        // connect is made before the restart.
        app.click(R.id.rb_use_tcp);
        app.type((EditText) app.view(R.id.etIP1), "127");
        app.type((EditText) app.view(R.id.etIP2), "0");
        app.type((EditText) app.view(R.id.etIP3), "0");
        app.type((EditText) app.view(R.id.etIP4), "1");
        app.type((EditText) app.view(R.id.etPort), String.valueOf(port));
        app.click(R.id.tbAutoConnect);

        restartApp();
        // idleFor advances the main looper's clock by a second instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the app connects a second after its start
        app.waitForConnect();
        // Firmware 2604 is what the board sends and the app shows it as 2.60 b4, so a connection
        // made at start already reached the version exchange.
        assertEquals(2604, MyApplication.getVersionInfo().getFirmwareVer());
        app.openPage(ru.lanriza.basecambgc32.ui.pages.SettingsPageController.TAG);
        assertTrue(((RadioButton) app.view(R.id.rb_use_tcp)).isChecked());
        assertEquals("127", ((EditText) app.view(R.id.etIP1)).getText().toString());
        assertEquals("1", ((EditText) app.view(R.id.etIP4)).getText().toString());
        assertEquals(String.valueOf(port), ((EditText) app.view(R.id.etPort)).getText().toString());

        // Leaving the app and coming back while connected keeps the connection it has.
        Field link = MainActivity.class.getDeclaredField("deviceConnection");
        link.setAccessible(true);
        // The connection object is compared by identity after a pause, stop, restart and resume,
        // so reconnecting in that cycle would fail the test even if the app still showed
        // connected.
        Object connection = link.get(app.activity);
        app.controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        app.idle(500);
        assertTrue(connected());
        assertTrue("the connection is kept", connection == link.get(app.activity));
    }

    @Test
    public void connectingFromTheSettingsPageKeepsItShown() throws Exception {
        app.connect(board);
        // Before the connect only 2 pages exist; after it the Settings page keeps its place in the
        // larger list.
        assertEquals(13, pageCount());
        // Settings is the 12th of the 13 pages, and the first of the two shown before the connect.
        assertEquals(11, ((ViewPager) app.view(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aRecreatedActivityAloneFollowsTheSettings() {
        MainActivity old = app.activity;
        // The old activity is destroyed, but its window stays reachable through old.
        app.controller.pause().stop().destroy();
        app = new AppDriver();
        openFromMainScreen(R.id.btnSettings);
        app.click(R.id.tbPreventAutoLock);
        app.click(R.id.spViewLevel);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The flag lands only on the new activity's window, so listeners left on the old one do
        // not follow the settings.
        assertEquals(0, old.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void theRealTimeRateRestartsTheStreamAtTheNewRate() throws Exception {
        app.connect(board);
        // 10 Hz is the rate right after the connect.
        assertEquals(125, board.getStreamInterval()); // 10 Hz: (1000 / 10) / 0.8
        openFromMainScreen(R.id.btnSettings);
        app.type((EditText) app.view(R.id.etFrameRate), "20");
        app.waitFor("the stream at 20 Hz", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // (1000 / 20) / 0.8 is 62.5, and the board reports 62, so the fraction is dropped.
                return board.getStreamInterval() == 62; // (1000 / 20) / 0.8
            }
        }, 10000);
    }

    @Test
    public void aboutShowsTheAppVersionAndOnceConnectedTheBoards() throws Exception {
        openFromMainScreen(R.id.btnAbout);
        TextView version = app.view(R.id.version);
        // Before the connect only the app version is shown; afterwards the text also gives the
        // board's firmware and hardware versions.
        assertEquals("App version 2.60 b4", version.getText().toString());
        app.connect(board);
        assertEquals("App version 2.60 b4.\nFirmware version 2.60 b4.\nBoard version 3.0", version.getText().toString());
    }

    @Test
    public void disconnectFromTheLeftMenu() throws Exception {
        app.connect(board);
        assertEquals(13, pageCount());
        app.click(R.id.tbConnect);
        assertFalse(connected());
        assertEquals(app.activity.getString(R.string.connect), ((TextView) app.view(R.id.tbConnect)).getText().toString());
        // Disconnecting drops the pager back to its 2 pages and clears the version info.
        assertEquals(2, pageCount());
        assertNull(MyApplication.getVersionInfo());
        assertEquals(View.VISIBLE, app.view(R.id.mainScreen).getVisibility());
        // Half a second of looper time gives any alert the chance to appear before the test checks
        // that none did.
        app.idle(500);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse("a disconnect the user asked for gives no alert", alert != null && alert.isShowing()
                && app.activity.getString(R.string.alert_disconnected).equals(String.valueOf(shadowOf(alert).getTitle())));
    }

    @Test
    public void aBoardThatDropsTheConnectionGivesTheDisconnectedAlert() throws Exception {
        app.connect(board);
        // Stopping the board drops the link from its side, which the app reports with the
        // disconnected alert.
        board.stop();
        waitForAlert("the disconnected alert", app.activity.getString(R.string.alert_disconnected), null);
        assertFalse(connected());
        assertEquals(2, pageCount());
    }

    @Test
    public void aBoardWithUnsupportedFirmwareGivesTheVersionAlert() throws Exception {
        board = new Board(2702);
        app.connectOverTcp(board.listen(0));
        // The alert names the board's firmware, 2702 shown as 2.70 b2, next to the app's 2.60 b4,
        // and the app does not stay connected.
        waitForAlert("the version alert", null, app.activity.getString(R.string.version_mismatch, "2.70 b2", "2.60 b4"));
        assertFalse(connected());
        assertEquals(2, pageCount());
    }

    @Test
    public void theLeftMenusMonitorsOpensTheMonitorsPanel() {
        // Dashboard sits in the menu this button opens, so it is opened first.
        app.click(R.id.btn_toggle_menu_main);
        app.click(R.id.tvDashboard);
        assertEquals(View.VISIBLE, app.view(R.id.rlFrameRight).getVisibility());
    }

    @Test
    public void backClosesTheKeyboardThenTheMenuThenThePageThenAsksToExit() {
        openFromMainScreen(R.id.btnSettings);
        app.view(R.id.etFrameRate).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, app.view(R.id.kbdView).getVisibility());
        // Each back press undoes one layer: the keyboard first while the page stays shown, then
        // the sliding menu, then the page, which returns to the main screen.
        app.activity.onBackPressed();
        assertEquals(View.GONE, app.view(R.id.kbdView).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.pager).getVisibility());

        app.click(R.id.btn_toggle_menu);
        assertTrue(app.activity.getSlidingMenu().isMenuShowing());
        app.activity.onBackPressed();
        assertFalse(app.activity.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, app.view(R.id.pager).getVisibility());

        app.activity.onBackPressed();
        assertEquals(View.GONE, app.view(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.mainScreen).getVisibility());
        assertFalse(app.activity.isFinishing());

        // Only with nothing left to close does back ask to exit, and the activity finishes only
        // after the positive button.
        app.activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.exit), String.valueOf(shadowOf(exit).getTitle()));
        app.click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(app.activity.isFinishing());
    }
}
