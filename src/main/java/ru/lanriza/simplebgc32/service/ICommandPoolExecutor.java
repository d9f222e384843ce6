/*
 * Declares the command-scheduling operations for a gimbal connection: one-shot and delayed
 * commands, the repeating realtime-data and control loops with their pause and resume switches,
 * stop, and the profile, calibration, motor and IMU actions. CommandPoolExecutorUSB implements
 * every method. DEFAULT_RATE has the same value as the constant in that class.
 */
package ru.lanriza.simplebgc32.service;

import java.util.concurrent.Future;

import ru.lanriza.simplebgc32.protocol.ControlCmd;

public interface ICommandPoolExecutor {

	/**
	 * default real time data frequency
	 */
	public static final int DEFAULT_RATE = 20;

	/**
	 * In CommandPoolExecutorUSB the rate is in requests per second and becomes a period of 1000 /
	 * newRate ms.
	 */
	void changeRTDataRate(int newRate);

	/**
	 * Returns the Future of the queued task, so a caller can cancel it or wait on it.
	 */
	Future<?> scheduleCommand(byte cmdId, byte data[], int delay);

	Future<?> scheduleAT(final String atCmd);

	void scheduleCommand(byte cmdId);

	void scheduleCommand(byte cmdId, byte[] data);

	/**
	 * send control commands periodically
	 */
	void startControlCommadns();

	void scheduleCommand(byte cmdId, int delay);

	void startRealTimeDataRequests(int initialDelay);

	void realTimeDataRequestsPause();

	void realTimeDataRequestsResume();

	void controlCommandsPause();

	void controlCommandsResume();

	void stop();
	
	void updateControlCommand(ControlCmd command);

	void turnMotors(boolean turnOn);

	void useDefaults(int profile);

	void saveProfile(int profile);

	void writeCurrentProfile();

	void calibrateAcc();

	void calibrateGyro();

	void writeProfileNames();

	void changeProfile(int profile);

	void selectIMU(byte imuId);
}
