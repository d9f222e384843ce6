package ru.lanriza.basecambgc32.protocol;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.VirtualChannel;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Every member is static and the class keeps no instance state; the only shared state it touches
 * is reached through MyApplication, so callers never create an instance.
 */
public class SProtocol {
    /**
     * Log tag used when encoding or decoding profile names throws.
     */
    private static String TAG = LogUtils.makeLogTag(SProtocol.class);

    // Serial Commands
    public static final byte CMD_PREFIX = '>';
    /**
     * As a byte this is 0xFF; it has an entry in the names table, so getCommandName prints its
     * name instead of a hex fallback.
     */
    public static final byte CMD_ERROR = -1;
    public static final byte CMD_BOARD_INFO_3 = 20;
    public static final byte CMD_READ_PARAMS_3 = 21;
    public static final byte CMD_WRITE_PARAMS_3 = 22;
    public static final byte CMD_REALTIME_DATA_3 = 23;
    public static final byte CMD_SELECT_IMU_3 = 24;
    public static final byte CMD_REALTIME_DATA_4 = 25;

    public static final byte CMD_READ_PROFILE_NAMES = 28;
    public static final byte CMD_WRITE_PROFILE_NAMES = 29;

    public static final byte CMD_READ_PARAMS_EXT = 33;
    public static final byte CMD_WRITE_PARAMS_EXT = 34;
    public static final byte CMD_AUTO_PID = 35;
    public static final byte CMD_READ_ADJ_VARS_CFG = 43;
    public static final byte CMD_WRITE_ADJ_VARS_CFG = 44;
    public static final byte CMD_API_VIRT_CH_CONTROL = 45;
    public static final byte CMD_ADJ_VARS_STATE = 46;
    public static final byte CMD_READ_PARAMS_EXT2 = 62;
    public static final byte CMD_WRITE_PARAMS_EXT2 = 63;
    /**
     * Shares the value 'C' with CMD_CONFIRM below, so the two cannot both be switch cases;
     * parseCmd handles 'C' only as a confirmation, while getCommandName returns this name for 'C'
     * because it comes first in the table.
     */
    public static final byte CMD_CONTROL_GIMBAL_MOVEMENT = 'C';

    public static final byte CMD_CALIBRATE_ACCELEROMETER = 'A';
    public static final byte CMD_CONFIRM = 'C';
    public static final byte CMD_REQUEST_RT_DATA = 'D';
    public static final byte CMD_EXECUTE_MENU = 'E';
    public static final byte CMD_CALIBRATE_EXT_FC_GAINS = 'G';
    public static final byte CMD_SWITCH_MOTORS_ON = 'M';
    public static final byte CMD_CALIBRATE_FOLLOW_OFFSET = 'O';
    public static final byte CMD_CALIBRATE_POLES_AND_DIRECTION = 'P';
    public static final byte CMD_READ_PROFILE = 'R';
    public static final byte CMD_VERSION = 'V';
    public static final byte CMD_CONTROL_CONFIG = 'Z';
    public static final byte CMD_CALIBRATE_GYRO = 'g';
    public static final byte CMD_SWITCH_MOTORS_OFF = 'm';
    public static final byte CMD_RESET_DEVICE = 'r';
    /**
     * Not listed in the names table, so getCommandName renders it in hex as "CMD_55".
     */
    public static final byte CMD_DATA_STREAM_INTERVAL = 'U';

    // таблица имен команд
    public static class CommandName {
        /**
         * Pairs a command code with the printable name getCommandName returns; codes are compared
         * as signed bytes, so entries such as CMD_ERROR (-1) match directly.
         */
        public final byte code;
        public final String name;
        public CommandName(final byte code, final String name) {
            this.code = code;
            this.name = name;
        }
    }
    /**
     * Searched front to back by getCommandName, so when two entries share a code the earlier one
     * wins; CMD_ADJ_VARS_STATE and CMD_DATA_STREAM_INTERVAL have no entry and fall back to the hex
     * form.
     */
    public static final CommandName[] names = new CommandName[]{
            new CommandName(CMD_BOARD_INFO_3, "CMD_BOARD_INFO_3"),
            new CommandName(CMD_READ_PARAMS_3, "CMD_READ_PARAMS_3"),
            new CommandName(CMD_WRITE_PARAMS_3, "CMD_WRITE_PARAMS_3"),
            new CommandName(CMD_REALTIME_DATA_3, "CMD_REALTIME_DATA_3"),
            new CommandName(CMD_SELECT_IMU_3, "CMD_SELECT_IMU_3"),
            new CommandName(CMD_REALTIME_DATA_4, "CMD_REALTIME_DATA_4"),

            new CommandName(CMD_READ_PROFILE_NAMES, "CMD_READ_PROFILE_NAMES"),
            new CommandName(CMD_WRITE_PROFILE_NAMES, "CMD_WRITE_PROFILE_NAMES"),
            new CommandName(CMD_ERROR, "CMD_ERROR"),

            // bgc v.3 ext protocol
            new CommandName(CMD_READ_PARAMS_EXT, "CMD_READ_PARAMS_EXT"),
            new CommandName(CMD_WRITE_PARAMS_EXT, "CMD_WRITE_PARAMS_EXT"),
            new CommandName(CMD_AUTO_PID, "CMD_AUTO_PID"),
            new CommandName(CMD_READ_ADJ_VARS_CFG, "CMD_READ_ADJ_VARS_CFG"),
            new CommandName(CMD_WRITE_ADJ_VARS_CFG, "CMD_WRITE_ADJ_VARS_CFG"),
            new CommandName(CMD_API_VIRT_CH_CONTROL, "CMD_API_VIRT_CH_CONTROL"),

            new CommandName(CMD_READ_PARAMS_EXT2, "CMD_READ_PARAMS_EXT2"),
            new CommandName(CMD_WRITE_PARAMS_EXT2, "CMD_WRITE_PARAMS_EXT2"),

            new CommandName(CMD_CALIBRATE_ACCELEROMETER, "CMD_CALIBRATE_ACCELEROMETER"),
            new CommandName(CMD_CONTROL_GIMBAL_MOVEMENT, "CMD_CONTROL_GIMBAL_MOVEMENT"),
            new CommandName(CMD_CONFIRM, "CMD_CONFIRM"),
            new CommandName(CMD_REQUEST_RT_DATA, "CMD_REQUEST_RT_DATA"),
            new CommandName(CMD_EXECUTE_MENU, "CMD_EXECUTE_MENU"),
            new CommandName(CMD_CALIBRATE_EXT_FC_GAINS, "CMD_CALIBRATE_EXT_FC_GAINS"),
            new CommandName(CMD_SWITCH_MOTORS_ON, "CMD_SWITCH_MOTORS_ON"),
            new CommandName(CMD_CALIBRATE_FOLLOW_OFFSET, "CMD_CALIBRATE_FOLLOW_OFFSET"),
            new CommandName(CMD_CALIBRATE_POLES_AND_DIRECTION, "CMD_CALIBRATE_POLES_AND_DIRECTION"),
            new CommandName(CMD_READ_PROFILE, "CMD_READ_PROFILE"),
            new CommandName(CMD_VERSION, "CMD_VERSION"),

            new CommandName(CMD_CONTROL_CONFIG, "CMD_CONTROL_CONFIG"),
            new CommandName(CMD_CALIBRATE_GYRO, "CMD_CALIBRATE_GYRO"),
            new CommandName(CMD_SWITCH_MOTORS_OFF, "CMD_SWITCH_MOTORS_OFF"),
            new CommandName(CMD_RESET_DEVICE, "CMD_RESET_DEVICE")
    };

    /**
     * Linear scan over the table; a code with no entry, such as 46 for CMD_ADJ_VARS_STATE, yields
     * "CMD_2e".
     */
    public static String getCommandName(final byte c) {
        for (int i = 0; i < names.length; i++)
            if (names[i].code == c)
                return names[i].name;
        // Formatter prints a negative Byte as its unsigned two-digit value, so an unlisted -2
        // becomes "CMD_fe" rather than a sign and a longer number.
        return String.format("CMD_%02x", c);
    }

    /**
     * As a byte this is 0xFF, the same bit pattern as CMD_ERROR.
     */
    public static final byte CODE_CURRENT_SELECTED_PROFILE = -1; // чтение настроек текущего профиля

    /**
     * Negative codes are error results passed as Message.what to the Handler given to parseCmd;
     * the success codes below are non-negative.
     */
    public static final int MESSAGE_ERROR = -1;
    public static final int MESSAGE_READ_ERROR = -2;
    public static final int MESSAGE_PARSE_ERROR = -3;
    public static final int MESSAGE_WRITE_ERROR = -4;

    public static final int MESSAGE_VERSION = 0;
    public static final int MESSAGE_READ_PROFILE = 1;
    public static final int MESSAGE_RT_DATA = 2;
    public static final int MESSAGE_CONFIRM = 3;
    public static final int MESSAGE_BOARD_INFO_3 = 20;

    /**
     * Equals 114, the character code of 'r' used by CMD_RESET_DEVICE.
     */
    public static final int MESSAGE_RESET_DEVICE = 114;

    public static final int MESSAGE_READ_PROFILE_NAMES = 10;

    // bgc32 ext protocol
    public static final int MESSAGE_READ_EXT = 38;
    /**
     * Several message codes equal their command codes (35 here, 20 for board info), but handlers
     * receive these MESSAGE_ values as Message.what and must not assume that match holds for the
     * others, as MESSAGE_READ_EXT is 38 while CMD_READ_PARAMS_EXT is 33.
     */
    public static final int MESSAGE_AUTO_PID = 35;
    public static final int MESSAGE_READ_ADJ = 39;
    public static final int MESSAGE_READ_EXT2 = 40;
    public static final int MESSAGE_READ_PARAMS_3 = 41;

    // bgc v.3 IMU types (CMD_SELECT_IMU_3)
    public static final byte IMU_TYPE_MAIN = 1;
    public static final byte IMU_TYPE_FRAME = 2;


    // feature bits
    public static final int FLAG1_SWAP_RC_SERIAL_UART_B = 1 << 9;
    public static final int FLAG1_UART_B_SERIAL_API = 1 << 10;
    public static final int FLAG1_FRAME_IMU_FF = 1 << 6;

    public static final int FLAG1_POS_ADC1_AUTO_DETECTION = 0;
    public static final int FLAG1_POS_ADC2_AUTO_DETECTION = 1;
    public static final int FLAG1_POS_ADC3_AUTO_DETECTION = 2;
    public static final int FLAG1_POS_EMERGENCY_STOP = 4;
    public static final int FLAG1_POS_UPSIDE_DOWN_AUTO = 1;
    public static final int FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS = 2;
    public static final int FLAG1_POS_REMEBER_LAST_USED_PROFILE = 0;

    /**
     * Converts a signed 14-bit angle unit to degrees: a raw 4096 times 360/16384 gives 90.0, and
     * 16384 gives a full 360.
     */
    public static final float ANGLE14_DEGREE_SCALE = 360.0f / 16384; // to degree

