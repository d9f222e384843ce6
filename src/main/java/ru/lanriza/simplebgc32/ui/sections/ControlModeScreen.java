/*
 * Builds and drives the gimbal control panel: a one-axis seek bar and a two-axis joystick whose
 * positions, optionally reversed, are written into one shared ControlCmd and passed to
 * Callbacks.sendControlCommand, whether they come from touch, trimmer buttons or phone tilt in
 * onSensorChanged. The activity feeds realtime data through onRTDataUpdated, which syncs the
 * motors toggle, shows the board's own RC angles on controls whose mode is MODE_NO_CONTROL and
 * refreshes the battery monitor. Control settings are read from SharedPreferences. After the
 * settings screen closes, hideSettingsScreen rereads them and rebuilds modes, listeners and
 * trimmers, because listeners capture modes when they are created. Profile toggle buttons act as a
 * single-choice group tied to MyApplication's selected profile.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.ControlCmd;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.RealTimeData;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.ui.model.ControlSettings;
import ru.lanriza.simplebgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.AxisValueTextView;
import ru.lanriza.simplebgc32.widget.JoystickView;
import ru.lanriza.simplebgc32.widget.LongTouchActionListener;
import ru.lanriza.simplebgc32.widget.RCDataView;
import ru.lanriza.simplebgc32.widget.SimpleSeekBar;
import ru.lanriza.simplebgc32.widget.ToggleImageButton;
import ru.lanriza.simplebgc32.widget.WellTextView;

/**
 * Registered with the activity for profile, realtime-data, motors-off and settings-closed events,
 * and with the sensor framework for tilt readings. These handlers update the same view fields, and
 * the send paths share the mControl field.
 */
public class ControlModeScreen implements MainActivity.OnProfileUpdatedListener, MainActivity.OnRTDataUpdatedListener, SensorEventListener, MainActivity.OnMotorOffManualListener, MainActivity.onControlSettingsClosedListener {

    /**
     * Marks a control whose input is off. sendControlCommand turns it into control mode 0, and
     * onRTDataUpdated then mirrors board data into that control.
     */
    private static final int MODE_NO_CONTROL = -1;
    private static final int MODE_RC = 4; //Rc mode bit
    /**
     * A phone tilt of this many degrees maps to MAX_RC_CONTROL_VALUE: 15 degrees gives 15 / 30 *
     * 500 = 250.
     */
    private static final int MAX_REAL_ANGLE = 30;
    private static final int PROFILE_1 = 0;
    private static final int PROFILE_2 = 1;
    private static final int PROFILE_3 = 2;
    private static final int PROFILE_4 = 3;
    private static final int PROFILE_5 = 4;
    /**
     * Values for topMode, xMode and yMode. updateInputModes picks RC_MODE_SPEED for tilt-driven
     * controls, and onSensorChanged moves only those.
     */
    public static final int RC_MODE_ANGLE = 0;
    public static final int RC_MODE_SPEED = 1;
    /**
     * The control range is -500..500. onRTDataUpdated clamps the board's top RC angle to it.
     */
    public static final int MAX_RC_CONTROL_VALUE = 500;
    private static final int MIN_RC_CONTROL_VALUE = -500;
    /**
     * Battery bounds in hundredths of a volt, since updateBatteryView divides by 100 for display:
     * 540 shows 5.40 and 2520 shows 25.20. Their difference, 1980, is the initial progress bar
     * maximum.
     */
    public static final int BATTERY_MAX = 2520;
    public static final int BATTERY_MIN = 540;

    private int colorLow;
    private int colorMid;
    private int colorFull;
    /**
     * One-shot flag set by setLevel. The next sensor event stores its raw angles as the level
     * reference and clears the flag.
     */
    private boolean captureSensor = false;

    private ViewGroup view;
    private View layoutMain;
    private View btnSettings;
    private TextView tvBatteryVoltage;
    private ProgressBar pbBattery;
    private TextView tvBatteryPercentage;
    private View btnToggleMenu;
    private View btnToggleMonitors;
    private View tvTitle;
    private boolean mShowMonitors;

    private SimpleSeekBar sbTop;
    private JoystickView jvPad;
    private View trTopLeft;
    private View trTopRight;
    private View trXLeft;
    private View trXRight;
    private View trYDown;
    private View trYUp;

    private ToggleButton tbProfile1;
    private ToggleButton tbProfile2;
    private ToggleButton tbProfile3;
    private ToggleButton tbProfile4;
    private ToggleButton tbProfile5;
    private ToggleImageButton tbControlMode;
    private ToggleImageButton tbMotors;
    private AxisValueTextView tvTopValue;
    private AxisValueTextView tvXValue;
    private AxisValueTextView tvYValue;

    private SharedPreferences mSettings;
    /**
     * Level reference angles in the sensor's units. They are loaded once in the constructor and
     * subtracted from each reading in onSensorChanged.
     */
    private float mPhoneRoll = 0;
    private float mPhonePitch = 0;
    private final String TAG = LogUtils.makeLogTag(ControlModeScreen.class);

    private int topMode = RC_MODE_ANGLE, xMode = RC_MODE_ANGLE, yMode = RC_MODE_ANGLE; //RC_MODE_ANGLE or RC_MODE_SPEED,  -1 no control


    /**
     * Sign for tilt readings: 1 when the display is rotated 180 degrees, -1 otherwise.
     * onSensorChanged multiplies by its negation, so readings flip only in the 180-degree case.
     */
    final int phoneOrientation;

