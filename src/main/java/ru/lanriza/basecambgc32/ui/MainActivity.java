/*
 * Connects this Android app to a controller board over USB serial, Bluetooth classic, Bluetooth LE
 * or TCP, and turns the bytes it receives into checked packets that drive the user interface.
 * Bytes from the connection go through onData, which frames and checks packets; displayData then
 * hands each one to SProtocol.parseCmd on the UI thread, and the messages it sends land in
 * MessageReceivedHandler. After a link comes up, onDeviceConnectedSuccessed runs processConnect on
 * a worker thread: it reads the version, checks it, reads the parameters, then starts real-time
 * requests. The yaw, roll and pitch meters, the battery view and the registered listeners follow
 * the real-time data. The activity also hosts a numeric editor made of a custom keyboard and a
 * seek bar for text fields, plus help, exit and error dialogs.
 */
package ru.lanriza.basecambgc32.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.RealTimeData;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.service.CommandPoolExecutor;
import ru.lanriza.basecambgc32.service.DeviceOperationService;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.service.SensorFusionService;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothBrDeviceConnection;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothLeDeviceConnection;
import ru.lanriza.basecambgc32.service.tcp.TcpDeviceConnection;
import ru.lanriza.basecambgc32.service.usb.UsbDeviceDiscovery;
import ru.lanriza.basecambgc32.service.usb.UsbSerialDeviceConnection;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.sections.BatteryScreenController;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;
import ru.lanriza.basecambgc32.ui.sections.MainScreen;
import ru.lanriza.basecambgc32.ui.sections.SUISettingsSection;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.RoundMeterView;
import ru.lanriza.basecambgc32.widget.SeekBarWithThumbRef;
import ru.lanriza.simplebgc32.R;

