package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;

/**
 * Builds raw byte payloads for profile, control and control-config commands, and reads floats back
 * from bytes. Per-axis data always goes in roll, pitch, yaw order.
 */
public class SProtocol {

    /**
     * Serializes the profile into a fixed-offset payload. Each field's position depends on every
     * write before it, so adding, removing or reordering one write shifts all later bytes. The
     * result is 108 bytes, or 134 when the board version is 30 or higher.
     */
    public static byte[] getProfileDataArray(DeviceParams deviceParams) {
        // 256 bytes is only scratch room; the array is trimmed to the bytes actually written
        // before returning.
        byte[] res = new byte[256];
        int pos = 0;
        Profile profile = deviceParams.Profile;
        int pos2 = pos + 1;
        res[pos] = intToByteU(profile.Id.get().intValue());
        if (profile == null) {
            return null;
        }
        // Three entries, so each per-axis loop below writes a multiple of three slots.
        Profile.EulerAngle[] eulerAngles = {profile.getRoll(), profile.getPitch(), profile.getYaw()};
        int pos3 = pos2;
        // Axis-major block of six bytes per axis: roll at 1..6, pitch at 7..12, yaw at 13..18.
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
        // Only roll and pitch have an ExtFcGain slot, at 20 and 21; there is none for yaw.
        res[pos9] = intToByteU(profile.getRoll().ExtFcGain.get().intValue());
        res[pos10] = intToByteU(profile.getPitch().ExtFcGain.get().intValue());
        int pos11 = pos10 + 1;
        // Eight bytes per axis starting at 22. Both angles take two bytes each, written with
        // getFirstByte then getSecondByte.
        for (Profile.EulerAngle eulerAngle2 : eulerAngles) {
            int pos12 = pos11 + 1;
            res[pos11] = getFirstByte(eulerAngle2.RcMinAngle.get().intValue());
            int pos13 = pos12 + 1;
            res[pos12] = getSecondByte(eulerAngle2.RcMinAngle.get().intValue());
            int pos14 = pos13 + 1;
            res[pos13] = getFirstByte(eulerAngle2.RcMaxAngle.get().intValue());
            int pos15 = pos14 + 1;
            res[pos14] = getSecondByte(eulerAngle2.RcMaxAngle.get().intValue());
            int pos16 = pos15 + 1;
            res[pos15] = intToByteU(eulerAngle2.RcMode.get().intValue());
            int pos17 = pos16 + 1;
            res[pos16] = intToByteU(eulerAngle2.RcLpf.get().intValue());
            int pos18 = pos17 + 1;
            res[pos17] = intToByteU(eulerAngle2.RcSpeed.get().intValue());
            pos11 = pos18 + 1;
            res[pos18] = intToByteU(eulerAngle2.RcFollow.get().intValue());
        }
        int pos19 = pos11 + 1;
        res[pos11] = intToByteU(profile.GyroTrust.get().intValue());
        int pos20 = pos19 + 1;
        res[pos19] = intToByteU(profile.UseModel.get().intValue());
        int pos21 = pos20 + 1;
        res[pos20] = intToByteU(profile.PwmFreq.get().intValue());
        int pos22 = pos21 + 1;
        res[pos21] = intToByteU(profile.SerialSpeed.get().intValue());
        // Field-major block with one byte per axis at 50..52, unlike the axis-major blocks above.
        for (Profile.EulerAngle eulerAngle3 : eulerAngles) {
            // Only the low 8 bits are kept, so a trim of -3 goes out as 0xFD.
            res[pos22] = (byte) (eulerAngle3.RcTrim.get().intValue() & 255);
            pos22++;
        }
        int pos23 = pos22 + 1;
        res[pos22] = intToByteU(profile.RcDeadband.get().intValue());
        int pos24 = pos23 + 1;
        res[pos23] = intToByteU(profile.RcExpoRate.get().intValue());
        int pos25 = pos24 + 1;
        res[pos24] = intToByteU(profile.RcVirtMode.get().intValue());
        int pos26 = pos25;
        for (Profile.EulerAngle eulerAngle4 : eulerAngles) {
            res[pos26] = intToByteU(eulerAngle4.RcMap.get().intValue());
            pos26++;
        }
        int pos27 = pos26 + 1;
        res[pos26] = intToByteU(profile.RcMapCmd.get().intValue());
        int pos28 = pos27 + 1;
        // Roll and pitch only, as with ExtFcGain, at offsets 60..63.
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
        for (Profile.EulerAngle eulerAngle5 : eulerAngles) {
            // Same low-8-bit masking as RcTrim, at offsets 67..69.
            res[pos35] = (byte) (eulerAngle5.FollowOffset.get().intValue() & 255);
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
        for (Profile.EulerAngle eulerAngle6 : eulerAngles) {
            res[pos54] = intToByteU(eulerAngle6.OutputValue.get().intValue());
            pos54++;
        }
        int pos55 = pos54 + 1;
        // Three two-byte values at 91..96.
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
        // BoosterPower fills 100..102, then FollowSpeed continues from the same position at
        // 103..105.
        for (Profile.EulerAngle eulerAngle7 : eulerAngles) {
            res[pos63] = intToByteU(eulerAngle7.BoosterPower.get().intValue());
            pos63++;
        }
        for (Profile.EulerAngle eulerAngle8 : eulerAngles) {
            res[pos63] = intToByteU(eulerAngle8.FollowSpeed.get().intValue());
            pos63++;
        }
        int pos64 = pos63 + 1;
        res[pos63] = intToByteU(profile.FrameAngleFromMotors.get().intValue());
        // Boards reporting version 30 or higher get 26 more bytes at offsets 107..132. Older
        // boards go straight to the trailing id, so the layout differs by board.
        if (MyApplication.getVersionInfo().getBoardVer() >= 30) {
            // Two bytes per axis, at 107..112.
            for (Profile.EulerAngle eulerAngle9 : eulerAngles) {
                int pos65 = pos64 + 1;
                res[pos64] = getFirstByte(eulerAngle9.RcMemoryAngle.get().intValue());
                pos64 = pos65 + 1;
                res[pos65] = getSecondByte(eulerAngle9.RcMemoryAngle.get().intValue());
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
            for (Profile.EulerAngle eulerAngle10 : eulerAngles) {
                res[pos75] = intToByteU(eulerAngle10.FollowLpf.get().intValue());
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
            res[pos80] = getFirstByte(profile.OrderOfAxes.get().intValue());
            int pos82 = pos81 + 1;
            res[pos81] = getSecondByte(profile.EulerOrder.get().intValue());
            res[pos82] = intToByteU(profile.getCurIMU());
            pos64 = pos82 + 1;
        }
        // The id is written a second time as the last byte: at 107 on older boards, at 133
        // otherwise.
        int pos84 = pos64;
        int pos85 = pos84 + 1;
        res[pos84] = intToByteU(profile.Id.get().intValue());
        // The length is exactly the number of bytes written, 108 or 134, so none of the 256-byte
        // scratch buffer reaches the caller.
        byte[] result = new byte[pos85];
        System.arraycopy(res, 0, result, 0, pos85);
        return result;
    }

    /**
     * Fifteen bytes: the three mode bytes first, then speed and angle for each axis in roll,
     * pitch, yaw order, two bytes each. A null command or axis throws NullPointerException.
     */
    public static byte[] getCmdControlDataArray(ControlCmd ControlCmd) {
        return new byte[]{(byte) (ControlCmd.Roll.Mode & 255), (byte) (ControlCmd.Pitch.Mode & 255), (byte) (ControlCmd.Yaw.Mode & 255), getFirstByte(ControlCmd.Roll.Speed), getSecondByte(ControlCmd.Roll.Speed), getFirstByte(ControlCmd.Roll.Angle), getSecondByte(ControlCmd.Roll.Angle), getFirstByte(ControlCmd.Pitch.Speed), getSecondByte(ControlCmd.Pitch.Speed), getFirstByte(ControlCmd.Pitch.Angle), getSecondByte(ControlCmd.Pitch.Angle), getFirstByte(ControlCmd.Yaw.Speed), getSecondByte(ControlCmd.Yaw.Speed), getFirstByte(ControlCmd.Yaw.Angle), getSecondByte(ControlCmd.Yaw.Angle)};
    }

    /**
     * Fixed 41-byte payload. Timeout is at 0..1 and channel priorities at 2..6. Each axis then has
     * angle, speed and RC filter bytes followed by four padding bytes: roll 7..13, pitch 14..20,
     * yaw 21..27. The expo rate is at 28, with twelve padding bytes at 29..40.
     */
    public static byte[] getCMDControlConfigDataArray(ControlConfigCmd ControlConfigCmd) {
        byte[] packet = new byte[41];
        int pos = 0 + 1;
        packet[0] = getFirstByte(ControlConfigCmd.getTimeoutms());
        int pos2 = pos + 1;
        packet[pos] = getSecondByte(ControlConfigCmd.getTimeoutms());
        int pos3 = pos2 + 1;
        packet[pos2] = intToByteU(ControlConfigCmd.getCh1Priority());
        int pos4 = pos3 + 1;
        packet[pos3] = intToByteU(ControlConfigCmd.getCh2Priority());
        int pos5 = pos4 + 1;
        packet[pos4] = intToByteU(ControlConfigCmd.getCh3Priority());
        int pos6 = pos5 + 1;
        packet[pos5] = intToByteU(ControlConfigCmd.getCh4Priority());
        int pos7 = pos6 + 1;
        packet[pos6] = intToByteU(ControlConfigCmd.getThisChPriority());
        int pos8 = pos7 + 1;
        packet[pos7] = intToByteU(ControlConfigCmd.getRollAngleLPF());
        int pos9 = pos8 + 1;
        packet[pos8] = intToByteU(ControlConfigCmd.getRollSpeedLPF());
        int pos10 = pos9 + 1;
        packet[pos9] = intToByteU(ControlConfigCmd.getRollRCLPF());
        // A new Java array is already zero-filled. These loops matter only because they advance
        // the position so that later fields land at their fixed offsets.
        for (int i = 0; i < 4; i++) {
            packet[pos10] = 0;
            pos10++;
        }
        int pos11 = pos10 + 1;
        packet[pos10] = intToByteU(ControlConfigCmd.getPitchAngleLPF());
        int pos12 = pos11 + 1;
        packet[pos11] = intToByteU(ControlConfigCmd.getPitchSpeedLPF());
        int pos13 = pos12 + 1;
        packet[pos12] = intToByteU(ControlConfigCmd.getPitchRCLPF());
        for (int i2 = 0; i2 < 4; i2++) {
            packet[pos13] = 0;
            pos13++;
        }
        int pos14 = pos13 + 1;
        packet[pos13] = intToByteU(ControlConfigCmd.getYawAngleLPF());
        int pos15 = pos14 + 1;
        packet[pos14] = intToByteU(ControlConfigCmd.getYawSpeedLPF());
        int pos16 = pos15 + 1;
        packet[pos15] = intToByteU(ControlConfigCmd.getYawRCLPF());
        for (int i3 = 0; i3 < 4; i3++) {
            packet[pos16] = 0;
            pos16++;
        }
        int pos17 = pos16 + 1;
        packet[pos16] = intToByteU(ControlConfigCmd.getRcExpoRate());
        // Fills 29..40, ending exactly at the array length of 41. One more iteration would throw
        // ArrayIndexOutOfBoundsException.
        for (int i4 = 0; i4 < 12; i4++) {
            packet[pos17] = 0;
            pos17++;
        }
        return packet;
    }

    /**
     * The bytes are handed to get4s in reverse order, byte4 first. The resulting int's bits are
     * reinterpreted as an IEEE 754 float rather than converted, so bits 0x3F800000 give 1.0f.
     */
    public static float get4f(byte byte1, byte byte2, byte byte3, byte byte4) {
        return Float.intBitsToFloat(get4s(byte4, byte3, byte2, byte1));
    }

}
