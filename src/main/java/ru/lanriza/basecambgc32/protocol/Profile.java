/*
 * Models one device parameter profile as a tree of data sources: the profile is a container
 * holding device-backed values (DeviceDataSource) and in-memory selection values
 * (MemoryDataSource). It also holds child containers for three Euler axes, two Mavlink channels,
 * ten trigger slots and fifteen analog slots. Each child is a non-static inner class extending
 * DataSourceContainer, built in the Profile constructor with the profile as its parent and a name.
 * A further set of plain int fields and three-element arrays sits outside that tree and is reached
 * only through getters and setters.
 */
package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.MemoryDataSource;

/**
 * A container whose parent and name come from the constructor. Field initializers below pass
 * `this` to their data sources; Java runs those initializers after the DataSourceContainer
 * constructor returns and before the rest of the Profile constructor body.
 */
public class Profile extends DataSourceContainer{

    /**
     * Plain values kept outside the data-source tree. Each starts at 0 and changes only when its
     * setter is called, so reading one before any setter runs gives 0.
     */
    private int autoPidCfg;
    private int autoPidGain;
    private int autoSpeed;
    private int autoAccLimiter;
    private int generalFlags2;
    private int gyroSens;
    private int limitAngleAcc;
    private int magAxisTop;
    private int magAxisRight;
    private int magTrust;
    private int magDeclination;
    private int reservedParamsExt;
    private int spektrummode;
    /**
     * Fixed three-element arrays. Each matching setter writes x, y and z into indices 0, 1 and 2,
     * and the getter returns this same array object, so a caller that writes into the returned
     * array changes the profile directly.
     */
    private int[] frameCamAngleMin = new int[3];
    private int[] frameCamAngleMax = new int[3];
    private int[] imuOrientationCorr = new int[3];

    /**
     * The explicit zero initializers give the same result as new int[3]: three slots that read 0
     * until a setter fills them.
     */
    private int[] lpfFreq = new int[]{0, 0, 0};
    private int[] filtersEn = new int[]{0, 0, 0};
    private int[] encoderOffset = new int[]{0, 0, 0};
    private int[] encoderFldOffset = new int[]{0, 0, 0};
    private int[] encoderManualSetTime = new int[]{0, 0, 0};

    private int[] motorHeatingFactor = new int[]{0, 0, 0};
    private int[] motorCollingFactor = new int[]{0, 0, 0};
    private int[] motorMagLink = new int[]{0, 0, 0};

    private int[] motorGearing = new int[]{0, 0, 0};
    private int[] encoderLimitMin = new int[]{0, 0, 0};
    private int[] encoderLimitMax = new int[]{0, 0, 0};
    private int[] encoderGearRatio = new int[]{0, 0, 0};
    private int[] encoderType = new int[]{0, 0, 0};
    private int[] encoderCfg = new int[]{0, 0, 0};

    /**
     * These sizes set both the array lengths below and the bounds of the constructor loops.
     * Changing one changes how many trigger or analog children are created and named.
     */
    public static final int TRIGGER_TYPES_SIZE = 10;
    public static final int ANALOG_TYPES_SIZE = 15;
    /**
     * Slots hold null until the constructor loop fills every index from 0 to TRIGGER_TYPES_SIZE -
     * 1, so the array must not be read before construction finishes.
     */
    public TriggerType[] TriggerTypes = new TriggerType[TRIGGER_TYPES_SIZE];
    /**
     * Created in the constructor with the profile as container and an initial value of 0, unlike
     * the analog selections, which get a null container.
     */
    public MemoryDataSource<Integer> SelectedTriggerSlot;
    public MemoryDataSource<Integer> SelectedTriggerRcData;
    public MemoryDataSource<Integer> SelectedTriggerAction;

    /**
     * Filled by the second constructor loop, one AnalogType per index from 0 to 14.
     */
    public AnalogType[] AnalogTypes = new AnalogType[ANALOG_TYPES_SIZE];
    public MemoryDataSource<Integer> SelectedAnalogSlot;
    public MemoryDataSource<Integer> SelectedAnalogRcData;
    /**
     * Typed Float, unlike the two Integer selection values above it, so it starts at 0.0F rather
     * than 0.
     */
    public MemoryDataSource<Float> SelectedAnalogValue;

