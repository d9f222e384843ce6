/*
 * Binds the TCP/IP connection settings to the f_s_tcp_settings layout: four address parts and a
 * port. Unlike the profile sections, these fields come from the application-wide
 * MyApplication.Settings.Connection rather than the current profile.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class STCPIPConnectionSection extends UISectionEx {
    public STCPIPConnectionSection(Context mContext, IFavoriteSessionListenter mFavoriteSessionListenter) {
        super(mContext, R.layout.f_s_tcp_settings, mFavoriteSessionListenter);
    }


    @Override
    protected void initialize(View v, Context context) {
        // One adapter with bounds 0 and 255 serves all four address parts, which fits the byte
        // range of each part of an IPv4 address. etIP1 maps to TcpIpAddress0, so the view ids
        // count from 1 while the fields count from 0.
        NumericDataAdapter numericDataAdapter = new NumericDataAdapter(0, 255);
        this.RegistryControl(new NumberEditController(R.id.etIP1, MyApplication.Settings.Connection.TcpIpAddress0, numericDataAdapter));
        this.RegistryControl(new NumberEditController(R.id.etIP2, MyApplication.Settings.Connection.TcpIpAddress1, numericDataAdapter));
        this.RegistryControl(new NumberEditController(R.id.etIP3, MyApplication.Settings.Connection.TcpIpAddress2, numericDataAdapter));
        this.RegistryControl(new NumberEditController(R.id.etIP4, MyApplication.Settings.Connection.TcpIpAddress3, numericDataAdapter));

        // The port needs its own adapter, because 65535 is the largest value of an unsigned 16-bit
        // port number and cannot share the 0 to 255 bounds.
        NumericDataAdapter numericDataAdapterPort = new NumericDataAdapter(0, 65535);
        this.RegistryControl(new NumberEditController(R.id.etPort, MyApplication.Settings.Connection.TcpPort, numericDataAdapterPort));

    }
}