    private Context mContext;
    private Callbacks mCallbacks;
    /**
     * One settings object per control, replaced with stored values in updateControlSettings. The
     * axis index 0, 1 or 2 picks roll, pitch or yaw throughout this class.
     */
    private ControlSettings settingsTop = new ControlSettings(ControlSettingsScreen.Control.controlTop);
    private ControlSettings settingsX = new ControlSettings(ControlSettingsScreen.Control.controlX);
    private ControlSettings settingsY = new ControlSettings(ControlSettingsScreen.Control.controlY);

    private int mCycleCnt = 0;
    /**
     * Single command object that both the seek bar and the joystick listeners write into, so each
     * send carries the latest value of every axis. disableControlMode swaps in a fresh one.
     */
    private ControlCmd mControl = new ControlCmd();
    private Animation blinkingAnimation;
    /**
     * Mirrors whether blinkingAnimation is running and is kept current by its listener.
     * updateBatteryView uses it to start or clear the animation only when the state changes.
     */
    private boolean mBlinking = false;

    private String rollName;
    private String pitchName;
    private String yawName;
    /**
     * Formats voltage with two decimals and a dot separator regardless of the device locale.
     */
    private DecimalFormat df;

    private float mValuesTextSize;
    private int mValuesTextColor;

    private ControlSettingsScreen mControlSettingsScreen;

    /**
     * The context must be a MainActivity, because it is cast to one for control-mode state and for
     * the settings screen. Colors, level angles and display rotation are loaded before any view is
     * wired.
     */
    public ControlModeScreen(Context context) {

        mContext = context;
        mSettings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) inflater.inflate(R.layout.f_control_mode, null, false);

        colorLow = context.getResources().getColor(R.color.battery_low);
        colorMid = context.getResources().getColor(R.color.battery_mid);
        colorFull = context.getResources().getColor(R.color.battery_full);
        mPhoneRoll = getDefaultPhoneAngle(mSettings, SettingsScreen.ROLL_DEFAULT);
        mPhonePitch = getDefaultPhoneAngle(mSettings, SettingsScreen.PITCH_DEFAULT);

        final int rotation = ((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_180:
                phoneOrientation = 1;
                break;
            default:
                phoneOrientation = -1;
        }
        // Prepare blinking animation
        blinkingAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Fades from opaque to clear in 500 ms and back, repeating without end, so one full blink
        // takes a second.
        blinkingAnimation.setDuration(500); // duration - half a second
        blinkingAnimation.setInterpolator(new LinearInterpolator());
        blinkingAnimation.setRepeatCount(Animation.INFINITE);
        blinkingAnimation.setRepeatMode(Animation.REVERSE);

        //preparing names
        rollName = context.getString(R.string.roll_);
        pitchName = context.getString(R.string.pitch_);
        yawName = context.getString(R.string.yaw_);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        df = new DecimalFormat("0.00", otherSymbols);

        mValuesTextSize = context.getResources().getDimension(R.dimen.profile_control_text_size);
        mValuesTextColor = context.getResources().getColor(R.color.cyan_text_main);

        // Order matters here. initViews must run before any view is touched, the stored control
        // settings are read before the modes, and listeners capture the modes current at
        // registration.
        initViews();
        updateControlSettings();
        updateInputModes();
        updateSeekBarControls();
        initListeners(context);

        // Restores the control mode kept by the activity. Both branches also write the mode back
        // to the activity.
        boolean isControlMode = ((MainActivity) mContext).isControlModeOn();
        tbControlMode.setChecked(isControlMode);
        if (isControlMode) {
            enableControlMode();
        } else {
            disableControlMode();
        }

        // Marks the device's current profile as selected. mCallbacks is still null at this point,
        // so updateProfileData sends nothing from the constructor.
        selectProfile(MyApplication.getDeviceParams().getCurrentProfileId());
        updateProfileData();
        //creating settings screen for control panels
        mControlSettingsScreen = new ControlSettingsScreen((MainActivity) context, this, settingsTop, settingsX, settingsY);

    }

