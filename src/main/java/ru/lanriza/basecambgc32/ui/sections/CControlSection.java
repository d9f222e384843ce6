/*
 * Drives a gimbal control screen with profile selection, a motors switch and two ways of steering
 * the gimbal that exclude each other. In joystick mode, a top seek bar and a two-axis joystick
 * write into one shared ControlCmd. Each input goes to whichever gimbal axis the settings map onto
 * it, and commands go out as MODE_RC. In follow mode, the phone's orientation from the sensor
 * fusion service fills the same command's angles, which are sent in the mode picked in the
 * settings dialog, after a ControlConfigCmd of filter values that is then repeated. The superclass
 * constructor calls initialize, which builds all widgets and listeners, and TimeInfo is one send
 * timestamp shared by every throttled path.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.ControlConfigCmd;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.service.SensorFusionEventListener;
import ru.lanriza.basecambgc32.settings.ControlSettings;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.OnRTDataUpdatedListener;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ClickController;
import ru.lanriza.basecambgc32.ui.sections.common.IntegerToBooleanDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.TextViewController;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.ISeekBar;
import ru.lanriza.basecambgc32.widget.MSFJoystck;
import ru.lanriza.basecambgc32.widget.MSFSeekBar;
import ru.lanriza.basecambgc32.widget.RadioButtonEx;
import ru.lanriza.basecambgc32.widget.WellSpinner;
import ru.lanriza.simplebgc32.R;

public class CControlSection extends UISectionEx implements OnRTDataUpdatedListener, SensorFusionEventListener {

    private MSFJoystck joystck;
    private ToggleButton tbJoistickMode;
    private WellSpinner spLPF;
    private WellSpinner spRepeatSelect;
    private ToggleButton tbMotors;

    /**
     * Degrees per command unit in follow mode: an angle in degrees divided by it gives the integer
     * sent, e.g. 90 / 0.021972656 truncates to 4096.
     */
    public final static float ANGLE_CONST = 0.021972656F;
    private final static float SPEED_MULITPLIER = 0.12207404F;
    public final static String SP_LPF_VALUE = "SP_LPF_VALUE";

    public final static int MIN_RC_CONTROL_VALUE = -720;  // Min for RC joystick control
    public final static int MAX_RC_CONTROL_VALUE =  720;  // Max for RC joystick control
    public final static int MIN_RC_PITCH = -90;
    public final static int MAX_RC_PITCH = 90;

    /**
     * Values held in each gimbal axis's JoistickAxis setting; the UIAxes instances query only TOP,
     * X and Y, so a gimbal axis set to NONE is never returned by the lookups and gets no input.
     */
    public final static int RC_AXIS_NONE = 0;      //Axis assigned to None
    public final static int RC_AXIS_TOP = 1;       //Axis assigned to the top seekBar
    public final static int RC_AXIS_X = 2;         //Axis assigned to joystick x
    public final static int RC_AXIS_Y = 3;         //Axis assigned to joystick y

    private MainActivity mActivity;

    // Dialog for alternative control settings
    private AlertDialog settingsDialog;
    /**
     * Inflated once and reused as the dialog content, so the controls registered on it keep their
     * bindings across openings.
     */
    private View mSettingsView;
    Button settingsBtn;

    private MSFSeekBar seekBar;
    /**
     * Five entries; button i selects profile i.
     */
    private RadioButtonEx rbProfiles[];


    private LowPassFilterSmoothing lpf;

    private ToggleButton tbFollowMode;
    /**
     * One command object reused for every send: input handlers write Angle fields into it and
     * sendControlCommand stamps the mode on all axes, so values persist between sends until
     * overwritten or zeroed by disableFollowMode.
     */
    private ControlCmd mControl;
    private ControlConfigCmd mControlConfig;

    private ViewGroup view;

    // No initializer: it would run after the superclass constructor's initialize and reset the
    // saved mode read there.
    private int controlMode;

    private ControlSettings settings;
    /**
     * Time in ms of the last throttled control send, shared by the seek bar (300 ms), joystick
     * (300 ms) and follow (50 ms) paths; -1 makes the first check pass.
     */
    private long TimeInfo = -1;

    BatteryScreenController batteryScreenController;

    float[] lastRolls = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    float[] lastPitch = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    float[] lastYaws = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    int currentLastIndex = 0;

    UIAxes topAxes;

    UIAxes yAxes;
    UIAxes xAxes;
    /**
     * Time of the last ControlConfigCmd send in follow mode; the config is repeated once more than
     * 3000 ms have passed.
     */
    private long ConfigTimeInfo = -1;

    /**
     * Switches the device to a fixed profile index on click; the radio buttons' checked state is
     * set by the profile Id listener in initialize, not here.
     */
    private class OnChangeProfileClick implements View.OnClickListener {
        private final int profileId;

        public OnChangeProfileClick(int profileId) {
            super();
            this.profileId = profileId;
        }

        @Override
        public void onClick(View v) {
            mainActivity.changeProfile(profileId);
            LogUtils.LOGV(ProfileScreen.class.toString(), "changeProfile: "+profileId);
        }
    }

    /**
     * Ties one input id (RC_AXIS_TOP, X or Y) to its seek bar, step buttons and title, resolving
     * at each use which gimbal axis the settings currently map to that input.
     */
    private class  UIAxes {
        public final int  joistickAxesId;
        public final ISeekBar seekBar;
        public final Button btnInc;
        public final Button btnDec;
        public final TextView tvTitle;

        public UIAxes( int  joistickAxesId, final ISeekBar seekBar, final View parentView,
                       final int btnDecId, final  int btnIncId, final int textId){
            this.joistickAxesId = joistickAxesId;
            this.seekBar = seekBar;
            btnDec = (Button)parentView.findViewById(btnDecId);
            btnInc = (Button)parentView.findViewById(btnIncId);
            tvTitle =  (TextView)parentView.findViewById(textId);

            this.btnInc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickIncDec( +1 );
                }
            });
            this.btnDec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickIncDec( -1 );
                }
            });
        }

        /**
         * Steps the mapped gimbal axis by one unit and sends at once, bypassing the 300 ms
         * throttle and leaving TimeInfo unchanged. Acts only in joystick mode, only when a gimbal
         * axis is mapped to this input, and only when bit 0 of its RcMode is clear, the case
         * updateState treats as not auto-home.
         */
        private void onClickIncDec(int sign) {
            if( tbJoistickMode.isChecked() ){
                ControlCmd.AxisControlData axisControlData = getControlData();
                Profile.EulerAngle angle =  getProfileAxis(joistickAxesId);
                if( axisControlData != null && angle != null) {
                    if( (angle.RcMode.get() & 1) != 1 ){
                        int value = seekBar.getPosition() + sign;
                        // Clamp to ±499: at 499, +1 gives 500, stored as 499, so the command
                        // repeats the same angle.
                        if (value < -499) value = -499;
                        else if (value > 499) value = 499;
                        axisControlData.Angle = value;
                        seekBar.setPosition(value);
                        updateTitle(value);
                        sendControlCommand(MODE_RC);
                    }
                }
            }
        }

        /**
         * Shows the mapped gimbal axis name, with the position appended in joystick mode (e.g. the
         * name plus ":25"); blank when no gimbal axis uses this input.
         */
        private void updateTitle( int position ) {
            ControlSettings.AxisSettings axis = getJoistickAxis(joistickAxesId);
            if( axis != null) {
                String tittleText = axis.NameAxis;
                if( tbJoistickMode.isChecked() ){
                    tittleText += ":"+ position;
                }
                tvTitle.setText(tittleText);
            }else{
                tvTitle.setText("");
            }
        }

        /**
         * Null when no gimbal axis is mapped to this input.
         */
        ControlCmd.AxisControlData getControlData() {
            return getControlAxis(joistickAxesId);
        }

        /**
         * Widgets stay disabled outside joystick mode or when unmapped; the step buttons also stay
         * off while RcMode bit 0 is set, the same condition onClickIncDec rejects.
         */
        public void updateState() {
            updateTitle( seekBar.getPosition() );

            boolean joysitckMode = tbJoistickMode.isChecked();
            Profile.EulerAngle profileAxes =  getProfileAxis(joistickAxesId);
            if( profileAxes != null ) {
                seekBar.setEnabled( joysitckMode );
                boolean isAutoHomeMode = (profileAxes.RcMode.get() & 1) == 1;
                seekBar.setAutoHome(isAutoHomeMode);
                btnInc.setEnabled(joysitckMode && !isAutoHomeMode );
                btnDec.setEnabled(joysitckMode && !isAutoHomeMode );
            }else{
                seekBar.setEnabled(false);
                btnInc.setEnabled(false);
                btnDec.setEnabled(false);
            }
        }
    }

    /**
     * Mode values written into every axis of ControlCmd; controlMode stores spinner position + 1,
     * so position 0 gives MODE_SPEED and position 1 gives MODE_ANGLE.
     */
    public final static int MODE_NO_CONTROL    = 0;
    public final static int MODE_SPEED         = 1;
    public final static int MODE_ANGLE         = 2;
    public final static int MODE_SPEED_ANGLE   = 3;
    public final static int MODE_RC            = 4;


    /**
     * getView here returns the view stored by initialize, which the superclass constructor has
     * already run, so the battery controller attaches to the built layout.
     */
    public CControlSection(Context context, IFavoriteSessionListenter favoriteSessionListenter ) {
        super(context, R.layout.f_c_control_screen, favoriteSessionListenter );
        batteryScreenController = new BatteryScreenController();
        batteryScreenController.initBatteryView(getView());
        batteryScreenController.show( true );
    }

    public View getView() {
        return view;
    }

    /**
     * Builds the section once: profile buttons, mode toggles, the input widgets and their UIAxes,
     * the settings dialog content and its bindings, then registers for orientation and realtime
     * data. It runs inside the superclass constructor, so fields declared with initializers are
     * assigned only after it returns and overwrite anything set here.
     */
    protected void initialize(View iv, final Context context) {
            view = (ViewGroup) iv;
            mControl = new ControlCmd();
            rbProfiles = new RadioButtonEx[5];
            mControlConfig = new ControlConfigCmd();
            mActivity = (MainActivity)context;
            lpf = new LowPassFilterSmoothing();
            // Time constant
            lpf.setTimeConstant(0.3f);

            rbProfiles[0] = (RadioButtonEx)view.findViewById(R.id.rbProfile1);
            rbProfiles[1] = (RadioButtonEx)view.findViewById(R.id.rbProfile2);
            rbProfiles[2] = (RadioButtonEx)view.findViewById(R.id.rbProfile3);
            rbProfiles[3] = (RadioButtonEx)view.findViewById(R.id.rbProfile4);
            rbProfiles[4] = (RadioButtonEx)view.findViewById(R.id.rbProfile5);


            DeviceParams deviceParams = MyApplication.getDeviceParams();
            // Each radio button shows profile i's name and switches to profile i on click.
            for (int i = 0; i < 5; i++) {
                RegistryControl(new TextViewController(rbProfiles[i].getId(), deviceParams.ProfileNames[i]));
                RegistryControl(new ClickController(rbProfiles[i].getId(), new OnChangeProfileClick(i)));
            }
            // Checks only the button whose index equals the new profile Id and unchecks the rest;
            // an Id outside 0..4 leaves all unchecked.
            deviceParams.Profile.Id.addListener(new IDataSourceListener<Integer>(){
                @Override
                public void onDataChanged(IDataSource<Integer> field, Integer value) {
                    for (int i = 0; i < rbProfiles.length; i++) {
                        DeviceParams deviceParams = MyApplication.getDeviceParams();
                        rbProfiles[i].setChecked(i == deviceParams.Profile.Id.get());
                    }
                }
            });

            tbJoistickMode = (ToggleButton)view.findViewById(R.id.tbJoistickMode);
            tbFollowMode = (ToggleButton)view.findViewById(R.id.tbFollowMode);
            tbMotors = (ToggleButton)view.findViewById(R.id.tbMotors);

            // The toggle's state after the click is the requested motor state; onRTDataUpdated
            // later overwrites it from the device flags.
            tbMotors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deviceOperationService.turnMotors(tbMotors.isChecked());
                }
            });

            tbFollowMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning follow on first leaves joystick mode, which sends MODE_NO_CONTROL
                    // before the follow config goes out.
                    if (tbFollowMode.isChecked()) {
                        disableControlMode();
                        enableFollowMode();
                    } else {
                        disableFollowMode();
                    }
                    updateJoistickState();
                }
            });

            tbJoistickMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning joystick on first leaves follow mode, which zeroes all angles and
                    // speeds before the MODE_RC command.
                    if (tbJoistickMode.isChecked()) {
                        disableFollowMode();
                        enableControlMode();
                    } else {
                        disableControlMode();
                    }
                    updateJoistickState();
                }
            });

            // Defaults to 1 (MODE_SPEED) when nothing is saved; this mode is used only by follow
            // mode sends.
            controlMode = mActivity.getPreferences(Context.MODE_PRIVATE).getInt("CONTROL_MODE_VALUE", 1);
            seekBar = (MSFSeekBar) view.findViewById(R.id.seekBarYaw);
            // Starts in auto-home; updateState later sets it from the mapped axis's RcMode.
            seekBar.setAutoHome(true);
            joystck = (MSFJoystck) view.findViewById(R.id.joystick);

            // Each widget serves the gimbal axis whose JoistickAxis setting holds the same input
            // id.
            topAxes = new UIAxes( RC_AXIS_TOP, seekBar, view,
                    R.id.btnSBLeft, R.id.btnSBRight, R.id.topAxesNameWithValue);

            yAxes = new UIAxes( RC_AXIS_Y, joystck.getYSeekBar(),  view,
                    R.id.btnDown, R.id.btnUp, R.id.yAxesNameWithValue);
            xAxes = new UIAxes( RC_AXIS_X, joystck.getXSeekBar(),  view,
                    R.id.btnLeft, R.id.btnRight, R.id.xAxesNameWithValue);

            settings = MyApplication.Settings.Control;

            seekBar.setOnSeekBarListener(new MSFSeekBar.OnSeekBarListener() {
                @Override
                public void onSeekBarPositionChange(int progress) {
                    // Positions inside the deadband other than 0 are ignored entirely, leaving the
                    // last angle in the command. Beyond it, the angle is stored and sent at most
                    // once per 300 ms, while 0 is always sent at once. E.g. with deadband 10: 5 is
                    // dropped, 40 is stored and sent if 300 ms have passed, and 0 goes out
                    // immediately.
                    if( tbJoistickMode.isChecked() ){
                        final boolean joistickFixed = Math.abs(progress) > MyApplication.getCurrentProfile().RcDeadband.get();
                        final boolean seekBarFixed = progress == 0;
                        topAxes.updateTitle( progress );
                        if( joistickFixed || seekBarFixed){
                            ControlCmd.AxisControlData axisControlData = getControlAxis(RC_AXIS_TOP);
                            if( axisControlData != null) {
                                axisControlData.Angle = progress;
                            }
                            if( Calendar.getInstance().getTimeInMillis() - TimeInfo > 300 || seekBarFixed ){
                                sendControlCommand(MODE_RC);
                                TimeInfo = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }
                }
            });

            joystck.setOnJoystickListener(new MSFJoystck.OnJoystickListener(){
                @Override
                public void onJoystickPositionChange( int x, int y ) {
                    if(tbJoistickMode.isChecked()) {
                        boolean joysitckXFixed = Math.abs(x) > MyApplication.getCurrentProfile().RcDeadband.get();
                        boolean joysitckYFixed = Math.abs(y) > MyApplication.getCurrentProfile().RcDeadband.get();
                        yAxes.updateTitle(y);
                        xAxes.updateTitle(x);

                        // If either axis is at 0, the update is forced through and sent without
                        // throttling, so a return to centre on one axis is never dropped.
                        if( y == 0 || x == 0){
                            joysitckXFixed = joysitckYFixed = true;
                        }

                        // Either axis beyond the deadband writes both mapped angles, so the other
                        // axis goes out with its raw value even if it is inside the deadband.
                        if( joysitckXFixed || joysitckYFixed ) {
                            ControlCmd.AxisControlData xAxisControlData = getControlAxis(RC_AXIS_X);
                            if(xAxisControlData != null) {
                                xAxisControlData.Angle = x;
                            }

                            ControlCmd.AxisControlData yAxisControlData = getControlAxis(RC_AXIS_Y);
                            if(yAxisControlData != null) {
                                yAxisControlData.Angle = y;
                            }


                            if( Calendar.getInstance().getTimeInMillis() - TimeInfo > 300 ||
                                    y == 0 || x == 0){
                                sendControlCommand(MODE_RC);
                                TimeInfo = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }
                }
            });

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent so it can later become the dialog's content.
            mSettingsView = layoutInflater.inflate(R.layout.f_cmd_settings, null);
            settingsBtn = (Button)view.findViewById(R.id.settingsBtn);
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the dialog on the first click and shows the same one afterwards, so
                    // mSettingsView is attached only once.
                    if (settingsDialog == null) {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mActivity);
                        settingsDialog = dlgAlert.setView(mSettingsView).show();
                    } else {
                        settingsDialog.show();
                    }
                }
            });

            // Each spinner edits which input id a gimbal axis follows.
            ArrayList<Dict> rcAxisResourceList = ParamsUIFactory.getResourceList(context, R.array.rc_name_axis );
            RegistryControl( mSettingsView, new ListEditController(R.id.spAxisRoll, rcAxisResourceList, settings.Roll.JoistickAxis ) );
            RegistryControl( mSettingsView, new ListEditController(R.id.spAxisPitch, rcAxisResourceList, settings.Pitch.JoistickAxis ) );
            RegistryControl( mSettingsView, new ListEditController(R.id.spAxisYaw, rcAxisResourceList, settings.Yaw.JoistickAxis ) );


            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbSpeedModeRoll,
                    new IntegerToBooleanDataSourceAdapter( MyApplication.getCurrentProfile().getRoll().RcMode, 0) ) );

            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbSpeedModePitch,  new IntegerToBooleanDataSourceAdapter( MyApplication.getCurrentProfile().getPitch().RcMode, 0) ));
            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbSpeedModeYaw,    new IntegerToBooleanDataSourceAdapter( MyApplication.getCurrentProfile().getYaw().RcMode, 0) ) );

            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbReverseRoll,    new IntegerToBooleanDataSourceAdapter( MyApplication.getCurrentProfile().getRoll().RcMode, 3) ) );
            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbReversePitch,   new IntegerToBooleanDataSourceAdapter( MyApplication.getCurrentProfile().getPitch().RcMode, 3) ) );
            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbReverseYaw,   new IntegerToBooleanDataSourceAdapter( MyApplication.getCurrentProfile().getYaw().RcMode, 3) ) );

            // Follow toggles decide in onOrientationChanged whether each axis's sensor angle is
            // sent or replaced by 0.
            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbFDRoll, settings.Roll.FollowEnabled ) );

            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbFDPitch, settings.Pitch.FollowEnabled ) );

            RegistryControl(mSettingsView, new ToogleEditController(R.id.tbFDYaw, settings.Yaw.FollowEnabled ) );

            spLPF = (WellSpinner)mSettingsView.findViewById(R.id.spLPF);
            spLPF.setListResource(R.array.rc_lpf_val);

            spRepeatSelect = (WellSpinner)mSettingsView.findViewById(R.id.spRepeatSelect);
            spRepeatSelect.setListResource(R.array.rc_repeat);
            // The spinner position is mode - 1, the inverse of the +1 applied when the user picks.
            spRepeatSelect.setSelectedId(controlMode - 1);
            // The LPF choice is only restored here and saved on selection; follow mode takes its
            // filter values from the profile's RcLpf.
            spLPF.setSelectedId(mActivity.getPreferences(Context.MODE_PRIVATE).getInt(SP_LPF_VALUE, 0));

            // An input axis may be assigned to only one gimbal axis
            IDataSourceListener conflictListener = new IDataSourceListener<Integer>(){

                @Override
                public void onDataChanged( IDataSource<Integer> dataSource, Integer value ) {
                    // The dataSource check spares the axis that just changed. E.g. with Roll on X
                    // (2), if the user sets Pitch to 2, Roll is reset to 0 and Pitch keeps X.
                    if( settings.Roll.JoistickAxis.get().equals(value) && settings.Roll.JoistickAxis != dataSource){
                        settings.Roll.JoistickAxis.set(0);
                    }

                    if( settings.Pitch.JoistickAxis.get().equals(value) && settings.Pitch.JoistickAxis != dataSource){
                        settings.Pitch.JoistickAxis.set(0);
                    }

                    if( settings.Yaw.JoistickAxis.get().equals(value) && settings.Yaw.JoistickAxis != dataSource){
                        settings.Yaw.JoistickAxis.set(0);
                    }
                }
            };
            settings.Roll.JoistickAxis.addListener(conflictListener);
            settings.Pitch.JoistickAxis.addListener(conflictListener);
            settings.Yaw.JoistickAxis.addListener(conflictListener);

            // Any mapping or RcMode change refreshes the titles and enabled states of all three
            // inputs.
            IDataSourceListener changesListener = new IDataSourceListener() {
                @Override
                public void onDataChanged(IDataSource field, Object value) {
                    updateJoistickState();
                }

            };

            settings.Roll.JoistickAxis.addListener(changesListener);
            settings.Pitch.JoistickAxis.addListener(changesListener);
            settings.Yaw.JoistickAxis.addListener(changesListener);

            MyApplication.getCurrentProfile().getRoll().RcMode.addListener(changesListener);
            MyApplication.getCurrentProfile().getPitch().RcMode.addListener(changesListener);
            MyApplication.getCurrentProfile().getYaw().RcMode.addListener(changesListener);


            // Saved with commit so the mode persists; it takes effect on the next follow mode
            // send.
            spRepeatSelect.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
                @Override
                public void onUserSelected(int position) {
                    controlMode = position + 1;
                    mActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("CONTROL_MODE_VALUE", controlMode).commit();
                }
            });


            spLPF.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
                @Override
                public void onUserSelected(int position) {
                    mActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt(SP_LPF_VALUE, position).commit();
                }
            });


            // This section becomes the sensor service's listener and a realtime data listener.
            mActivity.mSensorFusionService.setListener(this);
            mActivity.addOnRTDataUpdatedListener(this);

            // Initial pass, so the widgets start in the state implied by the saved mappings and
            // both toggles being off.
            updateJoistickState();

    }

    /**
     * Returns the command axis whose mapping equals the input id, checking roll, then pitch, then
     * yaw. If two gimbal axes share an input the first in this order wins, and null means no
     * gimbal axis uses this input.
     */
    private ControlCmd.AxisControlData getControlAxis(int axis) {
        ControlCmd.AxisControlData ret = null;
        if( settings.Roll.JoistickAxis.get() == axis ){
            ret = mControl.Roll;
        }else
        if( settings.Pitch.JoistickAxis.get() == axis ){
            ret = mControl.Pitch;
        }else
        if( settings.Yaw.JoistickAxis.get() == axis ){
            ret = mControl.Yaw;
        }

        return ret;
    }

    /**
     * Same lookup order as getControlAxis, returning the settings entry used for titles.
     */
    private ControlSettings.AxisSettings getJoistickAxis(int axis) {
        ControlSettings.AxisSettings ret = null;
        if( settings.Roll.JoistickAxis.get() == axis ){
            ret = settings.Roll;
        }else
        if( settings.Pitch.JoistickAxis.get() == axis ){
            ret = settings.Pitch;
        }else
        if( settings.Yaw.JoistickAxis.get() == axis ){
            ret = settings.Yaw;
        }

        return ret;
    }


    /**
     * Same lookup order, returning the current profile's axis, whose RcMode decides auto-home and
     * the step buttons.
     */
    private Profile.EulerAngle getProfileAxis(int axis) {
        Profile.EulerAngle ret = null;
        if( settings.Roll.JoistickAxis.get() == axis ){
            ret = MyApplication.getCurrentProfile().getRoll();
        }else
        if( settings.Pitch.JoistickAxis.get() == axis ){
            ret = MyApplication.getCurrentProfile().getPitch();
        }else
        if( settings.Yaw.JoistickAxis.get() == axis ){
            ret = MyApplication.getCurrentProfile().getYaw();
        }

        return ret;
    }


    /* Refreshes titles and enabled state of all control axes */
    public void updateJoistickState() {
        topAxes.updateState();
        yAxes.updateState();
        xAxes.updateState();

    }

    /**
     * Only unchecks both toggles; no command is sent and command requests are not switched off
     * here.
     */
    @Override
    protected void onStateChanged() {
        tbFollowMode.setChecked(false);
        tbJoistickMode.setChecked(false);
    }


    /**
     * Stamping TimeInfo first makes the next throttled seek bar or joystick send wait 300 ms after
     * this initial MODE_RC, except for positions at 0, which bypass the throttle.
     */
    private void enableControlMode(){
        TimeInfo = Calendar.getInstance().getTimeInMillis();
        deviceOperationService.enableCommandRequests();
        sendControlCommand(MODE_RC);
    }

    /**
     * Unchecks the toggle itself so this also works when called from the follow toggle; the angles
     * stay in mControl and go out with the next MODE_RC command.
     */
    private void disableControlMode(){
        tbJoistickMode.setChecked(false);
        deviceOperationService.disableCommandRequests();
        sendControlCommand(MODE_NO_CONTROL);

    }

    /**
     * If the sensor service reports an error, the toggle is unchecked and disabled, and nothing in
     * this class enables it again. Otherwise each axis's profile RcLpf is used for both its angle
     * and speed filter, the config is sent, and its timestamp starts the 3000 ms repeat.
     */
    private void enableFollowMode(){

        String initializationError = mainActivity.mSensorFusionService.getError();
        if( initializationError != null ){
            Toast.makeText(mainActivity, "Cannot enable follow mode: "+initializationError, Toast.LENGTH_SHORT).show();
            tbFollowMode.setEnabled(false);
            tbFollowMode.setChecked(false);
            return;
        }
        mControlConfig.setRollAngleLPF( MyApplication.getCurrentProfile().getRoll().RcLpf.get() );
        mControlConfig.setPitchAngleLPF(MyApplication.getCurrentProfile().getPitch().RcLpf.get());
        mControlConfig.setYawAngleLPF(MyApplication.getCurrentProfile().getYaw().RcLpf.get());
        mControlConfig.setRollSpeedLPF(MyApplication.getCurrentProfile().getRoll().RcLpf.get());
        mControlConfig.setPitchSpeedLPF(MyApplication.getCurrentProfile().getPitch().RcLpf.get());
        mControlConfig.setYawSpeedLPF(MyApplication.getCurrentProfile().getYaw().RcLpf.get());
        sendControlConfigCommand(); //Send settings
        ConfigTimeInfo = Calendar.getInstance().getTimeInMillis();
        deviceOperationService.enableCommandRequests();
    }

    /**
     * Zeroes every speed and angle so a later MODE_RC or follow send does not carry stale
     * orientation values, then stops control.
     */
    private void disableFollowMode(){
        tbFollowMode.setChecked(false);
        mControl.Roll.Speed = 0;
        mControl.Pitch.Speed = 0;
        mControl.Yaw.Speed = 0;
        mControl.Roll.Angle = 0;
        mControl.Pitch.Angle = 0;
        mControl.Yaw.Angle = 0;
        deviceOperationService.disableCommandRequests();
        sendControlCommand(MODE_NO_CONTROL);
    }

    /**
     * Applies one mode to all three axes, overwriting any per-axis Mode set before.
     */
    private void sendControlCommand( int controlMode ) {
        mControl.Roll.Mode = controlMode;
        mControl.Pitch.Mode = controlMode;
        mControl.Yaw.Mode = controlMode;
        deviceOperationService.sendControlCommand(mControl);
    }

    private void sendControlConfigCommand() {
        deviceOperationService.sendControlConfigCommand(mControlConfig);
    }


    /**
     * Adds value reduced modulo 360 and wraps the sum once into ±180, e.g. rotate(170, 30) gives
     * 200, returned as -160. Java's % keeps the sign, so rotate(0, -370) gives -10.
     */
    double rotate(double angle, int value) {
        int rotateAngle = value % 360;
        double tempAngle = angle + rotateAngle;
        if (tempAngle < -180)return (tempAngle + 360);
        if (tempAngle > 180) return (tempAngle - 360);

        return (tempAngle);
    }

    /**
     * Converts orientation into command units: ch2 becomes roll directly, and 90 - ch3 becomes
     * pitch and 90 - ch1 becomes yaw after wrapping into ±180. E.g. ch1 = 0 and ch3 = 0 give 90
     * degrees each, which is 4096 units. Does nothing unless follow mode is on.
     */
    @Override
    public void onOrientationChanged(double ch1, double ch2, double ch3) {
        if(tbFollowMode.isChecked()){
            mControl.Roll.Angle =  (int)( ch2 / ANGLE_CONST);
            mControl.Pitch.Angle = (int)( normalizeAngle(90 -  ch3 ) / ANGLE_CONST);
            mControl.Yaw.Angle = (int)( normalizeAngle( -ch1 + 90) / ANGLE_CONST) ;
            mControl.Roll.Speed = 0;
            mControl.Pitch.Speed = 0;
            mControl.Yaw.Speed = 0;

            // Axes with following switched off are held at 0 instead of tracking the sensor.
            if(!MyApplication.Settings.Control.Yaw.FollowEnabled.get())
                mControl.Yaw.Angle = 0;

            if(!MyApplication.Settings.Control.Roll.FollowEnabled.get())
                mControl.Roll.Angle = 0;

            if(!MyApplication.Settings.Control.Pitch.FollowEnabled.get())
                mControl.Pitch.Angle = 0;


            // Sends at most every 50 ms in the spinner's mode, sharing TimeInfo with the joystick
            // paths.
            if( Calendar.getInstance().getTimeInMillis() - TimeInfo > 50 ){
                Log.i("<<Control>>:Data ", "Y/P/R = " + (int) ch1 + "\t/" + (int) ch2 + "\t/" + (int) ch3);
                sendControlCommand(controlMode);
                TimeInfo = Calendar.getInstance().getTimeInMillis();

            }
            // Repeats the config every 3000 ms while following, with the filter values set in
            // enableFollowMode.
            if( Calendar.getInstance().getTimeInMillis() - ConfigTimeInfo > 3000 ){
                sendControlConfigCommand();
                ConfigTimeInfo = Calendar.getInstance().getTimeInMillis();
            }
        }

    }


    @Override
    public void onRTDataUpdated() {
        // Any positive flags value shows the motors as on, overriding the user's last click.
        tbMotors.setChecked( MyApplication.getCurRealtimeData().getOtherFlags() > 0 );
        batteryScreenController.updateBatteryView(MyApplication.getCurRealtimeData(), MainActivity.df);
    }

    /**
     * Reduces modulo 360, then wraps once into ±180, e.g. 90 - 300 = -210 becomes 150, and 450
     * becomes 90.
     */
    private double normalizeAngle(double angle) {
        double newAngle = angle % 360;
        if (newAngle > 180)
            newAngle -= 360;
        else if (newAngle < -180)
            newAngle += 360;
        return newAngle;
    }




}
