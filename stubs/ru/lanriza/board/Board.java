/*
 * Project stand-in for the gimbal controller board. This is NOT the real firmware: it is a small
 * simulator written only from this app's own protocol code (service/Command.java,
 * ui/MainActivity.onData, protocol/SProtocol*.java, service/DeviceOperationService.java), so the
 * app can be run and tested without hardware. Plain Java 8, java.* only.
 */
package ru.lanriza.board;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in board: one shared state (five profiles of stored parameter blocks, motors, attitude,
 * battery, virtual channels) served over any number of byte streams.
 * <p>
 * Frame (both directions): '>' id len (id+len)&0xFF payload[len] (sum(payload))&0xFF.
 */
public class Board {
    // ---- command ids (values as in the app's SProtocol) ----
    static final int BOARD_INFO_3 = 20, READ_PARAMS_3 = 21, WRITE_PARAMS_3 = 22, RT_DATA_3 = 23,
            SELECT_IMU_3 = 24, RT_DATA_4 = 25, READ_PROFILE_NAMES = 28, WRITE_PROFILE_NAMES = 29,
            READ_PARAMS_EXT = 33, WRITE_PARAMS_EXT = 34, AUTO_PID = 35, READ_ADJ_VARS_CFG = 43,
            WRITE_ADJ_VARS_CFG = 44, API_VIRT_CH_CONTROL = 45, ADJ_VARS_STATE = 46,
            READ_PARAMS_EXT2 = 62, WRITE_PARAMS_EXT2 = 63, CALIB_ACC = 'A', CONTROL = 'C',
            CONFIRM = 'C', REQUEST_RT_DATA = 'D', EXECUTE_MENU = 'E', CALIB_EXT_GAIN = 'G',
            MOTORS_ON = 'M', CALIB_FOLLOW_OFFSET = 'O', CALIB_POLES = 'P', READ_PROFILE = 'R',
            VERSION = 'V', CONTROL_CONFIG = 'Z', CALIB_GYRO = 'g', MOTORS_OFF = 'm', RESET = 'r',
            DATA_STREAM_INTERVAL = 'U';

    // ---- block lengths, exactly what the app's builders write / parsers read ----
    static final int LEN_PARAMS = 134;   // SProtocol.getProfileDataArray (board ver >= 30) / updateDeviceParams(cmd 21)
    static final int LEN_PARAMS_OLD = 108; // same without the 26-byte extended part ('R' reply)
    static final int LEN_EXT = 104;      // getProfileDataArrayExt / updateDeviceParamsExt
    static final int LEN_EXT2 = 151;     // getProfileDataArrayExt2 / updateDeviceParamsExt2
    static final int LEN_ADJ = 10 * 6 + 15 * 4 + 8; // getProfileDataArrayAdjVarsCfg: 128, no profile id
    static final int LEN_NAMES = 5 * 48; // getProfileNamesByteArray / updateProfileNames
    static final int PROFILES = 5;

    // ---- board state ----
    private final int boardVersion = 30;
    private final int firmwareVersion;
    private final int boardFeatures = 1 | 2; // 3-axis + battery monitoring (VersionInfo bits)
    private final long serial;               // source of the device / MCU id bytes
    private final byte[][] params = new byte[PROFILES][LEN_PARAMS];
    private final byte[][] ext = new byte[PROFILES][LEN_EXT];
    private final byte[][] ext2 = new byte[PROFILES][LEN_EXT2];
    private final byte[][] adj = new byte[PROFILES][LEN_ADJ];
    private final byte[] names = new byte[LEN_NAMES];
    private final byte[] controlConfig = new byte[41];
    private final short[] apiChannels = new short[32];
    private int currentProfile = 0;
    private int currentImu = 1;       // 1 = main IMU, 2 = frame IMU
    private boolean motorsOn = true;
    private int batteryCentiVolts = 1260; // RT bat level is in 0.01 V (see app's battery view)
    private int cycleTimeUs = 800;
    private volatile int streamInterval;
    // attitude, per axis roll/pitch/yaw, degrees
    private final double[] angle = new double[3], target = new double[3], rate = new double[3];
    private final double[] frameAngle = new double[3];
    private final int[] mode = new int[3], speedCmd = new int[3], rcIn = new int[3];
    private long lastAdvanceNs = System.nanoTime(), lastControlMs = 0;

