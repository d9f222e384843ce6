/*
 * Edits three battery levels: an alarm threshold, a motor threshold and a compensation reference.
 * Each is stored as a signed integer, where the sign carries the enabled state and the magnitude
 * carries the level. setSectionData splits each value into a toggle for the sign and a field for
 * the magnitude, scaled by 0.01. Field edits put the toggle's sign back on the entered value, and
 * toggle clicks flip the sign of the stored magnitude. The whole section is hidden on older boards
 * that report no battery monitoring.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.ui.MainActivity;

public class BatterySensorSection extends UISection {

    /**
     * Stored integers are 100 times the shown value, so a raw 1050 is shown as 10.50 after
     * multiplying by 0.01.
     */
    private static final float BAT_MULTIPLIER = 0.01f;

    private EditText etFirstLevel;
    private EditText etSecondLevel;
    private EditText etMaxLevel;

    private ToggleButton tbFirstLevel;
    private ToggleButton tbSecondLevel;
    private ToggleButton tbMaxLevel;

    private OnTextChangeListener firstLevelListener;
    private OnTextChangeListener secondLevelListener;
    private OnTextChangeListener maxLevelListener;

    public BatterySensorSection(Context activity, FavRemovedListenter favListener) {
        super(activity, R.layout.f_battery_sensor, favListener);
    }

    @Override
    protected void initUIElements(View view, Context act) {
        etFirstLevel = (EditText) view.findViewById(R.id.etFirstLevel);
        etSecondLevel = (EditText) view.findViewById(R.id.etSectondLevel);
        etMaxLevel = (EditText) view.findViewById(R.id.etMaxLevel);
        tbFirstLevel = (ToggleButton) view.findViewById(R.id.tbFirstLevel);
        tbSecondLevel = (ToggleButton) view.findViewById(R.id.tbSecondLevel);
        tbMaxLevel = (ToggleButton) view.findViewById(R.id.tbMaxLevel);
    }

    @Override
    protected void setSectionData(DeviceParams deviceParams) {
        // The section is hidden only when version info exists, the board version is below 30, and
        // no battery monitoring is reported. Without version info, the section is shown.
        if (MyApplication.getVersionInfo() != null && MyApplication.getVersionInfo().getBoardVer() < 30
                && !MyApplication.getVersionInfo().hasBatterryMonitoring()) {
            getSection().setVisibility(View.GONE);
        } else {
            getSection().setVisibility(View.VISIBLE);
        }
        getTitleView().setAutoEnabled(true);
        // A positive value means enabled. For example, -1050 gives -10.5, so the toggle shows off
        // and the field shows 10.5.
        float firstLvl = deviceParams.getCurrentProfile().getBatThresholdAlarm() * BAT_MULTIPLIER;
        float secondLvl = deviceParams.getCurrentProfile().getBatThresholdMotors() * BAT_MULTIPLIER;
        float maxLvl =deviceParams.getCurrentProfile().getBatCompRef() * BAT_MULTIPLIER;
        tbFirstLevel.setChecked(firstLvl > 0);
        tbSecondLevel.setChecked(secondLvl > 0);
        tbMaxLevel.setChecked(maxLvl > 0);

        // Math.abs keeps the field showing the magnitude even when the sign marks the level as
        // disabled.
        etFirstLevel.setText(MainActivity.df.format(Math.abs(firstLvl)));
        etSecondLevel.setText(MainActivity.df.format(Math.abs(secondLvl)));
        etMaxLevel.setText(MainActivity.df.format(Math.abs(maxLvl)));
    }

    @Override
    protected void initTextListeners(OnInputNumberListener cmdNumberListener) {
        // The same multiplier is passed as for display, so the text listener works on the scaled
        // value.
        firstLevelListener = new OnTextChangeListener(etFirstLevel, cmdNumberListener, BAT_MULTIPLIER);
        secondLevelListener = new OnTextChangeListener(etSecondLevel, cmdNumberListener, BAT_MULTIPLIER);
        maxLevelListener = new OnTextChangeListener(etMaxLevel, cmdNumberListener, BAT_MULTIPLIER);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener cmdNumberListener) {
        // Raw bounds of 540 and 2520 come with the same multiplier, and at 0.01 they match 5.40
        // and 25.20.
        etFirstLevel.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, 540, 2520, BAT_MULTIPLIER,
                new EditDeviceParam() {
                    @Override
                    public void setParam(int data) {
                        // The sign is taken from the toggle and not from the entered number, so an
                        // edit never changes the enabled state.
                        int vData = tbFirstLevel.isChecked() ? Math.abs(data) : -Math.abs(data);
                        MyApplication.getDeviceParams().getCurrentProfile().setBatThresholdAlarm(vData);
                    }
                }));

        etSecondLevel.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, 540, 2520, BAT_MULTIPLIER,
                new EditDeviceParam() {
                    @Override
                    public void setParam(int data) {
                        // Same sign rule as the first level, applied to the motor threshold.
                        int vData = tbSecondLevel.isChecked() ? Math.abs(data) : -Math.abs(data);
                        MyApplication.getDeviceParams().getCurrentProfile().setBatThresholdMotors(vData);
                    }
                }));

        etMaxLevel.setOnFocusChangeListener(new OnEditListener(cmdNumberListener, 540, 2520, BAT_MULTIPLIER,
                new EditDeviceParam() {
                    @Override
                    public void setParam(int data) {
                        // Same sign rule, applied to the compensation reference.
                        int vData = tbMaxLevel.isChecked() ? Math.abs(data) : -Math.abs(data);
                        MyApplication.getDeviceParams().getCurrentProfile().setBatCompRef(vData);
                    }
                }));
    }

    @Override
    protected void removeTextListeners() {
        etFirstLevel.removeTextChangedListener(firstLevelListener);
        etSecondLevel.removeTextChangedListener(secondLevelListener);
        etMaxLevel.removeTextChangedListener(maxLevelListener);
    }

    @Override
    protected void setTextListeners() {
        etFirstLevel.addTextChangedListener(firstLevelListener);
        etSecondLevel.addTextChangedListener(secondLevelListener);
        etMaxLevel.addTextChangedListener(maxLevelListener);
    }

    @Override
    protected void initDDnToggleListeners(OnUIActionListener ddListener) {
        tbFirstLevel.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the sign changes: for example, 1050 becomes -1050 when the toggle is
                // unchecked. A stored 0 stays 0, and setSectionData then shows that toggle as off.
                int val = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().getBatThresholdAlarm());
                val *= tbFirstLevel.isChecked() ? 1 : -1;
                MyApplication.getDeviceParams().getCurrentProfile().setBatThresholdAlarm(val);
            }
        }));
        tbSecondLevel.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sign flip for the motor threshold.
                int val = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().getBatThresholdMotors());
                val *= tbSecondLevel.isChecked() ? 1 : -1;
                MyApplication.getDeviceParams().getCurrentProfile().setBatThresholdMotors(val);
            }
        }));
        tbMaxLevel.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sign flip for the compensation reference.
                int val = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().getBatCompRef());
                val *= tbMaxLevel.isChecked() ? 1 : -1;
                MyApplication.getDeviceParams().getCurrentProfile().setBatCompRef(val);
            }
        }));
    }
}
