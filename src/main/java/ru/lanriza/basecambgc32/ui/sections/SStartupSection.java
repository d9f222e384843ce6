/*
 * Binds one toggle to the flag at position SProtocol.FLAG1_POS_REMEBER_LAST_USED_PROFILE within
 * the current profile's GeneralFlags1 field. The field and position are handed to a
 * ToogleEditController registered during initialize.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SStartupSection extends UISectionEx {
    private ToggleButton tbRemeberLastUsedProfile;

    public SStartupSection(Context mContext, IFavoriteSessionListenter mFavoriteSessionListenter) {
        // Uses the three-argument constructor, so the section falls back to ViewLevel.User and is
        // visible at every ViewLevel setting of User or above.
        super(mContext, R.layout.f_s_startup, mFavoriteSessionListenter);
    }

    @Override
    protected void initialize(View sectionView, final Context context) {
        RegistryControl(new ToogleEditController(R.id.tbRemeberLastUsedProfile, MyApplication.getCurrentProfile().GeneralFlags1, SProtocol.FLAG1_POS_REMEBER_LAST_USED_PROFILE));
    }
}
