package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.simplebgc32.R;

/**
 * Orientation of the main IMU: which sensor axis points up and which points right.
 */
public class HSMainIMUSensorSection extends UISectionEx {
    /**
     * Axis codes in the order of R.array.hs_sensor_axis: X, Y, Z, then the reversed -X, -Y, -Z
     * (codes -1..-3). The board sends them as unsigned bytes, so -1 is stored as 255.
     */
    private static final int[] AXIS_CODES = {1, 2, 3, 255, 254, 253};

    public HSMainIMUSensorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_main_imu_sensor, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        ArrayList<Dict> axisList = getAxisList(context);
        RegistryControl(new ListEditController(R.id.wsAxisTop, axisList, MyApplication.getCurrentProfile().AxisTop));
        RegistryControl(new ListEditController(R.id.wsAxisRight, axisList, MyApplication.getCurrentProfile().AxisRight));
    }

    /**
     * Axis names with their stored codes as ids; the frame IMU uses the same list.
     */
    static ArrayList<Dict> getAxisList(Context context) {
        String[] names = context.getResources().getStringArray(R.array.hs_sensor_axis);
        ArrayList<Dict> list = new ArrayList<Dict>();
        for (int i = 0; i < AXIS_CODES.length; i++) {
            list.add(new Dict(AXIS_CODES[i], names[i]));
        }
        return list;
    }
}
