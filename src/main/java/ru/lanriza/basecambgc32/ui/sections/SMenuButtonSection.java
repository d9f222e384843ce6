/*
 * Maps menu-button click patterns to commands in the current profile: one to five clicks and a
 * long press each get a selector. All six selectors draw from one command list built once per
 * initialize. Each selector is bound to its own MenuCmd field through RegistryControl.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.simplebgc32.R;

public class SMenuButtonSection extends UISectionEx {
    public SMenuButtonSection(Context context, IFavoriteSessionListenter favoriteSessionListener) {
        super(context, R.layout.f_menu_button, favoriteSessionListener);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        // One command list is shared by all six selectors, so they always offer the same set of
        // choices.
        ArrayList<Dict> list = ParamsUIFactory.getCmdList(context);

        RegistryControl(new ListEditController(R.id.sp1click, list, MyApplication.getCurrentProfile().MenuCmd1));
        RegistryControl(new ListEditController(R.id.sp2clicks, list, MyApplication.getCurrentProfile().MenuCmd2));
        RegistryControl(new ListEditController(R.id.sp3clicks, list, MyApplication.getCurrentProfile().MenuCmd3));
        RegistryControl(new ListEditController(R.id.sp4clicks, list, MyApplication.getCurrentProfile().MenuCmd4));
        RegistryControl(new ListEditController(R.id.sp5clicks, list, MyApplication.getCurrentProfile().MenuCmd5));
        // The long press has its own command field, separate from the click counts.
        RegistryControl(new ListEditController(R.id.spLongClick, list, MyApplication.getCurrentProfile().MenuCmdLong));
    }
}
