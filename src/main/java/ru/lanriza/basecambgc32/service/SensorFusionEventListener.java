package ru.lanriza.basecambgc32.service;

/**
 * Receives the phone's orientation in degrees: azimuth, pitch and roll.
 */
public interface SensorFusionEventListener {
    void onOrientationChanged(double azimuth, double pitch, double roll);
}
