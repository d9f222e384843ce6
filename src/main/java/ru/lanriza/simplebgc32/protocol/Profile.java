/*
 * Holds one set of profile settings as plain mutable int fields: flag words, the current IMU,
 * three per-axis EulerAngle objects, RC and follow settings, axis orientation, gyro, menu-command,
 * battery and beeper settings, servo outputs and adaptive PID parameters. Nothing is derived or
 * validated. Each setter stores its argument and each getter returns it, so the object is filled
 * field by field and read back the same way. Unset fields keep the Java default of 0, except
 * servoRate (5) and, inside each EulerAngle, rcMode (1).
 */
package ru.lanriza.simplebgc32.protocol;

public class Profile {
    /**
     * Flag word kept as one int. This class does not split it into bits, so any bit meaning lives
     * with the code that fills or reads it.
     */
    private int profileflags1;
    private int curIMU;

    /**
     * Each axis gets its own EulerAngle at construction, so the three never alias unless a setter
     * later stores one instance for two axes.
     */
    private EulerAngle roll = new EulerAngle();
    private EulerAngle pitch = new EulerAngle();
    private EulerAngle yaw = new EulerAngle();

    private int limitAngleAcc;

    /**
     * gyroTrust and useModel are plain ints with no link between them here; each setter changes
     * only its own field.
     */
    private int gyroTrust;
    private int useModel;
    private int pwmFreq;
    private int serialSpeed;

    private int rcDeadband;
    private int rcExpoRate;
    /**
     * The explicit 0 matches the int default, so the initializer changes nothing at runtime.
     */
    private int rcVirtMode = 0;

    private int rcMapCmd;

    /**
     * Follow settings are five independent ints. followRollMixStart and followRollMixRange are not
     * combined or checked against each other here.
     */
    private int followMode;
    private int followDeadband;
    private int followExpoRate;
    private int followRollMixStart;
    private int followRollMixRange;

    /**
     * Axis and frame-axis orientation values are stored as raw ints. No check ties top to right or
     * limits either to a range.
     */
    private int axisTop;
    private int axisRight;

    private int frameAxisTop;
    private int frameAxisRight;

    private int frameIMUpos;

    /**
     * Gyro filter, sensitivity, pullup and calibration options are each one int. skipGyroCalib is
     * not a boolean, so any value is stored as given.
     */
    private int gyroLpf;

    private int gyroSens;
    private int i2cInternalPullups;
    private int generalflags1;
    private int skipGyroCalib;

    /**
     * RC command levels and menu command slots are independent ints. Nothing here enforces low
     * below mid below high, or forbids the same command in two slots.
     */
    private int rcCmdLow;
    private int rcCmdMid;
    private int rcCmdHigh;
    private int menuCmd1;
    private int menuCmd2;
    private int menuCmd3;
    private int menuCmd4;
    private int menuCmd5;
    private int menuCmdLong;

    /**
     * Battery and beeper settings are stored as given; no ordering between the alarm and motor
     * thresholds is checked.
     */
    private int batThresholdAlarm;
    private int batThresholdMotors;
    private int batCompRef;
    private int beeperModes;
    private int spektrummode;
    /**
     * Only setReserved and getReserved touch this field; no other member reads it.
     */
    private int reserved;

    /**
     * Inner (non-static) class holding the per-axis settings. An instance needs an enclosing
     * Profile, which is why the axis fields above are created with plain new inside Profile. Every
     * field is an int copied in and out unchanged.
     */
    public class EulerAngle {
        private int p;
        private int i;
        private int d;
        private int power;
        private int invert;
        private int poles;

        private int extFcGain;
        private int rcMinAngle;
        private int rcMaxAngle;
        /**
         * Starts at 1, unlike the other per-axis fields, so each fresh axis reports rcMode 1 until
         * setRcMode is called.
         */
        private int rcMode = 1;
        private int rcLpf;
        private int rcSpeed;

        private int rcFollow;
        private int rcTrim;
        /**
         * Mapping and mixing values per axis are stored unchanged; nothing links rcMap to rcMapFc
         * or rcMixFc.
         */
        private int rcMap;
        private int rcMapFc;
        private int rcMixFc;
        private int followOffset;
        /**
         * Output value, booster power, follow speed and follow filter are per axis, so roll, pitch
         * and yaw can each hold different numbers.
         */
        private int outputValue;
        private int boosterPower;
        private int followSpeed;
        private int followLpf;

        /**
         * Every axis object, not only roll, has its own copy of this field.
         */
        private int rcMemoryRoll;


        public int getP() {
            return p;
        }

        /**
         * Any int is kept, including negatives; no clamping is applied to p, i or d here.
         */
        public void setP(int p) {
            this.p = p;
        }

        public int getI() {
            return i;
        }

        public void setI(int i) {
            this.i = i;
        }

