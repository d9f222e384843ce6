package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;

public class SProtocol {

    /**
     * Reads a fixed sequence of fields into the current profile, starting at offset 3. A buffer
     * that is too short raises ParseException, but fields already set keep their new values.
     */
    public static void updateDeviceParamsExt2(byte[] buffer, int buffSize) throws ParseException {
        DeviceParams provider = MyApplication.getDeviceParams();
        byte firstByte = buffer[0];
        int bufferIndex = 3;
        DeviceDataSource<Integer> memParam;
        try {
            // The byte at offset 3 is read but its value is not used
            byte skippedByte = buffer[bufferIndex++];

            Profile currentProfile = provider.getCurrentProfile();
            // This roll, pitch, yaw order sets the byte order of every per-axis loop below.
            Profile.EulerAngle[] motorAngles = new Profile.EulerAngle[]{currentProfile.getRoll(), currentProfile.getPitch(), currentProfile.getYaw()};

            Profile.MavlinkCh[] mavlinkChannels = new Profile.MavlinkCh[]{currentProfile.MavlinkCh1, currentProfile.MavlinkCh2};
            for (Profile.MavlinkCh mavlinkCh : mavlinkChannels) {
                memParam = mavlinkCh.MavSrc;
                // Masking with 0xFF reads the byte as unsigned, so 0xFF gives 255, not -1.
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
                memParam = mavlinkCh.MavSysId;
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
                memParam = mavlinkCh.MavCompId;
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
                memParam = mavlinkCh.MavCfgFlags;
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
                memParam = mavlinkCh.MavReserved;
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
                // Each MAVLink channel takes 8 bytes: five single-byte fields, then three bytes
                // skipped. Both channels together take 16 bytes.
                bufferIndex += 3;
            }

            for (Profile.EulerAngle motor : motorAngles) {
                memParam = motor.MotorMagLinkFine;
                // Each axis takes two bytes, passed in buffer order.
                memParam.set(getIntUnsigned(buffer[bufferIndex++], buffer[bufferIndex++]));
            }

            for (Profile.EulerAngle motor : motorAngles) {
                memParam = motor.AccLimit;
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
            }

            for (Profile.EulerAngle motor : motorAngles) {
                memParam = motor.PIDGain;
                memParam.set(((int) buffer[bufferIndex++] & 0xFF));
            }

            memParam = currentProfile.FrameImuLpfFreq;
            memParam.set((int) buffer[bufferIndex++] & 0xFF);
            currentProfile.setAutoPidCfg((int) buffer[bufferIndex++] & 0xFF);
            currentProfile.setAutoPidGain((int) buffer[bufferIndex++] & 0xFF);

            // Java evaluates arguments left to right, so the buffer order is the parameter order.
            // Each of the three values takes two bytes.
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

            currentProfile.setGeneralFlags2(getIntUnsigned(buffer[bufferIndex++], buffer[bufferIndex++]));
            currentProfile.setAutoSpeed((int) buffer[bufferIndex++] & 0xFF);
            currentProfile.setAutoAccLimiter((int) buffer[bufferIndex++] & 0xFF);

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
     * There is no final length check here, so trailing extra bytes are ignored. Only a short
     * buffer is rejected.
     */
    public static void updateAdjustVarsState(byte[] buffer, int bufferSize) throws ParseException {
        DeviceParams provider = MyApplication.getDeviceParams();
        int index = 3;

        try {
            Profile profile = provider.getCurrentProfile();
            // Rescaled from the range -16384..16384 to -500..500.
            profile.SelectedTriggerRcData.set(map(get2s(buffer[index++], buffer[index++]), -16384, +16384, -500, 500));
            profile.SelectedTriggerAction.set(get1u(buffer[index++]));
            profile.SelectedAnalogRcData.set(map(get2s(buffer[index++], buffer[index++]), -16384, +16384, -500, 500));

            // The next six bytes are read but their values are not used
            get4s(buffer[index++], buffer[index++], buffer[index++], buffer[index++]);
            // These reads only move the index forward, so the float below is read from the right
            // offset. Removing them would shift it.
            get2s(buffer[index++], buffer[index++]);

            float ParseATrigObject = get4f(buffer[index++], buffer[index++], buffer[index++], buffer[index++]);
            profile.SelectedAnalogValue.set(ParseATrigObject);
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateAdjustVarsState format: left " + (bufferSize - index) + " bytes");
        }
    }

    public static void updateAdjustVarsCfg(byte[] buffer, int buffSize) throws ParseException {
        DeviceParams provider = MyApplication.getDeviceParams();
        byte firstByte = buffer[0];
        int bufferIndex = 3;
        DeviceDataSource<Integer> memParam;
        try {
            Profile currentProfile = provider.getCurrentProfile();

            // Each trigger entry takes 6 bytes and each analog entry takes 4. How many bytes are
            // read depends on the sizes of these lists.
            for (Profile.TriggerType trigger : currentProfile.TriggerTypes) {
                memParam = trigger.SrcCh;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = trigger.Action1;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = trigger.Action2;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = trigger.Action3;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = trigger.Action4;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = trigger.Action5;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
            }

            for (Profile.AnalogType analog : currentProfile.AnalogTypes) {
                memParam = analog.SrcCh;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = analog.ParamID;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = analog.MinVal;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
                memParam = analog.MaxVal;
                memParam.set((int) buffer[bufferIndex++] & 0xFF);
            }

            // The trailing 8 bytes are skipped
            bufferIndex += 8;
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (buffSize - bufferIndex) + " bytes");
        }

        // This expects buffSize to count only the bytes after the first three. With T triggers and
        // A analog entries, buffSize must equal 6T + 4A + 8.
        if (bufferIndex != (buffSize + 3)) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (buffSize - bufferIndex) + " bytes");
        }
    }
}