    /**
     * Each DeviceDataSource gets an initial value of 0, this profile as its container, a name
     * string, and a fourth integer that varies between fields (500 here, 200, 100 or 0 elsewhere).
     * Its meaning is defined by DeviceDataSource.
     */
    public DeviceDataSource<Integer> Id = new DeviceDataSource<>(0,this,"Id",500);

    public DeviceDataSource<Integer> FrameImuLpfFreq = new DeviceDataSource<>(0,this,"FrameImuLpfFreq",200);
    public DeviceDataSource<Integer> GeneralFlags1 = new DeviceDataSource<>(0,this,"GeneralFlags1",0);
    public DeviceDataSource<Integer> ProfileFlags1 = new DeviceDataSource<>(0,this,"ProfileFlags1",0);
    public DeviceDataSource<Integer> OrderOfAxes = new DeviceDataSource<>(0,this,"OrderOfAxes",0);
    public DeviceDataSource<Integer> EulerOrder = new DeviceDataSource<>(0,this,"EulerOrder",0);
    public DeviceDataSource<Integer> SpektrumMode = new DeviceDataSource<>(0,this,"SpektrumMode",0);
    public DeviceDataSource<Integer> GyroTrust = new DeviceDataSource<>(0,this,"GyroTrust",0);
    public DeviceDataSource<Integer> UseModel = new DeviceDataSource<>(0,this,"UseModel",0);
    public DeviceDataSource<Integer> PwmFreq = new DeviceDataSource<>(0,this,"PwmFreq",0);
    public DeviceDataSource<Integer> SerialSpeed = new DeviceDataSource<>(0,this,"SerialSpeed",0);

    public DeviceDataSource<Integer> RcDeadband = new DeviceDataSource<>(0,this,"RcDeadband",0);
    public DeviceDataSource<Integer> RcExpoRate = new DeviceDataSource<>(0,this,"RcExpoRate",0);
    public DeviceDataSource<Integer> RcVirtMode = new DeviceDataSource<>(0,this,"RcVirtMode",0);
    public DeviceDataSource<Integer> RcMapCmd = new DeviceDataSource<>(0,this,"RcMapCmd",0);
    public DeviceDataSource<Integer> FollowMode = new DeviceDataSource<>(0,this,"FollowMode",0);
    public DeviceDataSource<Integer> FollowDeadband = new DeviceDataSource<>(0,this,"FollowDeadband",0);
    public DeviceDataSource<Integer> FollowExpoRate = new DeviceDataSource<>(0,this,"FollowExpoRate",0);
    public DeviceDataSource<Integer> FollowRollMixStart = new DeviceDataSource<>(0,this,"FollowRollMixStart",0);
    public DeviceDataSource<Integer> FollowRollMixRange = new DeviceDataSource<>(0,this,"FollowRollMixRange",0);
    public DeviceDataSource<Integer> AxisTop = new DeviceDataSource<>(0,this,"AxisTop",0);
    public DeviceDataSource<Integer> AxisRight = new DeviceDataSource<>(0,this,"AxisRight",0);
    public DeviceDataSource<Integer> FrameAxisTop = new DeviceDataSource<>(0,this,"FrameAxisTop",0);
    public DeviceDataSource<Integer> FrameAxisRight = new DeviceDataSource<>(0,this,"FrameAxisRight",0);
    public DeviceDataSource<Integer> FrameIMUpos = new DeviceDataSource<>(0,this,"FrameIMUpos",0);
    public DeviceDataSource<Integer> GyroDeadband = new DeviceDataSource<>(0,this,"GyroDeadband",0);