        public int getD() {
            return d;
        }

        public void setD(int d) {
            this.d = d;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public int getInvert() {
            return invert;
        }

        public void setInvert(int invert) {
            this.invert = invert;
        }

        public int getPoles() {
            return poles;
        }

        public void setPoles(int poles) {
            this.poles = poles;
        }

        public int getExtFcGain() {
            return extFcGain;
        }

        public void setExtFcGain(int extFcGain) {
            this.extFcGain = extFcGain;
        }

        public int getRcMinAngle() {
            return rcMinAngle;
        }

        public void setRcMinAngle(int rcMinAngle) {
            this.rcMinAngle = rcMinAngle;
        }

        public int getRcMaxAngle() {
            return rcMaxAngle;
        }

        public void setRcMaxAngle(int rcMaxAngle) {
            this.rcMaxAngle = rcMaxAngle;
        }

        public int getRcMode() {
            return rcMode;
        }

        public void setRcMode(int rcMode) {
            this.rcMode = rcMode;
        }

        public int getRcLpf() {
            return rcLpf;
        }

        public void setRcLpf(int rcLpf) {
            this.rcLpf = rcLpf;
        }

        public int getRcSpeed() {
            return rcSpeed;
        }

        public void setRcSpeed(int rcSpeed) {
            this.rcSpeed = rcSpeed;
        }

        public int getRcFollow() {
            return rcFollow;
        }

        public void setRcFollow(int rcFollow) {
            this.rcFollow = rcFollow;
        }

        public int getRcTrim() {
            return rcTrim;
        }

        public void setRcTrim(int rcTrim) {
            this.rcTrim = rcTrim;
        }
        public int getRcMap() {
            return rcMap;
        }
        public int getRcMemoryRoll() {
            return rcMemoryRoll;
        }
        /**
         * The parameter name differs from the field, but the value lands in rcMemoryRoll
         * unchanged.
         */
        public void setRcMemoryRoll(int memoryRoll) {
            this.rcMemoryRoll = memoryRoll;
        }
        public void setRcMap(int rcMap) {
            this.rcMap = rcMap;
        }

        public int getRcMapFc() {
            return rcMapFc;
        }

        public void setRcMapFc(int rcMapFc) {
            this.rcMapFc = rcMapFc;
        }

        public int getRcMixFc() {
            return rcMixFc;
        }

        public void setRcMixFc(int rcMixFc) {
            this.rcMixFc = rcMixFc;
        }

        public int getFollowOffset() {
            return followOffset;
        }

        public void setFollowOffset(int followOffset) {
            this.followOffset = followOffset;
        }

        public int getOutputValue() {
            return outputValue;
        }

        public void setOutputValue(int outputValue) {
            this.outputValue = outputValue;
        }

        public int getBoosterPower() {
            return boosterPower;
        }

        public void setBoosterPower(int boosterPower) {
            this.boosterPower = boosterPower;
        }

        public int getFollowSpeed() {
            return followSpeed;
        }

        public void setFollowSpeed(int followSpeed) {
            this.followSpeed = followSpeed;
        }

        public int getFollowLpf() {
            return followLpf;
        }

        public void setFollowLpf(int followLpf) {
            this.followLpf = followLpf;
        }
    }

    /**
     * Flag setters take the whole word at once. To change one bit, read the word with
     * getGeneralFlags1, change the bit, then write the full value back.
     */
    public void setGeneralFlags1(int generalflags1) {
        this.generalflags1 = generalflags1;
    }

    public int getGeneralFlags1() {
        return generalflags1;
    }

    public void setProfileFlags1(int profileflags1) {
        this.profileflags1 = profileflags1;
    }

    public int getProfileFlags1() {
        return profileflags1;
    }

    public void setSpektrumMode(int spektrummode) {
        this.spektrummode = spektrummode;
    }
    public int getSpektrumMode() {
        return spektrummode;
    }
    public void setReserved(int reserved) {
        this.reserved = reserved;
    }
    public int getReserved() {
        return reserved;
    }

    /**
     * Stores the IMU number without checking it against any list of IMUs.
     */
    public void setCurIMU(int imu) {
        this.curIMU = imu;
    }

    public int getCurIMU() {
        return curIMU;
    }

    /**
     * Returns the live axis object, not a copy, so changes made through it are seen by every later
     * reader of this profile.
     */
    public EulerAngle getRoll() {
        return roll;
    }

    /**
     * Replaces the axis reference without a null check; after setRoll(null), getRoll returns null.
     */
    public void setRoll(EulerAngle roll) {
        this.roll = roll;
    }

    public EulerAngle getPitch() {
        return pitch;
    }

    public void setPitch(EulerAngle pitch) {
        this.pitch = pitch;
    }

    public EulerAngle getYaw() {
        return yaw;
    }

    public void setYaw(EulerAngle yaw) {
        this.yaw = yaw;
    }

