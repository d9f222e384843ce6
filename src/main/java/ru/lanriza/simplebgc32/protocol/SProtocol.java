/*
 * Encodes and decodes the binary frames exchanged with a controller board that has roll, pitch and
 * yaw axes. It holds the command and menu codes, little-endian 16-bit helpers, parsers that fill
 * application-wide state, and builders that produce outgoing payloads. Incoming frames enter
 * through parseCmd, which verifies the payload checksum, dispatches on the command code, writes
 * results into the DeviceParams and VersionInfo held by MyApplication, and reports each outcome to
 * an Android Handler as a MESSAGE_* code. The parsers expect the command byte at buffer offset 0
 * and the payload from offset 3, and read fields in sequence through a running index; all but the
 * profile-name parser reject a frame whose consumed length differs from incBytes.
 * getProfileDataArray and getProfileNamesByteArray write the same layouts back, so read and write
 * field orders must change together.
 */
package ru.lanriza.simplebgc32.protocol;

import android.os.Handler;

import java.io.UnsupportedEncodingException;

import ru.lanriza.simplebgc32.app.MyApplication;

import static ru.lanriza.simplebgc32.utils.LogUtils.LOGE;
import static ru.lanriza.simplebgc32.utils.LogUtils.LOGV;
import static ru.lanriza.simplebgc32.utils.LogUtils.makeLogTag;

@SuppressWarnings("unused")
public class SProtocol {

    /**
     * Log tag for this class's own errors; parseCmd logs under the TAG its caller passes in
     * instead.
     */
    private static String TAG = makeLogTag(SProtocol.class);

    public static final int AUTO_DETECTION              = 0;

    /**
     * Input source codes: analog inputs carry RC_INPUT_ANALOG_BIT (0x20) and virtual ones
     * RC_INPUT_VIRT_BIT (0x40).
     */
    public static final int INPUT_NO                    = 0x00;
    public static final int RC_INPUT_ROLL               = 0x01;
    public static final int RC_INPUT_PITCH              = 0x02;
    public static final int RC_INPUT_YAW                = 0x05;
    public static final int RC_INPUT_ANALOG_BIT         = 0x20;
    /**
     * 0x21 already has bit 0x20 set, so the OR leaves the value at 0x21; likewise ADC2 stays 0x22
     * and ADC3 stays 0x23.
     */
    public static final int RC_INPUT_ADC1               = 0x21 | RC_INPUT_ANALOG_BIT;
    public static final int RC_INPUT_ADC2               = 0x22 | RC_INPUT_ANALOG_BIT;
    public static final int RC_INPUT_ADC3               = 0x23 | RC_INPUT_ANALOG_BIT;
    public static final int RC_INPUT_VIRT_BIT           = 0x40;

    /**
     * These bits use the values 1, 2 and 4, which the second FLAG1 group below also uses, so a
     * bare flag value does not tell which group it belongs to.
     */
    public static final int FLAG1_ADC1_AUTO_DETECTION       = 0x0001;
    public static final int FLAG1_ADC2_AUTO_DETECTION       = 0x0002;
    public static final int FLAG1_ADC3_AUTO_DETECTION       = 0x0004;

    public static final int EXT_FC_INPUT_ROLL           = 3;
    public static final int EXT_FC_INPUT_PITCH          = 4;

    public static final int FLAG1_REMEBER_LAST_USED_PROFILE     = 0x0001;
    public static final int FLAG1_UPSIDE_DOWN_AUTO              = 0x0002;
    public static final int FLAG1_SWAP_FRAME_AND_MAIN_SENSORS   = 0x0004;

    public static final int RC_VIRT_MODE_NORMAL         = 0;
    public static final int RC_VIRT_MODE_CPPM           = 1;
    public static final int RC_VIRT_MODE_SBUS           = 2;
    public static final int RC_VIRT_MODE_SPEKTRUM       = 3;
    /**
     * Values are not contiguous: the API mode is 10 while the others run 0 to 3.
     */
    public static final int RC_VIRT_MODE_API            = 10;

    public static final int DSM2_11MS_10BIT             = 1;
    public static final int DSM2_11MS_11BIT             = 2;
    public static final int DSM2_22MS_10BIT             = 3;
    public static final int DSM2_22MS_11BIT             = 4;
    public static final int DSMX_11MS_10BIT             = 5;
    public static final int DSMX_11MS_11BIT             = 6;
    public static final int DSMX_22MS_10BIT             = 7;
    public static final int DSMX_22MS_11BIT             = 8;

    /**
     * The AUTO_PID_CFG_* values are single bits that combine with OR into the cflags byte of
     * getAutoPidStartCommand; AUTO_PID_STOP is zero, no bits set.
     */
    public static final int AUTO_PID_STOP               = 0;
    public static final int AUTO_PID_CFG_ROLL           = 1;
    public static final int AUTO_PID_CFG_PITCH          = 2;
    public static final int AUTO_PID_CFG_YAW            = 4;
    public static final int AUTO_PID_CFG_SEND_GUI       = 8;
    public static final int AUTO_PID_CFG_KEEP_CURRENT   = 16;
    /**
     * 1 | 2 | 4 | 8 | 16 = 31, every bit of the group.
     */
    public static final int AUTO_PID_DEFAULT_CFG        = AUTO_PID_CFG_ROLL | AUTO_PID_CFG_PITCH | AUTO_PID_CFG_YAW |
                                                          AUTO_PID_CFG_SEND_GUI | AUTO_PID_CFG_KEEP_CURRENT;

    /**
     * Handler message codes: errors are negative, results are zero or positive. parseCmd sends the
     * non-negative codes and MESSAGE_PARSE_ERROR.
     */
    public static final int MESSAGE_VERSION             = 0;
    public static final int MESSAGE_READ                = 1;
    public static final int MESSAGE_WRITE_ERROR         = -4;
    public static final int MESSAGE_PARSE_ERROR         = -3;
    public static final int MESSAGE_READ_ERROR          = -2;
    public static final int MESSAGE_ERROR               = -1;
    public static final int MESSAGE_RT_DATA             = 2;
    public static final int MESSAGE_CONFIRM             = 3;
    public static final int MESSAGE_VERSION_3           = 20;
    public static final int MESSAGE_AUTO_PID            = 35;
    public static final int MESSAGE_READ_PROFILE_NAMES  = 10;

