/*
 * Binds the frame IMU settings of the current profile when the section initializes, passing the
 * AdvancedUser view level to its base. The position comes from a resource list. The orientation
 * reuses the main IMU section's axis list for both top and right. The sensor swap is one flag
 * within GeneralFlags1.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.simplebgc32.R;

/**
 * Frame IMU: its position (0 = disabled), orientation, low-pass filter, and the swap of frame and
 * main sensors.
 */
public class HSFrameIMUSensorSection extends UISectionEx {
    /**
     * Full byte range for the frame IMU low-pass filter value.
     */
    private static final int MIN_LPF = 0;
    private static final int MAX_LPF = 255;

    public HSFrameIMUSensorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_frame_imu_sensor, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        RegistryControl(new ListEditController(R.id.wsFrameImuPos, ParamsUIFactory.getResourceList(context, R.array.hs_imu_pos), profile.FrameIMUpos));

        // One list instance serves both orientation controls, so they offer the same choices as
        // the main IMU section.
        ArrayList<Dict> axisList = HSMainIMUSensorSection.getAxisList(context);
        RegistryControl(new ListEditController(R.id.wsFrameAxisTop, axisList, profile.FrameAxisTop));
        RegistryControl(new ListEditController(R.id.wsFrameAxisRight, axisList, profile.FrameAxisRight));

        RegistryControl(new NumberEditController(R.id.etFrameImuLpfFreq, profile.FrameImuLpfFreq, new NumericDataAdapter(MIN_LPF, MAX_LPF)));
        // GeneralFlags1 holds several flags, and FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS tells the
        // toggle which of them it stands for.
        RegistryControl(new ToogleEditController(R.id.tbSwapFrameAndMainSensors, profile.GeneralFlags1, SProtocol.FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS));
    }
}
