package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;

public class SProtocol
{
	/**
	 * Parses an extended device parameters packet and writes its values into the current profile.
	 * Values start at offset 4; the packet must end two bytes after the given length.
	 */
	public static void updateDeviceParamsExt(byte[] command, int length) throws ParseException
	{
		DeviceParams params = MyApplication.getDeviceParams();

		// an empty packet fails here, before the format check below
		byte firstByte = command[0];
		int position = 4;

		try
		{
			byte v1,v2,v3;
			Profile currentProfile = params.getCurrentProfile();
			// This order fixes the wire layout: every per-axis field below is read as roll, then
			// pitch, then yaw.
			Profile.EulerAngle[] euler_angles = {currentProfile.getRoll(),currentProfile.getPitch(),currentProfile.getYaw()};
			// Fields are grouped by kind, not by axis: all three Notch1Freq bytes come before any
			// Notch1Width byte.
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				// Masking with 0xff reads the byte as unsigned, so 0xF0 becomes 240 rather than
				// -16.
				euler_angle.Notch1Freq.set((int) v1 & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				euler_angle.Notch1Width.set((int) v1 & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				euler_angle.Notch2Freq.set((int) v1 & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				euler_angle.Notch2Width.set((int) v1 & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				euler_angle.Notch3Freq.set((int) v1 & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				euler_angle.Notch3Width.set((int) v1 & 0xff);
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				v1 = command[position++];
				v2 = command[position++];
				euler_angle.LpfFreq.set(getIntUnsigned(v1,v2));
			}
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				euler_angle.FiltersEn.set((int) command[position++] & 0xff);
			}

			v1 = command[position++];
			v2 = command[position++];
			// Java evaluates arguments left to right, so each command[position++] pair is read in
			// the order written. Reordering arguments would swap which bytes feed which axis.
			currentProfile.setEncoderOffset(getIntSigned(v1,v2),getIntSigned(command[position++],command[position++]), getIntSigned(command[position++],command[position++]));
			v1 = command[position++];
			v2 = command[position++];
			currentProfile.setEncoderFldOffset(getIntSigned(v1,v2),getIntSigned(command[position++],command[position++]), getIntSigned(command[position++],command[position++]));
			currentProfile.setEncoderManualSetTime((int) command[position++] & 0xff,(int) command[position++] & 0xff,(int) command[position++] & 0xff);
			currentProfile.setMotorHeatingFactor((int) command[position++] & 0xff,(int) command[position++] & 0xff,(int) command[position++] & 0xff);
			currentProfile.setMotorCollingFactor((int) command[position++] & 0xff,(int) command[position++] & 0xff,(int) command[position++] & 0xff);

			currentProfile.setReservedParamsExt(getIntUnsigned(command[position++], command[position++]));
			currentProfile.FollowInsideDeadband.set((int) command[position++] & 0xff);
			currentProfile.setMotorMagLink((int) command[position++] & 0xff,(int) command[position++] & 0xff,(int) command[position++] & 0xff);
			currentProfile.setMotorGearing(getIntUnsigned(command[position++], command[position++]),getIntUnsigned(command[position++], command[position++]),getIntUnsigned(command[position++], command[position++]));
			v1 = command[position++];
			v2 = command[position++];
			v3 = command[position++];
			currentProfile.setEncoderLimitMin(v1,v2,v3);
			v1 = command[position++];
			v2 = command[position++];
			v3 = command[position++];
			currentProfile.setEncoderLimitMax(v1,v2,v3);

			// Notch gains are kept signed, with no mask, giving -128..127.
			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				byte v = command[position++];
				euler_angle.Notch1Gain.set((int)v);
			}

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				byte v = command[position++];
				euler_angle.Notch2Gain.set((int)v);
			}

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				byte v = command[position++];
				euler_angle.Notch3Gain.set((int)v);
			}

			v1 = command[position++];
			currentProfile.BeeperVolume.set((int)v1 & 0xff);

			v1 = command[position++];
			v2 = command[position++];
			currentProfile.setEncoderGearRatio(getIntUnsigned(v1,v2), getIntUnsigned(command[position++],command[position++]), getIntUnsigned(command[position++],command[position++]));
			currentProfile.setEncoderType((int) command[position++] & 0xff, (int) command[position++] & 0xff, (int) command[position++] & 0xff);
			currentProfile.setEncoderCfg((int) command[position++] & 0xff, (int) command[position++] & 0xff, (int) command[position++] & 0xff);

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				byte v = command[position++];
				euler_angle.OuterP.set((int)v & 0xff);
			}

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				byte v = command[position++];
				euler_angle.OuterI.set((int)v & 0xff);
			}

			// The axis and declination bytes stay signed, while trust is masked to 0..255.
			currentProfile.setMagAxisTop(command[position++]);
			currentProfile.setMagAxisRight(command[position++]);
			currentProfile.setMagTrust(command[position++] & 0xff);
			currentProfile.setMagDeclination(command[position++]);
			v1 = command[position++];
			v2 = command[position++];
			currentProfile.AccLpfFreq.set(getIntUnsigned(v1,v2));

			for (Profile.EulerAngle euler_angle : euler_angles)
			{
				byte v = command[position++];
				euler_angle.DTermLpfFreq.set((int)v & 0xff);
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new ParseException("Wrong updateDeviceParamsExt format: left "+(length-position)+" bytes");
		}
		// After the reads, position is one past the last byte consumed, so the pre-decrement turns
		// it into that byte's index, which must equal length+2. For example, if the last byte read
		// sits at index 100, length must be 98. The error message below uses the decremented
		// value.
		if (length+2 != --position)
			throw new ParseException("Wrong updateDeviceParamsExt format: left "+(length-position)+" bytes");
	}
}
