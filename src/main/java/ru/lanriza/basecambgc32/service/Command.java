/*
 * Builds a device frame from a command id and payload, or wraps a received frame. Each instance
 * keeps the raw bytes, the id and how long a sender waits for the reply, which is 3000 ms unless
 * given.
 */
package ru.lanriza.basecambgc32.service;

import ru.lanriza.basecambgc32.protocol.SProtocol;

public class Command {
    private long waitResponseTimeoutInMs = 3000;

    private byte commandId;
    private byte[] rawData;

    // Command structure
    // 0 - МАГИЧЕСКИЙ БАЙТ ('>')
    // 1 - COMMAND INDENTIFICATOR
    // 2 - CMD PAYLOAD LENGTH
    // 3 - CHECKSUM OF PREVIOUS BYTES (SUM MOD 256)
    // [4, N] - PAYLOAD
    // FINAL -  CHECKSUM of PAYLOAD ((SUM PAYLOAD BYTES) MOD 256)
    public Command(byte cmd, byte[] data)
    {
        commandId = cmd;
        // Only the low eight bits of the length are kept, so a 300-byte payload is announced as
        // 44.
        byte dataLength = (byte)(data.length & 0xff);
        // The header checksum covers the id and the length only, not the prefix byte.
        byte headerChecksum = (byte)((cmd + dataLength) % 256);
        int payloadChecksum = 0;
        for (int i = 0; i < data.length; i++) {
            payloadChecksum += data[i];
        }
        // Bytes add as signed values, but the cast keeps the low eight bits, which match the
        // unsigned sum mod 256: payload {-1, 2} sums to 1 and gives 0x01, as 255 + 2 = 257 does.
        byte footerChecksum = (byte)((payloadChecksum) % 256);
        byte[] header = new byte[] { SProtocol.CMD_PREFIX, cmd, dataLength, headerChecksum };

        // A frame is four header bytes, then the payload, then one checksum byte; id 10 with
        // payload {1, 2, 3} gives [prefix, 10, 3, 13, 1, 2, 3, 6].
        rawData = new byte[header.length + data.length + 1];
        // copy header
        System.arraycopy(header, 0, rawData, 0, header.length);
        // copy data
        System.arraycopy(data, 0, rawData, header.length, data.length);
        // copy footer
        rawData[header.length + data.length] = footerChecksum;
    }

    public static Command Create(byte cmd, byte[] data){
        return new Command(cmd, data);
    }

    public static Command Create(byte cmd){
        return new Command(cmd, new byte[] {});
    }

    public Command(byte cmd, byte[] data,  long waitResponseTimeoutInMs)
    {
        this(cmd, data);
        this.waitResponseTimeoutInMs = waitResponseTimeoutInMs;
    }

    public static Command Create(byte cmd, long waitResponseTimeoutInMs){
        return new Command(cmd, new byte[] {}, waitResponseTimeoutInMs);
    }

    public static Command Create(byte cmd, byte[] data, long waitResponseTimeoutInMs){
        return new Command(cmd, data, waitResponseTimeoutInMs);
    }

    public byte getCommandId(){
        return commandId;
    }

    /**
     * Takes the id from byte 1 and copies the first responseLen bytes; the timeout keeps its 3000
     * ms default.
     */
    public Command(byte[] response, int responseLen) {
        this.commandId = response[1];

        rawData = new byte[responseLen];
        System.arraycopy(response, 0, rawData, 0, responseLen);
    }

    public byte[] getRawBytes(){
        return rawData;
    }

    public long getWaitResponseTimeoutInMs(){
        return waitResponseTimeoutInMs;
    }

    /**
     * Only the payload checksum is checked: the sum of bytes from index 4 up to the one before
     * last, reduced to a byte, must equal the last byte.
     */
    public boolean isValid() {
        int len = rawData.length;
        int payloadChecksum = 0;
        int i = 4;
        for (; i < len - 1; i++) {
            payloadChecksum += rawData[i];
        }

        byte currentFooterChecksum = (byte)(payloadChecksum % 256);
        byte footerChecksum = rawData[i];
        return currentFooterChecksum == footerChecksum;
    }

    public String getName() {
        return SProtocol.getCommandName(commandId);
    }
}