    public DeviceDataSource<Integer> I2cInternalPullups = new DeviceDataSource<>(0,this,"I2cInternalPullups",0);
    public DeviceDataSource<Integer> SkipGyroCalib = new DeviceDataSource<>(0,this,"SkipGyroCalib",0);
    public DeviceDataSource<Integer> RcCmdLow = new DeviceDataSource<>(0,this,"RcCmdLow",0);
    public DeviceDataSource<Integer> RcCmdMid = new DeviceDataSource<>(0,this,"RcCmdMid",0);
    public DeviceDataSource<Integer> RcCmdHigh = new DeviceDataSource<>(0,this,"RcCmdHigh",0);
    public DeviceDataSource<Integer> MenuCmd1 = new DeviceDataSource<>(0,this,"MenuCmd1",0);
    public DeviceDataSource<Integer> MenuCmd2 = new DeviceDataSource<>(0,this,"MenuCmd2",0);
    public DeviceDataSource<Integer> MenuCmd3 = new DeviceDataSource<>(0,this,"MenuCmd3",0);
    public DeviceDataSource<Integer> MenuCmd4 = new DeviceDataSource<>(0,this,"MenuCmd4",0);
    public DeviceDataSource<Integer> MenuCmd5 = new DeviceDataSource<>(0,this,"MenuCmd5",0);

    public DeviceDataSource<Integer> MenuCmdLong = new DeviceDataSource<>(0,this,"MenuCmdLong",0);
    public DeviceDataSource<Integer> BatThresholdAlarm = new DeviceDataSource<>(0,this,"BatThresholdAlarm",0);
    public DeviceDataSource<Integer> BatThresholdMotors = new DeviceDataSource<>(0,this,"BatThresholdMotors",0);
    public DeviceDataSource<Integer> BatCompRef = new DeviceDataSource<>(0,this,"BatCompRef",0);
    public DeviceDataSource<Integer> BeeperModes = new DeviceDataSource<>(0,this,"BeeperModes",0);
    public DeviceDataSource<Integer> FrameAngleFromMotors = new DeviceDataSource<>(0,this,"FrameAngleFromMotors",0);

    public DeviceDataSource<Integer> Servo1Out = new DeviceDataSource<>(0,this,"Servo1Out",0);
    public DeviceDataSource<Integer> Servo2Out = new DeviceDataSource<>(0,this,"Servo2Out",0);
    public DeviceDataSource<Integer> Servo3Out = new DeviceDataSource<>(0,this,"Servo3Out",0);
    public DeviceDataSource<Integer> Servo4Out = new DeviceDataSource<>(0,this,"Servo4Out",0);
    public DeviceDataSource<Integer> ServoRate = new DeviceDataSource<>(0,this,"ServoRate",0);

    public DeviceDataSource<Integer> AdaptivePIDEnabled = new DeviceDataSource<>(0,this,"AdaptivePIDEnabled",0);
    public DeviceDataSource<Integer> AdaptivePIDThreshold = new DeviceDataSource<>(0,this,"AdaptivePIDThreshold",0);
    public DeviceDataSource<Integer> AdaptivePIDRate = new DeviceDataSource<>(0,this,"AdaptivePIDRate",0);
    public DeviceDataSource<Integer> AdaptivePIDRecoveryFactor = new DeviceDataSource<>(0,this,"AdaptivePIDRecoveryFactor",0);

    /**
     * The last three profile-level sources take 100 as their fourth argument where the block above
     * uses 0.
     */
    public DeviceDataSource<Integer> AccLpfFreq = new DeviceDataSource<>(0,this,"AccLpfFreq",100);
    public DeviceDataSource<Integer> FollowInsideDeadband = new DeviceDataSource<>(0,this,"FollowInsideDeadband",100);
    public DeviceDataSource<Integer> BeeperVolume = new DeviceDataSource<>(0,this,"BeeperVolume",100);

    public void setAutoPidCfg(int val){
        autoPidCfg = val;
    }

    public int getAutoPidCfg(){
        return autoPidCfg;
    }

    public void setAutoPidGain(int val){
        autoPidGain = val;
    }

    public int getAutoPidGain() {
        return autoPidGain;
    }

    /**
     * Overwrites all three slots in place. The array object itself is kept, so references obtained
     * earlier from the getter see the new values.
     */
    public void setFrameCamAngleMin(int x, int y, int z ){
        frameCamAngleMin[0] = x;
        frameCamAngleMin[1] = y;
        frameCamAngleMin[2] = z;
    }

    /**
     * Returns the internal array rather than a copy, so writes through the result change the
     * profile.
     */
    public int[] getFrameCamAngleMin() {
        return frameCamAngleMin;
    }

    public void setFrameCamAngleMax(int x, int y, int z ){
        frameCamAngleMax[0] = x;
        frameCamAngleMax[1] = y;
        frameCamAngleMax[2] = z;
    }