    public int getLimitAngleAcc() {
        return limitAngleAcc;
    }

    public void setLimitAngleAcc(int limitAngleAcc) {
        this.limitAngleAcc = limitAngleAcc;
    }

    public int getGyroTrust() {
        return gyroTrust;
    }

    public void setGyroTrust(int gyroTrust) {
        this.gyroTrust = gyroTrust;
    }

    public int getUseModel() {
        return useModel;
    }

    public void setUseModel(int useModel) {
        this.useModel = useModel;
    }

    public int getPwmFreq() {
        return pwmFreq;
    }

    public void setPwmFreq(int pwmFreq) {
        this.pwmFreq = pwmFreq;
    }

    public int getSerialSpeed() {
        return serialSpeed;
    }

    public void setSerialSpeed(int serialSpeed) {
        this.serialSpeed = serialSpeed;
    }

    public int getRcDeadband() {
        return rcDeadband;
    }

    public void setRcDeadband(int rcDeadband) {
        this.rcDeadband = rcDeadband;
    }

    public int getRcExpoRate() {
        return rcExpoRate;
    }

    public void setRcExpoRate(int rcExpoRate) {
        this.rcExpoRate = rcExpoRate;
    }

    public int getRcVirtMode() {
        return rcVirtMode;
    }

    public void setRcVirtMode(int rcVirtMode) {
        this.rcVirtMode = rcVirtMode;
    }

    public int getRcMapCmd() {
        return rcMapCmd;
    }

    public void setRcMapCmd(int rcMapCmd) {
        this.rcMapCmd = rcMapCmd;
    }

    public int getFollowMode() {
        return followMode;
    }

    public void setFollowMode(int followMode) {
        this.followMode = followMode;
    }

    public int getFollowDeadband() {
        return followDeadband;
    }

    public void setFollowDeadband(int followDeadband) {
        this.followDeadband = followDeadband;
    }

    public int getFollowExpoRate() {
        return followExpoRate;
    }

    public void setFollowExpoRate(int followExpoRate) {
        this.followExpoRate = followExpoRate;
    }

    public int getFollowRollMixStart() {
        return followRollMixStart;
    }

    public void setFollowRollMixStart(int followRollMixStart) {
        this.followRollMixStart = followRollMixStart;
    }

    public int getFollowRollMixRange() {
        return followRollMixRange;
    }

    public void setFollowRollMixRange(int followROllMixRange) {
        this.followRollMixRange = followROllMixRange;
    }

    public int getAxisTop() {
        return axisTop;
    }

    public void setAxisTop(int axisTop) {
        this.axisTop = axisTop;
    }

    public int getAxisRight() {
        return axisRight;
    }

    public void setAxisRight(int axisRight) {
        this.axisRight = axisRight;
    }

    public int getFrameAxisTop() {
        return frameAxisTop;
    }

    public void setFrameAxisTop(int frameAxisTop) {
        this.frameAxisTop = frameAxisTop;
    }

    public int getFrameAxisRight() {
        return frameAxisRight;
    }

    public void setFrameAxisRight(int frameAxisRight) {
        this.frameAxisRight = frameAxisRight;
    }

    public int getFrameIMUpos() {
        return frameIMUpos;
    }

    public void setFrameIMUpos(int frameIMUpos) {
        this.frameIMUpos = frameIMUpos;
    }

    public int getGyroLpf() {
        return gyroLpf;
    }

    public void setGyroLpf(int gyroLpf) {
        this.gyroLpf = gyroLpf;
    }

    public int getGyroSens() {
        return gyroSens;
    }

    public void setGyroSens(int gyroSens) {
        this.gyroSens = gyroSens;
    }

    public int getI2cInternalPullups() {
        return i2cInternalPullups;
    }

    public void setI2cInternalPullups(int i2cInternalPullups) {
        this.i2cInternalPullups = i2cInternalPullups;
    }

    public int getSkipGyroCalib() {
        return skipGyroCalib;
    }

    public void setSkipGyroCalib(int skipGyroCalib) {
        this.skipGyroCalib = skipGyroCalib;
    }

    public int getRcCmdLow() {
        return rcCmdLow;
    }

    public void setRcCmdLow(int rcCmdLow) {
        this.rcCmdLow = rcCmdLow;
    }

    public int getRcCmdMid() {
        return rcCmdMid;
    }

    public void setRcCmdMid(int rcCmdMid) {
        this.rcCmdMid = rcCmdMid;
    }

    public int getRcCmdHigh() {
        return rcCmdHigh;
    }

    public void setRcCmdHigh(int rcCmdHigh) {
        this.rcCmdHigh = rcCmdHigh;
    }

    public int getMenuCmd1() {
        return menuCmd1;
    }

    public void setMenuCmd1(int menuCmd1) {
        this.menuCmd1 = menuCmd1;
    }

