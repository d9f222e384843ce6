package ru.lanriza.basecambgc32.protocol;

import java.io.UnsupportedEncodingException;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class SProtocol {
    private static String TAG = LogUtils.makeLogTag(SProtocol.class);

    // Serial Commands
    public static final byte CMD_PREFIX = '>';
    /**
     * As a byte this is 0xFF, the same value as CODE_CURRENT_SELECTED_PROFILE.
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
    public static final byte CMD_CONTROL_GIMBAL_MOVEMENT = 'C';

    public static final byte CMD_CALIBRATE_ACCELEROMETER = 'A';
    /**
     * 'C' is also CMD_CONTROL_GIMBAL_MOVEMENT. getCommandName returns the first match in the names
     * table, and that entry comes first, so code 'C' is always named CMD_CONTROL_GIMBAL_MOVEMENT.
     */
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
    public static final byte CMD_DATA_STREAM_INTERVAL = 'U';

    // таблица имен команд
    public static class CommandName {
        public final byte code;
        public final String name;
        public CommandName(final byte code, final String name) {
            this.code = code;
            this.name = name;
        }
    }
    /**
     * Lookup goes in table order, so the earliest entry wins when codes repeat. Codes not listed
     * here, such as CMD_ADJ_VARS_STATE and CMD_DATA_STREAM_INTERVAL, get the hex fallback name.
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

    public static String getCommandName(final byte c) {
        for (int i = 0; i < names.length; i++)
            if (names[i].code == c)
                return names[i].name;
        // %x on a byte prints it as unsigned. For example 46 gives "CMD_2e" and -1 would give
        // "CMD_ff".
        return String.format("CMD_%02x", c);
    }

    public static final byte CODE_CURRENT_SELECTED_PROFILE = -1; // чтение настроек текущего профиля

    /**
     * Error codes are negative so they never collide with the non-negative message codes below.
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
     * This equals the code of 'r', the same value as CMD_RESET_DEVICE.
     */
    public static final int MESSAGE_RESET_DEVICE = 114;

    public static final int MESSAGE_READ_PROFILE_NAMES = 10;

    // bgc32 ext protocol
    public static final int MESSAGE_READ_EXT = 38;
    /**
     * This matches CMD_AUTO_PID (35), just as MESSAGE_BOARD_INFO_3 matches CMD_BOARD_INFO_3 (20).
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

    /**
     * These are bit indexes, not masks like the FLAG1_ values above, since a mask of 0 would test
     * nothing. For example 1 << FLAG1_POS_EMERGENCY_STOP is 16. Several share a value, so each
     * belongs to its own flag field.
     */
    public static final int FLAG1_POS_ADC1_AUTO_DETECTION = 0;
    public static final int FLAG1_POS_ADC2_AUTO_DETECTION = 1;
    public static final int FLAG1_POS_ADC3_AUTO_DETECTION = 2;
    public static final int FLAG1_POS_EMERGENCY_STOP = 4;
    public static final int FLAG1_POS_UPSIDE_DOWN_AUTO = 1;
    public static final int FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS = 2;
    public static final int FLAG1_POS_REMEBER_LAST_USED_PROFILE = 0;

    /**
     * One unit is about 0.02197 degrees, so 4096 units give 90 degrees and 16384 give a full turn.
     */
    public static final float ANGLE14_DEGREE_SCALE = 360.0f / 16384; // to degree

    public static VersionInfo parseVersionInfo(final byte[] buf, final int payload_length) throws ParseException {
        VersionInfo ver;
        // Payload fields start after the 3 header bytes held at the front of buf.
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

        // The total must equal 21, so payload_length must be exactly 18. The field reads above are
        // bounded only by buf's size, not by payload_length.
        if (payload_length + 3 != 5 + 8 + 8)
            throw new ParseException("Wrong parseVersionInfo format: left " + (payload_length - (5 + 8 + 8)) + " bytes");

        return ver;
    }

    public static VersionInfo parseVersionInfo_v3(final byte[] buf, final int payload_length) throws ParseException {
        // This is the object saved from CMD_BOARD_INFO, which is updated in place rather than
        // copied into a new one.
        VersionInfo ver = MyApplication.getVersionInfo(); // берем сохраненную версию из информации CMD_BOARD_INFO
        int pos = 0 + 3;

        // common CMD_BOARD_INFO_3 part
        try {
            final byte[] device_id = new byte[9];
            // The copy runs before the null check, so a too-short buffer is reported as a format
            // error even when no CMD_BOARD_INFO has been seen.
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

        // The total must equal 72, so payload_length must be exactly 69. Only 21 bytes (indexes 3
        // to 23) are read.
        if (payload_length + 3  != 21 + 21 + 30)
            throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (payload_length - (21 + 21 + 30)) + " bytes");

        return ver;
    }

    // 5 профилей, по 48 байт на имя
    public static void updateProfileNames(final byte[] payload) {
        final DeviceParams parser = MyApplication.getDeviceParams();
        for (int i = 0; i < 5; i++) {
            final int k = i * 48;
            final byte[] profileArray = new byte[48];
            // payload must hold at least 240 bytes. A shorter array makes arraycopy throw out of
            // this method.
            System.arraycopy(payload, k, profileArray, 0, profileArray.length);
            String profileName = null;
            try {
                // trim() also strips NUL padding, because it removes every char up to and
                // including U+0020.
                profileName = new String(profileArray, "UTF-8").trim();

                // фильтруем имя: оставляем только буквы и цифры
                profileName = profileName.replaceAll("[^\\p{L}\\p{Nd}]+", "");
                LogUtils.LOGV("profileName", profileName);
            } catch (final UnsupportedEncodingException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
            // Names that are empty after filtering are stored as null.
            if (profileName.equals(""))
                profileName = null;

            parser.setProfileName(i, profileName);

        }
    }

    // 5 профилей, по 48 байт на имя
    public static byte[] getProfileNamesByteArray(final String[] profileNames) {
        final byte[] bytes = new byte[5 * 48];
        for (int i = 0; i < 5; i++) {
            // profileNames needs at least 5 entries. An index past its end is outside the try and
            // propagates.
            String s = profileNames[i];
            try {
                // A null or empty name copies a single zero byte into an already zeroed slot, so
                // the whole 48-byte slot stays zero.
                byte[] array = new byte[]{0};
                if (s != null && !s.equals(""))
                    array = s.getBytes("UTF-8");

                // Names longer than 48 bytes are cut at byte 48 and may split a UTF-8 sequence.
                // "Outdoor" fills 7 bytes followed by 41 zeros.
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
    public static final int RC_INPUT_ANALOG_BIT = 1 << 5;
    /**
     * ADC inputs are the analog bit plus 1 to 3, giving 33, 34 and 35.
     */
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
     * This equals 1|2|4|8|16 = 31. AUTO_PID_STOP adds no bits.
     */
    public static final int AUTO_PID_DEFAULT_CFG = AUTO_PID_CFG_ROLL | AUTO_PID_CFG_PITCH | AUTO_PID_CFG_YAW | AUTO_PID_CFG_SEND_GUI | AUTO_PID_CFG_KEEP_CURRENT | AUTO_PID_STOP;

    // external FC config
    public static final int EXT_FC_INPUT_ROLL = 3;
    public static final int EXT_FC_INPUT_PITCH = 4;

    // config flags
    public static final int FLAG_BLINK_PROFILE = 1 << 3;

    public static byte[] getAutoPidStartCommand(final int mode, final int cfg, final int kill_timeout) {
        // Only the first 3 of the 19 bytes are set, and the rest stay zero.
        final byte[] bytes = new byte[19];
        int pos = 0;
        bytes[pos++] = (byte) (mode & 0xff);
        // cfg and kill_timeout keep only their low 8 bits, so a kill_timeout of 300 is sent as 44.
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
}
