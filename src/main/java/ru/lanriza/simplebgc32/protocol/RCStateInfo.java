/*
 * Holds nine plain int values, three for each of roll, pitch and yaw: the angle, the RC angle and
 * the RC speed. Fields start at 0, setters store any int as given and getters return it, with no
 * conversion between angle and speed.
 */
package ru.lanriza.simplebgc32.protocol;

public class RCStateInfo {
    private int rollAngle;
    private int rollRCAngle;
    private int rollRCSpeed;

    private int pitchAngle;
    private int pitchRCAngle;
    private int pitchRCSpeed;

    private int yawAngle;
    private int yawRCAngle;
    private int yawRCSpeed;

    public int getRollAngle() {
        return rollAngle;
    }

    /**
     * Each axis value is set on its own, so filling a whole state takes all nine setters. Any
     * field a caller skips keeps its previous value, which is 0 on a fresh object.
     */
    public void setRollAngle(int rollAngle) {
        this.rollAngle = rollAngle;
    }

    public int getRollRCAngle() {
        return rollRCAngle;
    }

    public void setRollRCAngle(int rollRCAngle) {
        this.rollRCAngle = rollRCAngle;
    }

    public int getRollRCSpeed() {
        return rollRCSpeed;
    }

    public void setRollRCSpeed(int rollRCSpeed) {
        this.rollRCSpeed = rollRCSpeed;
    }

    public int getPitchAngle() {
        return pitchAngle;
    }

    public void setPitchAngle(int pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public int getPitchRCAngle() {
        return pitchRCAngle;
    }

    public void setPitchRCAngle(int pitchRCAngle) {
        this.pitchRCAngle = pitchRCAngle;
    }

    public int getPitchRCSpeed() {
        return pitchRCSpeed;
    }

    public void setPitchRCSpeed(int pitchRCSpeed) {
        this.pitchRCSpeed = pitchRCSpeed;
    }

    public int getYawAngle() {
        return yawAngle;
    }

    public void setYawAngle(int yawAngle) {
        this.yawAngle = yawAngle;
    }

    public int getYawRCAngle() {
        return yawRCAngle;
    }

    public void setYawRCAngle(int yawRCAngle) {
        this.yawRCAngle = yawRCAngle;
    }

    public int getYawRCSpeed() {
        return yawRCSpeed;
    }

    public void setYawRCSpeed(int yawRCSpeed) {
        this.yawRCSpeed = yawRCSpeed;
    }
}
