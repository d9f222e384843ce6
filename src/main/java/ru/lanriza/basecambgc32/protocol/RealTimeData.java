/*
 * Holds one set of real-time values as plain mutable state. It has three per-axis EulerAngleRT
 * objects for roll, pitch and yaw, plus scalar status fields: debug values, RC command, cycle
 * time, I2C error count, error code, battery level, flags, current profile and current IMU.
 * Nothing is computed or checked. Each setter stores its argument as given and each getter returns
 * the stored value, so callers fill the object field by field and read it back.
 */
package ru.lanriza.basecambgc32.protocol;

public class RealTimeData {
    /**
     * Each axis starts with its own EulerAngleRT, so getRoll, getPitch and getYaw return null only
     * after a setter stores null. The getters hand out the live object, not a copy, so writing
     * through it changes this snapshot.
     */
    private EulerAngleRT roll = new EulerAngleRT();
    private EulerAngleRT pitch = new EulerAngleRT();
    private EulerAngleRT yaw = new EulerAngleRT();

    private int debug1;
    private int debug2;
    private int debug3;
    private int debug4;

    private int rcCmd;

    private int cycleTime;
    private int i2cErrorCount;

    private int errorCode;
    private int batLevel;

    private int otherFlags;
    private int curProfile;
    /**
     * Starts at 1 rather than 0, so a fresh snapshot reports IMU 1 until setCurImu stores another
     * value; every other int field starts at 0.
     */
    private int curImu = 1;

    /**
     * Inner (non-static) class, so an instance can only be created through an enclosing
     * RealTimeData, as the field initializers above do. Its int fields and float angle fields sit
     * side by side with no conversion between them.
     */
    public class EulerAngleRT {
        private int acc;
        private int gyro;
        private int rc;
        private int extFc;

        private float angle;
        private float rcAngle;
        private float frameAngle;
        private float motorAngle;

        private int power;

        public int getAcc() {
            return acc;
        }

        public void setAcc(int acc) {
            this.acc = acc;
        }

        public int getGyro() {
            return gyro;
        }

        public void setGyro(int gyro) {
            this.gyro = gyro;
        }

        public int getRc() {
            return rc;
        }

        public void setRc(int rc) {
            this.rc = rc;
        }

        public int getExtFc() {
            return extFc;
        }

        public void setExtFc(int extFc) {
            this.extFc = extFc;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public float getRcAngle() {
            return rcAngle;
        }

        public void setRcAngle(float rcAngle) {
            this.rcAngle = rcAngle;
        }

        public float getFrameAngle() {
            return frameAngle;
        }

        public void setFrameAngle(float frameAngle) {
            this.frameAngle = frameAngle;
        }

        public float getMotorAngle() {
            return motorAngle;
        }

        public void setMotorAngle(float motorAngle) {
            this.motorAngle = motorAngle;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
    }

    public EulerAngleRT getRoll() {
        return roll;
    }

    /**
     * Replaces the axis object by reference with no null check. Passing one instance to two of
     * setRoll, setPitch and setYaw makes those axes share every value.
     */
    public void setRoll(EulerAngleRT roll) {
        this.roll = roll;
    }

    public EulerAngleRT getPitch() {
        return pitch;
    }

    public void setPitch(EulerAngleRT pitch) {
        this.pitch = pitch;
    }

    public EulerAngleRT getYaw() {
        return yaw;
    }

    public void setYaw(EulerAngleRT yaw) {
        this.yaw = yaw;
    }

    public int getDebug1() {
        return debug1;
    }

    public void setDebug1(int debug1) {
        this.debug1 = debug1;
    }

    public int getDebug2() {
        return debug2;
    }

    public void setDebug2(int debug2) {
        this.debug2 = debug2;
    }

    public int getDebug3() {
        return debug3;
    }

    public void setDebug3(int debug3) {
        this.debug3 = debug3;
    }

    public int getDebug4() {
        return debug4;
    }

    public void setDebug4(int debug4) {
        this.debug4 = debug4;
    }

    public int getRcCmd() {
        return rcCmd;
    }

    public void setRcCmd(int rcCmd) {
        this.rcCmd = rcCmd;
    }

    public int getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public int getI2cErrorCount() {
        return i2cErrorCount;
    }

    public void setI2cErrorCount(int i2cErrorCount) {
        this.i2cErrorCount = i2cErrorCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getBatLevel() {
        return batLevel;
    }

    public void setBatLevel(int batLevel) {
        this.batLevel = batLevel;
    }

    public int getOtherFlags() {
        return otherFlags;
    }

    public void setOtherFlags(int otherFlags) {
        this.otherFlags = otherFlags;
    }

    public int getCurProfile() { return curProfile; }

    /**
     * Stores the profile index as given, with no range check against any profile count.
     */
    public void setCurProfile(int curProfile) {
        this.curProfile = curProfile;
    }

    public int getCurImu() {
        return curImu;
    }

    /**
     * Overwrites the default of 1 with any int, 0 and negatives included.
     */
    public void setCurImu(int curImu) {
        this.curImu = curImu;
    }
}