    public int[] getFrameCamAngleMax() {
        return frameCamAngleMax;
    }

    public void setGeneralFlags2(int val){
        generalFlags2 = val;
    }

    public int getGeneralFlags2() {
        return generalFlags2;
    }

    public void setAutoSpeed(int val){
        autoSpeed = val;
    }

    public int getAutoSpeed() {
        return autoSpeed;
    }

    public void setAutoAccLimiter(int val){
        autoAccLimiter = val;
    }

    public int getAutoAccLimiter() {
        return autoAccLimiter;
    }

    public void setImuOrientationCorr(int x, int y, int z ){
        imuOrientationCorr[0] = x;
        imuOrientationCorr[1] = y;
        imuOrientationCorr[2] = z;
    }

    public int[] getImuOrientationCorr() {
        return imuOrientationCorr;
    }

    /**
     * Declared here rather than with the other private ints. It has only a getter, so it reads 0
     * unless changed elsewhere in this class.
     */
    private int reservedExt2;

    public int getReservedExt2() {
        return reservedExt2;
    }

    private int curIMU;

    /**
     * Stores any int as given, with no range check against the number of IMUs.
     */
    public void setCurIMU(int imu){
        curIMU = imu;
    }

    public int getCurIMU() {
        return curIMU;
    }

    /**
     * One set of per-axis data sources. As a non-static inner class, each instance is tied to an
     * enclosing Profile. Inside this class `this` is the EulerAngle, so its sources have the axis
     * container as parent, not the profile. The profile creates three of them named "roll",
     * "pitch" and "yaw", so the same field names such as "P" are told apart by their container.
     */
    public class EulerAngle extends DataSourceContainer {
        public DeviceDataSource<Integer> P  = new DeviceDataSource<>(0,this,"P",0);
        public DeviceDataSource<Integer> I =  new DeviceDataSource<>(0,this,"I",0);
        public DeviceDataSource<Integer> D = new DeviceDataSource<>(0,this,"D",0);
        public DeviceDataSource<Integer>  Power = new DeviceDataSource<>(0,this,"Power",0);
        public DeviceDataSource<Integer>  Invert = new DeviceDataSource<>(0,this,"Invert",0);
        public DeviceDataSource<Integer>  Poles = new DeviceDataSource<>(0,this,"Poles",0);
        public DeviceDataSource<Integer>  ExtFcGain = new DeviceDataSource<>(0,this,"ExtFcGain",0);
        public DeviceDataSource<Integer>  RcMinAngle = new DeviceDataSource<>(0,this,"RcMinAngle",0);
        public DeviceDataSource<Integer>  RcMaxAngle = new DeviceDataSource<>(0,this,"RcMaxAngle",0);
        public DeviceDataSource<Integer>  RcMode = new DeviceDataSource<>(0,this,"RcMode",0);
        public DeviceDataSource<Integer>  RcLpf = new DeviceDataSource<>(0,this,"RcLpf",0);
        public DeviceDataSource<Integer>  RcSpeed = new DeviceDataSource<>(0,this,"RcSpeed",0);
        public DeviceDataSource<Integer>  RcFollow = new DeviceDataSource<>(0,this,"RcFollow",0);
        public DeviceDataSource<Integer>  RcTrim = new DeviceDataSource<>(0,this,"RcTrim",0);
        public DeviceDataSource<Integer>  RcMap = new DeviceDataSource<>(0,this,"RcMap",0);
        public DeviceDataSource<Integer>  RcMapFc = new DeviceDataSource<>(0,this,"RcMapFc",0);
        public DeviceDataSource<Integer>  RcMemoryAngle = new DeviceDataSource<>(0,this,"RcMemoryAngle",0);
        public DeviceDataSource<Integer>  RcMixFc = new DeviceDataSource<>(0,this,"RcMixFc",0);
        public DeviceDataSource<Integer>  FollowOffset = new DeviceDataSource<>(0,this,"FollowOffset",0);

        public DeviceDataSource<Integer> OutputValue = new DeviceDataSource<>(0,this,"OutputValue",0);
        public DeviceDataSource<Integer> BoosterPower = new DeviceDataSource<>(0,this,"BoosterPower",0);
        public DeviceDataSource<Integer> FollowSpeed = new DeviceDataSource<>(0,this,"FollowSpeed",0);

