/*
 * Shows and edits the current profile's RC sub-trim for roll, pitch and yaw, plus the RC expo rate
 * and deadband, and draws a curve that follows the expo and deadband values. setSectionData fills
 * the fields from DeviceParams, and focus-change listeners write range-checked edits back into
 * MyApplication's current profile. The auto button arms a one-shot flag, and the next
 * realtime-data callback from MainActivity moves each defined axis's trim by the gap between 1500
 * and its live RC value. That callback then refreshes the section and asks the activity to post a
 * write.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.ui.ExpoCurve;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.EditTextProgress;
import ru.lanriza.simplebgc32.widget.RCDataView;
import ru.lanriza.simplebgc32.widget.TitleView;

public class RCSubTrimSection extends UISection implements MainActivity.OnRTDataUpdatedListener {
    private static final int RC_EXPO_MIN = 0;
    private static final int RC_EXPO_MAX = 100;
    private static final int RC_DEADBAND_MIN = 0;
    private static final int RC_DEADBAND_MAX = 255;
    /**
     * Trim bounds apply both to typed input and to the auto-computed trim in onRTDataUpdated.
     */
    private static final int MAX_TRIM = 127;
    private static final int MIN_TRIM = -127;
    private EditTextProgress etRollTrim, etPitchTrim, etYawTrim;
    private EditText etExpoCurve, etDeadBand;

    private OnTextChangeListener rollTrimListener, pitchTrimListener, yawTrimListener, expoCurveListener, deadBandListener;

    private ExpoCurve mExpoCurve;

    /**
     * One-shot flag: the auto click sets it, and the next realtime update with data consumes it
     * and clears it, so each click adjusts the trims once.
     */
    private boolean mAuto = false;

    private MainActivity mActivity;

    public RCSubTrimSection(Context context, FavRemovedListenter favRemovedListenter) {
        super(context, R.layout.f_rc_sub_trim, favRemovedListenter);
    }

    @Override
    protected void initUIElements(View mainView, Context context) {
        // The context must be a MainActivity, because the cast throws otherwise; the reference is
        // kept so onRTDataUpdated can call postWriteCmd.
        mActivity = (MainActivity) context;
        etRollTrim = (EditTextProgress) mainView.findViewById(R.id.etRollTrim);
        etPitchTrim = (EditTextProgress) mainView.findViewById(R.id.etPitchTrim);
        etYawTrim = (EditTextProgress) mainView.findViewById(R.id.etYawTrim);
        etExpoCurve = (EditText) mainView.findViewById(R.id.etExpoCurve);
        etDeadBand = (EditText) mainView.findViewById(R.id.etDdbndArndCntr);

        getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
            @Override
            public void onAutoClick() {
                // Without version info the click does nothing, so the button stays enabled and no
                // auto pass is armed.
                if (MyApplication.getVersionInfo() == null) return;
                // The button stays disabled until setSectionData runs again, which re-enables it.
                getTitleView().setAutoEnabled(false);
                etRollTrim.showProgress(true);
                etPitchTrim.showProgress(true);
                etYawTrim.showProgress(true);
                mAuto = true;
            }
        });

        int color = context.getResources().getColor(R.color.cyan_text_main);
        ViewGroup llExpoCurve = (ViewGroup) mainView.findViewById(R.id.llExpoCurve);
        GraphView graphView = new LineGraphView(context, "");
        llExpoCurve.addView(graphView);
        // The graph is added to the layout before ExpoCurve gets it; the expo rate and deadband
        // are then pushed in by setSectionData and by the edit listeners.
        mExpoCurve = new ExpoCurve(graphView, 500, 10, 0, color);

        ((MainActivity) context).addOnRTDataUpdatedListener(this);
    }

    @Override
    protected void setSectionData(DeviceParams mParams) {
        // Re-enables the auto button that onAutoClick disabled.
        getTitleView().setAutoEnabled(true);
        etRollTrim.setText(mParams.getCurrentProfile().getRoll().getRcTrim() + "");
        etPitchTrim.setText(mParams.getCurrentProfile().getPitch().getRcTrim() + "");
        etYawTrim.setText(mParams.getCurrentProfile().getYaw().getRcTrim() + "");
        etExpoCurve.setText(mParams.getCurrentProfile().getRcExpoRate() + "");
        etDeadBand.setText(mParams.getCurrentProfile().getRcDeadband() + "");

        // Keeps the drawn curve in step with the loaded profile, since the text fields alone don't
        // redraw it.
        mExpoCurve.setExpoRate(mParams.getCurrentProfile().getRcExpoRate());
        mExpoCurve.setDeadband(mParams.getCurrentProfile().getRcDeadband());
    }

    @Override
    protected void initTextListeners(final OnInputNumberListener listener) {
        // Kept in fields because removeTextChangedListener only detaches the same instance that
        // was added.
        rollTrimListener = new OnTextChangeListener(etRollTrim, listener);
        pitchTrimListener = new OnTextChangeListener(etPitchTrim, listener);
        yawTrimListener = new OnTextChangeListener(etYawTrim, listener);
        expoCurveListener = new OnTextChangeListener(etExpoCurve, listener);
        deadBandListener = new OnTextChangeListener(etDeadBand, listener);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener listener) {
        // Each field gets its own bounds and a setter that writes into the current profile; trims
        // use -127..127.
        etRollTrim.setOnFocusChangeListener(new OnEditListener(listener, MIN_TRIM, MAX_TRIM, new EditDeviceParam() {

            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getRoll().setRcTrim(value);
            }
        }));

        etPitchTrim.setOnFocusChangeListener(new OnEditListener(listener, MIN_TRIM, MAX_TRIM, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getPitch().setRcTrim(value);
            }
        }));

        etYawTrim.setOnFocusChangeListener(new OnEditListener(listener, MIN_TRIM, MAX_TRIM, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().getYaw().setRcTrim(value);
            }
        }));

        etExpoCurve.setOnFocusChangeListener(new OnEditListener(listener, RC_EXPO_MIN, RC_EXPO_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().setRcExpoRate(value);
                // Besides storing the value, expo and deadband edits also redraw the curve right
                // away.
                mExpoCurve.setExpoRate(value);
            }

        }));

        etDeadBand.setOnFocusChangeListener(new OnEditListener(listener, RC_DEADBAND_MIN, RC_DEADBAND_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().setRcDeadband(value);
                mExpoCurve.setDeadband(value);
            }
        }));
    }

    /**
     * No dropdowns or toggles in this section, so there is nothing to wire.
     */
    @Override
    protected void initDDnToggleListeners(OnUIActionListener listener) {
    }

    @Override
    protected void removeTextListeners() {
        etRollTrim.removeTextChangedListener(rollTrimListener);
        etPitchTrim.removeTextChangedListener(pitchTrimListener);
        etYawTrim.removeTextChangedListener(yawTrimListener);
        etExpoCurve.removeTextChangedListener(expoCurveListener);
        etDeadBand.removeTextChangedListener(deadBandListener);
    }

    @Override
    protected void setTextListeners() {
        etRollTrim.addTextChangedListener(rollTrimListener);
        etPitchTrim.addTextChangedListener(pitchTrimListener);
        etYawTrim.addTextChangedListener(yawTrimListener);
        etExpoCurve.addTextChangedListener(expoCurveListener);
        etDeadBand.addTextChangedListener(deadBandListener);
    }

    @Override
    public void onRTDataUpdated() {

        // Runs only while a click is pending and realtime data exists; otherwise the flag stays
        // set for a later update.
        if (mAuto && MyApplication.getCurRealtimeData() != null) {

            // axes whose RC value is -8500 are left untouched
            if (MyApplication.getCurRealtimeData().getRoll().getRc() != RCDataView.DATA_UNDEFINED) {
                int curTrim = MyApplication.getCurrentProfile().getRoll().getRcTrim();
                int curRc = MyApplication.getCurRealtimeData().getRoll().getRc();
                // Adds the gap to the current trim; for example, trim 10 with a live value of 1520
                // gives 10 + 1500 - 1520 = -10.
                curTrim = curTrim + 1500 - curRc;
                // Keeps the result in -127..127; for example, trim 120 with a live value of 1480
                // gives 140, which is clamped to 127.
                curTrim = ControlModeScreen.clamp(curTrim, MIN_TRIM, MAX_TRIM);
                MyApplication.getCurrentProfile().getRoll().setRcTrim(curTrim);
            }

            if (MyApplication.getCurRealtimeData().getPitch().getRc() != RCDataView.DATA_UNDEFINED) {
                int curTrim = MyApplication.getCurrentProfile().getPitch().getRcTrim();
                int curRc = MyApplication.getCurRealtimeData().getPitch().getRc();
                curTrim = curTrim + 1500 - curRc;
                curTrim = ControlModeScreen.clamp(curTrim, MIN_TRIM, MAX_TRIM);
                MyApplication.getCurrentProfile().getPitch().setRcTrim(curTrim);
            }

            if (MyApplication.getCurRealtimeData().getYaw().getRc() != RCDataView.DATA_UNDEFINED) {
                int curTrim = MyApplication.getCurrentProfile().getYaw().getRcTrim();
                int curRc = MyApplication.getCurRealtimeData().getYaw().getRc();
                curTrim = curTrim + 1500 - curRc;
                curTrim = ControlModeScreen.clamp(curTrim, MIN_TRIM, MAX_TRIM);
                MyApplication.getCurrentProfile().getYaw().setRcTrim(curTrim);
            }
            LogUtils.LOGV(RCSubTrimSection.class.getSimpleName(), "RCSubTrimSection update called!");
            // Reloads the fields from the updated params, which also re-enables the auto button
            // through setSectionData.
            updateSectionData(MyApplication.getDeviceParams());

            // Passes 200 to the activity's write request so the new trims are sent.
            mActivity.postWriteCmd(200);
            // Cleared only after a full pass, so one click applies one correction.
            mAuto = false;
        }
    }

}