    public static VersionInfo parseVersionInfo(final byte[] buf, final int payload_length) throws ParseException {
        VersionInfo ver;
        int pos = 0 + 3;

        try {
            ver = new VersionInfo();
            ver.setBoardVer(buf[pos++] & 0xff);
            ver.setFirmwareVer(getIntUnsigned(buf[pos++], buf[pos++]));
            ver.setDebugMode(buf[pos++] & 0xff);
            ver.setBoardFeatures(getIntUnsigned(buf[pos++], buf[pos++]));
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong parseVersionInfo format: left " + (payload_length - pos) + " bytes");
        }

        if (payload_length + 3 != 5 + 8 + 8)
            throw new ParseException("Wrong parseVersionInfo format: left " + (payload_length - (5 + 8 + 8)) + " bytes");

        return ver;
    }

    public static VersionInfo parseVersionInfo_v3(final byte[] buf, final int payload_length) throws ParseException {
        VersionInfo ver = MyApplication.getVersionInfo(); // берем сохраненную версию из информации CMD_BOARD_INFO
        int pos = 0 + 3;

        // common CMD_BOARD_INFO_3 part
        try {
            final byte[] device_id = new byte[9];
            System.arraycopy(buf, pos, device_id, 0, device_id.length);
            pos += device_id.length;

            if (ver == null)
                throw new ParseException("Command " + "CMD_BOARD_INFO_3" + " can't be parsed before " + "CMD_BOARD_INFO");

            ver.setDeviceId(device_id);

            final byte[] mcu_id = new byte[12];
            System.arraycopy(buf, pos, mcu_id, 0, mcu_id.length);
            pos += mcu_id.length;

            ver.setMcuId(mcu_id);
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (payload_length - pos) + " bytes");
        }