        public DeviceDataSource<Integer>  FollowLpf = new DeviceDataSource<>(0,this,"FollowLpf",0);
        /**
         * From here the fourth constructor argument changes from 0 to 100 and later to 200. Which
         * fields get which value follows this listing only.
         */
        public DeviceDataSource<Integer>  OuterP = new DeviceDataSource<>(0,this,"OuterP",100);
        public DeviceDataSource<Integer>  OuterI = new DeviceDataSource<>(0,this,"OuterI",100);
        public DeviceDataSource<Integer>  Notch1Gain = new DeviceDataSource<>(0,this,"Notch1Gain",100);
        public DeviceDataSource<Integer>  Notch2Gain = new DeviceDataSource<>(0,this,"Notch2Gain",100);
        public DeviceDataSource<Integer>  Notch3Gain = new DeviceDataSource<>(0,this,"Notch3Gain",100);
        public DeviceDataSource<Integer>  Notch1Freq = new DeviceDataSource<>(0,this,"Notch1Freq",100);
        public DeviceDataSource<Integer>  Notch2Freq = new DeviceDataSource<>(0,this,"Notch2Freq",100);
        public DeviceDataSource<Integer>  Notch3Freq = new DeviceDataSource<>(0,this,"Notch3Freq",100);
        public DeviceDataSource<Integer>  Notch1Width = new DeviceDataSource<>(0,this,"Notch1Width",100);
        public DeviceDataSource<Integer>  Notch2Width = new DeviceDataSource<>(0,this,"Notch2Width",100);
        public DeviceDataSource<Integer>  Notch3Width = new DeviceDataSource<>(0,this,"Notch3Width",100);
        public DeviceDataSource<Integer>  FiltersEn = new DeviceDataSource<>(0,this,"FiltersEn",100);
        public DeviceDataSource<Integer>  LpfFreq = new DeviceDataSource<>(0,this,"LpfFreq",100);
        public DeviceDataSource<Integer>  DTermLpfFreq = new DeviceDataSource<>(0,this,"DTermLpfFreq",100);
        public DeviceDataSource<Integer>  AccLimit = new DeviceDataSource<>(0,this,"AccLimit",200);
        public DeviceDataSource<Integer>  PIDGain = new DeviceDataSource<>(0,this,"PIDGain",200);
        public DeviceDataSource<Integer>  MotorMagLinkFine = new DeviceDataSource<>(0,this,"MotorMagLinkFine",200);

        /**
         * Parent and name pass straight to DataSourceContainer. The field initializers above then
         * run with `this` referring to the new axis.
         */
        public EulerAngle(IDataSourceContainer container, String name){
            super(container,name);
        }

    }

    /**
     * Assigned in the Profile constructor. The setters replace the object with no null check, so
     * setRoll(null) makes getRoll return null. A replacement keeps whatever parent container it
     * was built with.
     */
    private EulerAngle roll;
    private EulerAngle pitch;
    private EulerAngle yaw;

    public EulerAngle getRoll() {
        return roll;
    }

    /**
     * Replaces only the reference. The previous axis object and its data sources are not detached
     * here.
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

    public int getGyroSens() {
        return gyroSens;
    }

    public void setGyroSens(int gyroSens) {
        this.gyroSens = gyroSens;
    }

    /**
     * Like the other three-axis setters, this writes x to index 0, y to index 1 and z to index 2
     * of an existing array.
     */
    public void setEncoderOffset(int x, int y, int z ){
        encoderOffset[0] = x;
        encoderOffset[1] = y;
        encoderOffset[2] = z;
    }

    public int[] getEncoderOffset() {
        return encoderOffset;
    }

    public void setEncoderFldOffset(int x, int y, int z ){
        encoderFldOffset[0] = x;
        encoderFldOffset[1] = y;
        encoderFldOffset[2] = z;
    }

    public int[] getEncoderFldOffset() {
        return encoderFldOffset;
    }

    public void setEncoderManualSetTime(int x, int y, int z ){
        encoderManualSetTime[0] = x;
        encoderManualSetTime[1] = y;
        encoderManualSetTime[2] = z;
    }

    public int[] getEncoderManualSetTime() {
        return encoderManualSetTime;
    }

