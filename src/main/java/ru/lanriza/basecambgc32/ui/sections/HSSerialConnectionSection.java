/*
 * Builds the advanced-user serial connection screen: a speed selector filled from hs_serial_speed
 * and two toggles for UART B flags. Both toggles edit the same GeneralFlags1 field, each
 * addressing its own bit, and edits are committed through the applyer from
 * UISectionEx.RegistryControl.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Serial port speed (stored as a list position) and the UART B flags of GeneralFlags1.
 */
public class HSSerialConnectionSection extends UISectionEx {

    public HSSerialConnectionSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_serial_connection, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        Profile profile = MyApplication.getCurrentProfile();
        // Reordering hs_serial_speed changes the speed written, since the position is what is
        // stored.
        RegistryControl(new ListEditController(R.id.wsSerialSpeed, ParamsUIFactory.getResourceList(context, R.array.hs_serial_speed), profile.SerialSpeed));
        // The FLAG1_ constants here are masks; the toggles take bit numbers.
        RegistryControl(new ToogleEditController(R.id.tbSwapRcSerialUartB, profile.GeneralFlags1,
                Integer.numberOfTrailingZeros(SProtocol.FLAG1_SWAP_RC_SERIAL_UART_B)));
        // Example: a mask of 0x40 has six trailing zeros, giving bit 6; a mask with several bits
        // set would yield only its lowest bit.
        RegistryControl(new ToogleEditController(R.id.tbUartBSerialApi, profile.GeneralFlags1,
                Integer.numberOfTrailingZeros(SProtocol.FLAG1_UART_B_SERIAL_API)));
    }
}