        if (payload_length + 3  != 21 + 21 + 30)
            throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (payload_length - (21 + 21 + 30)) + " bytes");

        return ver;
    }

    // 5 профилей, по 48 байт на имя
    public static void updateProfileNames(final byte[] payload) {
        final DeviceParams parser = MyApplication.getDeviceParams();
        for (int i = 0; i < DeviceParams.MAX_PROFILES; i++) {
            final int k = 3 + i * 48;
            final byte[] profileArray = new byte[48];
            // The names follow the 3-byte header, so payload must hold at least 243 bytes. A
            // shorter array makes arraycopy throw out of this method.
            System.arraycopy(payload, k, profileArray, 0, profileArray.length);
            String profileName = null;
            try {
                profileName = new String(profileArray, "UTF-8").trim();

                // фильтруем имя: оставляем только буквы и цифры
                profileName = profileName.replaceAll("[^\\p{L}\\p{Nd}]+", "");
                LogUtils.LOGV("profileName", profileName);
            } catch (final UnsupportedEncodingException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
            if (profileName.equals(""))
                profileName = null;

            parser.setProfileName(i, profileName);

        }
    }

    // 5 профилей, по 48 байт на имя
    public static byte[] getProfileNamesByteArray(final String[] profileNames) {
        final byte[] bytes = new byte[DeviceParams.MAX_PROFILES * 48];
        for (int i = 0; i < DeviceParams.MAX_PROFILES; i++) {
            String s = profileNames[i];
            try {
                byte[] array = new byte[]{0};
                if (s != null && !s.equals(""))
                    array = s.getBytes("UTF-8");

                System.arraycopy(array, 0, bytes, i * 48, array.length < 48 ? array.length : 48);

            } catch (final Exception e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
        }
        return bytes;
    }

    // ext protocol commands
    // input channels config
    public static final int INPUT_NO = 0;
    public static final int RC_INPUT_ROLL = 1;
    public static final int RC_INPUT_PITCH = 2;
    public static final int RC_INPUT_YAW = 5;
    /**
     * ADC inputs are built by adding this bit (32) to the ADC number, so RC_INPUT_ADC1 is 33 and
     * RC_INPUT_ADC3 is 35; the virtual channel bits below are 64 and 128.
     */
    public static final int RC_INPUT_ANALOG_BIT = 1 << 5;
    public static final int RC_INPUT_ADC1 = RC_INPUT_ANALOG_BIT + 1;
    public static final int RC_INPUT_ADC2 = RC_INPUT_ANALOG_BIT + 2;
    public static final int RC_INPUT_ADC3 = RC_INPUT_ANALOG_BIT + 3;
    public static final int RC_INPUT_RC_VIRT_CH_BIT = 1 << 6;
    public static final int RC_INPUT_API_VIRT_CH_BIT = 1 << 7;

    // virtual RC mode
    public static final int RC_VIRT_MODE_NORMAL = 0;
    public static final int RC_VIRT_MODE_CPPM = 1;
    public static final int RC_VIRT_MODE_SBUS = 2;
    public static final int RC_VIRT_MODE_SPEKTRUM = 3;
    public static final int RC_VIRT_MODE_API = 10;

    // Spektrum modes
    public static final int DSM2_11MS_10BIT = 1;
    public static final int DSM2_11MS_11BIT = 2;
    public static final int DSM2_22MS_10BIT = 3;
    public static final int DSM2_22MS_11BIT = 4;
    public static final int DSMX_11MS_10BIT = 5;
    public static final int DSMX_11MS_11BIT = 6;
    public static final int DSMX_22MS_10BIT = 7;
    public static final int DSMX_22MS_11BIT = 8;

    public static final int AUTO_DETECTION = 0;

    // AUTO_PID modes
    public static final int AUTO_PID_STOP = 0;
    public static final int AUTO_PID_CFG_ROLL = 1;
    public static final int AUTO_PID_CFG_PITCH = 2;
    public static final int AUTO_PID_CFG_YAW = 4;
    public static final int AUTO_PID_CFG_KEEP_CURRENT = 16;
    public static final int AUTO_PID_CFG_SEND_GUI = 8; // bit3
    /**
     * Evaluates to 31 (1|2|4|8|16); AUTO_PID_STOP is 0 and contributes nothing to the OR.
     */
    public static final int AUTO_PID_DEFAULT_CFG = AUTO_PID_CFG_ROLL | AUTO_PID_CFG_PITCH | AUTO_PID_CFG_YAW | AUTO_PID_CFG_SEND_GUI | AUTO_PID_CFG_KEEP_CURRENT | AUTO_PID_STOP;

    // external FC config
    public static final int EXT_FC_INPUT_ROLL = 3;
    public static final int EXT_FC_INPUT_PITCH = 4;

    // config flags
    public static final int FLAG_BLINK_PROFILE = 1 << 3;

    /**
     * Returns a 19-byte payload in which only the first three bytes are set and the rest stay
     * zero; each argument keeps just its low 8 bits, so a kill_timeout of 300 is sent as 44.
     */
    public static byte[] getAutoPidStartCommand(final int mode, final int cfg, final int kill_timeout) {
        final byte[] bytes = new byte[19];
        int pos = 0;
        bytes[pos++] = (byte) (mode & 0xff);
        bytes[pos++] = (byte) cfg;
        bytes[pos++] = (byte) kill_timeout;

        return bytes;
    }

    // menu commands
    public static final byte MENU_CMD_NO = 0;
    public static final byte MENU_CMD_PROFILE1 = 1;
    public static final byte MENU_CMD_PROFILE2 = 2;
    public static final byte MENU_CMD_PROFILE3 = 3;
    public static final byte MENU_CMD_SWAP_PITCH_ROLL = 4;
    public static final byte MENU_CMD_SWAP_YAW_ROLL = 5;
    public static final byte MENU_CMD_CALIB_ACC = 6;
    public static final byte MENU_CMD_RESET = 7;
    public static final byte MENU_CMD_SET_ANGLE = 8;
    public static final byte MENU_CMD_CALIB_GYRO = 9;
    public static final byte MENU_CMD_MOTOR_TOGGLE = 10;
    public static final byte MENU_CMD_MOTOR_ON = 11;
    public static final byte MENU_CMD_MOTOR_OFF = 12;
    public static final byte MENU_CMD_FRAME_UPSIDE_DOWN = 13;
    public static final byte MENU_CMD_PROFILE4 = 14;
    public static final byte MENU_CMD_PROFILE5 = 15;
    public static final byte MENU_CMD_AUTO_PID = 16;
    public static final byte MENU_CMD_LOOK_DOWN = 17;
    public static final byte MENU_CMD_HOME_POSITION = 18;
    public static final byte MENU_CMD_RC_BIND = 19;
    public static final byte MENU_CMD_CALIB_GYRO_TEMP = 20;
    public static final byte MENU_CMD_CALIB_ACC_TEMP = 21;
    public static final byte MENU_CMD_BUTTON_PRESS = 22 ; // Press button event
    public static final byte MENU_CMD_RUN_SCRIPT1 = 23; // Run BGC script
    public static final byte MENU_CMD_RUN_SCRIPT2 = 24; // Run BGC script
    public static final byte MENU_CMD_RUN_SCRIPT3 = 25; // Run BGC script
    public static final byte MENU_CMD_RUN_SCRIPT4 = 26; // Run BGC script
    public static final byte MENU_CMD_RUN_SCRIPT5 = 27; // Run BGC script
    public static final byte MENU_CMD_LEVEL_ROLL_PITCH = 34;
    public static final byte MENU_CMD_CENTER_YAW = 35;
    public static final byte MENU_CMD_UNTWIST_CABLES = 36;
    public static final byte MENU_CMD_HOME_POSITION_SHORTEST = 38; // special motors at home mode
    public static final byte MENU_CMD_CENTER_YAW_SHORTEST = 39; // special motors at home mode

    public static final byte MENU_CMD_CALIB_MAG = 33;


    /**
     * Reads the EXT2 payload into the current profile in the order getProfileDataArrayExt2 writes
     * it: two 8-byte link channels, per-axis fine links, acceleration limits and PID gains, then
     * frame and auto-PID settings, camera angle limits, flags and IMU orientation correction.
     */
    public static void updateDeviceParamsExt2(byte[] buffer, int buffSize) throws ParseException {
        DeviceParams provider = MyApplication.getDeviceParams();
        // Read outside the try block, so an empty buffer raises ArrayIndexOutOfBoundsException to
        // the caller instead of a ParseException.
        byte firstByte = buffer[0];
        int bufferIndex = 3;
        try {
            // The byte at offset 3 is read but its value is not used
            byte skippedByte = buffer[bufferIndex++];

            // Fields are overwritten as they are read, so if the buffer runs short partway the
            // fields already read keep their new values while the rest keep the old ones.
            Profile currentProfile = provider.getCurrentProfile();
            Profile.EulerAngle[] motorAngles = new Profile.EulerAngle[]{currentProfile.getRoll(), currentProfile.getPitch(), currentProfile.getYaw()};

            Profile.MavlinkCh[] mavlinkChannels = new Profile.MavlinkCh[]{currentProfile.MavlinkCh1, currentProfile.MavlinkCh2};
            // Each channel occupies 8 bytes, five stored and three skipped, so the two channels
            // span payload offsets 4 through 19.
            for (Profile.MavlinkCh mavlinkCh : mavlinkChannels) {
                mavlinkCh.MavSrc.set(buffer[bufferIndex++] & 0xFF);
                mavlinkCh.MavSysId.set(buffer[bufferIndex++] & 0xFF);
                mavlinkCh.MavCompId.set(buffer[bufferIndex++] & 0xFF);
                mavlinkCh.MavCfgFlags.set(buffer[bufferIndex++] & 0xFF);
                mavlinkCh.MavReserved.set(buffer[bufferIndex++] & 0xFF);
                bufferIndex += 3;
            }

            for (Profile.EulerAngle motor : motorAngles) {
                // Unsigned little-endian pair per axis; bytes 0xE8, 0x03 give 1000.
                motor.MotorMagLinkFine.set(getIntUnsigned(buffer[bufferIndex++], buffer[bufferIndex++]));
            }

            for (Profile.EulerAngle motor : motorAngles) {
                motor.AccLimit.set(buffer[bufferIndex++] & 0xFF);
            }

            for (Profile.EulerAngle motor : motorAngles) {
                motor.PIDGain.set(buffer[bufferIndex++] & 0xFF);
            }

            // After the per-axis blocks the index has reached 32, so this byte sits at 32 and the
            // auto-PID pair follows at 33 and 34.
            currentProfile.FrameImuLpfFreq.set(buffer[bufferIndex++] & 0xFF);
            currentProfile.setAutoPidCfg(buffer[bufferIndex++] & 0xFF);
            currentProfile.setAutoPidGain(buffer[bufferIndex++] & 0xFF);

            // Signed little-endian values, so bytes 0x38, 0xFF give -200; the minimum triple spans
            // offsets 35 to 40 and the maximum triple 41 to 46.
            currentProfile.setFrameCamAngleMin(
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++]),
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++]),
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++])
            );

            currentProfile.setFrameCamAngleMax(
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++]),
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++]),
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++])
            );

            // Two-byte flag word read unsigned at offsets 47 and 48, so 0xFF, 0xFF gives 65535
            // rather than -1.
            currentProfile.setGeneralFlags2(getIntUnsigned(buffer[bufferIndex++], buffer[bufferIndex++]));
            currentProfile.setAutoSpeed(buffer[bufferIndex++] & 0xFF);
            currentProfile.setAutoAccLimiter(buffer[bufferIndex++] & 0xFF);

            currentProfile.setImuOrientationCorr(
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++]),
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++]),
                    getIntSigned(buffer[bufferIndex++], buffer[bufferIndex++])
            );

            int expectedIndex = buffSize + 2;
            if (expectedIndex == expectedIndex) {
                return;
            }
            throw new ParseException("Wrong updateDeviceParams format: left " + (buffSize - expectedIndex) + " bytes");
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (buffSize - bufferIndex) + " bytes");
        }
    }

    /**
     * Reads the live adjustable-variable state into the current profile: two 14-bit RC readings
     * are rescaled to -500..500, and a little-endian float ends the record at offset 17. Nothing
     * checks the length afterwards, so extra trailing bytes are ignored and only a short buffer
     * fails.
     */
    public static void updateAdjustVarsState(byte[] buffer, int bufferSize) throws ParseException {
        DeviceParams provider = MyApplication.getDeviceParams();
        int index = 3;

        try {
            Profile profile = provider.getCurrentProfile();
            // map rescales -16384..16384 to -500..500 with clamping; a raw 8192 becomes 250, and
            // any value beyond the range is held at the nearest end.
            profile.SelectedTriggerRcData.set(map(get2s(buffer[index++], buffer[index++]), -16384, +16384, -500, 500));
            profile.SelectedTriggerAction.set(get1u(buffer[index++]));
            profile.SelectedAnalogRcData.set(map(get2s(buffer[index++], buffer[index++]), -16384, +16384, -500, 500));

            // The next six bytes are read but their values are not used
            get4s(buffer[index++], buffer[index++], buffer[index++], buffer[index++]);
            get2s(buffer[index++], buffer[index++]);

            // get4f treats its first argument as the least significant byte, so bytes 00 00 80 3F
            // decode to 1.0f.
            profile.SelectedAnalogValue.set(get4f(buffer[index++], buffer[index++], buffer[index++], buffer[index++]));
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateAdjustVarsState format: left " + (bufferSize - index) + " bytes");
        }
    }

    /**
     * Reads the trigger and analog slot configuration into the current profile, in the layout
     * getProfileDataArrayAdjVarsCfg writes: 6 bytes per trigger slot, 4 bytes per analog slot,
     * then 8 ignored bytes.
     */
    public static void updateAdjustVarsCfg(byte[] buffer, int buffSize) throws ParseException {
        DeviceParams provider = MyApplication.getDeviceParams();
        // Read outside the try block, so an empty buffer escapes as ArrayIndexOutOfBoundsException
        // instead of a ParseException.
        byte firstByte = buffer[0];
        int bufferIndex = 3;
        try {
            Profile currentProfile = provider.getCurrentProfile();

            // One source channel byte followed by five action bytes per trigger slot, all
            // unsigned; the number of slots comes from the array length in Profile.
            for (Profile.TriggerType trigger : currentProfile.TriggerTypes) {
                trigger.SrcCh.set(buffer[bufferIndex++] & 0xFF);
                trigger.Action1.set(buffer[bufferIndex++] & 0xFF);
                trigger.Action2.set(buffer[bufferIndex++] & 0xFF);
                trigger.Action3.set(buffer[bufferIndex++] & 0xFF);
                trigger.Action4.set(buffer[bufferIndex++] & 0xFF);
                trigger.Action5.set(buffer[bufferIndex++] & 0xFF);
            }

            // Four unsigned bytes per analog slot, so MinVal and MaxVal are limited to 0..255.
            for (Profile.AnalogType analog : currentProfile.AnalogTypes) {
                analog.SrcCh.set(buffer[bufferIndex++] & 0xFF);
                analog.ParamID.set(buffer[bufferIndex++] & 0xFF);
                analog.MinVal.set(buffer[bufferIndex++] & 0xFF);
                analog.MaxVal.set(buffer[bufferIndex++] & 0xFF);
            }

            // The trailing 8 bytes are skipped
            bufferIndex += 8;
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (buffSize - bufferIndex) + " bytes");
        }

        // The read must end exactly at the payload end: with T trigger slots and A analog slots,
        // bufferIndex is 3 + 6T + 4A + 8, so buffSize must equal 6T + 4A + 8. The 8-byte skip
        // never throws by itself, which leaves this check as the only guard against a payload that
        // is too short.
        if (bufferIndex != (buffSize + 3)) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (buffSize - bufferIndex) + " bytes");
        }
    }

	/**
	 * Parses an extended device parameters packet and writes its values into the current profile.
	 * Values start at offset 4; the packet must end two bytes after the given length.
	 */
	public static void updateDeviceParamsExt(byte[] command, int length) throws ParseException
	{
		// Fields are written as they are read, so a packet that fails partway leaves earlier
		// profile fields already updated.
		DeviceParams params = MyApplication.getDeviceParams();

		// an empty packet fails here, before the format check below
		byte firstByte = command[0];
		// Payload byte 0 at offset 3 is skipped; getProfileDataArrayExt writes the profile Id in
		// that position.
		int position = 4;

		try
		{
			Profile currentProfile = params.getCurrentProfile();
			Profile.EulerAngle[] euler_angles = {currentProfile.getRoll(),currentProfile.getPitch(),currentProfile.getYaw()};
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				// Each setting is sent as a group of three consecutive bytes in roll, pitch, yaw
				// order, not as one block per axis, so every loop consumes exactly 3 bytes.
				euler_angle.Notch1Freq.set(command[position++] & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch1Width.set(command[position++] & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch2Freq.set(command[position++] & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch2Width.set(command[position++] & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch3Freq.set(command[position++] & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch3Width.set(command[position++] & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				// Two unsigned little-endian bytes per axis, so this group takes 6 bytes.
				euler_angle.LpfFreq.set(getIntUnsigned(command[position++],command[position++]));
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.FiltersEn.set(command[position++] & 0xff);
			}

			// Six signed little-endian pairs in all, three for the encoder offsets and three for
			// the field offsets, passed to the setters in argument order.
			currentProfile.setEncoderOffset(getIntSigned(command[position++],command[position++]),getIntSigned(command[position++],command[position++]), getIntSigned(command[position++],command[position++]));
			currentProfile.setEncoderFldOffset(getIntSigned(command[position++],command[position++]),getIntSigned(command[position++],command[position++]), getIntSigned(command[position++],command[position++]));
			currentProfile.setEncoderManualSetTime(command[position++] & 0xff,command[position++] & 0xff,command[position++] & 0xff);
			currentProfile.setMotorHeatingFactor(command[position++] & 0xff,command[position++] & 0xff,command[position++] & 0xff);
			currentProfile.setMotorCollingFactor(command[position++] & 0xff,command[position++] & 0xff,command[position++] & 0xff);

			currentProfile.setReservedParamsExt(getIntUnsigned(command[position++], command[position++]));
			currentProfile.FollowInsideDeadband.set(command[position++] & 0xff);
			currentProfile.setMotorMagLink(command[position++] & 0xff,command[position++] & 0xff,command[position++] & 0xff);
			currentProfile.setMotorGearing(getIntUnsigned(command[position++], command[position++]),getIntUnsigned(command[position++], command[position++]),getIntUnsigned(command[position++], command[position++]));
			// Raw bytes are passed without masking, so limit values keep their sign, for example
			// 0xF6 arrives as -10.
			currentProfile.setEncoderLimitMin(command[position++],command[position++],command[position++]);
			currentProfile.setEncoderLimitMax(command[position++],command[position++],command[position++]);

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				// The cast keeps the sign, so 0xFD is stored as -3; getProfileDataArrayExt writes
				// -3 back as 0xFD.
				euler_angle.Notch1Gain.set((int) command[position++]);
			}

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch2Gain.set((int) command[position++]);
			}

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.Notch3Gain.set((int) command[position++]);
			}

			currentProfile.BeeperVolume.set(command[position++] & 0xff);

			currentProfile.setEncoderGearRatio(getIntUnsigned(command[position++],command[position++]), getIntUnsigned(command[position++],command[position++]), getIntUnsigned(command[position++],command[position++]));
			currentProfile.setEncoderType(command[position++] & 0xff, command[position++] & 0xff, command[position++] & 0xff);
			currentProfile.setEncoderCfg(command[position++] & 0xff, command[position++] & 0xff, command[position++] & 0xff);

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.OuterP.set(command[position++] & 0xff);
			}

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.OuterI.set(command[position++] & 0xff);
			}

			// The axis and declination bytes are passed signed, while the trust byte is masked to
			// 0..255.
			currentProfile.setMagAxisTop(command[position++]);
			currentProfile.setMagAxisRight(command[position++]);
			currentProfile.setMagTrust(command[position++] & 0xff);
			currentProfile.setMagDeclination(command[position++]);
			currentProfile.AccLpfFreq.set(getIntUnsigned(command[position++],command[position++]));

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.DTermLpfFreq.set(command[position++] & 0xff);
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new ParseException("Wrong updateDeviceParamsExt format: left "+(length-position)+" bytes");
		}
		// The pre-decrement turns position into the index of the last byte read. The layout reads
		// 103 bytes starting at offset 4, ending at index 106, so length must be 104, meaning the
		// payload occupies indices 3 through length + 2.
		if (length+2 != --position)
			throw new ParseException("Wrong updateDeviceParamsExt format: left "+(length-position)+" bytes");
	}


	/**
	 * Reads the base profile payload into the current profile: per-axis PID and motor settings, RC
	 * and follow settings, sensor axes, menu commands, battery thresholds and per-axis outputs,
	 * optionally the extended v3 block, and finally the profile Id as the last byte.
	 * CMD_READ_PARAMS_3 and CMD_READ_PROFILE both arrive here.
	 */
	public static void updateDeviceParams(byte[] serialSrc, int dLength) throws ParseException {

		DeviceParams deviceParams = MyApplication.getDeviceParams();

		// Byte 0 of the buffer, not the id passed to parseCmd, decides below whether the extended
		// block is present.
		byte commandId = serialSrc[0];
		int i = 3;
		try {
			// header byte, read but not used
			byte reserved = serialSrc[i++];

			Profile curProfile = deviceParams.getCurrentProfile();
			Profile.EulerAngle rollEA = curProfile.getRoll();
			Profile.EulerAngle pitchEA = curProfile.getPitch();
			Profile.EulerAngle[] euler_array = {rollEA, pitchEA, curProfile.getYaw()};
			// Unlike most groups in the EXT layout, these six fields are grouped per axis: P, I,
			// D, Power, Invert and Poles for roll, then the same six for pitch, then yaw.
			for (Profile.EulerAngle ea : euler_array) {
				ea.P.set(serialSrc[i++] & 0xFF);
				ea.I.set(serialSrc[i++] & 0xFF);
				ea.D.set(serialSrc[i++] & 0xFF);
				ea.Power.set(serialSrc[i++] & 0xFF);
				ea.Invert.set(serialSrc[i++] & 0xFF);
				ea.Poles.set(serialSrc[i++] & 0xFF);
			}
			curProfile.setLimitAngleAcc(serialSrc[i++] & 0xFF);
			// Only roll and pitch carry this gain, read as a signed byte, so 0xFF becomes -1.
			rollEA.ExtFcGain.set((int) serialSrc[i++]);
			pitchEA.ExtFcGain.set((int) serialSrc[i++]);

			for (Profile.EulerAngle ea : euler_array) {
				// Minimum and maximum angles are signed little-endian pairs, so each axis uses 8
				// bytes in this loop.
				ea.RcMinAngle.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				ea.RcMaxAngle.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				ea.RcMode.set(serialSrc[i++] & 0xFF);
				ea.RcLpf.set(serialSrc[i++] & 0xFF);
				ea.RcSpeed.set(serialSrc[i++] & 0xFF);
				ea.RcFollow.set(serialSrc[i++] & 0xFF);
			}
			curProfile.GyroTrust.set(serialSrc[i++] & 0xFF);
			curProfile.UseModel.set(serialSrc[i++] & 0xFF);

			curProfile.PwmFreq.set(serialSrc[i++] & 0xFF);
			curProfile.SerialSpeed.set(serialSrc[i++] & 0xFF);
			// below is the same but for every euler angle
			for (Profile.EulerAngle ea : euler_array) {
				// Trim bytes are signed, so 0xFE is stored as -2.
				ea.RcTrim.set((int) serialSrc[i++]);
			}

			curProfile.RcDeadband.set(serialSrc[i++] & 0xFF);
			curProfile.RcExpoRate.set(serialSrc[i++] & 0xFF);
			curProfile.RcVirtMode.set(serialSrc[i++] & 0xFF);

			// below is the same but for every euler angle
			for (Profile.EulerAngle ea : euler_array) {
				ea.RcMap.set(serialSrc[i++] & 0xFF);
			}

			curProfile.RcMapCmd.set(serialSrc[i++] & 0xFF);
			// Only roll and pitch have these two mapping and mixing bytes; yaw has none in this
			// layout.
			rollEA.RcMapFc.set(serialSrc[i++] & 0xFF);
			pitchEA.RcMapFc.set(serialSrc[i++] & 0xFF);
			rollEA.RcMixFc.set(serialSrc[i++] & 0xFF);
			pitchEA.RcMixFc.set(serialSrc[i++] & 0xFF);

			curProfile.FollowMode.set(serialSrc[i++] & 0xFF);
			curProfile.FollowDeadband.set(serialSrc[i++] & 0xFF);
			curProfile.FollowExpoRate.set(serialSrc[i++] & 0xFF);

			for (Profile.EulerAngle ea : euler_array) {
				ea.FollowOffset.set(serialSrc[i++] & 0xFF);
			}

			curProfile.AxisTop.set(serialSrc[i++] & 0xFF);
			curProfile.AxisRight.set(serialSrc[i++] & 0xFF);
			curProfile.FrameAxisTop.set(serialSrc[i++] & 0xFF);
			curProfile.FrameAxisRight.set(serialSrc[i++] & 0xFF);
			curProfile.FrameIMUpos.set(serialSrc[i++] & 0xFF);
			curProfile.GyroDeadband.set(serialSrc[i++] & 0xFF);
			curProfile.setGyroSens(serialSrc[i++] & 0xFF);
			curProfile.I2cInternalPullups.set(serialSrc[i++] & 0xFF);
			curProfile.SkipGyroCalib.set(serialSrc[i++] & 0xFF);
			curProfile.RcCmdLow.set(serialSrc[i++] & 0xFF);
			curProfile.RcCmdMid.set(serialSrc[i++] & 0xFF);
			curProfile.RcCmdHigh.set(serialSrc[i++] & 0xFF);
			curProfile.MenuCmd1.set(serialSrc[i++] & 0xFF);
			curProfile.MenuCmd2.set(serialSrc[i++] & 0xFF);
			curProfile.MenuCmd3.set(serialSrc[i++] & 0xFF);
			curProfile.MenuCmd4.set(serialSrc[i++] & 0xFF);
			curProfile.MenuCmd5.set(serialSrc[i++] & 0xFF);
			curProfile.MenuCmdLong.set(serialSrc[i++] & 0xFF);

			// below is the same but for every euler angle
			for (Profile.EulerAngle ea : euler_array) {
				ea.OutputValue.set(serialSrc[i++] & 0xFF);
			}
			curProfile.BatThresholdAlarm.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
			curProfile.BatThresholdMotors.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
			curProfile.BatCompRef.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
			curProfile.BeeperModes.set(serialSrc[i++] & 0xFF);

			curProfile.FollowRollMixStart.set(serialSrc[i++] & 0xFF);
			curProfile.FollowRollMixRange.set(serialSrc[i++] & 0xFF);

			for (Profile.EulerAngle ea : euler_array) {
				ea.BoosterPower.set(serialSrc[i++] & 0xFF);
			}

			for (Profile.EulerAngle ea : euler_array) {
				ea.FollowSpeed.set(serialSrc[i++] & 0xFF);
			}
			curProfile.FrameAngleFromMotors.set(serialSrc[i++] & 0xFF);

			// CMD_READ_PARAMS_3 carries the extended profile block
			if (commandId == CMD_READ_PARAMS_3) {
				// The extended block adds 26 bytes in total, which moves the closing Id from index
				// 110 to index 136.
				for (Profile.EulerAngle ea : euler_array) {
					ea.RcMemoryAngle.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				}
				curProfile.Servo1Out.set(serialSrc[i++] & 0xFF);
				curProfile.Servo2Out.set(serialSrc[i++] & 0xFF);
				curProfile.Servo3Out.set(serialSrc[i++] & 0xFF);
				curProfile.Servo4Out.set(serialSrc[i++] & 0xFF);
				curProfile.ServoRate.set(serialSrc[i++] & 0xFF);
				curProfile.AdaptivePIDEnabled.set(serialSrc[i++] & 0xFF);
				curProfile.AdaptivePIDThreshold.set(serialSrc[i++] & 0xFF);
				curProfile.AdaptivePIDRate.set(serialSrc[i++] & 0xFF);
				curProfile.AdaptivePIDRecoveryFactor.set(serialSrc[i++] & 0xFF);
				for (Profile.EulerAngle ea : euler_array) {
					ea.FollowLpf.set(serialSrc[i++] & 0xFF);
				}
				// Flag words are read signed, so 0xFF, 0xFF becomes -1 rather than 65535.
				curProfile.GeneralFlags1.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				curProfile.ProfileFlags1.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				curProfile.SpektrumMode.set(serialSrc[i++] & 0xFF);
				curProfile.OrderOfAxes.set(serialSrc[i++] & 0xFF);
				curProfile.EulerOrder.set(serialSrc[i++] & 0xFF);
				curProfile.setCurIMU(serialSrc[i++] & 0xFF);
			}

			// The Id byte is read without advancing i, so i stays on the last payload index for
			// the check below.
			curProfile.Id.set(serialSrc[i] & 0xFF);

			// Without the extended block the Id sits at index 110 and dLength must be 108; with it
			// the Id sits at 136 and dLength must be 134.
			if (dLength + 2 != i) {
				throw new ParseException("Wrong updateDeviceParams format: left " + (dLength - i) + " bytes");
			}
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateDeviceParams format: left " + (dLength - i) + " bytes");
		}

	}


  private static void updateAutoPID( byte[] buffer, int size ) throws ParseException {
    DeviceParams params = MyApplication.getDeviceParams();
    int position = 3;

    try {
      Profile profile = params.getCurrentProfile();
      Profile.EulerAngle[] angles = { profile.getRoll(), profile.getPitch(), profile.getYaw() };
      for ( Profile.EulerAngle e : angles ) {
        e.P.set( buffer[ position++ ] & 0xFF );
      }
      for ( Profile.EulerAngle e : angles ) {
        e.I.set( buffer[ position++ ] & 0xFF );
      }
      for ( Profile.EulerAngle e : angles ) {
        e.D.set( buffer[ position++ ] & 0xFF );
      }
      // remaining bytes of the packet are not parsed
      position += 48;
      // The nine gain bytes end at position 12 and the 48 skipped bytes bring it to 60, so only a
      // size of exactly 57 is accepted.
      if ( size + 3 != position )
        throw new ParseException( "Wrong updateAutoPID format: left " + ( size - position ) + " bytes" );
    } catch ( IndexOutOfBoundsException e ) {
      throw new ParseException( "Wrong updateAutoPID format: left " + ( size - position ) + " bytes" );
    }
  }

  private static boolean isValid( byte[] buffer, int size, int crc ) {
    int sum = 0;
    for ( int i = 4; i < size; i++ )
      sum += buffer[ i ] & 0xFF;
    return ( sum % 256 ) == crc;
  }

  /**
   * Builds a fresh RealTimeData from a realtime payload instead of updating a shared object;
   * parseCmd stores the result. Unlike the profile parsers, nothing is written to shared state
   * here, so a failed parse leaves the previous realtime data in place.
   */
  public static RealTimeData parseRealTimeData( byte[] buffer, int size ) throws ParseException {
    RealTimeData rt = new RealTimeData();
    // Byte 0 of the buffer selects the extended CMD_REALTIME_DATA_4 tail below.
    byte cmd = buffer[ 0 ];

    int position = 3;

    try {
      RealTimeData.EulerAngleRT[] angles = { rt.getRoll(), rt.getPitch(), rt.getYaw() };
      for ( RealTimeData.EulerAngleRT e : angles ) {
        e.setAcc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
        e.setGyro( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      }
      rt.setDebug1( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setDebug2( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setDebug3( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setDebug4( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );

      for ( RealTimeData.EulerAngleRT e : angles )
        e.setRc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setRcCmd( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.getRoll().setExtFc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.getPitch().setExtFc( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );

      for ( RealTimeData.EulerAngleRT e : angles )
        e.setAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ANGLE14_DEGREE_SCALE );
      for ( RealTimeData.EulerAngleRT e : angles )
        e.setFrameAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ANGLE14_DEGREE_SCALE );
      for ( RealTimeData.EulerAngleRT e : angles )
        e.setRcAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ANGLE14_DEGREE_SCALE );

      rt.setCycleTime( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setI2cErrorCount( getIntUnsigned( buffer[ position++ ], buffer[ position++ ] ) );
      rt.setErrorCode( buffer[ position++ ] & 0xFF );
      rt.setBatLevel( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) );

      rt.setOtherFlags( buffer[ position++ ] & 0xFF );

      rt.setCurImu( buffer[ position++ ] & 0xFF );
      rt.setCurProfile( buffer[ position++ ] & 0xFF );
      // A profile index of MAX_PROFILES or more makes the method return null before the length
      // check runs; because the byte is masked, the value is never below zero.
      if ( rt.getCurProfile() < 0 || rt.getCurProfile() >= DeviceParams.MAX_PROFILES ) {
        return null;
      }
      for ( RealTimeData.EulerAngleRT e : angles )
        e.setPower( buffer[ position++ ] & 0xFF );
      // The extended format adds three per-axis motor angles and then fields that are skipped
      // rather than stored.
      if ( cmd == CMD_REALTIME_DATA_4 ) {
        for ( RealTimeData.EulerAngleRT e : angles )
          e.setMotorAngle( getIntSigned( buffer[ position++ ], buffer[ position++ ] ) * ANGLE14_DEGREE_SCALE );
        // skip the remaining fields of the extended format
        position += 1;
        position += 3 * 2;
        position += 2;
        position += 3 * 2;
        position += 1;
        position += 1;
        position += 1;
        position += 1;
        position += 3 * 2;
        // The skips in this block add up to 55 bytes, so a CMD_REALTIME_DATA_4 payload must end
        // 124 bytes after the header.
        position += 30;
      }

      // The base layout ends at position 66, so other realtime packets must have a size of exactly
      // 63.
      if ( size + 3 != position )
        throw new ParseException( "Wrong parseRealTimeData format: left " + ( size - position ) + " bytes" );

    } catch ( IndexOutOfBoundsException e ) {
      throw new ParseException( "Wrong parseRealTimeData format: left " + ( size - position ) + " bytes" );
    }

    return rt;

  }

  /**
   * Returns 5 bytes, each a setting of the current profile truncated to its low 8 bits;
   * SelectedAnalogSlot must be a valid index into AnalogTypes, otherwise the lookup throws
   * ArrayIndexOutOfBoundsException.
   */
  public static byte[] getDataAdjVarsState() {
    Profile p = MyApplication.getDeviceParams().getCurrentProfile();
    byte[] buffer = new byte[ 1 + 4 ];

    int i = 0;
    buffer[ i++ ] = intToByteU( p.SelectedTriggerSlot.get() );

    Profile.AnalogType at = p.AnalogTypes[ p.SelectedAnalogSlot.get() ];

    buffer[ i++ ] = intToByteU( at.SrcCh.get() );
    buffer[ i++ ] = intToByteU( at.ParamID.get() );


    buffer[ i++ ] = intToByteU( at.SrcCh.get() );
    buffer[ i++ ] = intToByteU( at.ParamID.get() );

    return buffer;
  }



    /**
     * Serialises the current profile in the EXT2 layout that updateDeviceParamsExt2 reads, but
     * with the profile Id in byte 0 where the parser skips a byte. The result is 54 bytes of
     * fields plus 97 bytes of padding, 151 bytes in all, trimmed from a 256-byte scratch array.
     */
    public static byte[] getProfileDataArrayExt2(DeviceParams deviceParams) {
        int index = 0;
        byte[] profileExt2Arr = new byte[256];
        Profile profile = deviceParams.getCurrentProfile();
        if (profile == null)
            return null;
        // The parser skips this byte, so changing the Id here has no effect on a later read-back.
        profileExt2Arr[index++] = intToByteU(profile.Id.get().intValue());
        Profile.EulerAngle[] eulerAngles = {profile.getRoll(), profile.getPitch(), profile.getYaw()};
        Profile.MavlinkCh[] mavlinks = {profile.MavlinkCh1, profile.MavlinkCh2};
        // Eight bytes per channel: five settings and three zero bytes, matching the three bytes
        // the parser skips.
        for (Profile.MavlinkCh link : mavlinks) {
            int n = index + 1;
            profileExt2Arr[index] = intToByteU(link.MavSrc.get().intValue());
            int n2 = n + 1;
            profileExt2Arr[n] = intToByteU(link.MavSysId.get().intValue());
            int n3 = n2 + 1;
            profileExt2Arr[n2] = intToByteU(link.MavCompId.get().intValue());
            int n4 = n3 + 1;
            profileExt2Arr[n3] = intToByteU(link.MavCfgFlags.get().intValue());
            int n5 = n4 + 1;
            profileExt2Arr[n4] = intToByteU(link.MavReserved.get().intValue());
            // three trailing bytes per channel are always sent as zero
            int n6 = n5 + 1;
            profileExt2Arr[n5] = intToByteU(0);
            int n7 = n6 + 1;
            profileExt2Arr[n6] = intToByteU(0);
            index = n7 + 1;
            profileExt2Arr[n7] = intToByteU(0);
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            int n = index + 1;
            // Low byte first, then high byte, so a fine link value of 1000 is written as 0xE8,
            // 0x03.
            profileExt2Arr[index] = getFirstByte(angle.MotorMagLinkFine.get().intValue());
            index = n + 1;
            profileExt2Arr[n] = getSecondByte(angle.MotorMagLinkFine.get().intValue());
        }

        for (Profile.EulerAngle angle : eulerAngles) {
            profileExt2Arr[index++] = intToByteU(angle.AccLimit.get().intValue());
        }

        for (Profile.EulerAngle angle : eulerAngles) {
            profileExt2Arr[index++] = intToByteU(angle.PIDGain.get().intValue());
        }

        profileExt2Arr[index++] = intToByteU(profile.FrameImuLpfFreq.get().intValue());
        profileExt2Arr[index++] = intToByteU(profile.getAutoPidCfg());
        profileExt2Arr[index++] = intToByteU(profile.getAutoPidGain());

        for (int i = 0; i < 3; i++) {
            int n = index + 1;
            // Each camera angle limit is written little-endian; -200 becomes 0x38, 0xFF, which
            // getIntSigned turns back into -200.
            profileExt2Arr[index] = getFirstByte(profile.getFrameCamAngleMin()[i]);
            index = n + 1;
            profileExt2Arr[n] = getSecondByte(profile.getFrameCamAngleMin()[i]);
        }

        for (int i = 0; i < 3; i++) {
            int n = index + 1;
            profileExt2Arr[index] = getFirstByte(profile.getFrameCamAngleMax()[i]);
            index = n + 1;
            profileExt2Arr[n] = getSecondByte(profile.getFrameCamAngleMax()[i]);
        }
        int n = index + 1;
        profileExt2Arr[index] = getFirstByte(profile.getGeneralFlags2());
        index = n + 1;
        profileExt2Arr[n] = getSecondByte(profile.getGeneralFlags2());
        profileExt2Arr[index++] = intToByteU(profile.getAutoSpeed());
        profileExt2Arr[index++] = intToByteU(profile.getAutoAccLimiter());
        for (int i = 0; i < 3; i++) {
            int n1 = index + 1;
            profileExt2Arr[index] = getFirstByte(profile.getImuOrientationCorr()[i]);
            index = n1 + 1;
            profileExt2Arr[n1] = getSecondByte(profile.getImuOrientationCorr()[i]);
        }
        // Pads the record with 97 copies of the low byte of getReservedExt2.
        for (int i = 0; i < 97; i++) { profileExt2Arr[index++] = intToByteU(profile.getReservedExt2()); }
        // Copies only the bytes written, so the unused tail of the 256-byte scratch array is not
        // sent.
        byte[] mData = new byte[index];
        System.arraycopy(profileExt2Arr, 0, mData, 0, index);
        return mData;
    }

    /**
     * Serialises trigger and analog slot settings of the current profile in the layout
     * updateAdjustVarsCfg reads, and returns null when there is no current profile.
     */
    public static byte[] getProfileDataArrayAdjVarsCfg(DeviceParams deviceParams) {
        int index = 0;
        byte[] dataArray = new byte[128];
        Profile profile = deviceParams.getCurrentProfile();
        if (profile == null)
            return null;
        Profile.TriggerType[] triggerTypes = profile.TriggerTypes;
        for (Profile.TriggerType type : triggerTypes) {
            int n = index + 1;
            dataArray[index] = intToByteU(type.SrcCh.get().intValue());
            int n2 = n + 1;
            dataArray[n] = intToByteU(type.Action1.get().intValue());
            int n3 = n2 + 1;
            dataArray[n2] = intToByteU(type.Action2.get().intValue());
            int n4 = n3 + 1;
            dataArray[n3] = intToByteU(type.Action3.get().intValue());
            int n5 = n4 + 1;
            dataArray[n4] = intToByteU(type.Action4.get().intValue());
            index = n5 + 1;
            dataArray[n5] = intToByteU(type.Action5.get().intValue());
        }
        final Profile.AnalogType[] analogTypes = profile.AnalogTypes;
        for (Profile.AnalogType type: analogTypes) {
            int n = index + 1;
            dataArray[index] = intToByteU(type.SrcCh.get().intValue());
            int n2 = n + 1;
            dataArray[n] = intToByteU(type.ParamID.get().intValue());
            int n3 = n2 + 1;
            dataArray[n2] = intToByteU(type.MinVal.get().intValue());
            index = n3 + 1;
            dataArray[n3] = intToByteU(type.MaxVal.get().intValue());
        }
        // 8 trailing zero bytes
        index += 8;
        // The result is 6T + 4A + 8 bytes for T trigger slots and A analog slots; the last 8 bytes
        // were never written and so stay zero. The total must fit the 128-byte scratch array, or
        // an earlier write throws ArrayIndexOutOfBoundsException.
        final byte[] patchDataArray = new byte[index];
        System.arraycopy(dataArray, 0, patchDataArray, 0, index);
        return patchDataArray;
    }

    /**
     * Serialises the current profile in the EXT layout that updateDeviceParamsExt reads: the Id,
     * then the same 103 bytes of fields in the same order, 104 bytes in all, which is exactly the
     * length that parser accepts.
     */
    public static byte[] getProfileDataArrayExt(DeviceParams deviceParams) {
        int index = 0;
        byte[] dataArray = new byte[256];
        Profile profile = deviceParams.getCurrentProfile();
        dataArray[index++] = intToByteU(profile.Id.get().intValue());
        Profile.EulerAngle[] eulerAngles = {profile.getRoll(), profile.getPitch(), profile.getYaw()};
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.Notch1Freq.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.Notch1Width.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.Notch2Freq.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.Notch2Width.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.Notch3Freq.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.Notch3Width.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            int n = index + 1;
            dataArray[index] = getFirstByte(angle.LpfFreq.get().intValue());
            index = n + 1;
            dataArray[n] = getSecondByte(angle.LpfFreq.get().intValue());
        }
        for (Profile.EulerAngle angle : eulerAngles) {
            dataArray[index++] = intToByteU(angle.FiltersEn.get().intValue());
        }
        for (int i = 0; i < 3; i++) {
            int n = index + 1;
            // Each offset is written as a little-endian pair; a value of 0x1234 goes out as 0x34,
            // 0x12.
            dataArray[index] = getFirstByte(profile.getEncoderOffset()[i]);
            index = n + 1;
            dataArray[n] = getSecondByte(profile.getEncoderOffset()[i]);
        }
        for (int i = 0; i < 3; i++) {
            int n = index + 1;
            dataArray[index] = getFirstByte(profile.getEncoderFldOffset()[i]);
            index = n + 1;
            dataArray[n] = getSecondByte(profile.getEncoderFldOffset()[i]);
        }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderManualSetTime()[i]); }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getMotorHeatingFactor()[i]); }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getMotorCollingFactor()[i]); }
        int n = index + 1;
        dataArray[index] = getFirstByte(profile.getReservedParamsExt());
        index = n + 1;
        dataArray[n] = getSecondByte(profile.getReservedParamsExt());
        dataArray[index++] = intToByteU(profile.FollowInsideDeadband.get().intValue());
        for (int i = 0; i < 3; i++) dataArray[index++] = intToByteU(profile.getMotorMagLink()[i]);

        for (int i = 0; i < 3; i++) {
            int n2 = index + 1;
            dataArray[index] = getFirstByte(profile.getMotorGearing()[i]);
            index = n2 + 1;
            dataArray[n2] = getSecondByte(profile.getMotorGearing()[i]);
        }

        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderLimitMin()[i]); }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderLimitMax()[i]); }
        // intToByteU keeps the low 8 bits, so a signed gain of -3 is sent as 0xFD and comes back
        // as -3 when parsed.
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[index++] = intToByteU(axis.Notch1Gain.get().intValue()); }
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[index++] = intToByteU(axis.Notch2Gain.get().intValue()); }
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[index++] = intToByteU(axis.Notch3Gain.get().intValue()); }
        dataArray[index++] = intToByteU(profile.BeeperVolume.get().intValue());
        for (int i = 0; i < 3; i++) {
            int n3 = index + 1;
            dataArray[index] = getFirstByte(profile.getEncoderGearRatio()[i]);
            index = n3 + 1;
            dataArray[n3] = getSecondByte(profile.getEncoderGearRatio()[i]);
        }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderType()[i]); }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderCfg()[i]); }
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[index++] = intToByteU(axis.OuterP.get().intValue()); }
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[index++] = intToByteU(axis.OuterI.get().intValue()); }
        // Four one-byte magnetometer fields and the two-byte acceleration filter frequency follow,
        // advanced through chained counters rather than index.
        int n4 = index + 1;
        dataArray[index] = intToByteU(profile.getMagAxisTop());
        int n5 = n4 + 1;
        dataArray[n4] = intToByteU(profile.getMagAxisRight());
        int n6 = n5 + 1;
        dataArray[n5] = intToByteU(profile.getMagTrust());
        int n7 = n6 + 1;
        dataArray[n6] = intToByteU(profile.getMagDeclination());
        int n8 = n7 + 1;
        dataArray[n7] = getFirstByte(profile.AccLpfFreq.get().intValue());
        int n9 = n8 + 1;
        dataArray[n8] = getSecondByte(profile.AccLpfFreq.get().intValue());
        // n9 ends one past the last written byte, so it also gives the length of the result.
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[n9++] = intToByteU(axis.DTermLpfFreq.get().intValue()); }
        byte[] data = new byte[n9];
        System.arraycopy(dataArray, 0, data, 0, data.length);
        return data;
    }

    /**
     * Returns a 21-byte payload whose byte 0 names CMD_REALTIME_DATA_4 and whose bytes 1 and 2
     * hold a computed count, low byte first; every other byte is zero.
     */
    public static byte[] getDataStreamIntervalData(int interval) {
        byte[] data = new byte[21];
        // Integer division runs before the scaling: an interval of 30 gives 1000 / 30 = 33, and 33
        // / 0.8 = 41.25, truncated to 41. An interval of 0 sends 0, and any interval above 1000
        // also sends 0 because the division already yields 0.
        int realInterval = interval != 0 ? (int) ((double) (1000 / interval) / 0.8D) : 0;
        data[0] = CMD_REALTIME_DATA_4;
        data[1] = SProtocol.getFirstByte(realInterval);
        data[2] = SProtocol.getSecondByte(realInterval);
        return data;
    }



    /**
     * Serialises the profile held in deviceParams.Profile in the base layout updateDeviceParams
     * reads: the Id first, 106 bytes of settings, the extended v3 block when the board version
     * allows it, and the Id again at the end. Returns null when no profile is set.
     */
    public static byte[] getProfileDataArray(DeviceParams deviceParams) {
        byte[] res = new byte[256];
        int pos = 0;
        // Reads the Profile field directly rather than calling getCurrentProfile as the other
        // builders do.
        Profile profile = deviceParams.Profile;
        if (profile == null) {
            return null;
        }
        int pos2 = pos + 1;
        res[pos] = intToByteU(profile.Id.get().intValue());
        Profile.EulerAngle[] eulerAngles = {profile.getRoll(), profile.getPitch(), profile.getYaw()};
        int pos3 = pos2;
        // Six bytes per axis, grouped per axis, which is the same order updateDeviceParams reads
        // them.
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            int pos4 = pos3 + 1;
            res[pos3] = intToByteU(eulerAngle.P.get().intValue());
            int pos5 = pos4 + 1;
            res[pos4] = intToByteU(eulerAngle.I.get().intValue());
            int pos6 = pos5 + 1;
            res[pos5] = intToByteU(eulerAngle.D.get().intValue());
            int pos7 = pos6 + 1;
            res[pos6] = intToByteU(eulerAngle.Power.get().intValue());
            int pos8 = pos7 + 1;
            res[pos7] = intToByteU(eulerAngle.Invert.get().intValue());
            pos3 = pos8 + 1;
            res[pos8] = intToByteU(eulerAngle.Poles.get().intValue());
        }
        int pos9 = pos3 + 1;
        res[pos3] = intToByteU(profile.getLimitAngleAcc());
        int pos10 = pos9 + 1;
        res[pos9] = intToByteU(profile.getRoll().ExtFcGain.get().intValue());
        // Only roll and pitch gains are written, and the counter then moves past both positions.
        res[pos10] = intToByteU(profile.getPitch().ExtFcGain.get().intValue());
        int pos11 = pos10 + 1;
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            int pos12 = pos11 + 1;
            res[pos11] = getFirstByte(eulerAngle.RcMinAngle.get().intValue());
            int pos13 = pos12 + 1;
            res[pos12] = getSecondByte(eulerAngle.RcMinAngle.get().intValue());
            int pos14 = pos13 + 1;
            res[pos13] = getFirstByte(eulerAngle.RcMaxAngle.get().intValue());
            int pos15 = pos14 + 1;
            res[pos14] = getSecondByte(eulerAngle.RcMaxAngle.get().intValue());
            int pos16 = pos15 + 1;
            res[pos15] = intToByteU(eulerAngle.RcMode.get().intValue());
            int pos17 = pos16 + 1;
            res[pos16] = intToByteU(eulerAngle.RcLpf.get().intValue());
            int pos18 = pos17 + 1;
            res[pos17] = intToByteU(eulerAngle.RcSpeed.get().intValue());
            pos11 = pos18 + 1;
            res[pos18] = intToByteU(eulerAngle.RcFollow.get().intValue());
        }
        int pos19 = pos11 + 1;
        res[pos11] = intToByteU(profile.GyroTrust.get().intValue());
        int pos20 = pos19 + 1;
        res[pos19] = intToByteU(profile.UseModel.get().intValue());
        int pos21 = pos20 + 1;
        res[pos20] = intToByteU(profile.PwmFreq.get().intValue());
        int pos22 = pos21 + 1;
        res[pos21] = intToByteU(profile.SerialSpeed.get().intValue());
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            // The mask keeps the low 8 bits, so a trim of -2 is written as 0xFE.
            res[pos22] = (byte) (eulerAngle.RcTrim.get().intValue() & 255);
            pos22++;
        }
        int pos23 = pos22 + 1;
        res[pos22] = intToByteU(profile.RcDeadband.get().intValue());
        int pos24 = pos23 + 1;
        res[pos23] = intToByteU(profile.RcExpoRate.get().intValue());
        int pos25 = pos24 + 1;
        res[pos24] = intToByteU(profile.RcVirtMode.get().intValue());
        int pos26 = pos25;
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            res[pos26] = intToByteU(eulerAngle.RcMap.get().intValue());
            pos26++;
        }
        int pos27 = pos26 + 1;
        res[pos26] = intToByteU(profile.RcMapCmd.get().intValue());
        int pos28 = pos27 + 1;
        res[pos27] = intToByteU(profile.getRoll().RcMapFc.get().intValue());
        int pos29 = pos28 + 1;
        res[pos28] = intToByteU(profile.getPitch().RcMapFc.get().intValue());
        int pos30 = pos29 + 1;
        res[pos29] = intToByteU(profile.getRoll().RcMixFc.get().intValue());
        int pos31 = pos30 + 1;
        res[pos30] = intToByteU(profile.getPitch().RcMixFc.get().intValue());
        int pos32 = pos31 + 1;
        res[pos31] = intToByteU(profile.FollowMode.get().intValue());
        int pos33 = pos32 + 1;
        res[pos32] = intToByteU(profile.FollowDeadband.get().intValue());
        int pos34 = pos33 + 1;
        res[pos33] = intToByteU(profile.FollowExpoRate.get().intValue());
        int pos35 = pos34;
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            res[pos35] = (byte) (eulerAngle.FollowOffset.get().intValue() & 255);
            pos35++;
        }
        int pos36 = pos35 + 1;
        res[pos35] = intToByteU(profile.AxisTop.get().intValue());
        int pos37 = pos36 + 1;
        res[pos36] = intToByteU(profile.AxisRight.get().intValue());
        int pos38 = pos37 + 1;
        res[pos37] = intToByteU(profile.FrameAxisTop.get().intValue());
        int pos39 = pos38 + 1;
        res[pos38] = intToByteU(profile.FrameAxisRight.get().intValue());
        int pos40 = pos39 + 1;
        res[pos39] = intToByteU(profile.FrameIMUpos.get().intValue());
        int pos41 = pos40 + 1;
        res[pos40] = intToByteU(profile.GyroDeadband.get().intValue());
        int pos42 = pos41 + 1;
        res[pos41] = intToByteU(profile.getGyroSens());
        int pos43 = pos42 + 1;
        res[pos42] = intToByteU(profile.I2cInternalPullups.get().intValue());
        int pos44 = pos43 + 1;
        res[pos43] = intToByteU(profile.SkipGyroCalib.get().intValue());
        int pos45 = pos44 + 1;
        res[pos44] = intToByteU(profile.RcCmdLow.get().intValue());
        int pos46 = pos45 + 1;
        res[pos45] = intToByteU(profile.RcCmdMid.get().intValue());
        int pos47 = pos46 + 1;
        res[pos46] = intToByteU(profile.RcCmdHigh.get().intValue());
        int pos48 = pos47 + 1;
        res[pos47] = intToByteU(profile.MenuCmd1.get().intValue());
        int pos49 = pos48 + 1;
        res[pos48] = intToByteU(profile.MenuCmd2.get().intValue());
        int pos50 = pos49 + 1;
        res[pos49] = intToByteU(profile.MenuCmd3.get().intValue());
        int pos51 = pos50 + 1;
        res[pos50] = intToByteU(profile.MenuCmd4.get().intValue());
        int pos52 = pos51 + 1;
        res[pos51] = intToByteU(profile.MenuCmd5.get().intValue());
        int pos53 = pos52 + 1;
        res[pos52] = intToByteU(profile.MenuCmdLong.get().intValue());
        int pos54 = pos53;
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            res[pos54] = intToByteU(eulerAngle.OutputValue.get().intValue());
            pos54++;
        }
        int pos55 = pos54 + 1;
        res[pos54] = getFirstByte(profile.BatThresholdAlarm.get().intValue());
        int pos56 = pos55 + 1;
        res[pos55] = getSecondByte(profile.BatThresholdAlarm.get().intValue());
        int pos57 = pos56 + 1;
        res[pos56] = getFirstByte(profile.BatThresholdMotors.get().intValue());
        int pos58 = pos57 + 1;
        res[pos57] = getSecondByte(profile.BatThresholdMotors.get().intValue());
        int pos59 = pos58 + 1;
        res[pos58] = getFirstByte(profile.BatCompRef.get().intValue());
        int pos60 = pos59 + 1;
        res[pos59] = getSecondByte(profile.BatCompRef.get().intValue());
        int pos61 = pos60 + 1;
        res[pos60] = intToByteU(profile.BeeperModes.get().intValue());
        int pos62 = pos61 + 1;
        res[pos61] = intToByteU(profile.FollowRollMixStart.get().intValue());
        res[pos62] = intToByteU(profile.FollowRollMixRange.get().intValue());
        int pos63 = pos62 + 1;
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            res[pos63] = intToByteU(eulerAngle.BoosterPower.get().intValue());
            pos63++;
        }
        for (Profile.EulerAngle eulerAngle : eulerAngles) {
            res[pos63] = intToByteU(eulerAngle.FollowSpeed.get().intValue());
            pos63++;
        }
        int pos64 = pos63 + 1;
        res[pos63] = intToByteU(profile.FrameAngleFromMotors.get().intValue());
        // A board version of 30 or more adds the 26-byte extended block, making the result 134
        // bytes instead of 108. MyApplication.getVersionInfo must return non-null here, otherwise
        // the call throws NullPointerException.
        if (MyApplication.getVersionInfo().getBoardVer() >= 30) {
            for (Profile.EulerAngle eulerAngle : eulerAngles) {
                int pos65 = pos64 + 1;
                res[pos64] = getFirstByte(eulerAngle.RcMemoryAngle.get().intValue());
                pos64 = pos65 + 1;
                res[pos65] = getSecondByte(eulerAngle.RcMemoryAngle.get().intValue());
            }
            int pos66 = pos64 + 1;
            res[pos64] = intToByteU(profile.Servo1Out.get().intValue());
            int pos67 = pos66 + 1;
            res[pos66] = intToByteU(profile.Servo2Out.get().intValue());
            int pos68 = pos67 + 1;
            res[pos67] = intToByteU(profile.Servo3Out.get().intValue());
            int pos69 = pos68 + 1;
            res[pos68] = intToByteU(profile.Servo4Out.get().intValue());
            int pos70 = pos69 + 1;
            res[pos69] = intToByteU(profile.ServoRate.get().intValue());
            int pos71 = pos70 + 1;
            res[pos70] = intToByteU(profile.AdaptivePIDEnabled.get().intValue());
            int pos72 = pos71 + 1;
            res[pos71] = intToByteU(profile.AdaptivePIDThreshold.get().intValue());
            int pos73 = pos72 + 1;
            res[pos72] = intToByteU(profile.AdaptivePIDRate.get().intValue());
            int pos74 = pos73 + 1;
            res[pos73] = intToByteU(profile.AdaptivePIDRecoveryFactor.get().intValue());
            int pos75 = pos74;
            for (Profile.EulerAngle eulerAngle : eulerAngles) {
                res[pos75] = intToByteU(eulerAngle.FollowLpf.get().intValue());
                pos75++;
            }
            int pos76 = pos75 + 1;
            res[pos75] = getFirstByte(profile.GeneralFlags1.get().intValue());
            int pos77 = pos76 + 1;
            res[pos76] = getSecondByte(profile.GeneralFlags1.get().intValue());
            int pos78 = pos77 + 1;
            res[pos77] = getFirstByte(profile.ProfileFlags1.get().intValue());
            int pos79 = pos78 + 1;
            res[pos78] = getSecondByte(profile.ProfileFlags1.get().intValue());
            int pos80 = pos79 + 1;
            res[pos79] = intToByteU(profile.SpektrumMode.get().intValue());
            int pos81 = pos80 + 1;
            // getFirstByte yields the same low byte that intToByteU would, so these one-byte
            // fields are encoded like the others.
            res[pos80] = getFirstByte(profile.OrderOfAxes.get().intValue());
            int pos82 = pos81 + 1;
            res[pos81] = getFirstByte(profile.EulerOrder.get().intValue());
            res[pos82] = intToByteU(profile.getCurIMU());
            pos64 = pos82 + 1;
        }
        int pos84 = pos64;
        int pos85 = pos84 + 1;
        // Writing the Id last matches updateDeviceParams, which takes the profile Id from the
        // final payload byte.
        res[pos84] = intToByteU(profile.Id.get().intValue());
        byte[] result = new byte[pos85];
        System.arraycopy(res, 0, result, 0, pos85);
        return result;
    }

    /**
     * Returns 15 bytes: the three axis modes, then speed and angle for roll, pitch and yaw, each
     * as a little-endian pair, so a speed of 300 is written as 0x2C, 0x01.
     */
    public static byte[] getCmdControlDataArray(ControlCmd cmd) {
        return new byte[]{(byte) (cmd.Roll.Mode & 255), (byte) (cmd.Pitch.Mode & 255), (byte) (cmd.Yaw.Mode & 255), getFirstByte(cmd.Roll.Speed), getSecondByte(cmd.Roll.Speed), getFirstByte(cmd.Roll.Angle), getSecondByte(cmd.Roll.Angle), getFirstByte(cmd.Pitch.Speed), getSecondByte(cmd.Pitch.Speed), getFirstByte(cmd.Pitch.Angle), getSecondByte(cmd.Pitch.Angle), getFirstByte(cmd.Yaw.Speed), getSecondByte(cmd.Yaw.Speed), getFirstByte(cmd.Yaw.Angle), getSecondByte(cmd.Yaw.Angle)};
    }

    /**
     * Returns a 41-byte payload: a little-endian timeout, five priority bytes, then three filter
     * bytes and four zero bytes per axis, one expo byte and twelve zero bytes, which adds up to 2
     * + 5 + 21 + 1 + 12 = 41.
     */
    public static byte[] getCMDControlConfigDataArray(ControlConfigCmd cmd) {
        byte[] packet = new byte[41];
        int pos = 0 + 1;
        packet[0] = getFirstByte(cmd.getTimeoutms());
        int pos2 = pos + 1;
        packet[pos] = getSecondByte(cmd.getTimeoutms());
        int pos3 = pos2 + 1;
        packet[pos2] = intToByteU(cmd.getCh1Priority());
        int pos4 = pos3 + 1;
        packet[pos3] = intToByteU(cmd.getCh2Priority());
        int pos5 = pos4 + 1;
        packet[pos4] = intToByteU(cmd.getCh3Priority());
        int pos6 = pos5 + 1;
        packet[pos5] = intToByteU(cmd.getCh4Priority());
        int pos7 = pos6 + 1;
        packet[pos6] = intToByteU(cmd.getThisChPriority());
        int pos8 = pos7 + 1;
        packet[pos7] = intToByteU(cmd.getRollAngleLPF());
        int pos9 = pos8 + 1;
        packet[pos8] = intToByteU(cmd.getRollSpeedLPF());
        int pos10 = pos9 + 1;
        packet[pos9] = intToByteU(cmd.getRollRCLPF());
        // The array already starts zeroed, so these loops matter for the position they advance
        // past the four reserved bytes, not for the values they write.
        for (int i = 0; i < 4; i++) {
            packet[pos10] = 0;
            pos10++;
        }
        int pos11 = pos10 + 1;
        packet[pos10] = intToByteU(cmd.getPitchAngleLPF());
        int pos12 = pos11 + 1;
        packet[pos11] = intToByteU(cmd.getPitchSpeedLPF());
        int pos13 = pos12 + 1;
        packet[pos12] = intToByteU(cmd.getPitchRCLPF());
        for (int i = 0; i < 4; i++) {
            packet[pos13] = 0;
            pos13++;
        }
        int pos14 = pos13 + 1;
        packet[pos13] = intToByteU(cmd.getYawAngleLPF());
        int pos15 = pos14 + 1;
        packet[pos14] = intToByteU(cmd.getYawSpeedLPF());
        int pos16 = pos15 + 1;
        packet[pos15] = intToByteU(cmd.getYawRCLPF());
        for (int i = 0; i < 4; i++) {
            packet[pos16] = 0;
            pos16++;
        }
        int pos17 = pos16 + 1;
        packet[pos16] = intToByteU(cmd.getRcExpoRate());
        // The final twelve zero bytes fill the payload up to index 40, its last position.
        for (int i = 0; i < 12; i++) {
            packet[pos17] = 0;
            pos17++;
        }
        return packet;
    }

    /**
     * Interprets four bytes as a little-endian IEEE 754 float by passing them to get4s in reverse
     * order; bytes 00 00 80 3F become 0x3F800000, which is 1.0f.
     */
    public static float get4f(byte byte1, byte byte2, byte byte3, byte byte4) {
        return Float.intBitsToFloat(get4s(byte4, byte3, byte2, byte1));
    }


    //region#Структs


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
        // A frame that fails the checksum or bounds test is dropped without a log entry, message
        // or statistics update.
        if (isValid(doptData, doptDataSize)) {
            try {
                // cmdId is an int compared against byte constants, so the codes match only when
                // cmdId carries the same signed value as the byte constant. Unknown ids pass the
                // checksum and then fall through the switch, and nothing is posted for them.
                switch (cmdId) {
                    case CMD_VERSION:
                        VersionInfo vi = parseVersionInfo(doptData, doptDataSize);
                        logPackage("CMD_VERSION", vi);
                        mH.obtainMessage(MESSAGE_VERSION, vi).sendToTarget();
                        break;
                    case CMD_BOARD_INFO_3:
                        VersionInfo vi_v3 = parseVersionInfo_v3(doptData, doptDataSize);
                        logPackage("CMD_BOARD_INFO_3", vi_v3);
                        mH.obtainMessage(MESSAGE_BOARD_INFO_3, vi_v3).sendToTarget();
                        break;
                    // The same parser serves both profile reads; whether the extended block is
                    // read depends on byte 0 of doptData, not on this case label.
                    case CMD_READ_PARAMS_3:
                        updateDeviceParams(doptData, doptDataSize);
                        logPackage("CMD_READ_PARAMS_3", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_READ_PARAMS_3).sendToTarget();
                        break;

                    case CMD_READ_PROFILE:
                        updateDeviceParams(doptData, doptDataSize);
                        logPackage("CMD_READ_PROFILE", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_READ_PROFILE).sendToTarget();
                        break;
                    case CMD_AUTO_PID:
                        updateAutoPID(doptData, doptDataSize);
                        logPackage("CMD_AUTO_PID", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_AUTO_PID).sendToTarget();
                        break;
                    case CMD_READ_PARAMS_EXT:
                        updateDeviceParamsExt(doptData, doptDataSize);
                        logPackage("CMD_READ_PARAMS_EXT", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_READ_EXT).sendToTarget();
                        break;
                    case CMD_READ_PARAMS_EXT2:
                        updateDeviceParamsExt2(doptData, doptDataSize);
                        logPackage("CMD_READ_PARAMS_EXT2", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_READ_EXT2).sendToTarget();
                        break;
                    // realtime data packets
                    case CMD_REALTIME_DATA_3:
                    case CMD_REALTIME_DATA_4:
                    case CMD_REQUEST_RT_DATA:
                        // A realtime frame with an empty payload is not parsed; it only increments
                        // the empty-packet counter for that command.
                        if (doptDataSize > 0) {
                            // parseRealTimeData can return null when the frame names a profile
                            // index out of range, and that null is stored as the current realtime
                            // data before MESSAGE_RT_DATA is posted.
                            MyApplication.setCurRealtimeData(parseRealTimeData(doptData, doptDataSize));
                            mH.obtainMessage(MESSAGE_RT_DATA).sendToTarget();
                        } else {
                            TransportStatistics.getPackageStatistic(cmdId).totalParseEmptyPackCount.incrementAndGet();
                        }
                        break;
                    case CMD_READ_PROFILE_NAMES:
                        // updateProfileNames receives no size, so the length of doptData alone
                        // decides whether all names can be copied.
                        updateProfileNames(doptData);
                        logPackage("MESSAGE_READ_PROFILE_NAMES", doptData);
                        mH.obtainMessage(MESSAGE_READ_PROFILE_NAMES, null).sendToTarget();
                        break;
                    case CMD_CONFIRM:
                        // The confirmed command id sits at payload byte 0; the second byte is read
                        // only when the payload holds more than one byte, and otherwise
                        // ageFromStart stays 0.
                        byte cmdIdConfirm = doptData[3];
                        byte ageFromStart = 0;
                        if (doptDataSize > 1)
                            ageFromStart = doptData[4];
                        logPackage("MESSAGE_CONFIRM", (int) cmdIdConfirm);
                        // Both bytes are widened to int with sign extension, so a confirmed id of
                        // 200 arrives in arg1 as -56.
                        mH.obtainMessage(MESSAGE_CONFIRM, cmdIdConfirm, ageFromStart).sendToTarget();
                        break;
                    case CMD_RESET_DEVICE:
                        mH.obtainMessage(MESSAGE_RESET_DEVICE).sendToTarget();
                        break;
                    case CMD_READ_ADJ_VARS_CFG:
                        updateAdjustVarsCfg(doptData, doptDataSize);
                        logPackage("CMD_READ_ADJ_VARS_CFG", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_READ_ADJ, 0, 0).sendToTarget();
                        break;
                    case CMD_ADJ_VARS_STATE:
                        updateAdjustVarsState(doptData, doptDataSize);
                        logPackage("CMD_ADJ_VARS_STATE", MyApplication.getDeviceParams().getCurrentProfile());
                        mH.obtainMessage(MESSAGE_READ_ADJ, 0, 0).sendToTarget();
                        break;
                }
            } catch (ParseException e) {
                // Format errors are logged, reported to the handler as MESSAGE_PARSE_ERROR and
                // counted per command in TransportStatistics.
                LogUtils.LOGE(tag, e.getMessage(), e);
                logPackage("ERROR", doptData);
                mH.obtainMessage(MESSAGE_PARSE_ERROR, 0, 0).sendToTarget();
                TransportStatistics.getPackageStatistic(cmdId).totalParseErrorPackCount.incrementAndGet();

            } catch (Exception e) {
                // Any other exception, such as a NullPointerException from a missing profile, is
                // only logged: no message is posted and no counter changes.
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
        // Sums the payload bytes at indices 3 through doptDataSize + 2 and compares the sum modulo
        // 256 with the byte that follows them.
        int checkSumProtocol = 0;
        // payload follows a 3-byte header; the checksum byte follows the payload
        if (doptData == null || doptDataSize < 0 || doptDataSize > doptData.length - 4) {
            return false;
        }
        // The bounds test guarantees the checksum index exists: with a 10-byte array the largest
        // accepted size is 6, which puts the checksum at index 9.
        for (int i = 3; i < doptDataSize + 3; i++) {
            // Bytes are summed signed; the remainder and the 0xFF mask still give the unsigned
            // result, since payload bytes 0x10 and 0xF0 sum to 16 - 16 = 0, the same as 256 mod
            // 256.
            checkSumProtocol += doptData[i];
        }
        checkSumProtocol %= 256;

        if ((checkSumProtocol & 0xFF) == (doptData[doptDataSize + 3] & 0xFF)) {
            return true;
        } else
            return false;
    }


    /**
     * сборка настроек конфигурации каналов
     */
    public static byte[] getVirtualChannelsCfg(ArrayList<VirtualChannel> channelsCfg) {

        // 64 bytes hold 32 channels at two bytes each, channel n starting at offset 2n.
        byte[] res = new byte[256 / 4];

        for (int i = 0; i < 32; i++) {
            // channels without configuration are sent as -10000
            short rc_channels_i=-10000;
            VirtualChannel cur= getChannelByNumber(channelsCfg, i);
            // The cast to short keeps the low 16 bits, so a value outside -32768..32767 wraps
            // around.
            if (cur != null) rc_channels_i = (short) cur.Value;

            // Written low byte first, so the default -10000 (0xD8F0) becomes 0xF0, 0xD8.
            put2s(res, i * 2, rc_channels_i);
        }
        return res;
    }

    /**
     * Linear scan that returns the first entry with the given number, so duplicates after it are
     * ignored; it returns null when no entry matches.
     */
    private static VirtualChannel getChannelByNumber(ArrayList<VirtualChannel> channelsCfg, int number) {
        for (int i = 0; i < channelsCfg.size(); ++i) {
            VirtualChannel v = channelsCfg.get(i);
            if (v.ChannelNumber == number) return v;
        }
        return null;
    }

    /**
     * Writes the value little-endian at data[offset] and data[offset + 1]; the caller must leave
     * two bytes of room.
     */
    private static void put2s(byte[] data, int offset, short value) {
        data[offset + 1] = intToByteU((value >> 8) & 255);
        data[offset + 0] = intToByteU(value & 255);
    }

    /**
     * запрос калибровки
     * @return
     */
    public static byte[] getCalibrateAccelerometerData() {
        // Returns 12 bytes with only bytes 0 and 1 set, to 2 and 1; the remaining ten stay zero.
        byte[] mPacket = new byte[3 + 8 + 1];

        mPacket[0] = 2;
        mPacket[1] = 1;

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
        // Linear interpolation in float, truncated toward zero and then clamped to y1..y2. For
        // -16384..16384 onto -500..500, an input of 1 gives 0.03, which truncates to 0, and 20000
        // gives 610, which is clamped to 500. It requires x1 and x2 to differ.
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
        // Keeps the low 8 bits, so 300 becomes 44 and -1 becomes 0xFF.
        return (byte) (res & 255);
    }

    /**
     * two bytes to int, low byte first
     */
    public static int get2u(byte low, byte high) {
        // Unsigned little-endian pair: 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give 65535.
        return (low & 255) + ((high & 255) << 8);
    }

    /**
     * two bytes to signed int, low byte first
     */
    public static int get2s(byte low, byte high) {
        // The high byte is not masked, so its sign carries into the result: 0x00, 0xFF give -256.
        return (high << 8) + (low & 255);
    }

    /**
     * byte to unsigned int
     */
    public static int get1u(byte b) {
        return b & 255;
    }
    /**
     * byte to signed int
     */
    public static int get1s(byte b) {
        return b;
    }

    /**
     * Big-endian: byte1 is the most significant byte and carries the sign, the reverse of the
     * four-byte getIntSigned below.
     */
    public static int get4s(byte byte1, byte byte2, byte byte3, byte byte4) {
        return (byte1 << 24) + ((byte2 & 0xFF) << 16) + ((byte3 & 0xFF) << 8) + (byte4 & 0xFF);
    }

    /**
     * wrap unsigned byte to int
     * @param b
     * @return
     */
    public static int unsignedToBytes(byte b) {
        // Same result as get1u: 0x80 gives 128.
        return b & 0xFF;
    }

    /**
     * two bytes to unsigned int, low byte first
     */
    public static int getIntUnsigned(byte low, byte high) {
        // Same computation as get2u; this is the name the parsers above call.
        return (low & 0xFF) + ((high & 0xFF) << 8);
    }

    public static int getIntSigned(byte byte1, byte byte2, byte byte3, byte byte4) {
        // Little-endian: byte1 is the least significant byte and byte4 carries the sign, so FF FF
        // FF FF gives -1.
        return (byte1 & 0xFF) + ((byte2 & 0xFF) << 8) + ((byte3 & 0xFF) << 16) + (byte4 << 24);
    }

    public static int getIntSigned(byte low, byte high) {
        // Same result as get2s: 0xF0, 0xD8 give -10000.
        return (low & 0xFF) + (high << 8);
    }

    /**
     * low byte of value
     */
    private static byte getFirstByte(int value) {
        // Low 8 bits of the value: 0x1234 gives 0x34, and -10000 gives 0xF0.
        return (byte) (value & 0xFF);
    }

    /**
     * second byte of value
     */
    private static byte getSecondByte(int value) {

        // Bits 8 to 15 of the value: 0x1234 gives 0x12, and -10000 gives 0xD8, so together with
        // getFirstByte any value from -32768 to 65535 round-trips through a two-byte field.
        return (byte) ((value >> 8) & 0xFF);
    }
}