    public void setMotorHeatingFactor(int x, int y, int z ){
        motorHeatingFactor[0] = x;
        motorHeatingFactor[1] = y;
        motorHeatingFactor[2] = z;
    }

    public int[] getMotorHeatingFactor() {
        return motorHeatingFactor;
    }

    public void setMotorCollingFactor(int x, int y, int z ){
        motorCollingFactor[0] = x;
        motorCollingFactor[1] = y;
        motorCollingFactor[2] = z;
    }

    public int[] getMotorCollingFactor() {
        return motorCollingFactor;
    }

    /**
     * A single int, unlike the array-valued reserved and encoder fields around it.
     */
    public void setReservedParamsExt(int val){
        reservedParamsExt = val;
    }

    public int getReservedParamsExt() {
        return reservedParamsExt;
    }

    public void setMotorMagLink(int x, int y, int z ){
        motorMagLink[0] = x;
        motorMagLink[1] = y;
        motorMagLink[2] = z;
    }

    public int[] getMotorMagLink() {
        return motorMagLink;
    }

    public void setMotorGearing(int x, int y, int z ){
        motorGearing[0] = x;
        motorGearing[1] = y;
        motorGearing[2] = z;
    }

    public int[] getMotorGearing() {
        return motorGearing;
    }

    public void setEncoderLimitMin(int x, int y, int z ){
        encoderLimitMin[0] = x;
        encoderLimitMin[1] = y;
        encoderLimitMin[2] = z;
    }

    public int[] getEncoderLimitMin() {
        return encoderLimitMin;
    }

    public void setEncoderLimitMax(int x, int y, int z ){
        encoderLimitMax[0] = x;
        encoderLimitMax[1] = y;
        encoderLimitMax[2] = z;
    }

    public int[] getEncoderLimitMax() {
        return encoderLimitMax;
    }

    public void setEncoderGearRatio(int x, int y, int z ){
        encoderGearRatio[0] = x;
        encoderGearRatio[1] = y;
        encoderGearRatio[2] = z;
    }

    public int[] getEncoderGearRatio() {
        return encoderGearRatio;
    }

    public void setEncoderType(int x, int y, int z ){
        encoderType[0] = x;
        encoderType[1] = y;
        encoderType[2] = z;
    }

    public int[] getEncoderType() {
        return encoderType;
    }

    public void setEncoderCfg(int x, int y, int z ){
        encoderCfg[0] = x;
        encoderCfg[1] = y;
        encoderCfg[2] = z;
    }

    public int[] getEncoderCfg() {
        return encoderCfg;
    }

    public void setMagAxisTop(int val){
        magAxisTop = val;
    }

    public int getMagAxisTop() {
        return magAxisTop;
    }

    public void setMagAxisRight(int val){
        magAxisRight = val;
    }

    public int getMagAxisRight() {
        return magAxisRight;
    }

    public void setMagTrust(int val){
        magTrust = val;
    }

    public int getMagTrust() {
        return magTrust;
    }

    public void setMagDeclination(int val){
        magDeclination = val;
    }

    public int getMagDeclination() {
        return magDeclination;
    }

    /**
     * A container of five per-channel sources, all with 200 as their fourth argument. Two
     * instances are created in the Profile constructor and distinguished by the names "MavlinkCh1"
     * and "MavlinkCh2".
     */
    public class MavlinkCh extends DataSourceContainer{

        public DeviceDataSource<Integer> MavSrc  = new DeviceDataSource<>(0,this,"MavSrc",200);
        public DeviceDataSource<Integer> MavSysId =  new DeviceDataSource<>(0,this,"MavSysId",200);
        public DeviceDataSource<Integer> MavCompId = new DeviceDataSource<>(0,this,"MavCompId",200);
        public DeviceDataSource<Integer> MavCfgFlags = new DeviceDataSource<>(0,this,"MavCfgFlags",200);
        public DeviceDataSource<Integer> MavReserved = new DeviceDataSource<>(0,this,"MavReserved",200);

        public MavlinkCh(IDataSourceContainer container, String name){
            super(container, name);
        }

    }

    /**
     * Public and non-final, so code holding the profile can replace a channel. They are null only
     * until the constructor body assigns them.
     */
    public MavlinkCh MavlinkCh1;
    public MavlinkCh MavlinkCh2;