    public static final byte IMU_TYPE_MAIN              = 1;
    public static final byte IMU_TYPE_FRAME             = 2;

    /**
     * 62 is the ASCII character '>'.
     */
    public static final byte CMD_PREFIX                 = 62;

    /**
     * Command codes are matched against the cmd argument of parseCmd and against buffer[0] inside
     * the parsers; several are ASCII letters.
     */
    public static final byte CMD_ERROR                  = -1;
    public static final byte CMD_BOARD_INFO_3           = 20;
    public static final byte CMD_READ_PARAMS_3          = 0x15;
    public static final byte CMD_WRITE_PARAMS_3         = 0x16;
    public static final byte CMD_REALTIME_DATA_3        = 0x17;
    public static final byte CMD_SELECT_IMU_3           = 0x18;
    public static final byte CMD_READ_PROFILE_NAMES     = 28;
    public static final byte CMD_WRITE_PROFILE_NAMES    = 29;
    public static final byte CMD_REQUEST_RT_DATA        = 0x44;
    public static final byte CMD_RESET_FACTORY          = 0x46;
    public static final byte CMD_SWITCH_MOTORS_OFF      = 'm';
    public static final byte CMD_SWITCH_MOTORS_ON       = 'M';
    public static final byte CMD_CALIBRATE_GYRO         = 'g';
    public static final byte CMD_CALIBRATE_ACCELEROMETER= 'A';
    public static final byte CMD_CALIBRATE_EXT_FC_GAINS = 'G';
    public static final byte CMD_CALIBRATE_FOLLOW_OFFSET= 'O';
    public static final byte CMD_CALIBRATE_BATTERY      = 'B';
    public static final byte CMD_CALIBRATE_POLES_AND_DIRECTION = 'P';
    public static final byte CMD_EXECUTE_MENU           = 'E';
    public static final byte CMD_CONTROL_GIMBAL_MOVEMENT= 'C';
    public static final byte CMD_PASS_HELPER_DATA       = 0x48;
    public static final byte CMD_VERSION                = 'V';
    /**
     * CMD_CONTROL_GIMBAL_MOVEMENT and CMD_CONFIRM are both 'C', so a switch can hold only one case
     * for that value; parseCmd treats an incoming 'C' as a confirmation.
     */
    public static final byte CMD_CONFIRM                = 'C';
    public static final byte CMD_RESET_DEVICE           = 'r';
    public static final byte CMD_REQ_INFO_RC_STATE      = 'I';
    public static final byte CMD_TRIGGER_OUTPUT_PIN     = 'T';
    public static final byte CMD_READ_PROFILE           = 'R';
    public static final byte CMD_WRITE_PARAMS           = 'W';
    public static final byte CMD_AUTO_PID               = '#';

    /**
     * Codes do not follow the names' numbering: PROFILE4 and PROFILE5 are 14 and 15, not 4 and 5,
     * so a profile index cannot be turned into a code by adding it to PROFILE1.
     */
    public static final byte MENU_CMD_NO                = 0;
    public static final byte MENU_CMD_PROFILE1          = 1;
    public static final byte MENU_CMD_PROFILE2          = 2;
    public static final byte MENU_CMD_PROFILE3          = 3;
    public static final byte MENU_CMD_PROFILE4          = 14;
    public static final byte MENU_CMD_PROFILE5          = 15;
    public static final byte MENU_CMD_SWAP_PITCH_ROLL   = 4;
    public static final byte MENU_CMD_SWAP_YAW_ROLL     = 5;
    public static final byte MENU_CMD_CALIB_ACC         = 6;
    public static final byte MENU_CMD_RESET             = 7;
    public static final byte MENU_CMD_SET_ANGLE         = 8;
    public static final byte MENU_CMD_CALIB_GYRO        = 9;
    public static final byte MENU_CMD_MOTOR_TOGGLE      = 10;
    public static final byte MENU_CMD_MOTOR_ON          = 11;
    public static final byte MENU_CMD_MOTOR_OFF         = 12;
    public static final byte MENU_CMD_FRAME_UPSIDE_DOWN = 13;
    public static final byte MENU_CMD_LOOK_DOWN         = 17;
    public static final byte MENU_CMD_AUTO_PID          = 16;
    public static final byte MENU_CMD_RC_BIND           = 19;
    public static final byte MENU_CMD_CALIB_ACC_TEMP    = 21;
    public static final byte MENU_CMD_CALIB_GYRO_TEMP   = 20;
    public static final byte MENU_CMD_HOME_POSITION     = 18;
    public static final byte MENU_CMD_CALIB_MAG         = 33;
    public static final byte MENU_CMD_RUN_SCRIPT1       = 23;
    public static final byte MENU_CMD_RUN_SCRIPT2       = 24;
    public static final byte MENU_CMD_RUN_SCRIPT3       = 25;
    public static final byte MENU_CMD_RUN_SCRIPT4       = 26;
    public static final byte MENU_CMD_RUN_SCRIPT5       = 27;

    public static final byte CODE_DEFAULT_PROFILE       = -1;

    /**
     * Equals 360 / 16384, one step of a 14-bit full turn: raw 4096 becomes 90 degrees and raw
     * -8192 becomes -180.
     */
    public static final float ANGLE14_DEGREE_SCALE      = 0.02197265625f;

    /**
     * Keeps the low 8 bits, so 300 becomes 44 and -1 becomes 0xFF.
     */
    private static byte intToByteU(int i) {
        return (byte) (i & 0xFF);
    }

    /**
     * Combines two bytes little-endian with both treated as unsigned: LSB 0x38 and MSB 0xFF give
     * 56 + 65280 = 65336.
     */
    public static int getIntUnsigned(byte LSB, byte MSB) {
        return (LSB & 0xFF) + ((MSB & 0xFF) << 8);
    }

    /**
     * Only the LSB is masked; the MSB sign-extends before the shift, so LSB 0x38 and MSB 0xFF give
     * 56 + (-256) = -200, and results span -32768..32767.
     */
    public static int getIntSigned(byte LSB, byte MSB) {
        return (LSB & 0xFF) + (MSB << 8);
    }

    /**
     * getFirstByte and getSecondByte split the low 16 bits of a value little-endian, the inverse
     * of getIntSigned: -200 gives 0x38 then 0xFF, and bits above 16 are dropped.
     */
    private static byte getFirstByte(int value) {
        return (byte) (value & 0xFF);
    }

