/*
 * Builds the control settings view and binds three on-screen controls (top, X, Y) to the roll,
 * pitch and yaw axes stored in the "app_settings" preferences. Each control is a ControlSettings
 * in settingsArray. Spinners pick a control's axis. The tilt, speed and reverse toggles write
 * flags keyed by that axis, not by the control. Picking an axis swaps it with whichever control
 * held it and saves both, then updateUISettings reloads every flag so the toggles follow the moved
 * axis. getControlSettings loads one control's state from preferences and saves a default axis the
 * first time.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.ui.model.ControlSettings;
import ru.lanriza.simplebgc32.widget.WellSpinner;

/**
 * Экран настройки управления.
 * <p/>
 * 1. Назначение осей (от 0 до 2) произвольное
 * 2. Режим управления. Прямой (touch as is) или со скоростью.
 * 3. Наклон включается из приложения
 */
@SuppressWarnings("unused")
public class ControlSettingsScreen {

    private Activity mActivity;
    private ViewGroup view;
    /**
     * Receives the set-level request from btnSetLevel; its static helpers also read and write each
     * control's RC mode.
     */
    private ControlModeScreen controlModeScreen;

    private SharedPreferences mSettings;

    private View btnBack;


    private WellSpinner spTop, spX, spY;

    private ToggleButton tbTiltModeTop, tbTiltModeX, tbTiltModeY;
    private ToggleButton tbSpeedModeTop, tbSpeedModeX, tbSpeedModeY;
    private ToggleButton tbReverseTop, tbReverseX, tbReverseY;
    private View btnSetLevel, btnSetDefault;
    /**
     * Starts as the activity itself, cast in the constructor; setOnRcModeChagedListener may
     * replace it, and null stops notifications.
     */
    private OnRcModeChangedListener rcModeChangedListener;

    /**
     * The activity must implement OnRcModeChangedListener or the cast below throws
     * ClassCastException, and the back button also casts it to MainActivity. The three settings
     * are stored by control index 0..2 before initViews reads them.
     */
    public ControlSettingsScreen(final Activity activity, ControlModeScreen controlModeScreen, ControlSettings controlSettingsTop, ControlSettings controlSettingsX, ControlSettings controlSettingsY) {
        mActivity = activity;
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) vi.inflate(R.layout.f_control_settings, null, false);


        this.controlModeScreen = controlModeScreen;
        // settingsArray comes from its field initializer, which runs before this constructor body,
        // so the array already exists here.
        settingsArray[0] = controlSettingsTop;
        settingsArray[1] = controlSettingsX;
        settingsArray[2] = controlSettingsY;

