package ru.lanriza.basecambgc32.protocol;

import android.os.Handler;
import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.VirtualChannel;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class SProtocol {

    //region#Структs
    public static class CommandName {
        public final byte code;
        public final String name;

        public CommandName(byte code, String name) {
            this.code = code;
            this.name = name;
        }
    }


    //endregion

    /**
     * Разбор пакета и раскидывание его на обработчики
     *
     * @param cmdId
     * @param doptData
     * @param doptDataSize
     * @param mH
     * @param tag          для лога
     */
    public static void parseCmd(int cmdId, byte[] doptData, int doptDataSize, Handler mH, String tag) {
        // Packets that fail the length or checksum test are dropped without a handler message.
        // Command ids not listed below are ignored as well.
        if (isValid(doptData, doptDataSize)) {
            try {
                switch (cmdId) {
                    case 86: // CMD_VERSION
                        VersionInfo vi = parseVersionInfo(doptData, doptDataSize);
                        logPackage("CMD_VERSION", vi);
                        mH.obtainMessage(0, vi).sendToTarget();
                        break;
                    case 20: // CMD_BOARD_INFO_3
                        VersionInfo vi_v3 = parseVersionInfo_v3(doptData, doptDataSize);
                        logPackage("CMD_BOARD_INFO_3", vi_v3);
                        mH.obtainMessage(20, vi_v3).sendToTarget();
                        break;
                    case 21: // CMD_READ_PARAMS_3
                        // The shared device params are updated before the message is sent, so the
                        // receiver reads the new values.
                        updateDeviceParams(doptData, doptDataSize);
                        logPackage("CMD_READ_PARAMS_3", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(41).sendToTarget();
                        break;

                    case 82: // CMD_READ_PROFILE
                        updateDeviceParams(doptData, doptDataSize);
                        logPackage("CMD_READ_PROFILE", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(1).sendToTarget();
                        break;
                    case 35: // CMD_AUTO_PID
                        updateAutoPID(doptData, doptDataSize);
                        logPackage("CMD_AUTO_PID", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(35).sendToTarget();
                        break;
                    case 33: // CMD_READ_PARAMS_EXT
                        updateDeviceParamsExt(doptData, doptDataSize);
                        logPackage("CMD_READ_PARAMS_EXT", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(38).sendToTarget();
                        break;
                    case 62: // CMD_READ_PARAMS_EXT2
                        updateDeviceParamsExt2(doptData, doptDataSize);
                        logPackage("CMD_READ_PARAMS_EXT2", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(40).sendToTarget();
                        break;
                    // realtime data packets
                    case 23:
                    case 25:
                    case 68:
                        // Empty realtime packets are only counted in the statistics, and the
                        // handler gets no message for them.
                        if (doptDataSize > 0) {
                            MyApplication.setCurRealtimeData(parseRealTimeData(doptData, doptDataSize));
                            mH.obtainMessage(2).sendToTarget();
                        } else {
                            TransportStatistics.getPackageStatistic(cmdId).totalParseEmptyPackCount.incrementAndGet();
                        }
                        break;
                    case 28: // profile names
                        updateProfileNames(doptData);
                        logPackage("MESSAGE_READ_PROFILE_NAMES", doptData);
                        mH.obtainMessage(10, null).sendToTarget();
                        break;
                    case 67: // confirm
                        // Index 3 is the first payload byte. The second payload byte is read only
                        // when the payload has more than one byte; otherwise 0 is sent.
                        byte cmdIdConfirm = doptData[3];
                        byte ageFromStart = 0;
                        if (doptDataSize > 1)
                            ageFromStart = doptData[4];
                        logPackage("MESSAGE_CONFIRM", (int) cmdIdConfirm);
                        mH.obtainMessage(3, cmdIdConfirm, ageFromStart).sendToTarget();
                        break;
                    case 114:
                        mH.obtainMessage(114).sendToTarget();
                        break;
                    case 43: // CMD_READ_ADJ_VARS_CFG
                        updateAdjustVarsCfg(doptData, doptDataSize);
                        logPackage("CMD_READ_ADJ_VARS_CFG", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(39, 0, 0).sendToTarget();
                        break;
                    case 46: // CMD_ADJ_VARS_STATE
                        updateAdjustVarsState(doptData, doptDataSize);
                        logPackage("CMD_ADJ_VARS_STATE", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(39, 0, 0).sendToTarget();
                        break;
                }
            } catch (ParseException e) {
                LogUtils.LOGE(tag, e.getMessage(), e);
                logPackage("ERROR", doptData);
                mH.obtainMessage(-3, 0, 0).sendToTarget();
                TransportStatistics.getPackageStatistic(cmdId).totalParseErrorPackCount.incrementAndGet();

            } catch (Exception e) {
                LogUtils.LOGE(tag, e.getMessage(), e);

            }
        } // protocol is valid
    }


    /**
     * вычисляем контрольную сумму пакета
     *
     * @param doptData
     * @param doptDataSize
     * @return
     */
    private static boolean isValid(byte[] doptData, int doptDataSize) {
        int checkSumProtocol = 0;
        // payload follows a 3-byte header; the checksum byte follows the payload
        if (doptData == null || doptDataSize < 0 || doptDataSize > doptData.length - 4) {
            return false;
        }
        // An empty payload sums to 0, so it passes only when the checksum byte is zero.
        for (int i = 3; i < doptDataSize + 3; i++) {
            checkSumProtocol += doptData[i];
        }
        // Bytes are summed as signed values, so this remainder can be negative, and the & 0xFF
        // below maps it to 0..255. Example: payload 0x80, 0x01 sums to -127, and -127 & 0xFF =
        // 129, the same as the unsigned sum 128 + 1.
        checkSumProtocol %= 256;

        if ((checkSumProtocol & 0xFF) == (((int) doptData[doptDataSize + 3]) & 0xFF)) {
            return true;
        } else
            return false;
    }


    /**
     * сборка настроек конфигурации каналов
     */
    public static byte[] getVirtualChannelsCfg(ArrayList<VirtualChannel> channelsCfg) {

        // 32 channels at 2 bytes each, low byte first, make 64 bytes.
        byte[] res = new byte[256 / 4];

        for (int i = 0; i < 32; i++) {
            // channels without configuration are sent as -10000
            short rc_channels_i=-10000;
            // If channel numbers repeat, the first matching entry in the list wins.
            VirtualChannel cur= getChannelByNumber(channelsCfg, i);
            if (cur != null) rc_channels_i = (short) cur.Value;

            put2s(res, i * 2, rc_channels_i);
        }
        return res;
    }

    private static VirtualChannel getChannelByNumber(ArrayList<VirtualChannel> channelsCfg, int number) {
        for (int i = 0; i < channelsCfg.size(); ++i) {
            VirtualChannel v = channelsCfg.get(i);
            if (v.ChannelNumber == number) return v;
        }
        return null;
    }

    private static void put2s(byte[] data, int offset, short value) {
        // Low byte first: 1000 (0x03E8) becomes E8 03.
        data[offset + 1] = intToByteU((value >> 8) & 255);
        data[offset + 0] = intToByteU(value & 255);
    }

    /**
     * запрос калибровки
     * @return
     */
    public static byte[] getCalibrateAccelerometerData() {
        // The packet is 3 header bytes, 8 payload bytes and 1 checksum byte. Only the first two
        // bytes are set. The payload stays zero, and so does the checksum byte, which matches the
        // zero sum.
        byte[] mPacket = new byte[3 + 8 + 1];

        mPacket[0] = (byte) 2;
        mPacket[1] = (byte) 1;

        return mPacket;
    }


    // ---------------------------------------------------------------------------------------------


    private static <T> void logPackage(String from, T packet) {
    }

    /**
     * conversion map x1..x2 to  y1..y2
     * @param x  значение для преобразования
     * @param x1
     * @param x2
     * @param y1
     * @param y2
     * @return преобразованное значение
     * */
    private static int map(int x, int x1, int x2, int y1, int y2) {
        // Linear scaling, truncated toward zero, then clamped to y1..y2 when y1 <= y2. Example:
        // map(512, 0, 1023, 0, 100) gives 50.
        int res = (int) ((y2 - y1) * ((float) (x - x1) / (float) (x2 - x1)) + y1);
        if (res < y1)
            return y1;
        else if (res > y2)
            return y2;
        else return res;
    }

    private static boolean isComplete(int requiredSize, int dataSize) {
        return dataSize >= requiredSize;
    }

    /**
     * wrap int to unsigned byte
     * @param res
     * @return
     */
    private static byte intToByteU(int res) {
        return (byte) (res & 255);
    }

    /**
     * two bytes to int, low byte first
     */
    public static int get2u(byte byteArray, byte byteArray2) {
        return (byteArray & 255) + (byteArray2 << 8);
    }

    /**
     * two bytes to signed int, low byte first
     */
    public static int get2s(byte byteArray, byte byteArray2) {
        // Only the low byte is masked, so the high byte carries the sign. Example: 0x18, 0xFC
        // gives -1000.
        return (byteArray2 << 8) + (byteArray & 255);
    }

    /**
     * byte to unsigned int
     */
    public static int get1u(byte byteArray) {
        return byteArray & 255;
    }
    /**
     * byte to signed int
     */
    public static int get1s(byte byteArray) {
        return byteArray;
    }

    public static int get4s(byte byteArray, byte byteArray2, byte byteArray3, byte byteArray4) {
        // Big-endian: the first byte is the most significant and carries the sign. Example: 0x00,
        // 0x00, 0x01, 0x00 gives 256.
        return (byteArray << 24) + ((byteArray2 & 0xFF) << 16) + ((byteArray3 & 0xFF) << 8) + (byteArray4 & 0xFF);
    }

    /**
     * wrap unsigned byte to int
     * @param b
     * @return
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * two bytes to unsigned int, low byte first
     */
    public static int getIntUnsigned(byte byteArray, byte byteArray2) {
        // Both bytes are masked, so the result is in 0..65535. Example: 0xFF, 0xFF gives 65535.
        return (byteArray & 0xFF) + ((byteArray2 & 0xFF) << 8);
    }

    public static int getIntSigned(byte byteArray, byte byteArray2, byte byteArray3, byte byteArray4) {
        return (byteArray & 0xFF) + (byteArray2 & 0xFF) + (byteArray3 & 0xFF) + (byteArray4 << 8);
    }

    public static int getIntSigned(byte byteArray, byte byteArray2) {
        // The result is in -32768..32767. Example: 0xFF, 0xFF gives -1.
        return (byteArray & 0xFF) + (byteArray2 << 8);
    }

    /**
     * low byte of value
     */
    private static byte getFirstByte(int value) {
        return (byte) (value & 0xFF);
    }

    /**
     * second byte of value
     */
    private static byte getSecondByte(int value) {

        // Bits 8..15. Example: 0x03E8 gives 0x03.
        return (byte) ((value >> 8) & 0xFF);
    }

}
