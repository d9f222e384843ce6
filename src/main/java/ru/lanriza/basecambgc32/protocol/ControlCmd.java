package ru.lanriza.basecambgc32.protocol;

/**
 * The control command ('C'): a mode, a speed and an angle for each axis.
 */
public class ControlCmd {

    public static class AxisControlData {
        public int Mode;
        public int Speed;
        public int Angle;
    }

    public AxisControlData Roll = new AxisControlData();
    public AxisControlData Pitch = new AxisControlData();
    public AxisControlData Yaw = new AxisControlData();
}
