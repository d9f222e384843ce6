/*
 * Frames gimbal-controller commands and writes them to a CP2102 USB serial device from a
 * single-thread scheduled executor. One-shot commands are queued with a delay. Two repeating tasks
 * share the same thread: a realtime-data task that, on each tick, queues a one-shot request, and a
 * control task that sends the movement frame built from mControl. The pause flags make ticks skip
 * their send without cancelling the task. Because the pool has one thread, no two frames are ever
 * written at the same time. The profile, calibration and motor methods only build payloads through
 * SProtocol and queue them.
 */
package ru.lanriza.simplebgc32.service;

import android.annotation.TargetApi;
import android.os.Build;

import com.felhr.usbserial.CP2102SerialDevice;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.ControlCmd;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.utils.LogUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CommandPoolExecutorUSB implements ICommandPoolExecutor {

	/**
	 * Default delay in ms for one-shot commands, also used as the initial delay when the realtime
	 * task is restarted.
	 */
	private static final int DELAY = 70;

	/**
	 * default real time data frequency
	 */
	public static final int DEFAULT_RATE = 20;

	/**
	 * delay between commands
	 */
	public static final int CMD_DELAY = 100;

	/**
	 * Control mode value that updateControlCommand treats as stop: one frame is sent and the
	 * repeating loop is paused.
	 */
	public static final int MODE_NO_CONTROL = 0;

	/**
	 * mPeriod - period of real time data requests in milliseconds
	 */
	private int mPeriod = 1000 / DEFAULT_RATE;

	private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

	private CP2102SerialDevice cp2102;

	private Future<?> mFuture;

	private Future<?> mFutureControl;

	/**
	 * Both flags are checked at every tick of their repeating task and never cancel it.
	 */
	private boolean mPaused = false, mPausedControl = false;

	private ControlCmd mControl;

	public void changeRTDataRate(int newRate) {
		// The task restarts only if none exists or the period changes, and the period comes from
		// integer division. For example, rates 44 and 45 both give 22 ms, so nothing is restarted.
		// A rate of 0 throws ArithmeticException. A rate above 1000 gives period 0, which
		// scheduleAtFixedRate rejects.
		if (mFuture == null || mPeriod != 1000 / newRate) {
			if (mFuture != null) {
				// cancel(false) lets a tick that is already running finish.
				mFuture.cancel(false);
			}
			mPeriod = 1000 / newRate;
			startRealTimeDataRequests(DELAY);
		}
	}

	public CommandPoolExecutorUSB(CP2102SerialDevice cp2102) {
		this.cp2102 = cp2102;
		// A single worker thread runs every task one at a time, so frames never interleave on the
		// wire.
		mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
	}

	public Future<?> scheduleCommand(final byte cmdId, final byte data[], int delay) {
		// With null data nothing is queued, and the realtime task's future is returned; it may be
		// null.
		if (data == null) {
			return mFuture;
		}
		return mScheduledThreadPoolExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				sendCommand(cmdId, data);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * The string is written raw, with no frame around it, after a fixed 2000 ms; getBytes uses the
	 * platform default charset.
	 */
	public Future<?> scheduleAT(final String atCmd) {
		return mScheduledThreadPoolExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				cp2102.write(atCmd.getBytes());
			}
		}, 2000, TimeUnit.MILLISECONDS);
	}

	public void scheduleCommand(byte cmdId) {
		scheduleCommand(cmdId, new byte[] {});
	}

	public void scheduleCommand(byte cmdId, byte[] data) {
		scheduleCommand(cmdId, data, DELAY);
	}

	/**
	 * send control commands periodically
	 */
	public void startControlCommadns() {
		// The first run comes after 100 ms and then every 100 ms. Each run reads mControl again,
		// so an updated command takes effect on the next tick.
		mFutureControl = mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				if (!mPausedControl) {
					sendCommand(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(mControl));
				}
			}
		}, CMD_DELAY, CMD_DELAY, TimeUnit.MILLISECONDS);
	}

	public void scheduleCommand(byte cmdId, int delay) {
		scheduleCommand(cmdId, new byte[] {}, delay);
	}

	public void startRealTimeDataRequests(int initialDelay) {
		// Each tick only queues a request with DELAY, so the frame is written about 70 ms after
		// the tick. The period is fixed at the mPeriod value read here.
		mFuture = mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				if (!mPaused) {
					// Процедура, которая будет вызываться по таймеру
					// с периодом mPeriod
					scheduleCommand(SProtocol.CMD_REQUEST_RT_DATA);
				}
			}
		}, initialDelay, mPeriod, TimeUnit.MILLISECONDS);
	}

	public void realTimeDataRequestsPause() {
		mPaused = true;
	}

	public void realTimeDataRequestsResume() {
		mPaused = false;
	}

	public void controlCommandsPause() {
		mPausedControl = true;
	}

	public void controlCommandsResume() {
		mPausedControl = false;
	}

	/**
	 * Only the repeating tasks are cancelled; the executor stays alive and one-shot commands
	 * already queued still run.
	 */
	public void stop() {
		if (mFuture != null) {
			mFuture.cancel(false);
		}
		if (mFutureControl != null) {
			mFutureControl.cancel(false);
		}
	}

	/**
	 * Составляет байтовый массив команды и отправляет на бордшилд
	 * 
	 * @param cmdId
	 * @param data
	 */
	private void sendCommand(byte cmdId, byte[] data) {
		// The frame is '>', cmdId, size, header checksum, payload, body checksum. For cmdId 77
		// with an empty payload this is 62, 77, 0, 77, 0. The size byte keeps only the low 8 bits,
		// so payloads must be at most 255 bytes.
		int dataSize = data.length;
		// command header: cmdID, payloadz size, payloadz header checksum
		byte headerChksum = (byte) ((cmdId + dataSize) % 256);
		// calculate body checksum
		int byteSum = 0;
		for (int i = 0; i < dataSize; i++)
			byteSum += data[i] & 0xFF;
		byte bodyChksum = (byte) (byteSum % 256);

		// making command body byte array
		byte cmdHead[] = { '>', (byte) (cmdId & 0xff), (byte) (dataSize & 0xff), (byte) (headerChksum & 0xff) };
		byte cmd[] = new byte[cmdHead.length + data.length + 1];
		System.arraycopy(cmdHead, 0, cmd, 0, cmdHead.length);
		System.arraycopy(data, 0, cmd, cmdHead.length, data.length);
		cmd[cmdHead.length + data.length] = (byte) (bodyChksum & 0xff);

		// for debug output
		final boolean debug = MyApplication.isLogEnabled() && cmdId != SProtocol.CMD_REALTIME_DATA_3
				&& cmdId != SProtocol.CMD_REQUEST_RT_DATA && cmdId != SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT;

		if (debug) {
			StringBuilder sb = new StringBuilder();
			sb.append("write: ");
			for (int i = 0; i < cmd.length; i++) {
				// Bytes are printed as signed decimals, so values above 127 appear negative.
				sb.append(cmd[i] + " ");
			}
			LogUtils.LOGD(CommandPoolExecutor.class.getSimpleName(), sb.toString());
		}
		cp2102.write(cmd);
	}

	public void updateControlCommand(ControlCmd command) {
		this.mControl = command;

		// Pausing first keeps the loop from sending an older active command after this stop frame,
		// which goes out once after CMD_DELAY.
		if (command.getControlMode() == MODE_NO_CONTROL) {
			// send just 1 no control command
			controlCommandsPause();
			scheduleCommand(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(command), CMD_DELAY);
		} else {
			// The loop is created only once, and every call unpauses it. mControl must
			// already be set before the first tick reads it.
			if (mFutureControl == null) {
				startControlCommadns();
			}
			controlCommandsResume();
		}
	}

	public void turnMotors(boolean turnOn) {
		scheduleCommand(turnOn ? SProtocol.CMD_SWITCH_MOTORS_ON : SProtocol.CMD_SWITCH_MOTORS_OFF);
	}

	public void useDefaults(int profile) {
		scheduleCommand(SProtocol.CMD_RESET_FACTORY, new byte[] { (byte) profile });
	}

	public void saveProfile(int profile) {
		if (MyApplication.getVersionInfo() == null) {
			LogUtils.LOGE(LogUtils.makeLogTag(CommandPoolExecutor.class), "version info is null");
			return;
		}

		// Returns early with nothing sent when version info is missing. A board version of 30 or
		// higher selects the _3 write command.
		scheduleCommand(MyApplication.getVersionInfo().getBoardVer() >= 30 ? SProtocol.CMD_WRITE_PARAMS_3
				: SProtocol.CMD_WRITE_PARAMS, SProtocol.getProfileDataArray(MyApplication.getDeviceParams(), profile));
	}

	public void writeCurrentProfile() {
		if (MyApplication.getVersionInfo() == null) {
			LogUtils.LOGE(LogUtils.makeLogTag(CommandPoolExecutor.class), "version info is null");
			return;
		}

		scheduleCommand(MyApplication.getVersionInfo().getBoardVer() >= 30 ? SProtocol.CMD_WRITE_PARAMS_3
				: SProtocol.CMD_WRITE_PARAMS, SProtocol.getProfileDataArray(MyApplication.getDeviceParams()));
	}

	public void calibrateAcc() {
		scheduleCommand(SProtocol.CMD_CALIBRATE_ACCELEROMETER);
	}

	public void calibrateGyro() {
		scheduleCommand(SProtocol.CMD_CALIBRATE_GYRO);
	}

	public void writeProfileNames() {
		scheduleCommand(SProtocol.CMD_WRITE_PROFILE_NAMES,
				SProtocol.getProfileNamesByteArray(MyApplication.getDeviceParams().getProfileNames()));
	}

	public void changeProfile(int profile) {
		// Profiles 0 to 2 map to menu codes 1 to 3; 3 and 4 use named constants; any other value
		// sends nothing.
		if (profile >= 0 && profile <= 2)
			scheduleCommand(SProtocol.CMD_EXECUTE_MENU, new byte[] {(byte) (profile + 1)});
		else if (profile == 3)
			scheduleCommand(SProtocol.CMD_EXECUTE_MENU, new byte[] { SProtocol.MENU_CMD_PROFILE4 });
		else if (profile == 4)
			scheduleCommand(SProtocol.CMD_EXECUTE_MENU, new byte[] { SProtocol.MENU_CMD_PROFILE5 });
	}

	public void selectIMU(byte imuId) {
		scheduleCommand(SProtocol.CMD_SELECT_IMU_3, new byte[] { imuId });
	}
}
