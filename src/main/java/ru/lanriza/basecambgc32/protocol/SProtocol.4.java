package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;

public class SProtocol {

	/**
	 * Reads a settings payload into the current profile strictly in wire order, so moving, adding
	 * or dropping one read shifts every later field. Fields are assigned as they are read, so
	 * values set before a ParseException stay set.
	 */
	public static void updateDeviceParams(byte[] serialSrc, int dLength) throws ParseException {

		DeviceParams deviceParams = MyApplication.getDeviceParams();

		byte commandId = serialSrc[0];
		// Bytes 0 to 2 are header, and byte 0 is the command id; the payload starts at index 3.
		int i = 3;
		try {
			// header byte, read but not used
			byte reserved = serialSrc[i++];

			Profile curProfile = deviceParams.getCurrentProfile();
			Profile.EulerAngle rollEA = curProfile.getRoll();
			Profile.EulerAngle pitchEA = curProfile.getPitch();
			Profile.EulerAngle[] euler_array = {rollEA, pitchEA, curProfile.getYaw()};
			for (Profile.EulerAngle ea : euler_array) {
				// Masking with 0xFF turns each byte into an unsigned value from 0 to 255.
				ea.P.set(serialSrc[i++] & 0xFF);
				ea.I.set(serialSrc[i++] & 0xFF);
				ea.D.set(serialSrc[i++] & 0xFF);
				ea.Power.set(serialSrc[i++] & 0xFF);
				ea.Invert.set(serialSrc[i++] & 0xFF);
				ea.Poles.set(serialSrc[i++] & 0xFF);
			}
			curProfile.setLimitAngleAcc(serialSrc[i++] & 0xFF);
			// These two are not masked, so they keep the byte's sign and range from -128 to 127.
			rollEA.ExtFcGain.set((int) serialSrc[i++]);
			pitchEA.ExtFcGain.set((int) serialSrc[i++]);

			for (Profile.EulerAngle ea : euler_array) {
				// Java evaluates arguments left to right, so the first argument always gets the
				// earlier byte.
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
				ea.RcTrim.set(serialSrc[i++] & 0xFF);
			}

			curProfile.RcDeadband.set(serialSrc[i++] & 0xFF);
			curProfile.RcExpoRate.set(serialSrc[i++] & 0xFF);
			curProfile.RcVirtMode.set(serialSrc[i++] & 0xFF);

			// below is the same but for every euler angle
			for (Profile.EulerAngle ea : euler_array) {
				ea.RcMap.set(serialSrc[i++] & 0xFF);
			}

			curProfile.RcMapCmd.set(serialSrc[i++] & 0xFF);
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

			// command 21 carries the extended profile block
			if (commandId == 21) {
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
				curProfile.GeneralFlags1.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				curProfile.ProfileFlags1.set(getIntSigned(serialSrc[i++], serialSrc[i++]));
				curProfile.SpektrumMode.set(serialSrc[i++] & 0xFF);
				curProfile.OrderOfAxes.set(serialSrc[i++] & 0xFF);
				curProfile.EulerOrder.set(serialSrc[i++] & 0xFF);
				curProfile.setCurIMU(serialSrc[i++] & 0xFF);
			}

			// i is not advanced here, so it ends at the index of the last payload byte.
			curProfile.Id.set(serialSrc[i] & 0xFF);

			// Without the extended block, Id sits at index 110, so dLength must be 108. For
			// command 21, the extended block adds 26 bytes, Id sits at 136, and dLength must be
			// 134.
			if (dLength + 2 != i) {
				throw new ParseException("Wrong updateDeviceParams format: left " + (dLength - i) + " bytes");
			}
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateDeviceParams format: left " + (dLength - i) + " bytes");
		}

	}

}