    private static byte getSecondByte(int value) {
        return (byte) ((value >> 8) & 0xFF);
    }

    /**
     * Widens a byte to 0..255, so (byte) -1 reads as 255; values passed through it are never
     * negative.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Builds a 19-byte payload in which only the first three bytes are set (profileId, cflags and
     * gainVsStablity, each cut to 8 bits); the other 16 bytes stay zero.
     */
    public static byte[] getAutoPidStartCommand(int profileId, int cflags, int gainVsStablity) {
        byte[] bytes = new byte[19];

        bytes[0] = (byte)( profileId & 0xFF );
        bytes[1] = (byte)( cflags );
        bytes[2] = (byte)( gainVsStablity );

        return bytes;
    }

    /**
     * Reads five fixed 48-byte slots, with slot i starting at buffer offset 3 + i * 48 (after the
     * 3-byte header), so buffer must hold at least 243 bytes or arraycopy throws. trim drops
     * leading and trailing characters up to space, including zero padding. The regex then
     * removes every character that is not a letter or decimal digit, so "My Cam 1" is stored as
     * "MyCam1". A slot that ends up empty is stored as null.
     */
    public static void updateProfileNames(byte[] buffer) {
        DeviceParams devParams = MyApplication.getDeviceParams();

        // Always five slots regardless of incBytes; a buffer that is too short throws
        // ArrayIndexOutOfBoundsException from arraycopy, which parseCmd's general catch logs
        // without sending a Handler message.
        for (int i = 0; i < 5; i++) {
            byte[] profileName = new byte[48];
            System.arraycopy(buffer, 3 + i * 48, profileName, 0, 48);
            String name = null;
            try {
                name = new String(profileName, "UTF-8").trim();
                // \p{L} and \p{Nd} match letters and digits of any script, so non-Latin names keep
                // their letters.
                name = name.replaceAll("[^\\p{L}\\p{Nd}]+", "");
                LOGV("profileName", name);
            } catch (UnsupportedEncodingException e) {
                LOGE(TAG, e.getMessage(), e);
            }

            // A slot that held only padding, spaces or punctuation reaches this point empty and is
            // stored as null.
            if (name.equals("")) name = null;
            devParams.setProfileName(name, i);
        }
    }

    /**
     * Produces 240 bytes: five 48-byte slots at offsets i * 48, zero-padded because a new array
     * starts zeroed. Names are read from the shared DeviceParams by slot index.
     */
    public static byte[] getProfileNamesByteArray(String[] list) {
        byte[] bytes = new byte[5 * 48];

        for (int i = 0; i < 5; i++) {
            String name = MyApplication.getDeviceParams().getProfileName(i);

            try {
                // For a null or empty name this single zero byte is copied, leaving the whole slot
                // zeros.
                byte[] profileName = new byte[1];
                if (name != null && !name.equals("")) {
                    profileName = name.getBytes("UTF-8");
                }
                // Copies at most 48 bytes; length is counted in UTF-8 bytes, so a name whose
                // encoding exceeds 48 bytes is cut at byte 48.
                System.arraycopy(profileName, 0, bytes, i * 48, profileName.length < 48 ? profileName.length : 48);
            } catch (Exception e) {
                LOGE(TAG, e.getMessage(), e);
            }
        }

        return bytes;
    }

    /**
     * Parses a profile frame into the stored Profile for the id in the first payload byte,
     * creating a new Profile when none is stored, and returns that id. buffer[0] selects the
     * layout: CMD_READ_PARAMS_3 adds three frame-axis bytes and a 26-byte tail, giving a 134-byte
     * payload instead of 105. A length mismatch or a read past the buffer end becomes a
     * ParseException.
     */
    public static int updateDeviceParams(byte[] buffer, int incBytes) throws ParseException {
        int cnt = 3;

        DeviceParams devParams = MyApplication.getDeviceParams();

        // Only CMD_READ_PARAMS_3 selects the long layout; any other value, including 'R', takes
        // the short one.
        int cmd = buffer[0];
        try {
            int profileID = unsignedToBytes(buffer[cnt++]);

            Profile lastProfile = devParams.getProfile(profileID);
            if (lastProfile == null) {
                lastProfile = new Profile();
            }

            Profile.EulerAngle roll = lastProfile.getRoll();
            Profile.EulerAngle pitch = lastProfile.getPitch();
            Profile.EulerAngle yaw = lastProfile.getYaw();

            // Per axis, six consecutive bytes: P, I, D, power, invert, poles. This and every later
            // per-axis loop go roll, pitch, yaw, the same order getProfileDataArray writes.
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setP(unsignedToBytes(buffer[cnt++]));
                angle.setI(unsignedToBytes(buffer[cnt++]));
                angle.setD(unsignedToBytes(buffer[cnt++]));
                angle.setPower(unsignedToBytes(buffer[cnt++]));
                angle.setInvert(unsignedToBytes(buffer[cnt++]));
                angle.setPoles(unsignedToBytes(buffer[cnt++]));
            }

            lastProfile.setLimitAngleAcc(unsignedToBytes(buffer[cnt++]));
            // Stored as a signed byte without masking, so 0xF6 becomes -10; only roll and pitch
            // have this field.
            roll.setExtFcGain(buffer[cnt++]);
            pitch.setExtFcGain(buffer[cnt++]);

            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                // Java evaluates arguments left to right, so the first cnt++ supplies the low byte
                // and the second the high byte.
                angle.setRcMinAngle(getIntSigned(buffer[cnt++], buffer[cnt++]));
                angle.setRcMaxAngle(getIntSigned(buffer[cnt++], buffer[cnt++]));
                angle.setRcMode(unsignedToBytes(buffer[cnt++]));
                angle.setRcLpf(unsignedToBytes(buffer[cnt++]));
                angle.setRcSpeed(unsignedToBytes(buffer[cnt++]));
                angle.setRcFollow(unsignedToBytes(buffer[cnt++]));
            }

