package ru.lanriza.basecambgc32.ui.sections;

/**
 * The value of one of the board's 32 virtual channels.
 */
public class VirtualChannel {
    public int ChannelNumber;
    public int Value;

    public VirtualChannel(int channelNumber, int value) {
        ChannelNumber = channelNumber;
        Value = value;
    }
}
