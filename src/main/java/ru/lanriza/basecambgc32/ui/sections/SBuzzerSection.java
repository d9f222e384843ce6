/*
 * Binds buzzer options of the current profile on a screen limited to the advanced view level. Five
 * toggles map to bit positions 0, 1, 2, 3 and 7 of BeeperModes, and a number field holds the
 * volume in the range 0..255. A sixth toggle writes position 3 of GeneralFlags1 instead.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SBuzzerSection extends UISectionEx {

    public SBuzzerSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_s_buzzer, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        // Registration order does not follow bit order. Positions 4 to 6 of BeeperModes have no
        // control on this screen.
        RegistryControl(new ToogleEditController(R.id.tbCmdConfirmation, MyApplication.getCurrentProfile().BeeperModes, 1));
        RegistryControl(new ToogleEditController(R.id.tbCalibration, MyApplication.getCurrentProfile().BeeperModes, 0));

        RegistryControl(new ToogleEditController(R.id.tbErrors, MyApplication.getCurrentProfile().BeeperModes, 2));
        RegistryControl(new ToogleEditController(R.id.tbAlarms, MyApplication.getCurrentProfile().BeeperModes, 3));
        RegistryControl(new ToogleEditController(R.id.tbBeepWithMotors, MyApplication.getCurrentProfile().BeeperModes, 7));

        RegistryControl(new NumberEditController(R.id.etVolume, MyApplication.getCurrentProfile().BeeperVolume, new NumericDataAdapter(0, 255)));

        // This toggle changes GeneralFlags1, not BeeperModes, even though it sits among the buzzer
        // options.
        RegistryControl(new ToogleEditController(R.id.tbBlinkProfileNumber, MyApplication.getCurrentProfile().GeneralFlags1, 3));
    }
}