/**
 * Main activity: receives left-menu selections, number-editing events and connection callbacks,
 * and owns the packet parser and the connection lifecycle for the whole app.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class MainActivity extends BaseActivity implements
        LeftMenuFragment.Callbacks, IInputNumberListener,
        IDeviceConnectionListener {

    /**
     * Smoothing factor for lowPass: each call moves the output a tenth of the way toward the
     * input, so with output 0 and input 10 the new output is 1.0.
     */
    static final float ALPHA = 0.1F;

    /**
     * Requested by enableLogIfPosible under request code 1; onRequestPermissionsResult turns
     * logging on when the grant comes back.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Requested together by requestBlePermissionsIfNeeds, although only ACCESS_FINE_LOCATION
     * decides whether the request is made.
     */
    private static String[] PERMISSIONS_BLE = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private String TAG = LogUtils.makeLogTag(MainActivity.class);
    public static final String APP_SETTINGS = "app_settings";
    public static final String VIRTUAL_CHANNELS = "virtual_channels";
    /**
     * Looked up again on every onStart by enableBlutooth, and read by connectBluetooth to resolve
     * the stored MAC address.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * Shares the value 1 with REQUEST_EXTERNAL_STORAGE_PERMISSION without clashing, because
     * activity results and permission results arrive through separate callbacks.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 1;
    private static final int REQUEST_BLE_PERMISSION = 2;
    /**
     * Set first thing in onCreate; Alert uses it to reach resources and the UI thread from any
     * thread.
     */
    public static MainActivity instance;

    private ViewPager mPager;
    private MainScreen mMainScreen;

    private TextView tvMinValue;
    private TextView tvMaxValue;
    private SeekBarWithThumbRef sbValue;
    private View btnOK;
    private TextView tvCurrentValue;
    /**
     * Both measurements are loaded in onCreate and used by setSeekBarValue to center the value
     * label over the thumb.
     */
    private float mThumbWidth;
    private float mThumPadding;
    private View seekBarLayout;

    private RoundMeterView mRMRoll;
    private RoundMeterView mRMPitch;
    private RoundMeterView mRMCompass;

    private SectionsController sectionsController;
    /**
     * Built as a field, so it is bound to the main looper of the thread that creates the activity;
     * SProtocol.parseCmd and onDataError send their results here.
     */
    private MessageReceivedHandler mHandler = new MessageReceivedHandler();
    /**
     * Each listener is notified on every MESSAGE_RT_DATA message, whether or not real-time data is
     * present.
     */
    private List<OnRTDataUpdatedListener> mRTDataUpdatedListeners = new ArrayList<>();
    /**
     * Holds the main screen and the left menu; they get false with "n/a" texts on disconnect, and
     * true with the firmware and board versions after a successful connect.
     */
    private ArrayList<OnDeviceConnectedListener> onDeviceConnectedListener = new ArrayList<>();
    private Keyboard mKeyboard;

    /**
     * The current link, or null when there is none; each connect method sets it and disconnect
     * closes it and clears it, and the delayed auto-connect runs only while it is null.
     */
    private IDeviceConnection deviceConnection;
    private UsbDeviceDiscovery usbDeviceDiscovery;
    private AwaitingDialog awaitingDialog;
    /**
     * Both listeners are kept in fields so onDestroy can remove the same instances from the
     * settings.
     */
    private IDataSourceListener<Boolean> preventAutoLockListener;
    private IDataSourceListener<Integer> realTimeRequestHzListener;

    private DeviceOperationService deviceOperationService = new DeviceOperationService();

    /**
     * Always two decimals with '.' whatever the device locale: a board version of 36 divided by 10
     * is shown as "3.60".
     */
    public static DecimalFormat df;

    BatteryScreenController batteryScreenController = new BatteryScreenController();
    private boolean mShowBatteryMonitors = false;
    /**
     * Switched on at the end of processConnect and read by other code through
     * isGraphUpdatesEnabled.
     */
    private boolean mUpdateGraph = true;
    public SensorFusionService mSensorFusionService;

    /**
     * Packet layout as onData reads it: '>' prefix, command id, payload length, header checksum,
     * payload, data checksum, for a total of payload length plus 5 bytes.
     */
    final int MinPackageSize = 5;
    /**
     * 261 bytes is enough for the largest packet, a 255-byte payload plus the 5 framing bytes.
     */
    volatile byte[] currentPackage = new byte[261];
    /**
     * Number of bytes buffered for the packet in progress; 0 means the parser is looking for a '>'
     * prefix.
     */
    volatile int currentPackageSize = 0;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before anything that can build an Alert, because Alert.create reads resources
        // through this static field.
        MainActivity.instance = this;
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the views are inflated after the language switch.
        SUISettingsSection.switchLocale(this, MyApplication.Settings.Language.get());
        WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Phones are locked to portrait: a display rotated 180 degrees gets reverse portrait, and
        // every other rotation, landscape included, gets normal portrait. Tablets keep free
        // rotation.
        int displayRotation = mWinMgr.getDefaultDisplay().getOrientation();

        if(!MyApplication.isTablet()){
            if (displayRotation == Surface.ROTATION_180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        mSensorFusionService = new SensorFusionService(this);

        setContentView(R.layout.activity_main);

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        df = new DecimalFormat("0.00", otherSymbols);

        //two sliding menus (left and right)
        getSlidingMenu().setMode(2);
        //touch mode: margin
        getSlidingMenu().setTouchModeAbove(0);

        // Tablets reuse the main layout as the right-hand menu, while phones get a separate frame.
        if(MyApplication.isTablet()) {
            getSlidingMenu().setSecondaryMenu(R.layout.activity_main);
        } else {
            getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        }

        // The order matters: showMainScreen needs both mPager from initSections and mMainScreen
        // from initMainScreen.
        initSections();

        initMainScreen();

        showMainScreen();

        initSeekBarControl();

        initKeyboard();

        initMonitors();

        // On first start this may only send the permission request; logging is then enabled in
        // onRequestPermissionsResult.
        enableLogIfPosible();

        batteryScreenController.initBatteryView(findViewById(R.id.rlFrameRight));

        awaitingDialog = new AwaitingDialog(this);

        mThumbWidth = getResources().getDimension(R.dimen.thumb_height);
        mThumPadding = getResources().getDimension(R.dimen.thumb_padding);

        // Registered so later changes to the setting apply at once, and the current value is
        // applied right after, since the listener fires only on changes.
        MyApplication.Settings.PreventAutoLock.addListener(preventAutoLockListener = new IDataSourceListener<Boolean>() {
            @Override
            public void onDataChanged(IDataSource<Boolean> provider, Boolean data) {
                setupPreventAutoLock(data);
            }
        });
        setupPreventAutoLock(MyApplication.Settings.PreventAutoLock.get());

        // A change in the request rate takes effect by restarting real-time requests, which
        // restarts them only if they are already running.
        MyApplication.Settings.RealTimeRequestHz.addListener(realTimeRequestHzListener = new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> provider, Integer data) {
                deviceOperationService.restartRealTimeDataRequestsIfStarted();
            }
        });

        // Initialised here so connect() can check for an attached USB device before trying
        // wireless links.
        usbDeviceDiscovery = new UsbDeviceDiscovery(this);
        usbDeviceDiscovery.initalize();

        // Only logs the app version at startup; a lookup failure is logged and startup continues.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            LogUtils.LOGI(TAG,"------------------------------VersionCode:" + pInfo.versionCode + "Name:" + pInfo.versionName + "------------------------------");
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Enables file logging at once if write permission is held; otherwise it requests the
     * permissions and returns, leaving onRequestPermissionsResult to enable it.
     */
    public void enableLogIfPosible(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE_PERMISSION);
            return;
        }

        MyApplication.enableLog();
    }

    /**
     * Returns true when a permission request has just been launched, so the caller should wait for
     * the result, and false when fine location is already granted.
     */
    public boolean requestBlePermissionsIfNeeds(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_BLE, REQUEST_BLE_PERMISSION);
            return true;
        }
        return false;
    }

    /**
     * Only the storage request is handled, and only the first entry of grantResults is checked;
     * the BLE request code 2 leads to no action here.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyApplication.enableLog();
            }
        }
    }

    /**
     * Runs each time the activity becomes visible, so Bluetooth checks and a possible auto-connect
     * happen again after returning from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        enableBlutooth();
        if (MyApplication.isLogEnabled()) {
            LogUtils.deleteOldLogfiles();
        }
    }

    private void initMainScreen(){
        // Registers the main screen and the left menu to receive connect and disconnect
        // notifications.
        mMainScreen = new MainScreen(this, findViewById(R.id.mainScreen));
        if (!onDeviceConnectedListener.contains(mMainScreen)) {
            onDeviceConnectedListener.add(mMainScreen);
            onDeviceConnectedListener.add(getLeftMenuFragment());
        }
    }

    private void initSections() {
        mPager = (ViewPager) findViewById(R.id.pager);
        sectionsController = new SectionsController(this, mPager, getLeftMenuFragment());
    }

    private void initKeyboard() {
        mKeyboard = new Keyboard((TableLayout) findViewById(R.id.kbdView));
    }

    /**
     * Builds the three round meters in code and sizes them from the screen height.
     */
    @SuppressLint("NewApi")
    private void initMonitors() {
        LinearLayout llCompassesSection = (LinearLayout) findViewById(R.id.llCompassesSection);
        LinearLayout llRollSection = (LinearLayout) findViewById(R.id.llRollSection);
        LinearLayout llPitchSection = (LinearLayout) findViewById(R.id.llPitchSection);

        mRMCompass = new RoundMeterView(this);
        mRMRoll = new RoundMeterView(this, R.drawable.bg_monitor_2, R.drawable.arrow_3);
        mRMPitch = new RoundMeterView(this, R.drawable.bg_monitor_2, R.drawable.arrow_4);

        Display display = getWindowManager().getDefaultDisplay();
        int mHeightPixels = 0;

        // Older APIs lack Display.getSize, so the deprecated getHeight is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            mHeightPixels = size.y;
        } else {
            mHeightPixels = display.getHeight();
        }

        // Each meter gets about a 3.7th of the screen height: a 1920-pixel-high display gives
        // 518-pixel meters.
        int viewHeight = (int)(mHeightPixels / 3.7f);
        LinearLayout.LayoutParams llp;

        // Tablets in portrait let the meters fill their sections with narrower side margins; every
        // other case uses the fixed computed height.
        if (MyApplication.isTablet() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            llp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            llp.leftMargin = 5;
            llp.rightMargin = 5;
            llp.topMargin = 10;
            llp.bottomMargin = 10;
        } else {
            llp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            llp.leftMargin = 20;
            llp.rightMargin = 20;
            llp.topMargin = 10;
            llp.bottomMargin = 10;
        }

        // One LayoutParams object is shared by all three meters, so they always get the same size
        // and margins.
        mRMCompass.setLayoutParams(llp);
        mRMRoll.setLayoutParams(llp);
        mRMPitch.setLayoutParams(llp);

        mRMCompass.setArrowText("YAW");
        mRMRoll.setArrowText("ROLL");
        mRMPitch.setArrowText("PITCH");

        llCompassesSection.addView(mRMCompass);
        llRollSection.addView(mRMRoll);
        llPitchSection.addView(mRMPitch);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor listeners are active only between onResume and onPause.
        mSensorFusionService.registerSensorManagerListeners();
        LogUtils.LOGV(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorFusionService.unregisterSensorManagerListeners();
        LogUtils.LOGV(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        LogUtils.LOGV(TAG, "onDestroy");
        // The cause contains "Destroy", so disconnect skips showMainScreen while the activity is
        // going away.
        disconnect("MainActivity.onDestroy");
        // The settings outlive this activity; a new one adds its own listeners.
        MyApplication.Settings.PreventAutoLock.removeListener(preventAutoLockListener);
        MyApplication.Settings.RealTimeRequestHz.removeListener(realTimeRequestHzListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the user declines to enable Bluetooth, a dialog is shown using the not-supported
        // message.
        if (requestCode == REQUEST_ENABLE_BT) {
            LogUtils.LOGV(TAG, "Enable bluetooth result - OK: " + (resultCode == RESULT_OK));
            if (resultCode != RESULT_OK) {
                AlertDialog.Builder alrt = new AlertDialog.Builder(this);
                String title = getResources().getString(com.felhr.usbserial.R.string.app_name);
                alrt.setMessage(getResources().getString(R.string.bt_is_not_supported));
                alrt.setTitle(title).setPositiveButton("OK", null).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the numeric editor, then an open sliding menu, then a section page
        // back to the main screen, and only on the main screen asks to exit.
        if (mKeyboard != null && mKeyboard.isVisible()) {
            hideSeekBar();
        } else {
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().showContent();
            } else {
                if (!mMainScreen.isVisible()) {
                    showMainScreen();
                } else if(mMainScreen.isVisible()){
                    showExitDialog();
                }
            }
        }
    }

    private void initSeekBarControl() {
        tvMinValue = (TextView) findViewById(R.id.tvMinValue);
        tvMaxValue = (TextView) findViewById(R.id.tvMaxValue);
        btnOK = findViewById(R.id.btnOk);
        sbValue = (SeekBarWithThumbRef) findViewById(R.id.sbValue);
        // Placeholder range; onStartEditing sets the real maximum for each field.
        sbValue.setMax(100);
        sbValue.setProgress(100);
        tvCurrentValue = (TextView) findViewById(R.id.tvCurrentValue);
        seekBarLayout = findViewById(R.id.seekBarLayout);
    }

    private void connect() {
        // An attached USB device takes priority over the configured wireless connection.
        UsbDevice device = usbDeviceDiscovery.searchUsbDevice();

        if (device != null) {
            connectUsb(device);
        } else {
            int boardConnection = MyApplication.Settings.Connection.ConnectToBoardVia.get();
            //0 - connect via bluetooth, otherwise via TCP
            if (boardConnection == 0) {
                connectBluetooth();
            } else {
                connectTcp();
            }
        }
    }

    private void connectUsb(UsbDevice device) {
        deviceConnection = UsbSerialDeviceConnection.Create(this, device, this);
        deviceConnection.connect();
    }

    private void connectBluetooth() {
        String mac = MyApplication.Settings.Connection.BluetoothDeviceMacAddress.get();
        int deviceType = MyApplication.Settings.Connection.BluetoothDeviceType.get();

        // With no stored MAC address the user is warned, and the left menu is told the link is
        // down so its connect control resets.
        if (!TextUtils.isEmpty(mac)) {
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mac);
            if (remoteDevice != null) {
                // The stored device type, not a live query, chooses the path: LE and dual-mode
                // devices use the LE connection and the rest use classic Bluetooth.
                if (deviceType == BluetoothDevice.DEVICE_TYPE_LE || deviceType == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    connectLeDevice(remoteDevice);
                } else {
                    connectDevice(remoteDevice);
                }
            }
        } else {
            Toast.makeText(this, R.string.warn_bluetooth_device_is_not_selected, Toast.LENGTH_LONG).show();
            getLeftMenuFragment().onDeviceConnected(false, "n/a", "n/a");
        }
    }

    public void showDashboard() {
        getSlidingMenu().toggleRight();
    }

    private void enableBlutooth() {
        // A null adapter means the device has no Bluetooth; a dialog says so and auto-connect is
        // not scheduled.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getResources().getString(com.felhr.usbserial.R.string.app_name))
                            .setMessage(getResources().getString(R.string.bt_is_not_supported))
                            .setPositiveButton(getResources().getString(R.string.ok), null)
                            .show();
                }
            });
        } else {
            if (MyApplication.Settings.AutoConnect.get() && getLeftMenuFragment() != null) {
                // The Handler is created on the UI thread in onStart, so the delayed connect runs
                // there one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A connection kept while the app was in the background is left as it is.
                        if (deviceConnection == null) {
                            connect();
                            getLeftMenuFragment().onAutoConnect();
                        }
                    }
                }, 1000);
            }

            // The enable request is made even when auto-connect is scheduled; the user's answer
            // comes back in onActivityResult.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Connects to a classic bluetooth device.
     */
    private void connectDevice(BluetoothDevice device) {
        // The waiting dialog stays up until processPostConnectInUI or disconnect hides it.
        awaitingDialog.show("connecting to " + device.getName() + " (BR) ...");
        deviceConnection = BluetoothBrDeviceConnection.Create(this, device, this);
        deviceConnection.connect();
    }

    private void connectTcp(){
        connectTcp(String.format("%d.%d.%d.%d",
                MyApplication.Settings.Connection.TcpIpAddress0.get(),
                MyApplication.Settings.Connection.TcpIpAddress1.get(),
                MyApplication.Settings.Connection.TcpIpAddress2.get(),
                MyApplication.Settings.Connection.TcpIpAddress3.get()),
                MyApplication.Settings.Connection.TcpPort.get());
    }

    private void connectTcp(String ip, int port) {
        awaitingDialog.show("connecting to " + ip + ":" + port + " (TCP) ...");
        deviceConnection = TcpDeviceConnection.Create(this, ip, port, this);
        deviceConnection.connect();
    }

    /**
     * Connects to a bluetooth LE device.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void connectLeDevice(BluetoothDevice device) {
        awaitingDialog.show("connecting to " + device.getName() + " (LE) ...");
        deviceConnection = BluetoothLeDeviceConnection.create(this, device, this);
        deviceConnection.connect();
    }

    /**
     * Tears down in a fixed order: listeners get the disconnected state, the operation service
     * stops, then the connection is closed and cleared, the version info is dropped and the
     * sections are refreshed. The parser is reset last, so a half-received packet cannot carry
     * over into the next connection.
     */
    private void disconnect(String causedBy) {
        awaitingDialog.hide();

        if (onDeviceConnectedListener != null) {
            for (int i = 0; i < onDeviceConnectedListener.size(); i++) {
                onDeviceConnectedListener.get(i).onDeviceConnected(false, "n/a", "n/a");
            }
        }

        deviceOperationService.stop(causedBy);
        if (deviceConnection != null) {
            deviceConnection.close();
            deviceConnection = null;
        }

        MyApplication.setVersionInfo(null);
        onStateChnanged();

        // Any cause containing "Destroy" skips returning to the main screen, since the activity is
        // being destroyed.
        if(!causedBy.contains("Destroy")){
            showMainScreen();
        }

        resetPackage();
    }

    public DeviceOperationService getDeviceOperationService(){
        return deviceOperationService;
    }

    @Override
    public void onDeviceConnectedFailed(final IDeviceConnection connection, final String error) {
        // The failure is handled 200 ms later on a Timer thread, then moved to the UI thread. The
        // title names the connection that failed, even if deviceConnection was cleared meanwhile.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectDurringConnecting(connection, Alert.create(error));
                    }
                });
            }
        }, 200);
    }

    /**
     * The failed connection is passed in explicitly because disconnect clears deviceConnection
     * before the title reads the device name.
     */
    private void disconnectDurringConnecting(IDeviceConnection connection, Alert alert) {
        disconnect("disconnectDurringConnecting");
        awaitingDialog.hide();
        alert.title = String.format(getResources().getString(R.string.connection_failed), connection.getDeviceName());
        alert.show();
    }

    @Override
    public void onDeviceConnectedSuccessed(final IDeviceConnection connection) {
        // The service starts sending through the new connection before the handshake thread below
        // uses it.
        deviceOperationService.start(new CommandPoolExecutor(connection));

        // The handshake sleeps between requests, so it runs on its own thread and hands its result
        // to the UI thread when done.
        final Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Alert alert = null;
                try {
                    alert = processConnect(connection);
                } catch (Exception e) {
                    alert = null;
                }
                final Alert resultAlert = alert;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processPostConnectInUI(resultAlert);
                    }
                });
            }
        });
        connectThread.start();
    }

    /**
     * A null alert means success: listeners get the firmware version in brackets, for example
     * "[2.68 b7]" for 2687, and the board version over 10, for example "3.60" for 36.
     */
    private void processPostConnectInUI(Alert alert) {
        onStateChnanged();
        awaitingDialog.hide();
        if (alert == null) {
            VersionInfo v = MyApplication.getVersionInfo();
            String firmwareVer = formatVersion(v.getFirmwareVer());
            String params = String.format("[%s]", firmwareVer);
            if (onDeviceConnectedListener != null) {
                for (int i = 0; i < onDeviceConnectedListener.size(); i++) {
                    onDeviceConnectedListener.get(i).onDeviceConnected(true, params, df.format(MyApplication.getVersionInfo().getBoardVer() / 10f));
                }
            }
            mShowBatteryMonitors = v.hasBatterryMonitoring();
            // Battery monitors appear when the version info reports them or, failing that, when
            // the board version is 30 or higher.
            if (!mShowBatteryMonitors) {
                mShowBatteryMonitors = v.getBoardVer() >= 30;
            }
            batteryScreenController.show(mShowBatteryMonitors);
        } else {
            // deviceConnection is read as the argument before disconnectDurringConnecting clears
            // it.
            disconnectDurringConnecting(deviceConnection, alert);
        }
    }

    /**
     * Runs on the handshake thread and returns the first failure as an Alert, or null when the
     * board is ready. On success, real-time requests are running and graph updates are enabled.
     */
    public Alert processConnect(IDeviceConnection connection) {
        awaitingDialog.updateText("check device version...");

        if (deviceOperationService.requestVersion()) {
            // The version reply is stored by mHandler on the UI thread (MESSAGE_VERSION or
            // MESSAGE_BOARD_INFO_3).
            // These 100 ms are the window for it to arrive before it is read back below.
            Wait(100);
        } else {
            return Alert.create("Can't read device version(1)");
        }

        // Still null here means no version reply was stored within the 100 ms wait.
        VersionInfo v = MyApplication.getVersionInfo();

        if (v == null) {
            return Alert.create("Can't read device version(2)");
        }

        LogUtils.LOGV(TAG, "BaseCam controller, firmware v." + v.getFirmwareVer() + " found, sending R command..");
        Alert alert = checkVersion(v.getFirmwareVer());
        if (alert != null) {
            return alert;
        }

        String firmwareVer = formatVersion(v.getFirmwareVer());

        if (deviceConnection != null)
            showConnectedToast(firmwareVer, deviceConnection.getDeviceName());
        else
            showConnectedToast(firmwareVer, "Unknown");

        Alert a = readAllDeviceParams(awaitingDialog);
        if (a != null)
            return a;

        deviceOperationService.startRealTimeDataRequests();

        updateRTGraph(true);

        return null;
    }

    /**
     * Queues steps 2 to 6 of the parameter read, pausing 400 ms after each of the first four so
     * the replies can arrive. It returns an alert that names the first step that could not be
     * queued. It sleeps for about 1.6 s in all, so it must not run on the UI thread.
     */
    private Alert readAllDeviceParams(AwaitingDialog dlg){
        dlg.updateText("Reading device parameters (2/6)...");
        // The first three reads ask for the currently selected profile.
        Command command = Command.Create(SProtocol.CMD_READ_PARAMS_3, new byte[]{SProtocol.CODE_CURRENT_SELECTED_PROFILE});
        if (deviceOperationService.executeCommand(command)) {
            Wait(400);
        } else return Alert.create("Can't read device params(2)");

        dlg.updateText("Reading device parameters (3/6)...");
        command = Command.Create(SProtocol.CMD_READ_PARAMS_EXT, new byte[]{SProtocol.CODE_CURRENT_SELECTED_PROFILE});
        if (deviceOperationService.executeCommand(command)) {
            Wait(400);
        } else return Alert.create("Can't read device params(3)");

        dlg.updateText("Reading device parameters(4/6)...");
        command = Command.Create(SProtocol.CMD_READ_PARAMS_EXT2, new byte[]{SProtocol.CODE_CURRENT_SELECTED_PROFILE});
        if (deviceOperationService.executeCommand(command)) {
            Wait(400);
        } else return Alert.create("Can't read device params(4)");

        dlg.updateText("Reading device parameters(5/6)...");
        command = Command.Create(SProtocol.CMD_READ_ADJ_VARS_CFG);
        if (deviceOperationService.executeCommand(command)) {
            Wait(400);
        } else return Alert.create("Can't read device params(5)");

        dlg.updateText("Reading device parameters(6/6)...");
        command = Command.Create(SProtocol.CMD_READ_PROFILE_NAMES);
        if (!deviceOperationService.executeCommand(command)){
            return Alert.create("Can't read device params(6)");
        }
        return null;
    }

    @Override
    public void onDeviceDisconnected(IDeviceConnection connection) {
        // The callback can come from a connection thread, so cleanup and the alert are moved to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                awaitingDialog.hide();
                disconnect("onDeviceDisconnected");
                new Alert(getResources().getString(R.string.alert_disconnected), "", android.R.drawable.presence_offline).show();
            }
        });
    }

    /**
     * Frames bytes into packets. It is synchronized because connection threads feed it, and it
     * re-enters itself through parsePackageDataOnError, which Java's reentrant locks allow on the
     * same thread.
     */
    @Override
    public synchronized void onData(final byte[] data) {
        TransportStatistics.totalRecvByte.addAndGet(data.length);

        for (int i = 0; i < data.length; i++) {
            // Bytes before a '>' prefix are dropped and counted.
            if (currentPackageSize == 0 && (data[i]) != '>') {
                TransportStatistics.countByteSkipedByPrefix.incrementAndGet();
                continue;
            }

            // Once the buffer holds a complete packet, further bytes are ignored instead of
            // overrunning it.
            if (currentPackageSize >= MinPackageSize && currentPackageSize >= (currentPackage[2] & 0xFF) + MinPackageSize)
                continue;

            currentPackage[currentPackageSize++] = data[i];

            // The header check compares byte 3 with (id + length) % 255 taken as a byte; id 0x43
            // with length 10 gives 77, so byte 3 must be 0x4D.
            if (currentPackageSize == 4 && ((byte) ((currentPackage[1] + currentPackage[2]) % 255)) != currentPackage[3]) {
                TransportStatistics.countByteSkipedByHeaderCheckSum.addAndGet(currentPackageSize);
                parsePackageDataOnError();
                continue;
            }

            // A payload length of 10 completes the packet at 15 bytes, with the data checksum at
            // index 14, that is length plus 4.
            if (currentPackageSize == (currentPackage[2] & 0xFF) + MinPackageSize) {
                int sum = 0;

                // The data checksum is the payload sum modulo 256; a payload of 1, 2, 3 needs 6.
                for (int j = 0; j < (currentPackage[2] & 0xFF); j++)
                    sum += currentPackage[j + 4] & 0xFF;

                if (sum % 256 != (currentPackage[(currentPackage[2] & 0xFF) + 4] & 0xFF)) {
                    TransportStatistics.countByteSkipedByDataCheckSum.addAndGet(currentPackageSize);

                    parsePackageDataOnError();
                    continue;
                }

                //valid package received
                TransportStatistics.getPackageStatistic(currentPackage[1]).totalRecvPackCount.incrementAndGet();
                TransportStatistics.countByteInRecvPack.addAndGet(currentPackageSize);

                // A fresh array replaces currentPackage before resetPackage fills it with 0xCC, so
                // the array handed to this Command is not overwritten by later bytes.
                Command responseCommand = new Command(currentPackage, currentPackageSize);

                displayData(responseCommand);

                currentPackage = new byte[261];
                resetPackage();
            }
        }
    }

    private boolean isRealTimeCommand(Command cmd){
        byte id = cmd.getCommandId();
        return (id == SProtocol.CMD_REALTIME_DATA_3) || (id == SProtocol.CMD_REALTIME_DATA_4) || (id == SProtocol.CMD_REQUEST_RT_DATA);
    }

    /**
     * Drops the first buffered byte and feeds the rest back through onData, so a '>' inside the
     * rejected bytes can still start a valid packet. Bytes left in the outer call's input continue
     * after that.
     */
    private synchronized void parsePackageDataOnError() {
        LogUtils.LOGW(TAG, "<Device> RECV ERROR RawData:" + CommandPoolExecutor.byteArrayToHexString(currentPackage, currentPackageSize));
        if (currentPackageSize <= 1) {
            currentPackageSize = 0;
        } else {
            //drop the first byte and parse the rest again
            byte[] tail = new byte[currentPackageSize - 1];
            System.arraycopy(currentPackage, 1, tail, 0, currentPackageSize - 1);
            resetPackage();
            onData(tail);
        }
    }

    /**
     * Fills the buffer with 0xCC and zeroes the count, so the next byte is again checked for the
     * '>' prefix.
     */
    private synchronized void resetPackage() {
        for (int i = 0; i < currentPackage.length; i++)
            currentPackage[i] = (byte) 0xCC;
        currentPackageSize = 0;
    }

    @Override
    public void onDataError() {
        // Only logged by the handler as a read error.
        mHandler.obtainMessage(SProtocol.MESSAGE_READ_ERROR, 0, 0).sendToTarget();
    }

    public void changeProfile(final int profileId) {
        // Choosing the profile that is already active does nothing.
        if (profileId == MyApplication.getDeviceParams().getCurrentProfileId()) {
            return;
        }

        final AwaitingDialog dlg = AwaitingDialog.show(this, "changing current profile...");

        // Runs the profile switch off the UI thread because of its long sleeps. It returns 0 on
        // success, 1 if the switch command could not be sent, or 2 if the refresh failed.
        new AsyncTask<Void, Void, Integer>() {
            private static final int CANT_CHANGE_PROFILE = 1;
            private static final int CANT_REFRESH_ALL_DATA = 2;

            @Override
            protected Integer doInBackground(Void... params) {
                Wait(500);
                //send command to change profile
                if (deviceOperationService.executeChangeProfile(profileId) == false) {
                    return CANT_CHANGE_PROFILE;
                }

                //refresh all request data
                Wait(1500);
                // The version is requested again and its reply is not checked; the waits around it
                // give the board time to finish switching.
                deviceOperationService.requestVersion();

                Wait(1500);
                // The stored profile id is set before the refresh, so data read afterwards is tied
                // to the new profile.
                MyApplication.getDeviceParams().Profile.Id.set(profileId);

                Alert alert = readAllDeviceParams(dlg);
                if (alert != null)
                    return CANT_REFRESH_ALL_DATA;

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                switch (result) {
                    case 0: {
                        showToast("Profile was changed successfully");
                    }
                    break;

                    case CANT_CHANGE_PROFILE: {
                        showToast("Can't change profile");
                    }
                    break;

                    case CANT_REFRESH_ALL_DATA: {
                        showToast("Can't refresh all device data");
                        // A failed refresh disconnects, while a failed switch only shows a toast,
                        // because the old data is still in place.
                        disconnect("Error during changeProfile");
                    }
                    break;

                    default:
                        break;
                }

                dlg.hide();
            }
        }.execute();
    }

    /**
     * An interruption only cuts the sleep short; the caller carries on as if the full time had
     * passed.
     */
    private void Wait(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Re-reads every parameter with a progress dialog, and disconnects if any step fails. It is
     * also triggered when real-time data reports a profile change made on the board.
     */
    public void requestFullProfile(final String causedBy) {
        final AwaitingDialog dlg = AwaitingDialog.show(this, "Refresh device data...");

        new AsyncTask<Void, Void, Alert>() {
            @Override
            protected Alert doInBackground(Void... params) {
                return readAllDeviceParams(dlg);
            }

            @Override
            protected void onPostExecute(Alert alert) {
                if (alert != null) {
                    showToast(alert.meassage);
                    disconnect("requestFullProfile, " + causedBy);
                } else {
                    showToast("All device data were refreshed.");
                }
                dlg.hide();
            }
        }.execute();

    }

    private Alert checkVersion(int firmwareVersion) {
        // Firmware below 2500 is refused outright.
        if (2500 > firmwareVersion) {
            return Alert.create(String.format(getResources().getString(R.string.board_is_not_supported)));
        }

        // Compares everything above the last two digits: app 2687 against firmware 2673 gives 26
        // and 26, which is accepted, while firmware 2710 gives 27 and is reported as a mismatch.
        boolean sameMajor = MyApplication.getVersion() / 100 == firmwareVersion / 100;
        if (!sameMajor) {
            String firmwareVer = formatVersion(firmwareVersion);
            String guiVer = formatVersion(MyApplication.getVersion());
            String errorText = String.format(getResources().getString(R.string.version_mismatch), firmwareVer, guiVer);
            return new Alert(getResources().getString(R.string.error_title), errorText, android.R.drawable.presence_offline);
        }

        return null;
    }

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void updateMonitors(RealTimeData data) {
        // IMU value 2 shows frame angles on the meters; any other value shows the plain angles.
        // Motor, RC and power values are the same in both cases.
        if (data.getCurImu() == 2) {
            mRMCompass.updateRTdata(data.getYaw().getFrameAngle(), data.getYaw().getMotorAngle(), data.getYaw().getRcAngle(), data.getYaw().getPower());
            mRMRoll.updateRTdata(data.getRoll().getFrameAngle(), data.getRoll().getMotorAngle(), data.getRoll().getRcAngle(), data.getRoll().getPower());
            mRMPitch.updateRTdata(data.getPitch().getFrameAngle(), data.getPitch().getMotorAngle(), data.getPitch().getRcAngle(), data.getPitch().getPower());
        } else {
            mRMCompass.updateRTdata(data.getYaw().getAngle(), data.getYaw().getMotorAngle(), data.getYaw().getRcAngle(), data.getYaw().getPower());
            mRMRoll.updateRTdata(data.getRoll().getAngle(), data.getRoll().getMotorAngle(), data.getRoll().getRcAngle(), data.getRoll().getPower());
            mRMPitch.updateRTdata(data.getPitch().getAngle(), data.getPitch().getMotorAngle(), data.getPitch().getRcAngle(), data.getPitch().getPower());
        }
    }

    @Override
    public void onConnectClicked(boolean isClicked) {
        if (isClicked) {
            connect();
        } else {
            disconnect("onConnectClicked");
        }
    }

    @Override
    public void onLeftMenuSelected(String tag) {
        hideMainScreen();
        sectionsController.switchView(tag);
        getSlidingMenu().showContent();
    }

    @Override
    public void onStartEditing(final EditText editText, final NumericDataAdapter adapter) {
        // TYPE_NULL keeps the system input method away, so only the in-app keyboard edits the
        // field.
        editText.setInputType(InputType.TYPE_NULL);
        mKeyboard.show(editText);
        seekBarLayout.setVisibility(View.VISIBLE);
        tvCurrentValue.setVisibility(View.VISIBLE);
        tvMinValue.setText(adapter.getInputValueAsString(adapter.min));
        tvMaxValue.setText(adapter.getInputValueAsString(adapter.max));
        // The seek bar runs from 0 to max minus min: min -50 and max 50 give 0..100, and a value
        // of 0 sits at progress 50.
        sbValue.setMax(adapter.max - adapter.min);

        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setSeekBarValue((SeekBarWithThumbRef) seekBar, editText, adapter, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final ViewTreeObserver vto = sbValue.getViewTreeObserver();
        // Progress is set again after the next layout pass so the thumb and label are placed with
        // real sizes; the listener removes itself after one run.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sbValue.setProgress(adapter.getSourceValue(editText) - adapter.min);
                vto.removeGlobalOnLayoutListener(this);
            }
        });
        onValueChanged(editText, adapter);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.clearFocus();
                hideSeekBar();
            }
        });
    }

    /**
     * Removing the listener stops later progress changes from writing into an edit text that is no
     * longer being edited.
     */
    private void hideSeekBar() {
        seekBarLayout.setVisibility(View.GONE);
        tvCurrentValue.setVisibility(View.GONE);
        sbValue.setOnSeekBarChangeListener(null);
        mKeyboard.hide();
    }

    /**
     * Centers the value label over the thumb, and either copies a dragged value into the edit text
     * or mirrors typed text clamped to the field's limits.
     */
    private void setSeekBarValue(SeekBarWithThumbRef seekBar, EditText editText, NumericDataAdapter adapter, boolean fromUser) {
        seekBar.invalidate();
        Rect thumb_bounds = seekBar.getSeekBarThumb().getBounds();

        float thumbOffset = 0;
        // Before the thumb has bounds, the position is estimated from progress: width 500, max 100
        // and progress 40 give an offset of 200.
        if (thumb_bounds.left <= 0 && seekBar.getMax() != 0) {
            thumbOffset = (seekBar.getMeasuredWidth() / (float) seekBar.getMax()) * (float) seekBar.getProgress();
        }

        float setThumbLeft = thumbOffset + ((float) thumb_bounds.left) + mThumbWidth - mThumPadding;
        float currentValueLeft = setThumbLeft + seekBar.getLeft() - (tvCurrentValue.getWidth() / 2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCurrentValue.getLayoutParams();
        layoutParams.leftMargin = (int) currentValueLeft;
        tvCurrentValue.setLayoutParams(layoutParams);
        if (fromUser) {
            String progressToString = adapter.getInputValueAsString(seekBar.getProgress() + adapter.min);
            tvCurrentValue.setText(progressToString);
            editText.getText().replace(0, editText.getText().length(), progressToString);
        } else {
            // Text that cannot be parsed counts as 0 for clamping; the label still shows the raw
            // text when 0 lies within the limits.
            Float editValue = 0f;
            try {
                editValue = Float.valueOf(editText.getText().toString());
            } catch (Exception e) {
            }
            if (editValue < adapter.getInputValue(adapter.min))
                tvCurrentValue.setText(adapter.getInputValueAsString(adapter.min));
            else if (editValue > adapter.getInputValue(adapter.max))
                tvCurrentValue.setText(adapter.getInputValueAsString(adapter.max));
            else
                tvCurrentValue.setText(editText.getText());
        }
    }

    @Override
    public void onValueChanged(EditText editText, NumericDataAdapter adapter) {
        // Converts the field's value to seek bar progress by subtracting the minimum, keeping the
        // thumb in step with typed input.
        int sourceValue = adapter.getSourceValue(editText) - adapter.min;
        sbValue.setProgress(sourceValue);
    }

    @Override
    public void onFinishEditing() {
        hideSeekBar();
    }

    public void addOnRTDataUpdatedListener(OnRTDataUpdatedListener listener) {
        // Listeners are called on the UI thread for each real-time data message.
        mRTDataUpdatedListeners.add(listener);
    }

    private void showConnectedToast(final String firmwareVer, final String deviceName) {
        // Called from the handshake thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String toastText = getResources().getString(R.string.notif_connected);
                toastText += " " + deviceName + ".";

                String fwVersionTitle = getResources().getString(R.string.firmware_ver);
                toastText += " " + fwVersionTitle + " " + firmwareVer;
                Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Splits a packed version number: 2687 gives major 2, minor 68 and build 7, so "2.68 b7".
     */
    public static String formatVersion(int version) {
        int major = version / 1000;
        int minor = version % 1000 / 10;
        int build = version % 10;

        return String.format("%d.%d b%d", major, minor, build);
    }

    public void reloadText() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces the left menu with a new fragment so its texts are built again; 200 ms later
        // the settings section is opened.
        mFrag = new LeftMenuFragment();
        ft.replace(R.id.menu_frame, mFrag);
        ft.commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLeftMenuSelected(SettingsPageController.TAG);
            }
        }, 200);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the sliding menu and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            getSlidingMenu().toggle();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public void showExitDialog(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.exit)
                .setMessage(R.string.exit_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish leads to onDestroy, which disconnects from the board.
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The main screen and the section pager are never visible together; this method and
     * hideMainScreen switch between them.
     */
    public void showMainScreen() {
        getSlidingMenu().showContent();
        mPager.setVisibility(View.GONE);
        mMainScreen.show();
    }

    private void hideMainScreen() {
        mMainScreen.hide();
        mPager.setVisibility(View.VISIBLE);
    }

    public void setupPreventAutoLock(boolean enable) {
        if (enable) {
            LogUtils.LOGV(TAG, "setting lock");
            // Keeps the screen awake only while this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            LogUtils.LOGV(TAG, "clearing lock");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Handles, on the UI thread, the messages sent by SProtocol.parseCmd and onDataError, keyed by
     * msg.what.
     */
    @SuppressLint("HandlerLeak")
    class MessageReceivedHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                //version info
                case SProtocol.MESSAGE_VERSION:
                case SProtocol.MESSAGE_BOARD_INFO_3: {
                    // Stores the version that processConnect reads after its 100 ms wait.
                    MyApplication.setVersionInfo((VersionInfo) msg.obj);
                }
                break;

                //calibration and motor state notifications
                case SProtocol.MESSAGE_CONFIRM: {
                    // arg1 holds a command character; for 'g' and 'A', an arg2 of 0 picks the
                    // start message and any other value the finished message.
                    switch (msg.arg1) {
                        case 'g':
                            showToast(getResources().getString(msg.arg2 == 0 ? R.string.notif_calib_gyro : R.string.notif_calib_gyro_finish));
                            break;

                        case 'A':
                            showToast(getResources().getString(msg.arg2 == 0 ? R.string.notif_calib_acc : R.string.notif_calib_acc_finish));
                            break;

                        case 'M':
                            showToast(getResources().getString(R.string.notif_motors_on));
                            break;

                        case 'm':
                            showToast(getResources().getString(R.string.notif_motors_off));
                            break;

                        case 'G':
                            showToast(getResources().getString(R.string.notif_calib_ext_gain));
                            break;

                        case 'P':
                            showToast("Calib poles");
                            break;

                        default:
                            break;
                    }
                }
                break;

                //realtime data
                case SProtocol.MESSAGE_RT_DATA: {
                    if (MyApplication.getCurRealtimeData() != null) {
                        // A profile change made on the board itself updates the stored id and
                        // triggers a full re-read of the parameters.
                        if (MyApplication.getDeviceParams().getCurrentProfileId() != MyApplication.getCurRealtimeData().getCurProfile()) {
                            MyApplication.getDeviceParams().Profile.Id.set(MyApplication.getCurRealtimeData().getCurProfile());
                            requestFullProfile("MESSAGE_RT_DATA");
                        }
                        updateMonitors(MyApplication.getCurRealtimeData());
                        batteryScreenController.updateBatteryView(MyApplication.getCurRealtimeData(), df);
                    }

                    for (int i = 0; i < mRTDataUpdatedListeners.size(); i++) {
                        mRTDataUpdatedListeners.get(i).onRTDataUpdated();
                    }
                }
                break;

                // These messages are received but need no action here.
                case SProtocol.MESSAGE_READ_PROFILE:
                case SProtocol.MESSAGE_AUTO_PID:
                    break;

                case SProtocol.MESSAGE_READ_ERROR:
                    LogUtils.LOGE(TAG, "error reading profile");
                    break;

                case SProtocol.MESSAGE_RESET_DEVICE:
                    Toast.makeText(MainActivity.this, "devise goes to reset", Toast.LENGTH_LONG).show();
                    break;

                case SProtocol.MESSAGE_WRITE_ERROR:
                    AlertToast.show(MainActivity.this, getString(R.string.error_write_params), true);
                    break;

                case SProtocol.MESSAGE_PARSE_ERROR:
                    AlertToast.show(MainActivity.this, getString(R.string.error_parse_params), true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Logs the packet, schedules parsing on the UI thread and tells the operation service about
     * the reply at once on the receiving thread.
     */
    private void displayData(Command cmd) {
        CommandPoolExecutor.LogCommand("<Device> >>>>>>>>>", cmd);

        final int cmdId = cmd.getCommandId() & 0xFF;
        byte[] data = cmd.getRawBytes();

        if (data != null) {
            // The bytes are copied without the '>' prefix into a separate array, so UI-thread
            // parsing does not share the command's array; size is the payload length from byte 2.
            final byte[] responseData = new byte[261];
            final int size = data[2] & 0xFF;
            System.arraycopy(data, 1, responseData, 0, data.length - 1);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SProtocol.parseCmd(cmdId, responseData, size, mHandler, TAG);
                }
            });

            deviceOperationService.onCommandReceived(cmd);
        }
    }

    public void updateRTGraph(boolean updateGraph) {
        mUpdateGraph = updateGraph;
    }

    public boolean isGraphUpdatesEnabled() {
        return mUpdateGraph;
    }

    /**
     * With a null output, the input array itself is returned and becomes the state for the next
     * call; otherwise each element moves by ALPHA, so 0 toward 10 gives 1.0.
     */
    protected float[] lowPass( float[] input, float[] output){
        if( output == null ) return input;

        for( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    //===========================================================================
    // ======================AlertDialog Message Class ==========================
    public static class Alert {
        /**
         * Carries an error dialog's title, message and icon between threads; show always builds
         * the dialog on the UI thread of the current activity. The outer class can reach these
         * private fields and sets the title after creation.
         */
        private String title;
        private String meassage;
        private int iconId;

        public Alert(String title, String meassage, int icon) {
            this.title = title;
            this.meassage = meassage;
            this.iconId = icon;
        }

        public static Alert create(String msg) {
            // Every alert made this way gets the error title and the offline icon.
            return new Alert(MainActivity.instance.getResources().getString(R.string.error_title), msg, android.R.drawable.presence_offline);
        }

        protected void show() {
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                    builder.setTitle(title);
                    builder.setIcon(iconId);
                    builder.setMessage(meassage);
                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Shows a toast built from a custom layout, used here for write and parse errors.
     */
    private static class AlertToast {

        public static void show(Context context, String message, boolean longDuration) {
            View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            TextView textView = (TextView)layout.findViewById(R.id.toast_text);
            textView.setText(message);

            Toast toast = new Toast(context);
            toast.setDuration(longDuration? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    public void showHelpFile(String fileName) {
        AlertDialog.Builder alrt = new AlertDialog.Builder(this);
        // The dialog is shown before the page is chosen; the WebView loads it afterwards.
        WebView wv = new WebView(this);
        String title = getResources().getString(com.felhr.usbserial.R.string.app_name);
        alrt.setTitle(title).setView(wv).setPositiveButton("OK", null).show();
        String type = ".html";

        try {
            // Tries help/name.html first and falls back to .htm when that asset cannot be opened;
            // for "pid" it loads help/pid.html if present.
            getAssets().open("help/" + fileName + type).close();
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            type = ".htm";
        }

        wv.loadUrl("file:///android_asset/help/" + fileName + type);
    }

    public void onStateChnanged() {
        // Refreshes the sections after connection changes; both processPostConnectInUI and
        // disconnect call it.
        sectionsController.updateState();
    }
}
