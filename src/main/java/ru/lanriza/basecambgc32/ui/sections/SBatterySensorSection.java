/*
 * Edits three battery voltage settings, each stored as one signed integer: the sign holds the
 * enabled state and the magnitude holds the voltage. Every setting gets two controls on the same
 * profile field: a toggle through the on/off adapter and a number edit through the value adapter.
 * A preset spinner computes all three magnitudes from per-cell constants times a cell count,
 * writes them through the value adapters, and schedules a write command.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.DataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.widget.WellSpinner;
import ru.lanriza.simplebgc32.R;

public class SBatterySensorSection extends UISectionEx {
    /**
     * Used as the display multiplier with a "0.00" format, so a stored 420 appears as 4.20.
     */
    private static final float BAT_MULTIPLIER=0.01f;
    /**
     * The LiFe per-cell constants are multiplied by a cell count in the LiFe spinner branch below.
     */
    static final int LIFE_FULL_CHARGE=330;
    static final int LIFE_CUTOFF_THRESHOLD=280;
    static final int LIFE_ALARM_THRESHOLD=300;

    static final int LIPO_FULL_CHARGE=420;
    static final int LIPO_CUTOFF_THRESHOLD=330;
    static final int LIPO_ALARM_THRESHOLD=360;

    public SBatterySensorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_s_battery_sensor, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        RegistryControl(new ToogleEditController(R.id.tbAlarmLevel, new VoltageOnOffDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdAlarm)));
        RegistryControl(new ToogleEditController(R.id.tbMotorsLevel, new VoltageOnOffDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdMotors)));
        RegistryControl(new ToogleEditController(R.id.tbCompensateLevel, new VoltageOnOffDataSourceAdapter(MyApplication.getCurrentProfile().BatCompRef)));

        // The 0..2520 range applies to magnitudes, because the value adapters strip the sign. 2520
        // equals 6 × 420, the full-charge value of the largest LiPo preset.
        NumericDataAdapter voltageAdapter=new NumericDataAdapter(0,2520,"0.00",BAT_MULTIPLIER);
        DataSourceAdapter<Integer,Integer> voltageAlarmAdapter=new VoltageValueDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdAlarm);
        DataSourceAdapter<Integer,Integer> voltageMotorsAdapter=new VoltageValueDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdMotors);
        DataSourceAdapter<Integer,Integer> voltageCompConstantAdapter=new VoltageValueDataSourceAdapter(MyApplication.getCurrentProfile().BatCompRef);

        RegistryControl(new NumberEditController(R.id.etAlarmLevel, voltageAlarmAdapter,voltageAdapter));
        RegistryControl(new NumberEditController(R.id.etMotorsLevel, voltageMotorsAdapter, voltageAdapter));
        RegistryControl(new NumberEditController(R.id.etCompensateLevel, voltageCompConstantAdapter, voltageAdapter));


        // The spinner list comes from the factory. The listener below assumes positions 1..5 and
        // 6..11 line up with that list.
        WellSpinner spinner=(WellSpinner)rootView.findViewById(R.id.spDefault);
        spinner.setList(ParamsUIFactory.getDefaultBattaryList(context));

        spinner.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int mPos) {
                // Positions 1..5 are LiPo packs and 6..11 are LiFe packs, starting at two cells
                if(mPos>=1 && mPos<=5) {
                    // Position 1 gives 2 cells and position 5 gives 6 cells. For example, position
                    // 3 gives 4 cells, so the alarm is 1440, the cutoff 1320 and the full charge
                    // 1680.
                    int cells=mPos-1+2;
                    // Writing through the value adapter keeps the existing sign, so a threshold
                    // that is switched off stays off but takes the new magnitude.
                    voltageAlarmAdapter.set(cells*LIPO_ALARM_THRESHOLD);
                    voltageMotorsAdapter.set(cells*LIPO_CUTOFF_THRESHOLD);
                    voltageCompConstantAdapter.set(cells*LIPO_FULL_CHARGE);
                    deviceOperationService.scheduleWriteCommand(0,"SBS changed");
                }
                // Position 0 and any position above 11 match neither branch, so nothing is changed
                // and no write is scheduled.
                if(mPos>=6 && mPos<=11) {
                // Position 6 gives 2 cells and position 11 gives 7 cells. At 7 cells the alarm is
                // 2100, the cutoff 1960 and the full charge 2310.
                int cells=mPos-6+2;
                    voltageAlarmAdapter.set(cells*LIFE_ALARM_THRESHOLD);
                    voltageMotorsAdapter.set(cells*LIFE_CUTOFF_THRESHOLD);
                    voltageCompConstantAdapter.set(cells*LIFE_FULL_CHARGE);
                    deviceOperationService.scheduleWriteCommand(0,"SBS changed");
            }
            }
        });

    }

    /**
     * Exposes the sign of a stored voltage as a boolean: a positive value reads as on, while zero
     * or a negative value reads as off.
     */
    class VoltageOnOffDataSourceAdapter extends DataSourceAdapter<Integer,Boolean>
    {
        public VoltageOnOffDataSourceAdapter(IDataSource<Integer> dataSource) {
            super(dataSource, "[>0]");
        }

        @Override
        public Boolean get() {
            return dataSource.get()>0;
        }

        @Override
        public void set(Boolean value) {
            // Toggling flips only the sign and keeps the magnitude. A stored zero stays zero, so
            // switching it on still reads back as off.
            if(value) dataSource.set(Math.abs(dataSource.get()));
            else dataSource.set(-Math.abs(dataSource.get()));
        }
    }

    /**
     * Exposes the magnitude of a stored voltage for editing while leaving its enabled state in the
     * sign.
     */
    class VoltageValueDataSourceAdapter extends DataSourceAdapter<Integer,Integer>
    {
        public VoltageValueDataSourceAdapter(IDataSource<Integer> dataSource) {
            super(dataSource, "[ABS]");
        }

        @Override
        public Integer get() {
            return Math.abs(dataSource.get());
        }

        @Override
        public void set(Integer value) {
            // The sign of the new value follows the current stored value. For example, a current
            // -1200 set to 1300 becomes -1300. A current zero counts as off, so the new value is
            // stored negative.
            if(dataSource.get()>0) dataSource.set(value);
            else dataSource.set(-value);
        }
    }
}
