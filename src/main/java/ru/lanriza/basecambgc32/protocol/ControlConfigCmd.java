/*
 * Holds the values of the control configuration command: a caller fills the angle and speed filter
 * values of each axis through the setters and reads every field back through the getters. The
 * timeout, the channel priorities, the RC filters and the expo rate have getters only, so nothing
 * in this class ever moves them from zero.
 */
package ru.lanriza.basecambgc32.protocol;

/**
 * The control configuration command ('Z'): the low-pass filters of the control per axis. The
 * other fields keep their defaults (0: the board's own choice).
 */
public class ControlConfigCmd {
    /**
     * All fields are plain ints, so every field reads 0 until a setter changes it.
     */
    private int timeoutms;
    private int ch1Priority;
    private int ch2Priority;
    private int ch3Priority;
    private int ch4Priority;
    private int thisChPriority;
    /**
     * Of each axis's three filter fields, only the angle and speed fields have setters; the RC
     * field of each axis is read-only like the header fields above.
     */
    private int rollAngleLPF;
    private int rollSpeedLPF;
    private int rollRCLPF;
    private int pitchAngleLPF;
    private int pitchSpeedLPF;
    private int pitchRCLPF;
    private int yawAngleLPF;
    private int yawSpeedLPF;
    private int yawRCLPF;
    private int rcExpoRate;

    /**
     * The getters return the fields as stored, with no range check or conversion, since the
     * setters accept any int.
     */
    public int getTimeoutms() {
        return timeoutms;
    }

    public int getCh1Priority() {
        return ch1Priority;
    }

    public int getCh2Priority() {
        return ch2Priority;
    }

    public int getCh3Priority() {
        return ch3Priority;
    }

    public int getCh4Priority() {
        return ch4Priority;
    }

    public int getThisChPriority() {
        return thisChPriority;
    }

    public int getRollAngleLPF() {
        return rollAngleLPF;
    }

    public void setRollAngleLPF(int rollAngleLPF) {
        this.rollAngleLPF = rollAngleLPF;
    }

    public int getRollSpeedLPF() {
        return rollSpeedLPF;
    }

    public void setRollSpeedLPF(int rollSpeedLPF) {
        this.rollSpeedLPF = rollSpeedLPF;
    }

    public int getRollRCLPF() {
        return rollRCLPF;
    }

    public int getPitchAngleLPF() {
        return pitchAngleLPF;
    }

    public void setPitchAngleLPF(int pitchAngleLPF) {
        this.pitchAngleLPF = pitchAngleLPF;
    }

    public int getPitchSpeedLPF() {
        return pitchSpeedLPF;
    }

    public void setPitchSpeedLPF(int pitchSpeedLPF) {
        this.pitchSpeedLPF = pitchSpeedLPF;
    }

    public int getPitchRCLPF() {
        return pitchRCLPF;
    }

    public int getYawAngleLPF() {
        return yawAngleLPF;
    }

    public void setYawAngleLPF(int yawAngleLPF) {
        this.yawAngleLPF = yawAngleLPF;
    }

    public int getYawSpeedLPF() {
        return yawSpeedLPF;
    }

    public void setYawSpeedLPF(int yawSpeedLPF) {
        this.yawSpeedLPF = yawSpeedLPF;
    }

    public int getYawRCLPF() {
        return yawRCLPF;
    }

    public int getRcExpoRate() {
        return rcExpoRate;
    }
}