            lastProfile.setGyroTrust(unsignedToBytes(buffer[cnt++]));
            lastProfile.setUseModel(unsignedToBytes(buffer[cnt++]));
            lastProfile.setPwmFreq(unsignedToBytes(buffer[cnt++]));
            lastProfile.setSerialSpeed(unsignedToBytes(buffer[cnt++]));

            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                // Trim, follow offset and the axis fields are kept as signed bytes, without
                // unsignedToBytes.
                angle.setRcTrim(buffer[cnt++]);
            }

            lastProfile.setRcDeadband(unsignedToBytes(buffer[cnt++]));
            lastProfile.setRcExpoRate(unsignedToBytes(buffer[cnt++]));
            lastProfile.setRcVirtMode(unsignedToBytes(buffer[cnt++]));

            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setRcMap(unsignedToBytes(buffer[cnt++]));
            }

            lastProfile.setRcMapCmd(unsignedToBytes(buffer[cnt++]));
            roll.setRcMapFc(unsignedToBytes(buffer[cnt++]));
            pitch.setRcMapFc(unsignedToBytes(buffer[cnt++]));
            roll.setRcMixFc(unsignedToBytes(buffer[cnt++]));
            pitch.setRcMixFc(unsignedToBytes(buffer[cnt++]));
            lastProfile.setFollowMode(unsignedToBytes(buffer[cnt++]));
            lastProfile.setFollowDeadband(unsignedToBytes(buffer[cnt++]));
            lastProfile.setFollowExpoRate(unsignedToBytes(buffer[cnt++]));
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setFollowOffset(buffer[cnt++]);
            }
            devParams.setProfile(profileID, lastProfile);

            lastProfile.setAxisTop(buffer[cnt++]);
            lastProfile.setAxisRight(buffer[cnt++]);
            // Frame axis and frame IMU position bytes exist only in the CMD_READ_PARAMS_3 layout;
            // getProfileDataArray writes them when the board version is 30 or higher, and the two
            // conditions must stay in step.
            if (cmd == CMD_READ_PARAMS_3) {
                lastProfile.setFrameAxisTop(buffer[cnt++]);
                lastProfile.setFrameAxisRight(buffer[cnt++]);
                lastProfile.setFrameIMUpos(unsignedToBytes(buffer[cnt++]));
            }

            lastProfile.setGyroLpf(unsignedToBytes(buffer[cnt++]));
            lastProfile.setGyroSens(unsignedToBytes(buffer[cnt++]));
            lastProfile.setI2cInternalPullups(unsignedToBytes(buffer[cnt++]));
            lastProfile.setSkipGyroCalib(unsignedToBytes(buffer[cnt++]));
            lastProfile.setRcCmdLow(unsignedToBytes(buffer[cnt++]));
            lastProfile.setRcCmdMid(unsignedToBytes(buffer[cnt++]));
            lastProfile.setRcCmdHigh(unsignedToBytes(buffer[cnt++]));
            lastProfile.setMenuCmd1(unsignedToBytes(buffer[cnt++]));
            lastProfile.setMenuCmd2(unsignedToBytes(buffer[cnt++]));
            lastProfile.setMenuCmd3(unsignedToBytes(buffer[cnt++]));
            lastProfile.setMenuCmd4(unsignedToBytes(buffer[cnt++]));
            lastProfile.setMenuCmd5(unsignedToBytes(buffer[cnt++]));
            lastProfile.setMenuCmdLong(unsignedToBytes(buffer[cnt++]));
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setOutputValue(unsignedToBytes(buffer[cnt++]));
            }
            //bat_threshold_alarm        # 2 signed bytes
            //bat_threshold_motors    # 2 signed bytes
            //bat_comp_ref            # 2 signed bytes
            lastProfile.setBatThresholdAlarm(getIntSigned(buffer[cnt++], buffer[cnt++]));
            lastProfile.setBatThresholdMotors(getIntSigned(buffer[cnt++], buffer[cnt++]));
            lastProfile.setBatCompRef(getIntSigned(buffer[cnt++], buffer[cnt++]));
            lastProfile.setBeeperModes(buffer[cnt++]);
            lastProfile.setFollowRollMixStart(unsignedToBytes(buffer[cnt++]));
            lastProfile.setFollowRollMixRange(unsignedToBytes(buffer[cnt++]));
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setBoosterPower(unsignedToBytes(buffer[cnt++]));
            }
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setFollowSpeed(unsignedToBytes(buffer[cnt++]));
            }
            lastProfile.setFrameAngleFromMotors(buffer[cnt++]);

            // The 26-byte extended tail: three 2-byte values, four servo outputs, servo rate, four
            // adaptive PID bytes, three follow LPF bytes, two 2-byte flag words, Spektrum mode,
            // two reserved bytes and the current IMU (6+4+1+4+3+4+1+2+1 = 26).
            if (cmd == CMD_READ_PARAMS_3) {
                for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                    angle.setRcMemoryRoll(getIntSigned(buffer[cnt++], buffer[cnt++]));
                }

                lastProfile.setServo1Out(unsignedToBytes(buffer[cnt++]));
                lastProfile.setServo2Out(unsignedToBytes(buffer[cnt++]));
                lastProfile.setServo3Out(unsignedToBytes(buffer[cnt++]));
                lastProfile.setServo4Out(unsignedToBytes(buffer[cnt++]));

                lastProfile.setServoRate(unsignedToBytes(buffer[cnt++]));

                lastProfile.setAdaptivePIDEnabled(unsignedToBytes(buffer[cnt++]));
                lastProfile.setAdaptivePIDThreshold(unsignedToBytes(buffer[cnt++]));
                lastProfile.setAdaptivePIDRate(unsignedToBytes(buffer[cnt++]));
                lastProfile.setAdaptivePIDRecoveryFactor(unsignedToBytes(buffer[cnt++]));

                for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                    angle.setFollowLpf(unsignedToBytes(buffer[cnt++]));
                }

                // Flag words go through getIntSigned, so a word with bit 15 set is stored
                // negative; test bits with & rather than by comparing magnitudes.
                lastProfile.setGeneralFlags1(getIntSigned(buffer[cnt++], buffer[cnt++]));
                lastProfile.setProfileFlags1(getIntSigned(buffer[cnt++], buffer[cnt++]));

                lastProfile.setSpektrumMode(unsignedToBytes(buffer[cnt++]));
                lastProfile.setReserved(getIntSigned(buffer[cnt++], buffer[cnt++]));

                lastProfile.setCurIMU(unsignedToBytes(buffer[cnt++]));
            }

            // the current profile id is the last data byte
            devParams.setCurrentProfileId((byte) unsignedToBytes(buffer[cnt]));

            // cnt points at the last payload byte, which was read without advancing, so a payload
            // of incBytes bytes starting at offset 3 ends at incBytes + 2; in the short layout cnt
            // is 107 and incBytes must be 105.
            if ((incBytes + 2 != cnt) || profileID == -1) {
                throw new ParseException("Wrong updateDeviceParams format: left " + (incBytes - cnt) + " bytes");
            }
            return profileID;
        } catch (IndexOutOfBoundsException ex) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (incBytes - cnt) + " bytes");
        }
    }

    /**
     * Parses an auto-tuning result into the given profile: nine PID bytes grouped by coefficient
     * (P for roll, pitch and yaw, then I, then D), unlike the per-axis grouping in
     * updateDeviceParams. With 48 further bytes skipped, the payload must be 57 bytes: 3 + 9 + 48
     * = 60 = incBytes + 3.
     */
    private static void updateAutoPID(byte[] buffer, int incBytes, int profileID) throws ParseException {
        DeviceParams devParams = MyApplication.getDeviceParams();

        int cnt = 3;

        try {
            Profile lastProfile = devParams.getProfile(profileID);

            Profile.EulerAngle roll = lastProfile.getRoll();
            Profile.EulerAngle pitch = lastProfile.getPitch();
            Profile.EulerAngle yaw = lastProfile.getYaw();

            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setP(unsignedToBytes(buffer[cnt++]));
            }
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setI(unsignedToBytes(buffer[cnt++]));
            }
            for (Profile.EulerAngle angle : new Profile.EulerAngle[]{roll, pitch, yaw}) {
                angle.setD(unsignedToBytes(buffer[cnt++]));
            }

            // the remaining 48 bytes are not parsed
            cnt += 48;

            if (cnt != incBytes + 3 || profileID == -1) {
                throw new ParseException("Wrong updateAutoPID format: left " + (incBytes - cnt) + " bytes");
            }
        } catch (IndexOutOfBoundsException ex) {
            throw new ParseException("Wrong updateAutoPID format: left " + (incBytes - cnt) + " bytes");
        }

    }

    /**
     * Sums the bytes from offset 4 up to but excluding incBytes and compares the remainder modulo
     * 256 with chkSum; parseCmd calls the two-argument overload below instead.
     */
    private static boolean isValid(byte[] buffer, int incBytes, int chkSum) {
        int sum = 0;
        for (int i = 4; i < incBytes; i++) {
            sum += buffer[i];
        }
        return (sum % 256) == chkSum;
    }

    /**
     * True when bufferLength reaches incBytes; equal lengths count as complete.
     */
    private static boolean isComplete(int bufferLength, int incBytes) {
        return bufferLength >= incBytes;
    }

    /**
     * Decodes a realtime frame into a new RealTimeData. buffer[0] equal to CMD_REALTIME_DATA_3
     * adds three frame angles and a current-IMU byte, for a 63-byte payload instead of 56. A
     * current-profile byte of 5 or more returns null before the power bytes are read, so no length
     * check runs in that case.
     */
    public static RealTimeData parseRealTimeData(byte[] buffer, int incBytes) throws ParseException {
        RealTimeData rtData = new RealTimeData();

        int cmdByte = buffer[0];
        int cnt = 3;

        try {
            // Per axis, a 2-byte signed acc value then a 2-byte signed gyro value, 12 bytes in
            // all.
            for (RealTimeData.EulerAngleRT angle : new RealTimeData.EulerAngleRT[]{rtData.getRoll(), rtData.getPitch(), rtData.getYaw()}) {
                angle.setAcc(getIntSigned(buffer[cnt++], buffer[cnt++]));
                angle.setGyro(getIntSigned(buffer[cnt++], buffer[cnt++]));
            }

            // Four 2-byte signed debug values, at payload offsets 12..19.
            rtData.setDebug1(getIntSigned(buffer[cnt++], buffer[cnt++]));
            rtData.setDebug2(getIntSigned(buffer[cnt++], buffer[cnt++]));
            rtData.setDebug3(getIntSigned(buffer[cnt++], buffer[cnt++]));
            rtData.setDebug4(getIntSigned(buffer[cnt++], buffer[cnt++]));

            for (RealTimeData.EulerAngleRT angle : new RealTimeData.EulerAngleRT[]{rtData.getRoll(), rtData.getPitch(), rtData.getYaw()}) {
                angle.setRc(getIntSigned(buffer[cnt++], buffer[cnt++]));
            }
            rtData.setRcCmd(getIntSigned(buffer[cnt++], buffer[cnt++]));
            // The ExtFc value exists only for roll and pitch; yaw has none.
            rtData.getRoll().setExtFc(getIntSigned(buffer[cnt++], buffer[cnt++]));
            rtData.getPitch().setExtFc(getIntSigned(buffer[cnt++], buffer[cnt++]));

            for (RealTimeData.EulerAngleRT angle : new RealTimeData.EulerAngleRT[]{rtData.getRoll(), rtData.getPitch(), rtData.getYaw()}) {
                // Raw 14-bit units become degrees: raw 2048 gives 45.0.
                angle.setAngle(getIntSigned(buffer[cnt++], buffer[cnt++]) * ANGLE14_DEGREE_SCALE);
            }

            if (cmdByte == CMD_REALTIME_DATA_3) {
                for (RealTimeData.EulerAngleRT angle : new RealTimeData.EulerAngleRT[]{rtData.getRoll(), rtData.getPitch(), rtData.getYaw()}) {
                    angle.setFrameAngle(getIntSigned(buffer[cnt++], buffer[cnt++]) * ANGLE14_DEGREE_SCALE);
                }
            }

            for (RealTimeData.EulerAngleRT angle : new RealTimeData.EulerAngleRT[]{rtData.getRoll(), rtData.getPitch(), rtData.getYaw()}) {
                angle.setRcAngle(getIntSigned(buffer[cnt++], buffer[cnt++]) * ANGLE14_DEGREE_SCALE);
            }

            rtData.setCycleTime(getIntSigned(buffer[cnt++], buffer[cnt++]));
            // The only unsigned 16-bit field in this frame, counting 0..65535.
            rtData.setI2cErrorCount(getIntUnsigned(buffer[cnt++], buffer[cnt++]));
            rtData.setErrorCode(unsignedToBytes(buffer[cnt++]));

            rtData.setBatLevel(getIntSigned(buffer[cnt++], buffer[cnt++]));
            rtData.setOtherFlags(unsignedToBytes(buffer[cnt++]));

            if (cmdByte == CMD_REALTIME_DATA_3) {
                rtData.setCurImu((unsignedToBytes(buffer[cnt++])));
            }

            rtData.setCurProfile(unsignedToBytes(buffer[cnt++]));
            // Profiles are numbered 0..4; a larger byte makes the method return null, and parseCmd
            // stores and announces that null the same way as a result.
            if (rtData.getCurProfile() < 0 || rtData.getCurProfile() >= 5) {
                return null;
            }

            for (RealTimeData.EulerAngleRT angle : new RealTimeData.EulerAngleRT[]{rtData.getRoll(), rtData.getPitch(), rtData.getYaw()}) {
                angle.setPower(unsignedToBytes(buffer[cnt++]));
            }

            // Short layout: 3 + 56 = 59 = incBytes + 3; a frame with missing or extra bytes raises
            // ParseException.
            if (incBytes + 3 != cnt) {
                throw new ParseException("Wrong parseRealTimeData format: left " + (incBytes - cnt) + " bytes");
            }

            return rtData;
        } catch (IndexOutOfBoundsException ex) {
            throw new ParseException("Wrong parseRealTimeData format: left " + (incBytes - cnt) + " bytes");
        }

    }

    /**
     * Serializes the current profile, the same as passing null as the profile id.
     */
    public static byte[] getProfileDataArray(DeviceParams devParams) {
        return getProfileDataArray(devParams, null);
    }

    /**
     * Fields are written in the order updateDeviceParams reads them, and the profile id goes out
     * as both the first and the last byte. A 256-byte scratch array is trimmed to the bytes
     * actually used: 105 when the board version is below 30, and 134 otherwise. Returns null when
     * no Profile is stored for that profile id.
     */
    public static byte[] getProfileDataArray(DeviceParams devParams, Integer profile) {
        // 256 bytes leave room beyond the longest layout of 134.
        byte bytes[] = new byte[256];
        int cnt = 0;

        // A null id falls back to DeviceParams' current profile id; the unboxed id is then masked
        // to one byte.
        if (profile == null) profile = devParams.getCurrentProfileId();
        bytes[cnt++] = (byte) (profile & 0xFF);

        Profile profileObj = devParams.getProfile(profile);
        if (profileObj != null) {
            Profile.EulerAngle roll = profileObj.getRoll();
            Profile.EulerAngle pitch = profileObj.getPitch();
            Profile.EulerAngle yaw = profileObj.getYaw();

            Profile.EulerAngle[] angles = new Profile.EulerAngle[]{roll, pitch, yaw};
            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = intToByteU(angle.getP());
                bytes[cnt++] = intToByteU(angle.getI());
                bytes[cnt++] = intToByteU(angle.getD());
                bytes[cnt++] = intToByteU(angle.getPower());
                bytes[cnt++] = intToByteU(angle.getInvert());
                bytes[cnt++] = intToByteU(angle.getPoles());
            }

            bytes[cnt++] = intToByteU(profileObj.getLimitAngleAcc());
            bytes[cnt++] = intToByteU(roll.getExtFcGain());
            bytes[cnt++] = intToByteU(pitch.getExtFcGain());
            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = getFirstByte(angle.getRcMinAngle());
                bytes[cnt++] = getSecondByte(angle.getRcMinAngle());
                bytes[cnt++] = getFirstByte(angle.getRcMaxAngle());
                bytes[cnt++] = getSecondByte(angle.getRcMaxAngle());
                bytes[cnt++] = intToByteU(angle.getRcMode());
                bytes[cnt++] = intToByteU(angle.getRcLpf());
                bytes[cnt++] = intToByteU(angle.getRcSpeed());
                bytes[cnt++] = intToByteU(angle.getRcFollow());
            }
            bytes[cnt++] = intToByteU(profileObj.getGyroTrust());
            bytes[cnt++] = intToByteU(profileObj.getUseModel());
            bytes[cnt++] = intToByteU(profileObj.getPwmFreq());
            bytes[cnt++] = intToByteU(profileObj.getSerialSpeed());

            for (Profile.EulerAngle angle : angles) {
                // Signed fields are cast straight to byte, matching the parser, which reads them
                // back without masking.
                bytes[cnt++] = (byte) (angle.getRcTrim());
            }

            bytes[cnt++] = intToByteU(profileObj.getRcDeadband());
            bytes[cnt++] = intToByteU(profileObj.getRcExpoRate());
            bytes[cnt++] = intToByteU(profileObj.getRcVirtMode());
            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = intToByteU(angle.getRcMap());
            }
            bytes[cnt++] = intToByteU(profileObj.getRcMapCmd());
            bytes[cnt++] = intToByteU(roll.getRcMapFc());
            bytes[cnt++] = intToByteU(pitch.getRcMapFc());
            bytes[cnt++] = intToByteU(roll.getRcMixFc());
            bytes[cnt++] = intToByteU(pitch.getRcMixFc());
            bytes[cnt++] = intToByteU(profileObj.getFollowMode());
            bytes[cnt++] = intToByteU(profileObj.getFollowDeadband());
            bytes[cnt++] = intToByteU(profileObj.getFollowExpoRate());

            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = (byte) (angle.getFollowOffset());
            }
            bytes[cnt++] = (byte) (profileObj.getAxisTop());
            bytes[cnt++] = (byte) (profileObj.getAxisRight());

            // Reads the board version from MyApplication's VersionInfo, which must be non-null
            // here, so version data has to be parsed before a profile is built.
            if (MyApplication.getVersionInfo().getBoardVer() >= 30) {
                bytes[cnt++] = (byte) (profileObj.getFrameAxisTop());
                bytes[cnt++] = (byte) (profileObj.getFrameAxisRight());
                bytes[cnt++] = intToByteU(profileObj.getFrameIMUpos());
            }

            bytes[cnt++] = intToByteU(profileObj.getGyroLpf());
            bytes[cnt++] = intToByteU(profileObj.getGyroSens());
            bytes[cnt++] = intToByteU(profileObj.getI2cInternalPullups());
            bytes[cnt++] = intToByteU(profileObj.getSkipGyroCalib());
            bytes[cnt++] = intToByteU(profileObj.getRcCmdLow());
            bytes[cnt++] = intToByteU(profileObj.getRcCmdMid());
            bytes[cnt++] = intToByteU(profileObj.getRcCmdHigh());
            bytes[cnt++] = intToByteU(profileObj.getMenuCmd1());
            bytes[cnt++] = intToByteU(profileObj.getMenuCmd2());
            bytes[cnt++] = intToByteU(profileObj.getMenuCmd3());
            bytes[cnt++] = intToByteU(profileObj.getMenuCmd4());
            bytes[cnt++] = intToByteU(profileObj.getMenuCmd5());
            bytes[cnt++] = intToByteU(profileObj.getMenuCmdLong());
            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = intToByteU(angle.getOutputValue());
            }
            //bat_threshold_alarm        # 2 signed bytes
            //bat_threshold_motors    # 2 signed bytes
            //bat_comp_ref            # 2 signed bytes

            bytes[cnt++] = getFirstByte(profileObj.getBatThresholdAlarm());
            bytes[cnt++] = getSecondByte(profileObj.getBatThresholdAlarm());
            bytes[cnt++] = getFirstByte(profileObj.getBatThresholdMotors());
            bytes[cnt++] = getSecondByte(profileObj.getBatThresholdMotors());
            bytes[cnt++] = getFirstByte(profileObj.getBatCompRef());
            bytes[cnt++] = getSecondByte(profileObj.getBatCompRef());

            bytes[cnt++] = intToByteU(profileObj.getBeeperModes());
            bytes[cnt++] = intToByteU(profileObj.getFollowRollMixStart());
            bytes[cnt++] = intToByteU(profileObj.getFollowRollMixRange());
            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = intToByteU(angle.getBoosterPower());
            }
            for (Profile.EulerAngle angle : angles) {
                bytes[cnt++] = intToByteU(angle.getFollowSpeed());
            }
            bytes[cnt++] = intToByteU(profileObj.getFrameAngleFromMotors());

            if (MyApplication.getVersionInfo().getBoardVer() >= 30) {
                for (Profile.EulerAngle angle : angles) {
                    bytes[cnt++] = getFirstByte(angle.getRcMemoryRoll());
                    bytes[cnt++] = getSecondByte(angle.getRcMemoryRoll());
                }

                bytes[cnt++] = intToByteU(profileObj.getServo1Out());
                bytes[cnt++] = intToByteU(profileObj.getServo2Out());
                bytes[cnt++] = intToByteU(profileObj.getServo3Out());
                bytes[cnt++] = intToByteU(profileObj.getServo4Out());

                bytes[cnt++] = intToByteU(profileObj.getServoRate());

                bytes[cnt++] = intToByteU(profileObj.getAdaptivePIDEnabled());
                bytes[cnt++] = intToByteU(profileObj.getAdaptivePIDThreshold());
                bytes[cnt++] = intToByteU(profileObj.getAdaptivePIDRate());
                bytes[cnt++] = intToByteU(profileObj.getAdaptivePIDRecoveryFactor());

                for (Profile.EulerAngle angle : angles) {
                    bytes[cnt++] = intToByteU(angle.getFollowLpf());
                }

                bytes[cnt++] = getFirstByte(profileObj.getGeneralFlags1());
                bytes[cnt++] = getSecondByte(profileObj.getGeneralFlags1());
                bytes[cnt++] = getFirstByte(profileObj.getProfileFlags1());
                bytes[cnt++] = getSecondByte(profileObj.getProfileFlags1());

                bytes[cnt++] = intToByteU(profileObj.getSpektrumMode());
                bytes[cnt++] = getFirstByte(profileObj.getReserved());
                bytes[cnt++] = getSecondByte(profileObj.getReserved());

                bytes[cnt++] = intToByteU(profileObj.getCurIMU());
            }
            // Closing byte: the profile id again, which updateDeviceParams reads back as the
            // current profile id.
            bytes[cnt++] = intToByteU(profile);

        } else {
            return null;
        }

        // Trims the scratch array to the cnt bytes actually written.
        byte[] result = new byte[cnt];
        System.arraycopy(bytes, 0, result, 0, cnt);

        return result;
    }

    /**
     * Builds the 13-byte control payload: the mode byte, then for roll, pitch and yaw a speed
     * followed by an angle, each 16-bit little-endian; values beyond 16 bits lose their upper
     * bits.
     */
    public static byte[] getCmdControlDataArray(ControlCmd c) {
        byte bytes[] = new byte[13];
        int cnt = 0;

        bytes[cnt++] = (byte) (c.getControlMode() & 0xFF);

        bytes[cnt++] = getFirstByte(c.getSpeedRoll());
        bytes[cnt++] = getSecondByte(c.getSpeedRoll());
        bytes[cnt++] = getFirstByte(c.getAngleRoll());
        bytes[cnt++] = getSecondByte(c.getAngleRoll());

        bytes[cnt++] = getFirstByte(c.getSpeedPitch());
        bytes[cnt++] = getSecondByte(c.getSpeedPitch());
        bytes[cnt++] = getFirstByte(c.getAnglePitch());
        bytes[cnt++] = getSecondByte(c.getAnglePitch());

        bytes[cnt++] = getFirstByte(c.getSpeedYaw());
        bytes[cnt++] = getSecondByte(c.getSpeedYaw());
        bytes[cnt++] = getFirstByte(c.getAngleYaw());
        bytes[cnt++] = getSecondByte(c.getAngleYaw());

        return bytes;
    }

    /**
     * Reads 6 bytes: board version, a 2-byte firmware version, debug mode and 2-byte feature bits.
     * With the 12 bytes skipped after them, the payload must be exactly 18 bytes: 3 + 6 + 12 = 21
     * = incBytes + 3.
     */
    public static VersionInfo parseVersionInfo(byte[] buffer, int incBytes) throws ParseException {
        int cnt = 3;
        try {
            VersionInfo vInfo = new VersionInfo();

            // Masked to 0..255; getProfileDataArray compares this value with 30 to choose its
            // layout.
            vInfo.setBoardVer(buffer[cnt++] & 0xff);
            vInfo.setFirmwareVer(getIntUnsigned(buffer[cnt++], buffer[cnt++]));

            vInfo.setDebugMode(buffer[cnt++] & 0xff);

            // Both 16-bit fields here are unsigned, so values up to 65535 stay positive.
            vInfo.setBoardFeatures(getIntUnsigned(buffer[cnt++], buffer[cnt++]));

            // the trailing 12 bytes are not parsed
            int end = cnt + 12;

            if (incBytes + 3 != end) {
                throw new ParseException("Wrong parseVersionInfo format: left " + (incBytes - end) + " bytes");
            }
            return vInfo;
        } catch (IndexOutOfBoundsException ex) {
            throw new ParseException("Wrong parseVersionInfo format: left " + (incBytes - cnt) + " bytes");
        }
    }

    /**
     * Adds a 9-byte device id and a 12-byte MCU id to the VersionInfo already held by
     * MyApplication instead of creating one, so the version response must have been stored first.
     * The payload must be 69 bytes: 9 + 12 + 48 skipped, and 3 + 69 = 72.
     */
    public static VersionInfo parseVersionInfo_v3(byte[] buffer, int incBytes) throws ParseException {
        int cnt = 3;
        VersionInfo vInfo = MyApplication.getVersionInfo();
        try {
            byte[] deviceId = new byte[9];
            // The copy runs before the null check, so a short buffer reports a format error even
            // when no VersionInfo is stored yet.
            System.arraycopy(buffer, cnt, deviceId, 0, 9);
            cnt += 9;

            if (vInfo == null) {
                throw new ParseException("Command CMD_BOARD_INFO_3 can't be parsed before CMD_BOARD_INFO");
            }

            vInfo.setDeviceId(deviceId);

            byte[] mcuId = new byte[12];
            System.arraycopy(buffer, cnt, mcuId, 0, 12);
            cnt += 12;

            vInfo.setMcuId(mcuId);
        } catch (IndexOutOfBoundsException ex) {
            throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (incBytes - (cnt)) + " bytes");
        }

        // the remaining 48 bytes are not parsed
        cnt += 12 * 4;
        // The length check sits outside the try because no reads follow the skipped bytes.
        if (incBytes + 3 != cnt) {
            throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (incBytes - cnt) + " bytes");
        }

        return vInfo;
    }

    /**
     * Entry point for a received frame. A frame whose checksum fails is dropped with no Handler
     * message, and unknown commands are ignored. A ParseException from any parser is logged and
     * reported as MESSAGE_PARSE_ERROR; any other exception is only logged. The checksum runs
     * outside the try, and the parsers choose layouts from buffer[0], so cmd and buffer[0] should
     * agree.
     */
    public static void parseCmd(int cmd, byte[] buffer, int incBytes, Handler mHandler, String TAG) {
        if (isValid(buffer, incBytes)) {
            try {
                switch (cmd) {
                    case SProtocol.CMD_VERSION:
                        VersionInfo versionInfo = SProtocol.parseVersionInfo(buffer, incBytes);
                        mHandler.obtainMessage(MESSAGE_VERSION, versionInfo).sendToTarget();
                        break;
                    case SProtocol.CMD_CONFIRM:
                        // First payload byte, sign-extended from byte, passed to the receiver as
                        // arg1.
                        int confirmed = buffer[3];
                        LOGV(TAG, "confirmed " + confirmed);
                        mHandler.obtainMessage(MESSAGE_CONFIRM, confirmed, 0).sendToTarget();
                        break;
                    case SProtocol.CMD_REQUEST_RT_DATA:
                    case SProtocol.CMD_REALTIME_DATA_3:
                        RealTimeData rtData = SProtocol.parseRealTimeData(buffer, incBytes);
                        // The shared realtime data is replaced before the message goes out, so the
                        // receiver reads it from MyApplication.
                        MyApplication.setCurRealtimeData(rtData);
                        mHandler.obtainMessage(MESSAGE_RT_DATA).sendToTarget();
                        break;
                    case SProtocol.CMD_READ_PROFILE_NAMES:
                        SProtocol.updateProfileNames(buffer);
                        // The names are already stored in DeviceParams, so the message carries no
                        // object.
                        mHandler.obtainMessage(MESSAGE_READ_PROFILE_NAMES, null).sendToTarget();
                        break;
                    case SProtocol.CMD_AUTO_PID:
                        // Tuning results go into whichever profile is current in DeviceParams when
                        // the frame is handled.
                        SProtocol.updateAutoPID(buffer, incBytes, MyApplication.getDeviceParams().getCurrentProfileId());
                        mHandler.obtainMessage(MESSAGE_AUTO_PID).sendToTarget();
                        break;
                    case SProtocol.CMD_READ_PROFILE:
                    case SProtocol.CMD_READ_PARAMS_3:
                        int profileID = SProtocol.updateDeviceParams(buffer, incBytes);
                        // arg1 carries the id of the profile just parsed, which can differ from
                        // the current profile id.
                        mHandler.obtainMessage(MESSAGE_READ, profileID, 0).sendToTarget();
                        break;
                    case SProtocol.CMD_BOARD_INFO_3:
                        VersionInfo vInfo = parseVersionInfo_v3(buffer, incBytes);
                        // Sends the same VersionInfo instance that MyApplication holds, now
                        // carrying the two ids.
                        mHandler.obtainMessage(SProtocol.MESSAGE_VERSION_3, vInfo).sendToTarget();
                        break;
                    default:
                        break;
                }
            } catch (ParseException ex) {
                LOGE(TAG, ex.getMessage(), ex);
                mHandler.obtainMessage(MESSAGE_PARSE_ERROR, 0, 0).sendToTarget();
            } catch (Exception ex) {
                LOGE(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Sums the signed payload bytes at offsets 3..incBytes+2 and compares the result with the byte
     * right after the payload, so buffer needs at least incBytes + 4 bytes. Negative sums still
     * work: bytes 0x80 and 0x90 sum to -128 + -112 = -240, and -240 % 256 & 0xff = 16, the same as
     * (128 + 144) mod 256.
     */
    private static boolean isValid(byte[] buffer, int incBytes) {
        int sum = 0;
        int i = 3;
        for (; i < incBytes + 3; i++) {
            sum += buffer[i];
        }

        int checksum = (buffer[i] & 0xff);

        // % binds tighter than &, so this is (sum % 256) & 0xff, which always lands in 0..255.
        return ((sum % (1 << 8) & 0xff) == (checksum & 0xff));
    }

}