    public int getMenuCmd2() {
        return menuCmd2;
    }

    public void setMenuCmd2(int menuCmd2) {
        this.menuCmd2 = menuCmd2;
    }

    public int getMenuCmd3() {
        return menuCmd3;
    }

    public void setMenuCmd3(int menuCmd3) {
        this.menuCmd3 = menuCmd3;
    }

    public int getMenuCmd4() {
        return menuCmd4;
    }

    public void setMenuCmd4(int menuCmd4) {
        this.menuCmd4 = menuCmd4;
    }

    public int getMenuCmd5() {
        return menuCmd5;
    }

    public void setMenuCmd5(int menuCmd5) {
        this.menuCmd5 = menuCmd5;
    }

    public int getMenuCmdLong() {
        return menuCmdLong;
    }

    public void setMenuCmdLong(int menuCmdLong) {
        this.menuCmdLong = menuCmdLong;
    }

    /**
     * Threshold and reference values come back exactly as set; no unit conversion happens in this
     * class.
     */
    public int getBatThresholdAlarm() {
        return batThresholdAlarm;
    }

    public void setBatThresholdAlarm(int batThresholdAlarm) {
        this.batThresholdAlarm = batThresholdAlarm;
    }

    public int getBatThresholdMotors() {
        return batThresholdMotors;
    }

    public void setBatThresholdMotors(int batThresholdMotors) {
        this.batThresholdMotors = batThresholdMotors;
    }

    public int getBatCompRef() {
        return batCompRef;
    }

    public void setBatCompRef(int batCompRef) {
        this.batCompRef = batCompRef;
    }

    public int getBeeperModes() {
        return beeperModes;
    }

    public void setBeeperModes(int beeperModes) {
        this.beeperModes = beeperModes;
    }

    /**
     * Its field is declared after these accessors. Java allows this, and with no initializer the
     * field starts at 0 like the rest.
     */
    public void setFrameAngleFromMotors(int frameAngleFromMotors) {
        this.frameAngleFromMotors=frameAngleFromMotors;
    }

    public int getFrameAngleFromMotors() {
        return frameAngleFromMotors;
    }

    private int frameAngleFromMotors;

    //ServoOut
    private int servo1Out;
    private int servo2Out;
    private int servo3Out;
    private int servo4Out;
    /**
     * Defaults to 5 while the four servo outputs default to 0, so a fresh profile reports rate 5
     * before anything is stored.
     */
    private int servoRate=5;

    public int getServo1Out() {
        return servo1Out;
    }

    public void setServo1Out(int servo1Out) {
        this.servo1Out=servo1Out;
    }

    public int getServo2Out() {
        return servo2Out;
    }

    public void setServo2Out(int servo2Out) {
        this.servo2Out=servo2Out;
    }

    public int getServo3Out() {
        return servo3Out;
    }

    public void setServo3Out(int servo3Out) {
        this.servo3Out=servo3Out;
    }

    public int getServo4Out() {
        return servo4Out;
    }

    public void setServo4Out(int servo4Out) {
        this.servo4Out=servo4Out;
    }

    public int getServoRate() {
        return servoRate;
    }

    /**
     * Accepts any int, 0 and negatives included, and replaces the default of 5.
     */
    public void setServoRate(int servoRate) { this.servoRate=servoRate;  }

    // Adaptive PID
    public int getAdaptivePIDEnabled() {
        // Reads a field declared at the end of the class. Like the other three adaptive PID
        // values, it has no initializer and reads 0 until set.
        return adaptivePIDEnabled;
    }

    /**
     * The enable state is an int rather than a boolean, so any value is accepted and its reading
     * is left to callers.
     */
    public void setAdaptivePIDEnabled(int adaptivePIDEnabled) {
        this.adaptivePIDEnabled = adaptivePIDEnabled;
    }

    public int getAdaptivePIDThreshold() {
        return adaptivePIDThreshold;
    }

    public void setAdaptivePIDThreshold(int adaptivePIDThreshold) {
        this.adaptivePIDThreshold = adaptivePIDThreshold;
    }

    public int getAdaptivePIDRate() {
        return adaptivePIDRate;
    }

    public void setAdaptivePIDRate(int adaptivePIDRate) {
        this.adaptivePIDRate = adaptivePIDRate;
    }

    public int getAdaptivePIDRecoveryFactor() {
        return adaptivePIDRecoveryFactor;
    }

    public void setAdaptivePIDRecoveryFactor(int adaptivePIDRecoveryFactor) {
        this.adaptivePIDRecoveryFactor = adaptivePIDRecoveryFactor;
    }

    //Adaptive PID params
    private int adaptivePIDEnabled;
    private int adaptivePIDThreshold;
    private int adaptivePIDRate;
    private int adaptivePIDRecoveryFactor;
}
