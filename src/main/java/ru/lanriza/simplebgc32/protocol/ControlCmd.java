/*
 * Carries one control command as seven plain int fields: a control mode plus a speed and an angle
 * for each of roll, pitch and yaw. All fields start at 0 and the setters store values without
 * checks.
 */
package ru.lanriza.simplebgc32.protocol;

public class ControlCmd {
    private int controlMode;

    private int speedRoll;
    private int angleRoll;

    private int speedPitch;
    private int anglePitch;

    private int speedYaw;
    private int angleYaw;

    public int getControlMode() {
        return controlMode;
    }

    /**
     * No validation of the mode value; any int is kept and later printed by toString as is.
     */
    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public int getSpeedRoll() {
        return speedRoll;
    }

    public void setSpeedRoll(int speedRoll) {
        this.speedRoll = speedRoll;
    }

    public int getAngleRoll() {
        return angleRoll;
    }

    public void setAngleRoll(int angleRoll) {
        this.angleRoll = angleRoll;
    }

    public int getSpeedPitch() {
        return speedPitch;
    }

    public void setSpeedPitch(int speedPitch) {
        this.speedPitch = speedPitch;
    }

    public int getAnglePitch() {
        return anglePitch;
    }

    public void setAnglePitch(int anglePitch) {
        this.anglePitch = anglePitch;
    }

    public int getSpeedYaw() {
        return speedYaw;
    }

    public void setSpeedYaw(int speedYaw) {
        this.speedYaw = speedYaw;
    }

    public int getAngleYaw() {
        return angleYaw;
    }

    public void setAngleYaw(int angleYaw) {
        this.angleYaw = angleYaw;
    }

    /**
     * Lists every field in declaration order on one line; a fresh command prints 0 for all seven
     * values.
     */
    @Override
    public String toString() {
        return "ControlCmd [controlMode=" + controlMode + ", speedRoll="
                + speedRoll + ", angleRoll=" + angleRoll + ", speedPitch="
                + speedPitch + ", anglePitch=" + anglePitch + ", speedYaw="
                + speedYaw + ", angleYaw=" + angleYaw + "]";
    }

}