        mSettings = mActivity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        this.rcModeChangedListener = (OnRcModeChangedListener) mActivity;
        initViews();
    }

    public View getView() {
        return view;
    }


    /**
     * Every toggle and spinner is looked up before updateUISettings fills them, and the axis
     * listeners are attached only after that, so the initial fill runs with no axis listener in
     * place.
     */
    private void initViews() {

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).hideControlSettingsScreen();
            }
        });

        spTop = (WellSpinner) view.findViewById(R.id.spAxisTop);
        spX = (WellSpinner) view.findViewById(R.id.spAxisX);
        spY = (WellSpinner) view.findViewById(R.id.spAxisY);
        spTop.setListResource(R.array.axes);
        spX.setListResource(R.array.axes);
        spY.setListResource(R.array.axes);


        tbTiltModeTop = (ToggleButton) view.findViewById(R.id.tbTiltModeAxisTop);
        tbTiltModeX = (ToggleButton) view.findViewById(R.id.tbTiltModeAxisX);
        tbTiltModeY = (ToggleButton) view.findViewById(R.id.tbTiltModeAxisY);
        tbSpeedModeTop = (ToggleButton) view.findViewById(R.id.tbSpeedModeAxisTop);
        tbSpeedModeX = (ToggleButton) view.findViewById(R.id.tbSpeedModeAxisX);
        tbSpeedModeY = (ToggleButton) view.findViewById(R.id.tbSpeedModeAxisY);
        tbReverseTop = (ToggleButton) view.findViewById(R.id.tbReverseTop);
        tbReverseX = (ToggleButton) view.findViewById(R.id.tbReverseX);
        tbReverseY = (ToggleButton) view.findViewById(R.id.tbReverseY);

        updateUISettings();

        // The AXIS_* constants double as control indices here: 0 is top, 1 is X and 2 is Y,
        // matching settingsArray.
        spTop.setOnUserSelectedListeners(new OnAxisSelectedListener(AXIS_ROLL), null);
        spX.setOnUserSelectedListeners(new OnAxisSelectedListener(AXIS_PITCH), null);
        spY.setOnUserSelectedListeners(new OnAxisSelectedListener(AXIS_YAW), null);

        // Each toggle listener holds one ControlSettings object for good and reads its axis at
        // click time, so after a swap the same toggle writes to the new axis's keys.
        ControlSettings controlTopSettings = settingsArray[AXIS_ROLL];
        ControlSettings controlXSettings = settingsArray[AXIS_PITCH];
        ControlSettings controlYSettings = settingsArray[AXIS_YAW];
        tbTiltModeTop.setOnClickListener(new OnTiltSwitchChecked(controlTopSettings));
        tbTiltModeX.setOnClickListener(new OnTiltSwitchChecked(controlXSettings));
        tbTiltModeY.setOnClickListener(new OnTiltSwitchChecked(controlYSettings));

        tbSpeedModeTop.setOnClickListener(new OnSpeedSwitchChecked(controlTopSettings));
        tbSpeedModeX.setOnClickListener(new OnSpeedSwitchChecked(controlXSettings));
        tbSpeedModeY.setOnClickListener(new OnSpeedSwitchChecked(controlYSettings));

        tbReverseTop.setOnClickListener(new OnReverseSwitchChecked(controlTopSettings));
        tbReverseX.setOnClickListener(new OnReverseSwitchChecked(controlXSettings));
        tbReverseY.setOnClickListener(new OnReverseSwitchChecked(controlYSettings));

        btnSetLevel = view.findViewById(R.id.btnSetLevelC);
        btnSetDefault = view.findViewById(R.id.btnSetDefaultC);
        btnSetLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel();
            }
        });
        btnSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the stored default phone position to 0, 0 through SettingsScreen; no view
                // is refreshed here.
                SettingsScreen.setDefaultPhonePosition(mSettings, 0f, 0f);
            }
        });
    }

    private void setLevel() {
        controlModeScreen.setLevel();
    }

    /**
     * Tilt, speed and reverse flags are read back from preferences keyed by each control's current
     * axis, so after an axis swap the toggles follow the axis.
     */
    private void updateUISettings() {
        ControlSettings topSetting = settingsArray[AXIS_ROLL];
        ControlSettings xSetting = settingsArray[AXIS_PITCH];
        ControlSettings ySetting = settingsArray[AXIS_YAW];
        // Spinner positions in R.array.axes are used directly as axis numbers, so position 2 means
        // AXIS_YAW.
        spTop.setSelection(topSetting.getAxis());
        spX.setSelection(xSetting.getAxis());
        spY.setSelection(ySetting.getAxis());
        topSetting.setSpeedMode(ControlModeScreen.getRcMode(topSetting) == ControlModeScreen.RC_MODE_SPEED);
        xSetting.setSpeedMode(ControlModeScreen.getRcMode(xSetting) == ControlModeScreen.RC_MODE_SPEED);
        ySetting.setSpeedMode(ControlModeScreen.getRcMode(ySetting) == ControlModeScreen.RC_MODE_SPEED);

        // Any nonzero stored input mode counts as tilt; OnTiltSwitchChecked stores 2 for on.
        topSetting.setTiltMode(SettingsScreen.getInputMode(mSettings, getAxisName(topSetting.getAxis())) != 0);
        xSetting.setTiltMode(SettingsScreen.getInputMode(mSettings, getAxisName(xSetting.getAxis())) != 0);
        ySetting.setTiltMode(SettingsScreen.getInputMode(mSettings, getAxisName(ySetting.getAxis())) != 0);
        topSetting.setReverse(SettingsScreen.getReverseMode(mSettings, getReverseSettName(topSetting.getAxis())));
        xSetting.setReverse(SettingsScreen.getReverseMode(mSettings, getReverseSettName(xSetting.getAxis())));
        ySetting.setReverse(SettingsScreen.getReverseMode(mSettings, getReverseSettName(ySetting.getAxis())));
        tbTiltModeTop.setChecked(topSetting.isTiltMode());
        tbTiltModeX.setChecked(xSetting.isTiltMode());
        tbTiltModeY.setChecked(ySetting.isTiltMode());
        tbSpeedModeTop.setChecked(topSetting.isSpeedMode());
        tbSpeedModeX.setChecked(xSetting.isSpeedMode());
        tbSpeedModeY.setChecked(ySetting.isSpeedMode());
        tbReverseTop.setChecked(topSetting.isReverse());
        tbReverseX.setChecked(xSetting.isReverse());
        tbReverseY.setChecked(ySetting.isReverse());
    }

    /**
     * Maps axis 0, 1 and 2 to SettingsScreen's roll, pitch and yaw input keys; any other value
     * returns null.
     */
    private static String getAxisName(int axisInt) {
        String axis = null;
        switch (axisInt) {
            case AXIS_ROLL:
                axis = SettingsScreen.ROLL_INPUT;
                break;
            case AXIS_PITCH:
                axis = SettingsScreen.PITCH_INPUT;
                break;
            case AXIS_YAW:
                axis = SettingsScreen.YAW_INPUT;
                break;
        }
        return axis;
    }

    /**
     * Same mapping, but to the reverse keys below; an axis outside 0..2 gives null.
     */
    private static String getReverseSettName(int axisInt) {
        String axis = null;
        switch (axisInt) {
            case AXIS_ROLL:
                axis = REVERSE_ROLL;
                break;
            case AXIS_PITCH:
                axis = REVERSE_PITCH;
                break;
            case AXIS_YAW:
                axis = REVERSE_YAW;
                break;
        }
        return axis;
    }

    /**
     * Returns the int stored under the given key, or MODE_TOUCH (0) when the key is absent.
     */
    public static int getInputMode(SharedPreferences settings, String angle) {
        return settings.getInt(angle, MODE_TOUCH);
    }

    public static final String MODE_TOP = "mode_top";
    public static final String MODE_X = "mode_x";
    public static final String MODE_Y = "mode_y";

    /**
     * Keys holding which axis each control drives, written by saveAxisSettings.
     */
    public static final String AXIS_TOP = "axis_top";
    public static final String AXIS_X = "axis_x";
    public static final String AXIS_Y = "axis_y";

    public static final String TOP_INPUT = "top_input";
    public static final String X_INPUT = "x_input";
    public static final String Y_INPUT = "y_input";

    /**
     * Reverse flags are keyed per axis, so they travel with the axis when controls swap.
     */
    public static final String REVERSE_ROLL = "reverse_roll";
    public static final String REVERSE_PITCH = "reverse_pitch";
    public static final String REVERSE_YAW = "reverse_yaw";

    /**
     * Reads the control's axis from its AXIS_* key, where -1 marks a missing key. In that case the
     * default (top 0, X 1, Y 2) is saved at once so later reads agree. The tilt, speed and reverse
     * flags for that axis are then loaded into the same object, which is returned. getControl()
     * must be non-null, since a switch on a null enum throws NullPointerException.
     */
    public static ControlSettings getControlSettings(SharedPreferences settings, ControlSettings controlSettings) {
        // если ось ещё не сохранена, сохраняем значение по умолчанию
        int axis = -1;
        switch (controlSettings.getControl()) {
            case controlTop:
                axis = settings.getInt(AXIS_TOP, -1);
                if (axis == -1) {
                    axis = 0;
                    saveAxisSettings(settings, controlSettings, axis);
                }
                break;
            case controlX:
                axis = settings.getInt(AXIS_X, -1);
                if (axis == -1) {
                    axis = 1;
                    saveAxisSettings(settings, controlSettings, axis);
                }
                break;
            case controlY:
                axis = settings.getInt(AXIS_Y, -1);
                if (axis == -1) {
                    axis = 2;
                    saveAxisSettings(settings, controlSettings, axis);
                }
                break;
        }
        controlSettings.setAxis(axis);


        controlSettings.setTiltMode(SettingsScreen.getInputMode(settings, ControlSettingsScreen.getAxisName(controlSettings.getAxis())) != 0);
        controlSettings.setSpeedMode(ControlModeScreen.getRcMode(controlSettings) == ControlModeScreen.RC_MODE_SPEED);
        controlSettings.setReverse(SettingsScreen.getReverseMode(settings, ControlSettingsScreen.getReverseSettName(controlSettings.getAxis())));

        return controlSettings;
    }


    /**
     * The key follows the control, not the axis, with AXIS_TOP as the fallback. commit() writes
     * synchronously, so the value is stored before updateUISettings reads it.
     */
    private static void saveAxisSettings(SharedPreferences settings, ControlSettings controlSettings, int axis) {
        String axisString = AXIS_TOP;
        switch (controlSettings.getControl()) {
            case controlTop:
                axisString = AXIS_TOP;
                break;
            case controlX:
                axisString = AXIS_X;
                break;
            case controlY:
                axisString = AXIS_Y;
                break;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(axisString, axis);
        editor.commit();

    }

    /**
     * Axis numbers, also used as the settingsArray indices for top, X and Y.
     */
    public static final int AXIS_ROLL = 0;
    public static final int AXIS_PITCH = 1;
    public static final int AXIS_YAW = 2;


    public static final int MODE_TOUCH = 0;
    public static final int MODE_TILT = 1;

    private ControlSettings[] settingsArray = new ControlSettings[3]; //0 - top, 1 - controlX, 2 - controlY

    /**
     * Tells saveAxisSettings and getControlSettings which AXIS_* key belongs to a ControlSettings.
     */
    public enum Control {
        controlTop, controlX, controlY;
    }


    //слушатель выбора оси
    //изменив ось поменяем с той осью, которая ранее была выбрана
    private class OnAxisSelectedListener implements WellSpinner.OnUserSelectedListener {

        int controlIndex; //0 - top

        OnAxisSelectedListener(int controlIndex) {
            this.controlIndex = controlIndex;
        }

        /**
         * Example: top=0, X=1, Y=2, and the user picks 2 on top. axisTmp is 0, the loop finds Y at
         * i=2, Y gets 0 and top gets 2, and Y is saved. After the loop, top is saved. Because
         * changes happen only by swapping, the three axes stay a permutation if they started as
         * one. Picking the control's own axis swaps it with itself and changes nothing.
         */
        @Override
        public void onUserSelected(int itemPosition) {
            int axisTmp = settingsArray[controlIndex].getAxis();
            for (int i = 0; i < settingsArray.length; i++) {
                if (settingsArray[i].getAxis() == itemPosition) {
                    settingsArray[i].setAxis(axisTmp);
                    settingsArray[controlIndex].setAxis(itemPosition);
                    saveAxisSettings(mSettings, settingsArray[i], settingsArray[i].getAxis());
                    break;
                }
            }
            // Runs even when no control held itemPosition; then this control's axis is unchanged
            // and is simply rewritten.
            saveAxisSettings(mSettings, settingsArray[controlIndex], settingsArray[controlIndex].getAxis());
            // Reloads all three controls so every toggle shows the flags of its control's new
            // axis.
            updateUISettings();
        }

    }


    //слушатель наклона
    private class OnTiltSwitchChecked implements View.OnClickListener {

        private ControlSettings controlSettings;

        OnTiltSwitchChecked(ControlSettings controlSettings) {
            this.controlSettings = controlSettings;
        }

        @Override
        public void onClick(View v) {
            ToggleButton tButton = (ToggleButton) v;
            // Checked stores 2 and unchecked stores 0; readers treat any nonzero value as tilt.
            int mode = tButton.isChecked() ? 2 : 0;
            SettingsScreen.setInputMode(mSettings, getAxisName(controlSettings.getAxis()), mode);
            controlSettings.setTiltMode(tButton.isChecked());

        }
    }

    //Слушатель скорость-угол
    private class OnSpeedSwitchChecked implements View.OnClickListener {

        private ControlSettings controlSettings;

        OnSpeedSwitchChecked(ControlSettings controlSettings) {
            this.controlSettings = controlSettings;
        }

        @Override
        public void onClick(View v) {
            ToggleButton tButton = (ToggleButton) v;
            int mode = tButton.isChecked() ? ControlModeScreen.RC_MODE_SPEED : ControlModeScreen.RC_MODE_ANGLE;
            // The listener is notified before setSpeedMode runs, so during onRcModeChanged the
            // stored RC mode is already new while this object still holds the old speed flag.
            ControlModeScreen.setRcMode(controlSettings, mode);
            if (rcModeChangedListener != null)
                rcModeChangedListener.onRcModeChanged();
            controlSettings.setSpeedMode(tButton.isChecked());
        }
    }

    //Слушатель реверса
    private class OnReverseSwitchChecked implements View.OnClickListener {

        private ControlSettings controlSettings;

        OnReverseSwitchChecked(ControlSettings controlSettings) {
            this.controlSettings = controlSettings;
        }

        @Override
        public void onClick(View v) {
            ToggleButton tButton = (ToggleButton) v;
            // Written under the reverse key of the control's current axis.
            SettingsScreen.setReverseMode(mSettings, getReverseSettName(controlSettings.getAxis()), tButton.isChecked());
            controlSettings.setReverse(tButton.isChecked());
        }
    }

    public interface OnRcModeChangedListener {
        void onRcModeChanged();
    }

    /**
     * Replaces the activity set in the constructor; passing null silences OnSpeedSwitchChecked.
     */
    public void setOnRcModeChagedListener(OnRcModeChangedListener listener) {
        this.rcModeChangedListener = listener;
    }
}
