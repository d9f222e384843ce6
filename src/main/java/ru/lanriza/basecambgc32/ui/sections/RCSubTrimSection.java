/*
 * Shows per-axis RC trim edits on a screen limited to the advanced view level. It also hooks the
 * title's auto action to recompute the trims from live RC readings. On an auto click, each axis
 * reads its realtime RC value, shifts its stored trim toward center, and clamps the result to
 * ±127. After that, one write command is scheduled through the device service. An axis whose
 * reading is not above the undefined marker gets its trim reset to zero instead.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.RCDataView;
import ru.lanriza.basecambgc32.widget.TitleView;
import ru.lanriza.simplebgc32.R;

public class RCSubTrimSection extends UISectionEx {
    private static final int MIN_TRIM = -127;
    private static final int MAX_TRIM = 127;

    public RCSubTrimSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_rc_sub_trim, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        // One adapter bounds all three trim fields to -127..127. The auto action uses the same
        // limits for its clamp.
        NumericDataAdapter rcTrimAdapter = new NumericDataAdapter(MIN_TRIM, MAX_TRIM);
        RegistryControl(new NumberEditController(R.id.etRollTrim, MyApplication.getCurrentProfile().getRoll().RcTrim, rcTrimAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchTrim, MyApplication.getCurrentProfile().getPitch().RcTrim, rcTrimAdapter));
        RegistryControl(new NumberEditController(R.id.etYawTrim, MyApplication.getCurrentProfile().getYaw().RcTrim, rcTrimAdapter));

        getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
            @Override
            public void onAutoClick() {
                // Until version info exists, the auto action returns at once, so no trim changes
                // and no write is scheduled.
                if (MyApplication.getVersionInfo() == null) return;
                // Shift each trim so the current RC reading lands on the 1500 center; axes without a valid signal get zero trim
                if (MyApplication.getCurRealtimeData().getRoll().getRc() > RCDataView.DATA_UNDEFINED) {
                    // Worked examples: a stored trim of 10 with a reading of 1520 gives 10 + 1500
                    // - 1520 = -10. A trim of 0 with a reading of 1700 gives -200, which the clamp
                    // turns into -127.
                    int calculatedTrim = BatteryScreenController.clamp(MyApplication.getCurrentProfile().getRoll().RcTrim.get() + 1500 - MyApplication.getCurRealtimeData().getRoll().getRc(), MIN_TRIM, MAX_TRIM);
                    MyApplication.getCurrentProfile().getRoll().RcTrim.set(calculatedTrim);
                } else MyApplication.getCurrentProfile().getRoll().RcTrim.set(0);
                if (MyApplication.getCurRealtimeData().getPitch().getRc() > RCDataView.DATA_UNDEFINED) {
                    int calculatedTrim = BatteryScreenController.clamp(MyApplication.getCurrentProfile().getPitch().RcTrim.get() + 1500 - MyApplication.getCurRealtimeData().getPitch().getRc(), MIN_TRIM, MAX_TRIM);
                    MyApplication.getCurrentProfile().getPitch().RcTrim.set(calculatedTrim);
                } else MyApplication.getCurrentProfile().getPitch().RcTrim.set(0);
                if (MyApplication.getCurRealtimeData().getYaw().getRc() > RCDataView.DATA_UNDEFINED) {
                    int calculatedTrim = BatteryScreenController.clamp(MyApplication.getCurrentProfile().getYaw().RcTrim.get() + 1500 - MyApplication.getCurRealtimeData().getYaw().getRc(), MIN_TRIM, MAX_TRIM);
                    MyApplication.getCurrentProfile().getYaw().RcTrim.set(calculatedTrim);
                } else MyApplication.getCurrentProfile().getYaw().RcTrim.set(0);

                LogUtils.LOGV(RCSubTrimSection.class.getSimpleName(), "RCSubTrimSection update called!");
                // A single write is scheduled only after all three axes have been updated, not
                // once per axis.
                deviceOperationService.scheduleWriteCommand(0, "RCSubTrimSection update called");
            }
        });
    }

}