    /**
     * Only gates battery updates in onRTDataUpdated. showBatteryMonitors also changes visibility.
     */
    public void setShowMonitors(boolean mShowMonitors) {
        this.mShowMonitors = mShowMonitors;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    /**
     * Looks up every view field. Other methods assume these are non-null, so the constructor runs
     * this first.
     */
    private void initViews() {
        layoutMain = view.findViewById(R.id.layoutMain);
        btnSettings = view.findViewById(R.id.btnControlSettings);

        sbTop = (SimpleSeekBar) view.findViewById(R.id.sbTop);
        jvPad = (JoystickView) view.findViewById(R.id.joyStick);
        trTopLeft = view.findViewById(R.id.btnTrimmerTopLeft);
        trTopRight = view.findViewById(R.id.btnTrimmerTopRight);
        trXLeft = view.findViewById(R.id.btnTrimmerXLeft);
        trXRight = view.findViewById(R.id.btnTrimmerXRight);
        trYDown = view.findViewById(R.id.btnTrimmerYDown);
        trYUp = view.findViewById(R.id.btnTrimmerYUp);

        tvTitle = view.findViewById(R.id.tvTitle);
        btnToggleMenu = view.findViewById(R.id.btn_toggle_menu);
        btnToggleMonitors = view.findViewById(R.id.btn_toggle_monitors);
        tvTopValue = (AxisValueTextView) view.findViewById(R.id.tvTopValue);
        tvXValue = (AxisValueTextView) view.findViewById(R.id.tvXValue);
        tvYValue = (AxisValueTextView) view.findViewById(R.id.tvYValue);

        // Gives the three value labels the same text style; the X label is then right-aligned.
        for (WellTextView t : new WellTextView[]{tvTopValue, tvXValue, tvYValue}) {
            t.setTextSize(mValuesTextSize);
            t.setTextColor(mValuesTextColor);
            t.setLeftAligned(true);
        }

        tvXValue.setTextAlign(Paint.Align.RIGHT);
        tvXValue.setBottomPadding(3);

        pbBattery = (ProgressBar) view.findViewById(R.id.pbBattery);
        tbProfile1 = (ToggleButton) view.findViewById(R.id.tbProfile1);
        tbProfile2 = (ToggleButton) view.findViewById(R.id.tbProfile2);
        tbProfile3 = (ToggleButton) view.findViewById(R.id.tbProfile3);
        tbProfile4 = (ToggleButton) view.findViewById(R.id.tbProfile4);
        tbProfile5 = (ToggleButton) view.findViewById(R.id.tbProfile5);
        tbControlMode = (ToggleImageButton) view.findViewById(R.id.tbControlMode);
        tbMotors = (ToggleImageButton) view.findViewById(R.id.tbMotors);
        tvBatteryPercentage = (TextView) view.findViewById(R.id.tvBatteryLevel);
        tvBatteryVoltage = (TextView) view.findViewById(R.id.tvBatteryVoltage);
        ToggleButton[] tbProfiles = new ToggleButton[]{tbProfile1, tbProfile2, tbProfile3, tbProfile4, tbProfile5};
        // Labels each profile with the device's name and falls back to the stored name when the
        // device has none. An empty name keeps the layout's label.
        for (int i = 0; i < 5; i++) {
            String name = MyApplication.getDeviceParams().getProfileName(i);
            if (name == null) {
                name = ProfileScreen.getProfileName(mSettings, i);
            }
            if (!name.equals("")) {
                tbProfiles[i].setTextOn(name);
                tbProfiles[i].setTextOff(name);
            }
        }

        // Without version info the board version counts as 0, which hides profiles 4 and 5.
        // Versions 30 and up show them.
        int boardVer = 0;
        if (MyApplication.getVersionInfo() != null) {
            boardVer = MyApplication.getVersionInfo().getBoardVer();
        }

        tbProfile4.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);
        tbProfile5.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);

    }

    /**
     * Replaces the three settings objects with stored values, pushes their speed-mode flags to the
     * widgets and labels each value view with its axis name. The axis must be 0, 1 or 2: for any
     * other value indexOf returns -1 and the array lookup throws.
     */
    private void updateControlSettings() {

        settingsTop = ControlSettingsScreen.getControlSettings(mSettings, settingsTop);
        settingsX = ControlSettingsScreen.getControlSettings(mSettings, settingsX);
        settingsY = ControlSettingsScreen.getControlSettings(mSettings, settingsY);
        jvPad.setXSpeedModeEnabled(settingsX.isSpeedMode());
        jvPad.setYSpeedModeEnabled(settingsY.isSpeedMode());
        sbTop.setXSpeedModeEnabled(settingsTop.isSpeedMode());

        String[] names = new String[]{rollName, pitchName, yawName};
        Integer[] axisValues = {0, 1, 2};
        List<Integer> axes = Arrays.asList(axisValues);
        String top = names[axes.indexOf(settingsTop.getAxis())];
        String x = names[axes.indexOf(settingsX.getAxis())];
        String y = names[axes.indexOf(settingsY.getAxis())];

        tvTopValue.setStaticText(top);
        tvXValue.setStaticText(x);
        tvYValue.setStaticText(y);


    }

    /**
     * A tilt-mode control becomes RC_MODE_SPEED and is driven by onSensorChanged; any other
     * becomes RC_MODE_ANGLE and is driven by touch. This overwrites MODE_NO_CONTROL, so
     * hideSettingsScreen skips it while control is off.
     */
    private void updateInputModes() {
        topMode = settingsTop.isTiltMode() ? RC_MODE_SPEED : RC_MODE_ANGLE;
        xMode = settingsX.isTiltMode() ? RC_MODE_SPEED : RC_MODE_ANGLE;
        yMode = settingsY.isTiltMode() ? RC_MODE_SPEED : RC_MODE_ANGLE;
    }

    /**
     * Turns touch input off and detaches both listeners, so the widgets send no more commands. It
     * then sends one command with control mode 0, built from a fresh ControlCmd.
     */
    private void disableControlMode() {
        sbTop.setEnabled(false);
        jvPad.setAxisXEnabled(false);
        jvPad.setAxisYEnabled(false);

        sbTop.setOnProgressChangedListener(null);
        jvPad.setChangeCoordinatesListener(null);

        mControl = new ControlCmd();
        // With MODE_NO_CONTROL, onRTDataUpdated shows the board's own RC angles in the controls
        // instead of sending.
        topMode = MODE_NO_CONTROL;
        xMode = MODE_NO_CONTROL;
        yMode = MODE_NO_CONTROL;
        sendControlCommand(RC_MODE_ANGLE, MODE_NO_CONTROL, mControl);
        ((MainActivity) mContext).setmControlModeOn(false);
    }


    /**
     * Recomputes the modes from the settings before enabling widgets and reattaching listeners,
     * because the listeners capture the modes current when they are created.
     */
    private void enableControlMode() {
        updateInputModes();
        updateSeekBarControls();
        updateJoyStickControls();
        initSeekBarListeners();
        initJoyStickListener();
        ((MainActivity) mContext).setmControlModeOn(true);

    }

    /**
     * Wires the profile, settings, trimmer and animation listeners. On tablets the control-mode,
     * motors and menu buttons get no listener, and the two menu toggles are hidden.
     */
    private void initListeners(Context context) {
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsScreen();
            }
        });
        // Profile buttons act as a single-choice group: checking one unchecks the rest and
        // requests that profile. Unchecking the selected one checks it again, so the selection
        // stays visible.
        tbProfile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbProfile1.isChecked()) {
                    tbProfile2.setChecked(false);
                    tbProfile3.setChecked(false);
                    tbProfile4.setChecked(false);
                    tbProfile5.setChecked(false);
                    changeProfile(PROFILE_1);
                } else {
                    if (MyApplication.getSelectedProfile() == PROFILE_1) {
                        tbProfile1.setChecked(true);
                    }
                }
            }
        });
        tbProfile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbProfile2.isChecked()) {
                    tbProfile1.setChecked(false);
                    tbProfile3.setChecked(false);
                    tbProfile4.setChecked(false);
                    tbProfile5.setChecked(false);
                    changeProfile(PROFILE_2);
                } else {
                    if (MyApplication.getSelectedProfile() == PROFILE_2) {
                        tbProfile2.setChecked(true);
                    }
                }
            }
        });
        tbProfile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbProfile3.isChecked()) {
                    tbProfile1.setChecked(false);
                    tbProfile2.setChecked(false);
                    tbProfile4.setChecked(false);
                    tbProfile5.setChecked(false);
                    changeProfile(PROFILE_3);
                } else {
                    if (MyApplication.getSelectedProfile() == PROFILE_3) {
                        tbProfile3.setChecked(true);
                    }
                }
            }
        });
        tbProfile4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbProfile4.isChecked()) {
                    tbProfile1.setChecked(false);
                    tbProfile2.setChecked(false);
                    tbProfile3.setChecked(false);
                    tbProfile5.setChecked(false);
                    changeProfile(PROFILE_4);
                } else {
                    if (MyApplication.getSelectedProfile() == PROFILE_4) {
                        tbProfile4.setChecked(true);
                    }
                }
            }
        });
        tbProfile5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbProfile5.isChecked()) {
                    tbProfile1.setChecked(false);
                    tbProfile2.setChecked(false);
                    tbProfile4.setChecked(false);
                    tbProfile3.setChecked(false);
                    changeProfile(PROFILE_5);
                } else {
                    if (MyApplication.getSelectedProfile() == PROFILE_5) {
                        tbProfile5.setChecked(true);
                    }
                }
            }
        });

        // Sets an initial range of 1980 (2520 - 540). updateBatteryView resets it to the profile's
        // range on each update.
        pbBattery.setMax(BATTERY_MAX - BATTERY_MIN);
        initSeekBarListeners();
        initJoyStickListener();
        initTrimmerListeners();
        blinkingAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mBlinking = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBlinking = false;
            }
        });

        if (!MyApplication.isTablet()) {

            tbControlMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tbControlMode.isChecked()) {
                        tbControlMode.setChecked(true);
                        enableControlMode();
                    } else {
                        tbControlMode.setChecked(false);
                        disableControlMode();
                    }
                }
            });
            tbMotors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the motors toggle and reports the new state. onRTDataUpdated later
                    // sets the toggle to whatever the board reports.
                    if (!tbMotors.isChecked()) {
                        tbMotors.setChecked(true);
                        if (mCallbacks != null) {
                            mCallbacks.onMotorsClicked(true);
                        }
                    } else {
                        tbMotors.setChecked(false);
                        if (mCallbacks != null) {
                            mCallbacks.onMotorsClicked(false);
                        }
                    }

                }
            });
            btnToggleMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) mContext).getSlidingMenu().toggle();
                }
            });
            btnToggleMonitors.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) mContext).getSlidingMenu().toggleRight();
                }
            });
        } else { //hiding toggle buttons on tablet
            btnToggleMenu.setVisibility(View.GONE);
            btnToggleMonitors.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the current topMode and the profile's RC mode for the top control's axis. Both stay
     * fixed inside the listener until it is replaced.
     */
    private void initSeekBarListeners() {
        setSeekBarListener(topMode, getRcMode(settingsTop));
    }

    /**
     * The joystick listener takes xMode as the control mode for both of its axes.
     */
    private void initJoyStickListener() {
        setJoytickListener(xMode, getRcMode(settingsX)); //TODO Y
    }

    /**
     * Trimmers step a control by -1 or +1 on a tap or a long press. Each one captures the profile
     * RC mode when it is created, so hideSettingsScreen rebuilds them.
     */
    private void initTrimmerListeners() {
        trTopLeft.setOnTouchListener(new OnSeekBarTrimmerClick(-1, mContext, getRcMode(settingsTop)));
        trTopRight.setOnTouchListener(new OnSeekBarTrimmerClick(1, mContext, getRcMode(settingsTop)));
        trXLeft.setOnTouchListener(new OnJoyTrimmerClick(-1, mContext, getRcMode(settingsX), Axis.x));
        trXRight.setOnTouchListener(new OnJoyTrimmerClick(1, mContext, getRcMode(settingsX), Axis.x));
        trYDown.setOnTouchListener(new OnJoyTrimmerClick(-1, mContext, getRcMode(settingsY), Axis.y));
        trYUp.setOnTouchListener(new OnJoyTrimmerClick(1, mContext, getRcMode(settingsY), Axis.y));
    }


    /**
     * Reverse negates the position, so 120 is sent as -120; the value is then written to the
     * chosen axis's angle and shown. An axis outside 0..2 leaves the command unchanged, but the
     * command is still sent.
     */
    private void setSeekBarListener(final int controlMode, final int rcMode) {
        sbTop.setOnProgressChangedListener(new SimpleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int x, boolean fromUser) {
                if (settingsTop.isReverse()) {
                    x = -x;
                }
                switch (settingsTop.getAxis()) {
                    case 0:
                        mControl.setAngleRoll(x);
                        break;
                    case 1:
                        mControl.setAnglePitch(x);
                        break;
                    case 2:
                        mControl.setAngleYaw(x);
                        break;
                }

                tvTopValue.setText(String.valueOf(x));
                sendControlCommand(rcMode, controlMode, mControl);
            }
        });
    }

    /**
     * X and Y are applied in that order to the same command, so when both settings name one axis
     * the Y value ends up in it. Each value is shown after its optional reversal.
     */
    private void setJoytickListener(final int controlMode, final int rcMode) {
        jvPad.setChangeCoordinatesListener(new JoystickView.OnChangeCoordinatesListener() {
            @Override
            public void onCoordinatesChanged(int x, int y, boolean fromUser) {
                if (settingsX.isReverse()) {x = -x;}
                switch (settingsX.getAxis()) {
                    case 0:
                        mControl.setAngleRoll(x);
                        break;
                    case 1:
                        mControl.setAnglePitch(x);
                        break;
                    case 2:
                        mControl.setAngleYaw(x);
                        break;
                }
                tvXValue.setText(String.valueOf(x));

                if (settingsY.isReverse()) {y = -y;}
                switch (settingsY.getAxis()) {
                    case 0:
                        mControl.setAngleRoll(y);
                        break;
                    case 1:
                        mControl.setAnglePitch(y);
                        break;
                    case 2:
                        mControl.setAngleYaw(y);
                        break;
                }
                tvYValue.setText(String.valueOf(y));

                sendControlCommand(rcMode, controlMode, mControl);
            }
        });
    }


    /**
     * Sets the control mode of the stored ControlCmd (0 when control is off, RC mode otherwise)
     * and passes it to the callbacks.
     */
    private void sendControlCommand(int rcMode, int controlMode, ControlCmd c) {
        // Both angle and speed RC modes send MODE_RC, and no control sends 0. Any other rcMode
        // value also leaves 0.
        int cModeCMD = 0;
        if (controlMode == MODE_NO_CONTROL) {
            cModeCMD = 0;   //MODE_NO_CONTROL
        } else if (rcMode == RC_MODE_SPEED) {
            cModeCMD = MODE_RC;
        } else if (rcMode == RC_MODE_ANGLE) {
            cModeCMD = MODE_RC;
        }

        // Sets the mode on the mControl field; every caller passes that same object as c.
        mControl.setControlMode(cModeCMD);

        // Without callbacks the mode is still updated, but nothing leaves this class.
        if (mCallbacks != null) {
            mCallbacks.sendControlCommand(mControl);
        }
    }

    /**
     * The seek bar and its trimmers accept touch only while control is on and the top control is
     * not tilt-driven. Tilt input arrives through onSensorChanged instead.
     */
    private void updateSeekBarControls() {
        if (topMode == MODE_NO_CONTROL) {  //manual mode
            setViewsEnabled(false, trTopLeft, trTopRight, sbTop);
        } else {
            if (settingsTop.isTiltMode()) {
                setViewsEnabled(false, trTopLeft, trTopRight, sbTop);  //we have to disable controls here
            } else {
                setViewsEnabled(true, trTopLeft, trTopRight, sbTop);
            }
        }
    }

    /**
     * The joystick axes are enabled separately. xMode alone decides whether control is off, and in
     * that case both axes and all four trimmers are disabled.
     */
    private void updateJoyStickControls() {
        if (xMode == MODE_NO_CONTROL) {  //manual mode
            setViewsEnabled(false, trXLeft, trXRight, trYUp, trYDown);
            jvPad.setAxisXEnabled(false);
            jvPad.setAxisYEnabled(false);
        } else {
            if (settingsX.isTiltMode()) {
                setViewsEnabled(false, trXLeft, trXRight);  //we have to disable controls here
                jvPad.setAxisXEnabled(false);
            } else {
                setViewsEnabled(true, trXLeft, trXRight);
                jvPad.setAxisXEnabled(true);
            }

            if (settingsY.isTiltMode()) {
                setViewsEnabled(false, trYUp, trYDown);  //we have to disable controls here
                jvPad.setAxisYEnabled(false);
            } else {
                setViewsEnabled(true, trYUp, trYDown);
                jvPad.setAxisYEnabled(true);
            }
        }
    }

    private void setViewsEnabled(boolean enabled, View... views) {
        for (View v : views) {
            v.setEnabled(enabled);
        }
    }


    /**
     * Asks the callbacks to switch the device when its current profile differs from the one
     * selected in the app. For example, a device on profile 0 while profile 2 is selected sends
     * onProfileChanged(2).
     */
    private void updateProfileData() {
        DeviceParams d = MyApplication.getDeviceParams();
        if (mCallbacks != null && d.getCurrentProfileId() != MyApplication.getSelectedProfile()) {
            mCallbacks.onProfileChanged(MyApplication.getSelectedProfile());
        }
    }

    /**
     * Records the selection in MyApplication and checks only that profile's button. An id outside
     * 0..4 is recorded but leaves the buttons as they are.
     */
    private void selectProfile(int currentProfileId) {
        MyApplication.setSelectedProfile(currentProfileId);
        switch (currentProfileId) {
            case PROFILE_1:
                tbProfile1.setChecked(true);
                tbProfile2.setChecked(false);
                tbProfile3.setChecked(false);
                tbProfile4.setChecked(false);
                tbProfile5.setChecked(false);
                break;
            case PROFILE_2:
                tbProfile1.setChecked(false);
                tbProfile2.setChecked(true);
                tbProfile3.setChecked(false);
                tbProfile4.setChecked(false);
                tbProfile5.setChecked(false);
                break;
            case PROFILE_3:
                tbProfile1.setChecked(false);
                tbProfile2.setChecked(false);
                tbProfile3.setChecked(true);
                tbProfile4.setChecked(false);
                tbProfile5.setChecked(false);
                break;
            case PROFILE_4:
                tbProfile1.setChecked(false);
                tbProfile2.setChecked(false);
                tbProfile3.setChecked(false);
                tbProfile4.setChecked(true);
                tbProfile5.setChecked(false);
                break;
            case PROFILE_5:
                tbProfile1.setChecked(false);
                tbProfile2.setChecked(false);
                tbProfile3.setChecked(false);
                tbProfile4.setChecked(false);
                tbProfile5.setChecked(true);
                break;
        }
    }

    /**
     * Reports the change before updating the selection and the buttons.
     */
    private void changeProfile(int profileId) {
        if (mCallbacks != null) {
            mCallbacks.onProfileChanged(profileId);
        }
        selectProfile(profileId);
    }

    public View getView() {
        return view;
    }
    /**
     * Runs when the activity reports new profile data. It rechecks the board version for profiles
     * 4 and 5, requests a switch if the device and the app disagree, and refreshes the labels.
     */
    @Override
    public void onProfileUpdated() {
        int boardVer = 0;
        if (MyApplication.getVersionInfo() != null) {
            boardVer = MyApplication.getVersionInfo().getBoardVer();
        }

        tbProfile4.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);
        tbProfile5.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);

        updateProfileData();
        updateProfileNames();
    }

    /**
     * Applies the same naming rule as initViews.
     */
    private void updateProfileNames() {
        ToggleButton[] tbProfiles = new ToggleButton[]{tbProfile1, tbProfile2, tbProfile3, tbProfile4, tbProfile5};
        for (int i = 0; i < 5; i++) {
            String name = MyApplication.getDeviceParams().getProfileName(i);
            if (name == null) {
                name = ProfileScreen.getProfileName(mSettings, i);
            }
            if (!name.equals("")) {
                tbProfiles[i].setTextOn(name);
                tbProfiles[i].setTextOff(name);
            }
        }
    }


    @Override
    public void onRTDataUpdated() {

        // Flags greater than zero count as motors on, and the toggle is then set to match in
        // either direction.
        boolean motorOn = (MyApplication.getCurRealtimeData().getOtherFlags() > 0) ? true : false;

        if (tbMotors.isChecked() && !motorOn) {
            tbMotors.setChecked(false);
        }
        if (!tbMotors.isChecked() && motorOn) {
            tbMotors.setChecked(true);
        }

        // With control off, each control mirrors the board's RC angle for its axis and skips the
        // undefined marker. Only the top value is clamped, so 620 shows as 500.
        if (topMode == MODE_NO_CONTROL) {
            int rcAngle = getRcAngle(settingsTop);
            if (rcAngle != RCDataView.DATA_UNDEFINED) {  //invalid value
                rcAngle = clamp(rcAngle, MIN_RC_CONTROL_VALUE, MAX_RC_CONTROL_VALUE);
                sbTop.setProgress(rcAngle);
                tvTopValue.setText(String.valueOf(rcAngle));
            }
        }


        if (xMode == MODE_NO_CONTROL) {
            int rcAngleX = getRcAngle(settingsX);
            if (rcAngleX != RCDataView.DATA_UNDEFINED) {
                jvPad.setXVal(rcAngleX);
                tvXValue.setText(String.valueOf(rcAngleX));
            }
        }

        if (yMode == MODE_NO_CONTROL) {
            int rcAngleY = getRcAngle(settingsY);
            if (rcAngleY != RCDataView.DATA_UNDEFINED) {
                jvPad.setYVal(rcAngleY);
                tvYValue.setText(String.valueOf(rcAngleY));
            }
        }

        // The battery view updates only while monitors are shown. mBlinking is passed by value, as
        // it stands at this call.
        if (mShowMonitors) {
            updateBatteryView(MyApplication.getCurRealtimeData(), pbBattery, mBlinking, colorLow, colorMid, colorFull,
                    tvBatteryPercentage, tvBatteryVoltage, mContext, blinkingAnimation, df);
        }
    }

    /**
     * Reads the RC mode of the current profile's axis that matches the setting. An axis outside
     * 0..2 returns 0, which equals RC_MODE_ANGLE.
     */
    public static int getRcMode(ControlSettings s) {
        int result = 0;
        switch (s.getAxis()) {
            case 0:
                result = MyApplication.getCurrentProfile().getRoll().getRcMode();
                break;
            case 1:
                result = MyApplication.getCurrentProfile().getPitch().getRcMode();
                break;
            case 2:
                result = MyApplication.getCurrentProfile().getYaw().getRcMode();
                break;
        }
        return result;
    }

    /**
     * Writes the RC mode into the current profile's matching axis. Any other axis value changes
     * nothing.
     */
    public static void setRcMode(ControlSettings s, int value) {
        switch (s.getAxis()) {
            case 0:
                MyApplication.getCurrentProfile().getRoll().setRcMode(value);
                break;
            case 1:
                MyApplication.getCurrentProfile().getPitch().setRcMode(value);
                break;
            case 2:
                MyApplication.getCurrentProfile().getYaw().setRcMode(value);
                break;
        }
    }

    /**
     * @return rcAngle or -8500 if invalid
     */
    private int getRcAngle(ControlSettings s) {
        int result = 0;
        switch (s.getAxis()) {
            case 0:
                result = (int) MyApplication.getCurRealtimeData().getRoll().getRcAngle();
                break;
            case 1:
                result = (int) MyApplication.getCurRealtimeData().getPitch().getRcAngle();
                break;
            case 2:
                result = (int) MyApplication.getCurRealtimeData().getYaw().getRcAngle();
                break;
        }
        return result;

    }

    /**
     * Fills and colors the bar from the profile thresholds: at or below the motors-off level it
     * uses the low color and blinks, at or below the alarm level the middle color and blinks, and
     * above that the full color with blinking cleared. With all thresholds 0 the range is
     * 540..2520 and the alarm level 1530, so a reading of 1200 gives progress 660, 660 / 1980 *
     * 100 = 33%, the middle color and blinking.
     */
    public static void updateBatteryView(RealTimeData rtData, ProgressBar pbBattery, boolean mBlinking, int colorLow,
            int colorMid, int colorFull, TextView tvBatteryPercentage, TextView tvBatteryVoltage, Context mContext, Animation blinkingAnimation,
            DecimalFormat df) {
        int voltageRT = rtData.getBatLevel();
        // The bar uses the clamped reading, but the voltage text uses the raw one, so 2600 fills
        // the bar and shows 26.00.
        int voltage = clamp(voltageRT, BATTERY_MIN, BATTERY_MAX);
        // Thresholds come from the current profile with their signs dropped. Zero means unset.
        int firstLevel = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().getBatThresholdAlarm());
        int minLevel = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().getBatThresholdMotors());
        int maxLevel = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().getBatCompRef());
        if (maxLevel == 0) {
            maxLevel = BATTERY_MAX;
        }
        if (firstLevel == 0) {
            // The default alarm level is the midpoint: (540 + 2520) / 2 = 1530.
            firstLevel = 1530;  //50% battery level
        } else {
            firstLevel = clamp(firstLevel, BATTERY_MIN, BATTERY_MAX);
        }

        // A motors-off level that is unset or above the top level falls back to 540.
        if (minLevel == 0 || maxLevel < minLevel) {
            minLevel = BATTERY_MIN;  //safe
        } else {
            minLevel = clamp(minLevel, BATTERY_MIN, BATTERY_MAX);
        }

        final int batteryRange = maxLevel - minLevel;
        // The maximum is written only when the range changes.
        if (pbBattery.getMax() != batteryRange) {
            pbBattery.setMax(batteryRange);
        }
        pbBattery.setProgress(voltage - minLevel);

        if (voltage <= minLevel) {//MotorsOff
            pbBattery.getProgressDrawable().setColorFilter(colorLow, PorterDuff.Mode.SRC_ATOP);

            if (!mBlinking) {
                pbBattery.startAnimation(blinkingAnimation);
            }
        } else if (voltage <= firstLevel) {
            pbBattery.getProgressDrawable().setColorFilter(colorMid, PorterDuff.Mode.SRC_ATOP);
            if (!mBlinking) {
                pbBattery.startAnimation(blinkingAnimation);
            }
        } else {
            pbBattery.getProgressDrawable().setColorFilter(colorFull, PorterDuff.Mode.SRC_ATOP);
            if (mBlinking) {
                pbBattery.clearAnimation();
            }
        }
        // The percentage is clamped to 0..100 and truncated for display. Exactly 0 shows Empty,
        // which happens for any reading at or below the motors-off level; 0.5 shows 0%.
        final float voltagePercentage = clamp((float) (voltage - minLevel) / (batteryRange) * 100, 0, 100);
        float fVoltage = (voltageRT / 100f);
        if (voltagePercentage > 0) {
            String strPercentage = String.valueOf((int) voltagePercentage) + "%";
            // The text is set only when it changes; the voltage label below follows the same rule.
            if (!tvBatteryPercentage.getText().toString().equals(strPercentage)) {
                tvBatteryPercentage.setText(String.valueOf((int) voltagePercentage) + "%");
            }
        } else {
            if (!tvBatteryPercentage.getText().toString().equals("Empty")) {  //Draw empty
                tvBatteryPercentage.setText("Empty");
            }
        }
        String strVoltage = df.format(fVoltage);
        if (!tvBatteryVoltage.getText().toString().equals(strVoltage)) {
            tvBatteryVoltage.setText(strVoltage);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Subtracts the level reference from values[1] and values[2], converts from radians to
     * degrees, and scales 30 degrees to 500. A tilt of 0.2618 rad on the normal rotation gives
     * about 15 degrees and 250. Results are not clamped at this step, so 60 degrees gives 1000.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float pitch;
        float roll;


        pitch = (event.values[1] - mPhonePitch) * -phoneOrientation;
        roll = (event.values[2] - mPhoneRoll) * -phoneOrientation;
        pitch = (float) Math.toDegrees(pitch);
        roll = (float) Math.toDegrees(roll);
        int pitchV = (int) (pitch / MAX_REAL_ANGLE * MAX_RC_CONTROL_VALUE);
        int rollV = (int) (roll / MAX_REAL_ANGLE * MAX_RC_CONTROL_VALUE);

        // Only controls in RC_MODE_SPEED follow the tilt. Touch-driven and switched-off controls
        // ignore it.
        if (topMode == RC_MODE_SPEED) {
            sbTop.setProgress(rollV);
        }
        // The joystick gets both coordinates at once when both axes are tilt-driven; otherwise it
        // gets only the tilt-driven one.
        if (xMode == RC_MODE_SPEED && yMode == RC_MODE_SPEED) {
            jvPad.setCoordinates(rollV, pitchV);
        } else if (xMode == RC_MODE_SPEED) {
            jvPad.setXVal(rollV);
        } else if (yMode == RC_MODE_SPEED) {
            jvPad.setYVal(pitchV);
        }

        // Stores the raw readings as the new level. mPhoneRoll and mPhonePitch are read only in
        // the constructor, so the new level applies when this screen is next constructed.
        if (captureSensor) {
            float pitchP = event.values[1];
            float rollP = event.values[2];
            SettingsScreen.setDefaultPhonePosition(mSettings, rollP, pitchP);
            captureSensor = false;
        }
    }

    /**
     * Returns min when val is below it and max when val is above it: clamp(600, -500, 500) is 500.
     */
    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    public static int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Shows either the battery block or the title, never both, and also gates battery updates.
     */
    public void showBatteryMonitors(boolean show) {
        mShowMonitors = show;
        ((View) pbBattery.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the motors toggle to the reported state without calling back.
     */
    @Override
    public void onManualMotorsOff(boolean on) {
        tbMotors.setChecked(on);
    }


    /**
     * Returns the stored level angle, or 0 when none has been saved.
     */
    public static float getDefaultPhoneAngle(SharedPreferences settings, String angle) {
        return settings.getFloat(angle, 0.0f);
    }

    private enum Axis {
        x,
        y
    }

    /**
     * Hooks to the activity for profile switches, control commands and motor toggling. Every call
     * in this class checks for a null instance first.
     */
    public interface Callbacks {
        public void onProfileChanged(int profileNumber);

        public void onProfileRequested(int profileNumber);

        public void sendControlCommand(ControlCmd mControl);

        public void onMotorsClicked(boolean isChecked);
    }

    /**
     * Steps one joystick axis by add on a tap and repeatedly on a long press. The RC mode captured
     * at creation decides what happens on release.
     */
    private class OnJoyTrimmerClick extends LongTouchActionListener {
        private int add;
        private int rcMode;
        private Axis axis;

        public OnJoyTrimmerClick(int add, Context context, int rcMode, Axis axis) {
            super(context);
            this.add = add;
            this.rcMode = rcMode;
            this.axis = axis;
        }

        @Override
        public void onClick(View v) {
            moveStick();
        }

        @Override
        public void onLongTouchAction(View v) {
            moveStick();
        }

        private void moveStick() {
            if (axis == Axis.x) {
                jvPad.addX(add);
            } else if (axis == Axis.y) {
                jvPad.addY(add);
            }
        }

        /**
         * In RC speed mode, releasing resets the axis through the joystick; in angle mode the
         * stepped value stays.
         */
        @Override
        public void onTouchUp(View v) {
            if (rcMode == RC_MODE_SPEED) {
                if (axis == Axis.x) {
                    jvPad.resetAxisXAndSendFeedback();
                } else if (axis == Axis.y) {
                    jvPad.resetAxisYAndSendFeedback();
                }
            }
        }

    }

    /**
     * Steps the seek bar by add on a tap and repeatedly on a long press. The RC mode captured at
     * creation decides what happens on release.
     */
    private class OnSeekBarTrimmerClick extends LongTouchActionListener {
        private int add;
        private int rcMode; //rc mode is used to complete movement by sending feedback

        public OnSeekBarTrimmerClick(int add, Context context, int rcMode) {
            super(context);
            this.add = add;
            this.rcMode = rcMode;
        }

        @Override
        public void onClick(View v) {
            moveThumb();
        }

        @Override
        public void onLongTouchAction(View v) {
            moveThumb();
        }

        private void moveThumb() {
            sbTop.addX(add);
        }

        /**
         * In RC speed mode, releasing resets the seek bar through its own reset call; in angle
         * mode the stepped value stays.
         */
        @Override
        public void onTouchUp(View v) {
            if (rcMode == RC_MODE_SPEED) {
                sbTop.resetAxisXAndSendFeedback();
            }
        }
    }

    /**
     * Arms capture of the next sensor reading as the level reference.
     */
    public void setLevel() {
        captureSensor = true;
    }

    /**
     * Hands the settings screen built in the constructor to the activity, and hides the controls
     * until hideSettingsScreen shows them again.
     */
    private void showSettingsScreen() {
        ((MainActivity) mContext).showSettingsScreen(mControlSettingsScreen);
        layoutMain.setVisibility(View.GONE);

    }

    /**
     * Reloads the settings and rebuilds everything derived from them: modes, enabled state,
     * listeners and trimmers. The modes are kept while control is off, so realtime mirroring
     * continues.
     */
    public void hideSettingsScreen() {
        layoutMain.setVisibility(View.VISIBLE);
        updateControlSettings();
        if(topMode != MODE_NO_CONTROL)  //else we have manual input. lets not update it.
        {
            updateInputModes();
        }
        updateSeekBarControls();
        initSeekBarListeners();
        // Both widgets return to their reset position before the joystick listener and the enabled
        // states are reapplied.
        jvPad.reset();
        sbTop.reset();
        initJoyStickListener();
        updateJoyStickControls();
        initTrimmerListeners();
    }


    /**
     * Called when the control settings screen closes.
     */
    @Override
    public void onControlSettingsClosed() {
        hideSettingsScreen();
    }



}
