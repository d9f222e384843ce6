/*
 * Shows three ADC auto-detection toggles that map onto bits of the current profile's first flags
 * word. The panel holding them is visible only when the board version is 30 or above. Each click
 * reads the flags, changes one bit through updateBit and writes the flags back. setSectionData
 * refreshes the toggles only on boards at version 30 or above. This section has no number fields,
 * so its text and edit listener hooks are empty.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;

public class AnalogJostickSection extends UISection {


    private ToggleButton tb_adc1;
    private ToggleButton tb_adc2;
    private ToggleButton tb_adc3;
    private View ll_analog_joystick;

    /**
     * Read once in initUIElements, and stays 0 when no version info exists, which hides the panel.
     */
    private int boardVer =0;

    public AnalogJostickSection(Context activity, FavRemovedListenter favListener) {
        super(activity, R.layout.f_rc_analog_joystick, favListener);
    }

    @Override
    protected void initUIElements(View view, Context act) {
        ll_analog_joystick = view.findViewById(R.id.ll_analog_joystick);
        tb_adc1 = (ToggleButton) view.findViewById (R.id.tb_adc1);
        tb_adc2 = (ToggleButton) view.findViewById (R.id.tb_adc2);
        tb_adc3 = (ToggleButton) view.findViewById (R.id.tb_adc3);
        if (MyApplication.getVersionInfo() != null) boardVer = MyApplication.getVersionInfo().getBoardVer();
        // For example, a board version of 30 shows the panel, while 25, or 0 when version info is
        // absent, hides it.
        ll_analog_joystick.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);


    }

    // Clears the mask bits in flag, then sets them if requested
    private static int updateBit(int flag, int mask, boolean set) {
        // Worked example: flag 0b0110 with mask 0b0010 gives 0b0100 when set is false and 0b0110
        // when set is true, so the other bits are kept.
        return (~mask & flag) | (set ? mask : 0) ;
    }

    @Override
    protected void initDDnToggleListeners(OnUIActionListener ddListener) {
        tb_adc1.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are re-read on each click, so bits changed elsewhere since the load
                // are kept.
                int flag = MyApplication.getDeviceParams().getCurrentProfile().getProfileFlags1();
                flag = updateBit(flag, SProtocol.FLAG1_ADC1_AUTO_DETECTION, tb_adc1.isChecked());
                MyApplication.getDeviceParams().getCurrentProfile().setProfileFlags1(flag);
            }
        }));
        tb_adc2.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flag = MyApplication.getDeviceParams().getCurrentProfile().getProfileFlags1();
                flag = updateBit(flag, SProtocol.FLAG1_ADC2_AUTO_DETECTION, tb_adc2.isChecked());
                MyApplication.getDeviceParams().getCurrentProfile().setProfileFlags1(flag);
            }
        }));
        tb_adc3.setOnClickListener(new ToggleWrapper(ddListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flag = MyApplication.getDeviceParams().getCurrentProfile().getProfileFlags1();
                flag = updateBit(flag, SProtocol.FLAG1_ADC3_AUTO_DETECTION, tb_adc3.isChecked());
                MyApplication.getDeviceParams().getCurrentProfile().setProfileFlags1(flag);
            }
        }));
    }


    @Override
    protected void setSectionData(DeviceParams deviceParams) {
        // Version info is checked again here instead of using boardVer. On older boards, or when
        // no info exists, the toggles are left as they are.
        if (MyApplication.getVersionInfo() != null && MyApplication.getVersionInfo().getBoardVer()>= 30) {
            tb_adc1.setChecked((deviceParams.getCurrentProfile().getProfileFlags1() & SProtocol.FLAG1_ADC1_AUTO_DETECTION) > 0);
            tb_adc2.setChecked((deviceParams.getCurrentProfile().getProfileFlags1() & SProtocol.FLAG1_ADC2_AUTO_DETECTION) > 0);
            tb_adc3.setChecked((deviceParams.getCurrentProfile().getProfileFlags1() & SProtocol.FLAG1_ADC3_AUTO_DETECTION) > 0);
        }
    }

    /**
     * Empty because this section has no number fields to watch.
     */
    @Override
    protected void initTextListeners(OnInputNumberListener cmdNumberListener) {
    }

    @Override
    protected void initEditListeners(OnInputNumberListener cmdNumberListener) {

    }

    @Override
    protected void removeTextListeners() {
    }

    @Override
    protected void setTextListeners() {

    }


}