    static final double ANGLE_UNIT = 360.0 / 16384; // degrees per angle unit (SProtocol.ANGLE14_DEGREE_SCALE)
    static final double SPEED_UNIT = 0.1;           // deg/s per speed unit: stand-in choice, app always sends 0
    static final double DEFAULT_SLEW = 60;          // deg/s in MODE_ANGLE, and full-stick RC rate

    // ---- transport ----
    private final List<Session> sessions = new ArrayList<Session>();
    private ServerSocket server;
    private volatile boolean verbose;

    public Board() { this(2604); }

    public Board(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        this.serial = 0x5354554221L ^ firmwareVersion;
        for (int p = 0; p < PROFILES; p++) defaults(p);
    }

    public void setVerbose(boolean v) { verbose = v; }

    // ======================= in-process API =======================

    /** Serves one connection: reads frames from in, answers on out, returns when in ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        Session s = new Session(out);
        synchronized (sessions) { sessions.add(s); }
        PushbackInputStream pin = new PushbackInputStream(in, 3);
        try {
            while (true) {
                int b = pin.read();
                if (b < 0) return;
                if (b != '>') continue;
                int id = pin.read(), len = pin.read(), hc = pin.read();
                if (hc < 0) return;
                if (((id + len) & 0xFF) != hc) { // bad header: rescan from the byte after '>'
                    pin.unread(new byte[]{(byte) id, (byte) len, (byte) hc});
                    continue;
                }
                byte[] payload = new byte[len];
                int sum = 0;
                for (int i = 0; i < len; i++) {
                    int c = pin.read();
                    if (c < 0) return;
                    payload[i] = (byte) c;
                    sum += c;
                }
                int cs = pin.read();
                if (cs < 0) return;
                if ((sum & 0xFF) != cs) { log("drop frame id=" + id + ": bad checksum"); continue; }
                if (!periodic(id)) log("<< id=" + id + " len=" + len);
                handle(s, id, payload);
            }
        } catch (EOFException e) {
            // stream ended
        } finally {
            s.close();
            synchronized (sessions) { sessions.remove(s); }
        }
    }

    /** Runs serve(in, out) on a daemon thread and returns that thread. */
    public Thread serveAsync(final InputStream in, final OutputStream out) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try { serve(in, out); } catch (IOException e) { log("session ended: " + e); }
            }
        }, "board-session");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Listens on 127.0.0.1:port (0 = any free port), serving each connection; returns the bound port. */
    public synchronized int listen(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already listening");
        final ServerSocket ss = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        server = ss;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket sock = ss.accept();
                        sock.setTcpNoDelay(true);
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                try { serve(sock.getInputStream(), sock.getOutputStream()); }
                                catch (IOException e) { log("connection ended: " + e); }
                                finally { try { sock.close(); } catch (IOException ignored) { } }
                            }
                        }, "board-conn");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        if (!ss.isClosed()) log("accept failed: " + e);
                    }
                }
            }
        }, "board-listener");
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    /** Stops the listener (if any) and closes every open session. */
    public void stop() {
        synchronized (this) {
            if (server != null) { try { server.close(); } catch (IOException ignored) { } server = null; }
        }
        List<Session> copy;
        synchronized (sessions) { copy = new ArrayList<Session>(sessions); }
        for (Session s : copy) s.close();
    }

    // state accessors, handy for tests
    public synchronized int getCurrentProfile() { return currentProfile; }
    public synchronized boolean isMotorsOn() { return motorsOn; }
    public synchronized void setBatteryCentiVolts(int v) { batteryCentiVolts = v; }
    public synchronized double[] getAngles() { advance(); return angle.clone(); }
    /** Byte at offset of the current profile's stored block that read command readId returns (21, 33, 62, 43). */
    public synchronized int getStoredByte(int readId, int offset) {
        byte[][] blocks = readId == READ_PARAMS_EXT ? ext : readId == READ_PARAMS_EXT2 ? ext2 : readId == READ_ADJ_VARS_CFG ? adj : params;
        return blocks[currentProfile][offset] & 0xFF;
    }
    /** Value of API virtual channel ch (0..31) as the last CMD_API_VIRT_CH_CONTROL set it; -10000 = not set. */
    public synchronized int getApiChannel(int ch) { return apiChannels[ch]; }
    /** Interval of the last CMD_DATA_STREAM_INTERVAL, as the app sends it ((1000/Hz)/0.8); 0 = stopped. */
    public int getStreamInterval() { return streamInterval; }
    public synchronized void setFrameAngles(double roll, double pitch, double yaw) {
        frameAngle[0] = roll; frameAngle[1] = pitch; frameAngle[2] = yaw;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java ru.lanriza.board.Board <port> [firmwareVersion]");
            System.exit(2);
        }
        Board b = new Board(args.length > 1 ? Integer.parseInt(args[1]) : 2604);
        b.setVerbose(true);
        int port = b.listen(Integer.parseInt(args[0]));
        System.out.println("stand-in board listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ======================= command handling =======================

    private void handle(Session s, int id, byte[] p) throws IOException {
        switch (id) {
            case VERSION: s.send(VERSION, versionInfo()); break;
            case BOARD_INFO_3: s.send(BOARD_INFO_3, boardInfo3()); break;
            case READ_PARAMS_3: s.send(READ_PARAMS_3, readParams(p, LEN_PARAMS)); break;
            case READ_PROFILE: s.send(READ_PROFILE, readParams(p, LEN_PARAMS_OLD)); break;
            case READ_PARAMS_EXT: s.send(READ_PARAMS_EXT, readBlock(ext, p)); break;
            case READ_PARAMS_EXT2: s.send(READ_PARAMS_EXT2, readBlock(ext2, p)); break;
            case READ_ADJ_VARS_CFG: s.send(id, copy(adj[getCurrentProfile()])); break;
            case READ_PROFILE_NAMES: s.send(id, copy(names)); break;
            case WRITE_PARAMS_3: writeParams(p); s.confirm(id); break;
            case WRITE_PARAMS_EXT: writeBlock(ext, p); s.confirm(id); break;
            case WRITE_PARAMS_EXT2: writeBlock(ext2, p); s.confirm(id); break;
            case WRITE_ADJ_VARS_CFG:
                synchronized (this) { System.arraycopy(p, 0, adj[currentProfile], 0, Math.min(p.length, LEN_ADJ)); }
                s.confirm(id); break;
            case WRITE_PROFILE_NAMES:
                synchronized (this) { System.arraycopy(p, 0, names, 0, Math.min(p.length, LEN_NAMES)); }
                s.confirm(id); break;
            case EXECUTE_MENU: if (p.length > 0) menu(p[0] & 0xFF); s.confirm(id); break;
            case MOTORS_ON: case MOTORS_OFF:
                synchronized (this) { advance(); motorsOn = id == MOTORS_ON; } s.confirm(id); break;
            case CONTROL: control(p); break; // no reply: the app sends these periodically without waiting
            case CONTROL_CONFIG:
                synchronized (this) { System.arraycopy(p, 0, controlConfig, 0, Math.min(p.length, 41)); }
                s.confirm(id); break;
            case API_VIRT_CH_CONTROL:
                synchronized (this) {
                    for (int i = 0; i < 32 && 2 * i + 1 < p.length; i++) apiChannels[i] = (short) get2s(p, 2 * i);
                }
                s.confirm(id); break;
            case ADJ_VARS_STATE: s.send(id, adjVarsState(p)); break;
            case DATA_STREAM_INTERVAL:
                s.confirm(id);
                streamInterval = p.length > 2 ? get2u(p, 1) : 0;
                s.stream(p.length > 0 ? p[0] & 0xFF : RT_DATA_4, streamInterval);
                break;
            case RT_DATA_3: case RT_DATA_4: case REQUEST_RT_DATA: s.send(id, realtime(id)); break;
            case SELECT_IMU_3:
                synchronized (this) { if (p.length > 0 && (p[0] == 1 || p[0] == 2)) currentImu = p[0]; }
                s.confirm(id); break;
            case CALIB_ACC: case CALIB_GYRO: // confirm [id] = started, later [id, 1] = finished (MainActivity handler)
                s.confirm(id);
                s.later(1000, CONFIRM, new byte[]{(byte) id, 1});
                break;
            case CALIB_FOLLOW_OFFSET: case CALIB_POLES: case CALIB_EXT_GAIN: s.confirm(id); break;
            case AUTO_PID:
                s.confirm(id);
                if (p.length > 0 && p[0] != 0) s.later(500, AUTO_PID, autoPidResult()); // result frame as updateAutoPID reads it
                break;
            case RESET:
                s.send(RESET, new byte[0]);
                s.stream(RT_DATA_4, 0);
                synchronized (this) {
                    motorsOn = true;
                    for (int a = 0; a < 3; a++) { angle[a] = target[a] = rate[a] = 0; mode[a] = speedCmd[a] = rcIn[a] = 0; }
                    lastAdvanceNs = System.nanoTime();
                }
                break;
            default: log("ignored command id=" + id);
        }
    }

    /** CMD_VERSION reply, 18 bytes (SProtocol.parseVersionInfo): board ver, fw ver (LE), debug, features (LE), reserved. */
    private byte[] versionInfo() {
        byte[] r = new byte[18];
        r[0] = (byte) boardVersion;
        put2(r, 1, firmwareVersion);
        r[3] = 0;
        put2(r, 4, boardFeatures);
        return r;
    }

    /** CMD_BOARD_INFO_3 reply, 69 bytes (parseVersionInfo_v3): device id[9], MCU id[12], reserved[48]. */
    private byte[] boardInfo3() {
        byte[] r = new byte[69];
        for (int i = 0; i < 9; i++) r[i] = (byte) (serial >>> (8 * (i % 8)) ^ i);
        for (int i = 0; i < 12; i++) r[9 + i] = (byte) (serial >>> (8 * (i % 8)) ^ (0xA0 + i));
        return r;
    }

    private synchronized int profileOf(byte[] p) {
        int id = p.length > 0 ? p[0] & 0xFF : 0xFF;
        return id < PROFILES ? id : currentProfile;
    }

    /** Params reply: the stored 134-byte block, first and last byte = profile id; len 108 drops the extended part. */
    private synchronized byte[] readParams(byte[] req, int len) {
        int p = profileOf(req);
        byte[] r = new byte[len];
        System.arraycopy(params[p], 0, r, 0, len - 1);
        r[0] = (byte) p;
        if (len == LEN_PARAMS) r[132] = (byte) currentImu;
        r[len - 1] = (byte) p;
        return r;
    }

    private synchronized void writeParams(byte[] data) {
        int p = profileOf(data);
        int n = data.length >= LEN_PARAMS ? LEN_PARAMS : Math.min(data.length, LEN_PARAMS_OLD) - 1;
        System.arraycopy(data, 0, params[p], 0, n);
        params[p][0] = (byte) p;
        params[p][LEN_PARAMS - 1] = (byte) p;
        if (n == LEN_PARAMS && (data[132] == 1 || data[132] == 2) && p == currentProfile) currentImu = data[132];
    }

    private synchronized byte[] readBlock(byte[][] blocks, byte[] req) {
        int p = profileOf(req);
        byte[] r = blocks[p].clone();
        r[0] = (byte) p;
        return r;
    }

    private synchronized void writeBlock(byte[][] blocks, byte[] data) {
        int p = profileOf(data);
        System.arraycopy(data, 0, blocks[p], 0, Math.min(data.length, blocks[p].length));
        blocks[p][0] = (byte) p;
    }

    /** CMD_EXECUTE_MENU: profile codes 1,2,3,14,15 select profiles 0..4 (DeviceOperationService.executeChangeProfile). */
    private synchronized void menu(int code) {
        advance();
        switch (code) {
            case 1: case 2: case 3: currentProfile = code - 1; break;
            case 14: case 15: currentProfile = code - 11; break;
            case 10: motorsOn = !motorsOn; break; // MENU_CMD_MOTOR_TOGGLE
            case 11: motorsOn = true; break;
            case 12: motorsOn = false; break;
            case 18: case 38: for (int a = 0; a < 3; a++) { mode[a] = 2; target[a] = 0; } break; // home position
            case 35: case 39: mode[2] = 2; target[2] = 0; break; // center yaw
            default: break;
        }
    }

    /**
     * CMD_CONTROL, 15 bytes (SProtocol.getCmdControlDataArray): mode[3] (roll, pitch, yaw), then per
     * axis speed (2s LE) and angle (2s LE). Modes as CControlSection: 0 none, 1 speed, 2 angle,
     * 3 speed+angle, 4 RC (angle field carries an RC value -500..500).
     */
    private synchronized void control(byte[] p) {
        if (p.length < 15) return;
        advance();
        lastControlMs = System.currentTimeMillis();
        for (int a = 0; a < 3; a++) {
            mode[a] = p[a] & 0xFF;
            speedCmd[a] = get2s(p, 3 + 4 * a);
            int ang = get2s(p, 5 + 4 * a);
            if (mode[a] == 4) rcIn[a] = Math.max(-500, Math.min(500, ang));
            else if (mode[a] == 2 || mode[a] == 3) target[a] = wrap(ang * ANGLE_UNIT);
        }
    }

    /** Moves the simulated attitude forward to now. Call with the lock held. */
    private void advance() {
        long now = System.nanoTime();
        double dt = (now - lastAdvanceNs) / 1e9;
        lastAdvanceNs = now;
        int timeout = get2u(controlConfig, 0); // CMD_CONTROL_CONFIG timeout (ms), 0 = none
        if (timeout > 0 && lastControlMs > 0 && System.currentTimeMillis() - lastControlMs > timeout)
            for (int a = 0; a < 3; a++) mode[a] = 0;
        for (int a = 0; a < 3; a++) {
            double r = 0;
            if (motorsOn) {
                switch (mode[a]) {
                    case 1: r = speedCmd[a] * SPEED_UNIT; break;
                    case 2: case 3: {
                        double max = mode[a] == 3 && speedCmd[a] != 0 ? Math.abs(speedCmd[a] * SPEED_UNIT) : DEFAULT_SLEW;
                        double err = wrap(target[a] - angle[a]);
                        r = Math.abs(err) <= max * dt ? (dt > 0 ? err / dt : 0) : Math.signum(err) * max;
                        break;
                    }
                    case 4: { // RC rate: full stick = the profile's RcSpeed (offset 28 + 8*axis) deg/s, or 60
                        int rcSpeed = params[currentProfile][28 + 8 * a] & 0xFF;
                        r = rcIn[a] / 500.0 * (rcSpeed > 0 ? rcSpeed : DEFAULT_SLEW);
                        break;
                    }
                    default: break;
                }
            }
            rate[a] = r;
            angle[a] = wrap(angle[a] + r * dt);
        }
    }

    /**
     * Realtime data in the layout of SProtocol.parseRealTimeData: 63 bytes for ids 23 and 'D',
     * 124 bytes for id 25 (adds motor angles + 55 further bytes).
     */
    private synchronized byte[] realtime(int id) {
        advance();
        byte[] r = new byte[id == RT_DATA_4 ? 124 : 63];
        int i = 0;
        for (int a = 0; a < 3; a++) { // acc (1 g = 512, from attitude) and gyro (SPEED_UNIT per unit)
            double g = a == 2 ? Math.cos(Math.toRadians(angle[0])) * Math.cos(Math.toRadians(angle[1]))
                    : Math.sin(Math.toRadians(angle[a]));
            i = put2(r, i, (int) Math.round(512 * g));
            i = put2(r, i, (int) Math.round(rate[a] / SPEED_UNIT));
        }
        i += 8; // debug1..4
        for (int a = 0; a < 3; a++) i = put2(r, i, rcIn[a]);
        i += 2; // rc cmd
        i += 4; // ext FC roll, pitch
        for (int a = 0; a < 3; a++) i = put2(r, i, units(angle[a]));
        for (int a = 0; a < 3; a++) i = put2(r, i, units(frameAngle[a]));
        for (int a = 0; a < 3; a++) i = put2(r, i, units(mode[a] == 2 || mode[a] == 3 ? target[a] : angle[a]));
        i = put2(r, i, cycleTimeUs);
        i = put2(r, i, 0); // i2c error count
        r[i++] = 0;        // error code
        i = put2(r, i, batteryCentiVolts);
        r[i++] = (byte) (motorsOn ? 1 : 0); // other flags: the app shows motors on while > 0
        r[i++] = (byte) currentImu;
        r[i++] = (byte) currentProfile;
        for (int a = 0; a < 3; a++) r[i++] = motorsOn ? params[currentProfile][4 + 6 * a] : 0; // profile Power
        if (id == RT_DATA_4) for (int a = 0; a < 3; a++) i = put2(r, i, units(wrap(angle[a] - frameAngle[a])));
        return r;
    }

    /**
     * CMD_ADJ_VARS_STATE. Request (SProtocol.getDataAdjVarsState): trigger slot, analog SrcCh,
     * ParamID (twice). Reply (updateAdjustVarsState), 15 bytes: trigger RC value (2s, +-16384),
     * trigger action (1), analog RC value (2s), analog value as int (4, LE), reserved (2), analog
     * value as float (4, LE).
     */
    private synchronized byte[] adjVarsState(byte[] req) {
        byte[] cfg = adj[currentProfile];
        int slot = req.length > 0 ? req[0] & 0xFF : 0;
        int trigVal = 0, action = 0;
        if (slot < 10) {
            int src = cfg[slot * 6] & 0xFF;
            if (src != 0) {
                trigVal = channelValue(src);
                int band = Math.min(4, (trigVal + 500) * 5 / 1000); // five zones -> Action1..Action5
                action = cfg[slot * 6 + 1 + band] & 0xFF;
            }
        }
        int aSrc = req.length > 1 ? req[1] & 0xFF : 0, aParam = req.length > 2 ? req[2] & 0xFF : 0;
        int aVal = aSrc != 0 ? channelValue(aSrc) : 0, min = 0, max = 255;
        for (int k = 0; k < 15; k++) {
            int o = 60 + 4 * k;
            if ((cfg[o] & 0xFF) == aSrc && (cfg[o + 1] & 0xFF) == aParam) { min = cfg[o + 2] & 0xFF; max = cfg[o + 3] & 0xFF; break; }
        }
        float value = min + (aVal + 500) / 1000f * (max - min);
        byte[] r = new byte[15];
        int i = put2(r, 0, trigVal * 16384 / 500);
        r[i++] = (byte) action;
        i = put2(r, i, aVal * 16384 / 500);
        i = put4(r, i, Math.round(value));
        i += 2;
        put4(r, i, Float.floatToIntBits(value));
        return r;
    }

    /** Value -500..500 of an input channel code (SProtocol RC_INPUT_*): API virtual channel n (1..32) as 0x80 | n, or RC inputs fed by RC-mode control. */
    private int channelValue(int src) {
        int v = 0;
        if ((src & 0x80) != 0) { int c = apiChannels[((src & 0x7F) - 1) & 0x1F]; v = c == -10000 ? 0 : c; }
        else if (src == 1) v = rcIn[0];
        else if (src == 2) v = rcIn[1];
        else if (src == 5) v = rcIn[2];
        return Math.max(-500, Math.min(500, v));
    }

    /** CMD_AUTO_PID result, 57 bytes (updateAutoPID): P[3], I[3], D[3] of the current profile, 48 reserved. */
    private synchronized byte[] autoPidResult() {
        byte[] r = new byte[57];
        for (int a = 0; a < 3; a++) {
            r[a] = params[currentProfile][1 + 6 * a];
            r[3 + a] = params[currentProfile][2 + 6 * a];
            r[6 + a] = params[currentProfile][3 + 6 * a];
        }
        return r;
    }

    /** Default stored blocks for profile p (offsets from the app's builders). */
    private void defaults(int p) {
        byte[] b = params[p];
        b[0] = (byte) p;
        int[] rcRange = {45, 90, 180};
        for (int a = 0; a < 3; a++) {
            int o = 1 + 6 * a; // P, I, D, Power, Invert, Poles
            b[o] = 10; b[o + 1] = 10; b[o + 2] = 10; b[o + 3] = (byte) 120; b[o + 4] = 0; b[o + 5] = 22;
            o = 22 + 8 * a;    // RcMinAngle, RcMaxAngle, RcMode, RcLpf, RcSpeed, RcFollow
            put2(b, o, -rcRange[a]); put2(b, o + 2, rcRange[a]); b[o + 5] = 5; b[o + 6] = 30;
            b[103 + a] = 20;   // FollowSpeed
        }
        b[46] = 100;           // GyroTrust
        b[70] = 3; b[71] = 1;  // AxisTop = Z, AxisRight = X (codes 1..3 / -1..-3)
        b[72] = 3; b[73] = 1;  // FrameAxisTop, FrameAxisRight
        put2(b, 91, 1050); put2(b, 93, 990); put2(b, 95, 1260); // battery thresholds, 0.01 V, >0 = on
        b[132] = 1;            // CurIMU
        b[LEN_PARAMS - 1] = (byte) p;
        ext[p][0] = (byte) p;
        ext[p][76] = 50;       // BeeperVolume
        ext2[p][0] = (byte) p;
        byte[] n = ("Profile" + (p + 1)).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, names, p * 48, n.length);
    }

    // ======================= helpers =======================

    private synchronized byte[] copy(byte[] block) { return block.clone(); }

    static double wrap(double deg) {
        double d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    static int units(double deg) { return (int) Math.round(deg / ANGLE_UNIT); }

    static int put2(byte[] b, int o, int v) { b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); return o + 2; }

    static int put4(byte[] b, int o, int v) { for (int k = 0; k < 4; k++) b[o + k] = (byte) (v >> (8 * k)); return o + 4; }

    static int get2s(byte[] b, int o) { return (short) ((b[o] & 0xFF) | (b[o + 1] << 8)); }

    static int get2u(byte[] b, int o) { return (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8); }

    /** Frame as Command.java builds it. */
    static byte[] frame(int id, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = '>';
        f[1] = (byte) id;
        f[2] = (byte) payload.length;
        f[3] = (byte) (id + payload.length);
        int sum = 0;
        for (int i = 0; i < payload.length; i++) { f[4 + i] = payload[i]; sum += payload[i]; }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** Ids sent many times a second (realtime, control, adj-vars state): kept out of the log. */
    static boolean periodic(int id) { return id == RT_DATA_3 || id == RT_DATA_4 || id == REQUEST_RT_DATA || id == ADJ_VARS_STATE || id == CONTROL; }

    private void log(String s) { if (verbose) System.err.println("[board] " + s); }

    /** One connection: its output, its stream timer. */
    private final class Session {
        private final OutputStream out;
        private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "board-stream");
            t.setDaemon(true);
            return t;
        });
        private ScheduledFuture<?> streamTask;
        private volatile boolean closed;

        Session(OutputStream out) { this.out = out; }

        synchronized void send(int id, byte[] payload) throws IOException {
            if (closed) return;
            out.write(frame(id, payload));
            out.flush();
            if (id == CONFIRM || !periodic(id)) log(">> id=" + id + " len=" + payload.length);
        }

        void confirm(int id) throws IOException { send(CONFIRM, new byte[]{(byte) id}); }

        /** Streams realtime frames of id every interval*0.8 ms (the app sends (1000/Hz)/0.8); 0 stops. */
        synchronized void stream(final int id, int interval) {
            if (streamTask != null) { streamTask.cancel(false); streamTask = null; }
            if (interval <= 0 || closed) return;
            final int rtId = id == RT_DATA_3 || id == REQUEST_RT_DATA ? id : RT_DATA_4;
            long periodUs = Math.max(2000, interval * 800L);
            streamTask = timer.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    try { send(rtId, realtime(rtId)); } catch (IOException e) { close(); }
                }
            }, periodUs, periodUs, TimeUnit.MICROSECONDS);
        }

        /** Sends frame id with payload after ms (calibration finished, auto-PID result). */
        void later(long ms, final int id, final byte[] payload) {
            if (closed) return;
            timer.schedule(new Runnable() {
                public void run() {
                    try { send(id, payload); } catch (IOException e) { close(); }
                }
            }, ms, TimeUnit.MILLISECONDS);
        }

        void close() {
            closed = true;
            timer.shutdownNow();
            try { out.close(); } catch (IOException ignored) { }
        }
    }
}
