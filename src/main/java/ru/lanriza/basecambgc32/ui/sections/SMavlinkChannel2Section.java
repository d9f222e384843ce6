/*
 * Editor for the second MAVLink channel of the current profile, shown only from the AdvancedUser
 * view level. It mirrors the channel 1 section and shares its layout, differing only in the title
 * string and in binding to MavlinkCh2. Any change to one of the two sections needs the same change
 * in the other. MavCfgFlags is shared by the port-settings list and the toggles at positions 4, 5
 * and 6.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.TitleView;
import ru.lanriza.simplebgc32.R;

public class SMavlinkChannel2Section extends UISectionEx {

    public SMavlinkChannel2Section(Context context, IFavoriteSessionListenter favoriteSessionListener ) {
        super(context, R.layout.f_s_mavlink_channel, favoriteSessionListener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        TitleView titleView = (TitleView)contentView.findViewById(R.id.header_title);
        titleView.setTitleText(context.getResources().getString(R.string.mavlink_channel_2));

        // Taken from the profile that is current when the section initializes; controllers keep
        // binding to this block.
        Profile.MavlinkCh data = MyApplication.getCurrentProfile().MavlinkCh2;
        ArrayList<Dict> mavSerialValues = ParamsUIFactory.getResourceList(context, R.array.mavlink_serial);
        ArrayList<Dict> mavBaudrateValues = ParamsUIFactory.getMavLinkPortSettingsList();
        RegistryControl(new ListEditController(R.id.wsSerialPort, mavSerialValues, data.MavSrc));
        // The port-settings list and the three toggles below share MavCfgFlags, each with
        // different extra arguments.
        RegistryControl(new ListEditController(R.id.wsPortSettings, mavBaudrateValues, data.MavCfgFlags, 0, 3));
        // Both ids accept 0 to 255.
        RegistryControl(new NumberEditController(R.id.etSystemID, data.MavSysId, new NumericDataAdapter(0, 255)));
        RegistryControl(new NumberEditController(R.id.etComponentID ,data.MavCompId, new NumericDataAdapter(0, 255)));
        RegistryControl(new ToogleEditController(R.id.tbSendHeartBeat, data.MavCfgFlags, 4));
        RegistryControl(new ToogleEditController(R.id.tbDebug, data.MavCfgFlags, 5));
        RegistryControl(new ToogleEditController(R.id.tbQueryRCData, data.MavCfgFlags, 6));
    }
}
