package ru.lanriza.basecambgc32.protocol;

/**
 * Builds the byte payloads for profile and data-stream settings; every field sits at a fixed
 * position, so changing the write order shifts every later field.
 */
public class SProtocol {

    /**
     * Returns null when there is no current profile; otherwise a 151-byte array (17 + 6 + 3 + 3 +
     * 3 + 6 + 6 + 2 + 2 + 6 + 97).
     */
    public static byte[] getProfileDataArrayExt2(DeviceParams deviceParams) {
        int index = 0;
        byte[] profileExt2Arr = new byte[256];
        Profile profile = deviceParams.getCurrentProfile();
        if (profile == null)
            return null;
        profileExt2Arr[index++] = intToByteU(profile.Id.get().intValue());
        // Axis order is roll, pitch, yaw for every per-axis block below.
        Profile.EulerAngle[] eulerAngles = {profile.getRoll(), profile.getPitch(), profile.getYaw()};
        Profile.MavlinkCh[] mavlinks = {profile.MavlinkCh1, profile.MavlinkCh2};
        // Both channels are written before any axis data, 8 bytes each, so the first 17 bytes are
        // the Id plus 2 × 8.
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
            // Two-byte values are written getFirstByte then getSecondByte; swapping the pair
            // changes how the value reads.
            profileExt2Arr[index] = getFirstByte(angle.MotorMagLinkFine.get().intValue());
            index = n + 1;
            profileExt2Arr[n] = getSecondByte(angle.MotorMagLinkFine.get().intValue());
        }

        // Per-axis fields are grouped by field, not by axis: all three AccLimit bytes come before
        // any PIDGain byte.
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
        // The same reserved value fills all 97 bytes, bringing the total to 151 of the 256-byte
        // buffer.
        for (int i = 0; i < 97; i++) { profileExt2Arr[index++] = intToByteU(profile.getReservedExt2()); }
        // Trims the buffer to the bytes actually written.
        byte[] mData = new byte[index];
        System.arraycopy(profileExt2Arr, 0, mData, 0, index);
        return mData;
    }

    /**
     * Returns null when there is no current profile; each trigger takes 6 bytes and each analog
     * entry takes 4.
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
        // Analog entries always follow all trigger entries.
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
        final byte[] patchDataArray = new byte[index];
        System.arraycopy(dataArray, 0, patchDataArray, 0, index);
        return patchDataArray;
    }

    /**
     * Always returns 104 bytes; profile is used without a null check.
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
        // LpfFreq is the only two-byte field among the filter settings; the notch fields and
        // FiltersEn take one byte per axis.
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
        for (Profile.EulerAngle axis : eulerAngles) { dataArray[index++] = intToByteU(axis.Notch1Gain.get().intValue()); }
        for (Profile.EulerAngle axis2 : eulerAngles) { dataArray[index++] = intToByteU(axis2.Notch2Gain.get().intValue()); }
        for (Profile.EulerAngle axis3 : eulerAngles) { dataArray[index++] = intToByteU(axis3.Notch3Gain.get().intValue()); }
        dataArray[index++] = intToByteU(profile.BeeperVolume.get().intValue());
        for (int i = 0; i < 3; i++) {
            int n3 = index + 1;
            dataArray[index] = getFirstByte(profile.getEncoderGearRatio()[i]);
            index = n3 + 1;
            dataArray[n3] = getSecondByte(profile.getEncoderGearRatio()[i]);
        }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderType()[i]); }
        for (int i = 0; i < 3; i++) { dataArray[index++] = intToByteU(profile.getEncoderCfg()[i]); }
        for (Profile.EulerAngle axis4 : eulerAngles) { dataArray[index++] = intToByteU(axis4.OuterP.get().intValue()); }
        for (Profile.EulerAngle axis5 : eulerAngles) { dataArray[index++] = intToByteU(axis5.OuterI.get().intValue()); }
        // The n4..n9 chain continues the running offset; n9 ends as the total length and sizes the
        // copy.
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
        // DTermLpfFreq is the last field: the offset goes 101 to 104.
        for (Profile.EulerAngle axis6 : eulerAngles) { dataArray[n9++] = intToByteU(axis6.DTermLpfFreq.get().intValue()); }
        byte[] data = new byte[n9];
        System.arraycopy(dataArray, 0, data, 0, data.length);
        return data;
    }

    /**
     * Returns a 21-byte array; bytes 3 to 20 stay zero.
     */
    public static byte[] getDataStreamIntervalData(int interval) {
        byte[] data = new byte[21];
        // A zero interval gives 0 and skips a division by zero. 1000 / interval is integer
        // division before the 0.8 step: interval 30 gives 33, then 41.25, which truncates to 41.
        int realInterval = interval != 0 ? (int) ((double) (1000 / interval) / 0.8D) : 0;
        data[0] = 25;
        data[1] = SProtocol.getFirstByte(realInterval);
        data[2] = SProtocol.getSecondByte(realInterval);
        return data;
    }
}
