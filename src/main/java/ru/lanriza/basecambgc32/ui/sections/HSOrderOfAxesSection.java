/*
 * Builds the advanced-user axis order screen with two list selectors, each filled from a
 * string-array resource and bound to a field of the current profile. Because the stored value is
 * the chosen item's position, reordering hs_order_of_axes or hs_euler_order changes what is
 * written.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Order of the motors on the gimbal and the Euler order of the angles, both stored as list
 * positions.
 */
public class HSOrderOfAxesSection extends UISectionEx {

    public HSOrderOfAxesSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_order_of_axes, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        RegistryControl(new ListEditController(R.id.wsOrderOfAxes, ParamsUIFactory.getResourceList(context, R.array.hs_order_of_axes),
                MyApplication.getCurrentProfile().OrderOfAxes));
        RegistryControl(new ListEditController(R.id.wsEulerOrder, ParamsUIFactory.getResourceList(context, R.array.hs_euler_order),
                MyApplication.getCurrentProfile().EulerOrder));
    }
}
