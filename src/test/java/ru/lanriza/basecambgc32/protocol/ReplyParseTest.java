package ru.lanriza.basecambgc32.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import ru.lanriza.basecambgc32.app.MyApplication;

/** The board's version, board-info and real-time replies, as parseCmd hands them to the parsers. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParseTest {

    /** A reply as the parsers get it: id, length, header checksum, payload, then a checksum byte. */
    private static byte[] reply(int cmd, byte[] payload) {
        byte[] data = new byte[payload.length + 4];
        data[0] = (byte) cmd;
        data[1] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 3, payload.length);
        return data;
    }

    private static void le16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    @Test
    public void versionAndBoardInfoParse() throws Exception {
        byte[] version = new byte[18];
        version[0] = 30;
        version[1] = (byte) (2604 & 0xFF);
        version[2] = (byte) (2604 >> 8);
        version[4] = VersionInfo.BOARD_FEATURE_BAT_MONITORING;
        VersionInfo info = SProtocol.parseVersionInfo(reply(86, version), version.length);
        assertEquals(30, info.getBoardVer());
        assertEquals(2604, info.getFirmwareVer());
        assertTrue(info.hasBatterryMonitoring());

        MyApplication.setVersionInfo(info);
        byte[] boardInfo = new byte[69];
        for (int i = 0; i < 21; i++)
            boardInfo[i] = (byte) (i + 1);
        VersionInfo withIds = SProtocol.parseVersionInfo_v3(reply(20, boardInfo), boardInfo.length);
        assertEquals(9, withIds.getDeviceId()[8]);
        assertEquals(21, withIds.getMcuId()[11]);
    }

    @Test
    public void versionOfWrongLengthIsAParseError() {
        byte[] version = new byte[17];
        try {
            SProtocol.parseVersionInfo(reply(86, version), version.length);
            fail();
        } catch (ParseException expected) {
            assertTrue(expected.getMessage().contains("parseVersionInfo"));
        }
    }

    @Test
    public void realTimeDataParses() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 6; i++)
            le16(out, 0);             // acc and gyro per axis
        for (int i = 0; i < 4; i++)
            le16(out, 0);             // debug
        le16(out, 100);               // RC roll
        le16(out, -200);              // RC pitch
        le16(out, 300);               // RC yaw
        le16(out, 0);                 // RC command
        le16(out, 0);                 // ext FC roll
        le16(out, 0);                 // ext FC pitch
        le16(out, 455);               // angle roll: 10 degrees
        le16(out, -1365);             // angle pitch: -30 degrees
        le16(out, 4096);              // angle yaw: 90 degrees
        for (int i = 0; i < 3; i++)
            le16(out, 0);             // frame angles
        le16(out, 0);
        le16(out, 2048);              // RC angle pitch: 45 degrees
        le16(out, 0);
        le16(out, 800);               // cycle time
        le16(out, 0);                 // I2C errors
        out.write(0);                 // error code
        le16(out, 1260);              // battery, 12.60 V
        out.write(1);                 // motors on
        out.write(1);                 // IMU
        out.write(2);                 // profile
        out.write(120);               // power roll
        out.write(0);
        out.write(0);
        le16(out, 0);
        le16(out, 0);
        le16(out, -8192);             // motor angle yaw: -180 degrees
        out.write(new byte[55], 0, 55);
        byte[] payload = out.toByteArray();

        RealTimeData rt = SProtocol.parseRealTimeData(reply(25, payload), payload.length);
        assertEquals(10f, rt.getRoll().getAngle(), 0.1f);
        assertEquals(-30f, rt.getPitch().getAngle(), 0.1f);
        assertEquals(90f, rt.getYaw().getAngle(), 0.1f);
        assertEquals(45f, rt.getPitch().getRcAngle(), 0.1f);
        assertEquals(-180f, rt.getYaw().getMotorAngle(), 0.1f);
        assertEquals(-200, rt.getPitch().getRc());
        assertEquals(120, rt.getRoll().getPower());
        assertEquals(1260, rt.getBatLevel());
        assertEquals(1, rt.getOtherFlags());
        assertEquals(2, rt.getCurProfile());
    }
}
