/*
 * Editor for the first MAVLink channel of the current profile, shown only from the AdvancedUser
 * view level. It uses the same layout as the channel 2 section, so the header title set here is
 * the only visible difference. Each widget id is bound to a field of the MavlinkCh1 block through
 * RegistryControl. MavCfgFlags is shared by the port-settings list and three toggles, which pass
 * positions 4, 5 and 6.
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

public class SMavlinkChannel1Section extends UISectionEx {

    public SMavlinkChannel1Section(Context context, IFavoriteSessionListenter favoriteSessionListener ) {
        super(context, R.layout.f_s_mavlink_channel, favoriteSessionListener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View contentView, Context context) {
        TitleView titleView = (TitleView)contentView.findViewById(R.id.header_title);
        titleView.setTitleText(context.getResources().getString(R.string.mavlink_channel_1));

        // The channel block is read once at initialize, so every controller below binds to the
        // profile that is current at that moment.
        Profile.MavlinkCh data = MyApplication.getCurrentProfile().MavlinkCh1;

        ArrayList<Dict> mavSerialValues = ParamsUIFactory.getResourceList(context, R.array.mavlink_serial);
        // Serial choices come from a resource array, while port-settings choices come from a list
        // built in code.
        ArrayList<Dict> mavBaudrateValues = ParamsUIFactory.getMavLinkPortSettingsList();

        RegistryControl(new ListEditController(R.id.wsSerialPort, mavSerialValues, data.MavSrc));
        // The port-settings list and the three toggles below all edit MavCfgFlags, each with
        // different extra arguments, so changing one position can affect the others.
        RegistryControl(new ListEditController(R.id.wsPortSettings, mavBaudrateValues, data.MavCfgFlags, 0, 3));
        // Both the system id and the component id are limited to 0 to 255.
        RegistryControl(new NumberEditController(R.id.etSystemID, data.MavSysId, new NumericDataAdapter(0, 255)));
        RegistryControl(new NumberEditController(R.id.etComponentID, data.MavCompId, new NumericDataAdapter(0, 255)));
        RegistryControl(new ToogleEditController(R.id.tbSendHeartBeat, data.MavCfgFlags, 4));
        RegistryControl(new ToogleEditController(R.id.tbDebug, data.MavCfgFlags, 5));
        RegistryControl(new ToogleEditController(R.id.tbQueryRCData, data.MavCfgFlags, 6));
    }
}
