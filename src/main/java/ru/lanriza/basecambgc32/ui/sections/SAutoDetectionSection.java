/*
 * Registers three toggles on a screen limited to the advanced view level, each bound to one bit of
 * a profile flag field. One bit lives in GeneralFlags1 at a position taken from the protocol
 * constants. The other two live in ProfileFlags1 at positions 5 and 6.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SAutoDetectionSection extends UISectionEx {

    public SAutoDetectionSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_s_auto_detection, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        RegistryControl(new ToogleEditController(R.id.tbUpsideDownAuto,
                MyApplication.getCurrentProfile().GeneralFlags1, SProtocol.FLAG1_POS_UPSIDE_DOWN_AUTO));
        // Both ProfileFlags1 toggles address the same field, each at its own position, so each
        // controls a separate bit of it.
        RegistryControl(new ToogleEditController(R.id.tbBreifcaseAutoDetection,
                MyApplication.getCurrentProfile().ProfileFlags1, 5));
        RegistryControl(new ToogleEditController(R.id.tbUpsideDownAutoRotate,
                MyApplication.getCurrentProfile().ProfileFlags1, 6));
    }
}
