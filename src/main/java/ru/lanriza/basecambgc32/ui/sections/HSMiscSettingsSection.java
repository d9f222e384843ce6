/*
 * Builds the expert-level misc settings screen. initialize loads choice lists from string-array
 * resources through ParamsUIFactory.getResourceList and binds them with ListEditController, then
 * binds the emergency stop flag as one bit of GeneralFlags1 with a toggle. Each edit is committed
 * through the applyer from UISectionEx.RegistryControl.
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
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.simplebgc32.R;

/**
 * PWM frequency, per-axis motor output and the emergency stop flag. The list values are list
 * positions.
 */
public class HSMiscSettingsSection extends UISectionEx {

    public HSMiscSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_misc_settings, listener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // The stored value is the chosen item's position, so reordering hs_pwm_freq changes what
        // is written.
        RegistryControl(new ListEditController(R.id.wsPwmFreq, ParamsUIFactory.getResourceList(context, R.array.hs_pwm_freq), profile.PwmFreq));

        // Built once and shared by the three axis selectors, so they offer the same choices.
        ArrayList<Dict> outputList = ParamsUIFactory.getResourceList(context, R.array.hs_motor_outputs);
        RegistryControl(new ListEditController(R.id.wsRollOutput, outputList, profile.getRoll().OutputValue));
        RegistryControl(new ListEditController(R.id.wsPitchOutput, outputList, profile.getPitch().OutputValue));
        RegistryControl(new ListEditController(R.id.wsYawOutput, outputList, profile.getYaw().OutputValue));

        // GeneralFlags1 is also edited by the UART B toggles in HSSerialConnectionSection; each
        // toggle addresses its own bit of that one field.
        RegistryControl(new ToogleEditController(R.id.tbEmergencyStop, profile.GeneralFlags1, SProtocol.FLAG1_POS_EMERGENCY_STOP));
    }
}