    /**
     * One trigger slot: a source channel field and five action fields, each with 300 as the fourth
     * argument. Ten slots are created, and their names include the array index.
     */
    public class TriggerType extends DataSourceContainer{

        public DeviceDataSource<Integer> SrcCh  = new DeviceDataSource<>(0,this,"SrcCh",300);
        public DeviceDataSource<Integer> Action1 =  new DeviceDataSource<>(0,this,"Action1",300);
        public DeviceDataSource<Integer> Action2 = new DeviceDataSource<>(0,this,"Action2",300);
        public DeviceDataSource<Integer> Action3 = new DeviceDataSource<>(0,this,"Action3",300);
        public DeviceDataSource<Integer> Action4 = new DeviceDataSource<>(0,this,"Action4",300);
        public DeviceDataSource<Integer> Action5 = new DeviceDataSource<>(0,this,"Action5",300);

        /**
         * The inner-class instance needs an enclosing Profile. Code outside Profile must create
         * one as profile.new TriggerType(...).
         */
        public TriggerType(IDataSourceContainer container, String name){
            super(container, name);
        }

    }

    /**
     * One analog slot: source channel, a parameter id and a min/max pair, each with 300 as the
     * fourth argument. Fifteen are created in the constructor loop.
     */
    public class AnalogType extends DataSourceContainer{

        public DeviceDataSource<Integer> SrcCh  = new DeviceDataSource<>(0,this,"SrcCh",300);
        public DeviceDataSource<Integer> ParamID =  new DeviceDataSource<>(0,this,"ParamID",300);
        public DeviceDataSource<Integer> MinVal = new DeviceDataSource<>(0,this,"MinVal",300);
        public DeviceDataSource<Integer> MaxVal = new DeviceDataSource<>(0,this,"MaxVal",300);

        public AnalogType(IDataSourceContainer container, String name){
            super(container, name);
        }

    }

    /**
     * Steps run in this order: DataSourceContainer takes the parent and name, Java runs all field
     * initializers (creating the profile-level data sources), and then the body builds the child
     * containers and selection values. Nothing in the body depends on the order of its own
     * statements beyond the arrays already existing.
     */
    public Profile(IDataSourceContainer container, String name){
        super(container, name);

        // Each axis gets this profile as parent. Because the call is made inside Profile, Java
        // binds the enclosing instance to this profile as well.
        roll = new EulerAngle(this,"roll");
        pitch = new EulerAngle(this,"pitch");
        yaw = new EulerAngle(this,"yaw");
        MavlinkCh1 = new MavlinkCh(this,"MavlinkCh1");
        MavlinkCh2 = new MavlinkCh(this,"MavlinkCh2");
        // These three selection values are attached to the profile, while the analog ones below
        // are not.
        SelectedTriggerSlot = new MemoryDataSource<>(0,this,"SelectedTriggerSlot");
        SelectedTriggerRcData = new MemoryDataSource<>(0,this,"SelectedTriggerRcData");
        SelectedTriggerAction = new MemoryDataSource<>(0,this,"SelectedTriggerAction");
        // analog selection values are not attached to this container
        SelectedAnalogSlot = new MemoryDataSource<>(0,null,"SelectedAnalogSlot");
        SelectedAnalogRcData = new MemoryDataSource<>(0,null,"SelectedAnalogRcData");
        // The 0.0F literal matches the Float type parameter. A plain 0 would be an int and would
        // not box to Float.
        SelectedAnalogValue = new MemoryDataSource<>(0.0F,null,"SelectedAnalogValue");

        // Fills indices 0 to 9. Names are built by concatenation, so i = 3 gives "TriggerType[3]".
        for(int i=0; i< TRIGGER_TYPES_SIZE;i++){
            TriggerTypes[i] = new TriggerType(this,"TriggerType["+i+"]");
        }

        // Fills indices 0 to 14 the same way, so i = 14 gives "AnalogType[14]". These children are
        // attached to the profile even though the analog selection values above are not.
        for(int i=0; i< ANALOG_TYPES_SIZE;i++){
            AnalogTypes[i] = new AnalogType(this,"AnalogType["+i+"]");
        }
    }

}
