package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.MemoryDataSource;
import ru.lanriza.basecambgc32.ui.sections.common.SeekBarExEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Sliders for the board's virtual channels 1 to 8 (-500..500). Finishing an edit sends all eight
 * values; the board's other virtual channels are sent as "not set".
 */
public class VCVirtualChannelsSection extends UISectionEx {

    private VirtualChannelDataSource[] channels;

    public VCVirtualChannelsSection(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_vc_virtual_channels, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View section, Context context) {
        // Slider i sets virtual channel i (0-based channel numbers).
        int[] sliderIds = new int[] { R.id.sbVirtualChannel1, R.id.sbVirtualChannel2, R.id.sbVirtualChannel3,
                R.id.sbVirtualChannel4, R.id.sbVirtualChannel5, R.id.sbVirtualChannel6, R.id.sbVirtualChannel7,
                R.id.sbVirtualChannel8 };

        channels = new VirtualChannelDataSource[sliderIds.length];
        for (int i = 0; i < sliderIds.length; i++) {
            channels[i] = new VirtualChannelDataSource(i);
            RegistryControl(new SeekBarExEditController(sliderIds[i], channels[i]));
        }
    }

    private void writeVirtualChannels() {
        ArrayList<VirtualChannel> list = new ArrayList<>();
        for (VirtualChannelDataSource channel : channels) {
            list.add(new VirtualChannel(channel.channelNumber, channel.get()));
        }
        deviceOperationService.writeVirtualChannels(list);
    }

    /**
     * The value of one virtual channel. SeekBarExEditController calls onEditComplite about 2 s
     * after the last change, and that sends the values of all channels.
     */
    private class VirtualChannelDataSource extends MemoryDataSource<Integer> {
        private final int channelNumber;

        VirtualChannelDataSource(int channelNumber) {
            super(0, null, "VirtualChannel[" + channelNumber + "]");
            this.channelNumber = channelNumber;
        }

        @Override
        public void onEditComplite(IDataSourceApplyer applyer) {
            writeVirtualChannels();
        }
    }
}
