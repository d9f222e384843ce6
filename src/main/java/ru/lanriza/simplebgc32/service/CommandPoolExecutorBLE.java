/*
 * Does the same framing, scheduling and profile work as the connected-thread executor, but writes
 * every frame and AT string through a Bluetooth LE service characteristic. A single-thread
 * scheduler runs one-off commands after a delay, plus two fixed-rate tasks for realtime requests
 * and gimbal control. Each repeating task can be skipped through its pause flag until stop cancels
 * it. The body checksum here adds bytes as unsigned values.
 */
package ru.lanriza.simplebgc32.service;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.bluetooth.BluetoothLeService;
import ru.lanriza.simplebgc32.protocol.ControlCmd;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.utils.LogUtils;

/**
 * Marked for API level 18, the Android level where Bluetooth LE support begins.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CommandPoolExecutorBLE implements ICommandPoolExecutor {

	public static final int DEFAULT_RATE = 20;

	private static final int DELAY = 70;

	private BluetoothLeService mBluetoothLeService;
	/**
	 * One worker thread, so this class's realtime requests, control ticks and one-off commands
	 * never overlap in writeCharacteristic.
	 */
	private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

	private boolean mPaused = false;

	private boolean mPausedControl = false;

	private int mPeriod = 50;

	public static final int MODE_NO_CONTROL = 0;

	private ControlCmd mControl;

	public CommandPoolExecutorBLE(BluetoothLeService bluetoothLeService) {
		this.mBluetoothLeService = bluetoothLeService;
		mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
	}

	@Override
	public void changeRTDataRate(int rate) {
		// A new task starts only when none exists or the period differs; for example, rate 25
		// gives 40 ms. Rates above 1000 give period 0, which scheduleAtFixedRate rejects with
		// IllegalArgumentException. Rate 0 throws ArithmeticException.
		if (mFuture == null || mPeriod != 1000 / rate) {

			// cancel if was running
			if (mFuture != null)
				mFuture.cancel(false);

			mPeriod = 1000 / rate;

			// start again
			startRealTimeDataRequests(DELAY);

		}
	}

	private Future<?> mFuture;
	private Future<?> mFutureControl;

	@Override
	public Future<?> scheduleCommand(final byte cmdId, final byte[] data,
			final int delay) {
		// Null data returns mFuture without queuing anything.
		return data != null ? mScheduledThreadPoolExecutor.schedule(
				new Runnable() {
					@Override
					public void run() {
						sendCommand(cmdId, data);
					}
				}, delay, TimeUnit.MILLISECONDS) : mFuture;

	}

	@Override
	public Future<?> scheduleAT(final String atCmd) {
		return mScheduledThreadPoolExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				// AT text bytes go straight to the characteristic, unframed, two seconds after the
				// call.
				mBluetoothLeService.writeCharacteristic(atCmd.getBytes());
			}
		}, 2000, TimeUnit.MILLISECONDS);

	}

	@Override
	public void scheduleCommand(final byte cmdId, final byte[] data) {
		scheduleCommand(cmdId, data, DELAY);
	}

	@Override
	public void scheduleCommand(final byte cmdId) {
		scheduleCommand(cmdId, new byte[] {});
	}

	@Override
	public void scheduleCommand(final byte cmdId, int delay) {
		scheduleCommand(cmdId, new byte[] {}, delay);

	}

	public static final int CMD_DELAY = 100;

	@Override
	public void startControlCommadns() {
		mFutureControl = mScheduledThreadPoolExecutor.scheduleAtFixedRate(
				new Runnable() {
					@Override
					public void run() {
						// A paused tick returns early while the task keeps its schedule, so
						// resuming needs no restart.
						if (mPausedControl) {
							return;
						}

						// Control data is rebuilt from the current mControl on each 100 ms tick.
						sendCommand(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT,
								SProtocol.getCmdControlDataArray(mControl));
					}
				}, CMD_DELAY, CMD_DELAY, TimeUnit.MILLISECONDS);

	}

	@Override
	public void startRealTimeDataRequests(int delay) {

		// mPeriod is read once here. Ticks only queue a request DELAY ms ahead, so with a 50 ms
		// period and 70 ms delay each request trails its tick but the rate is kept.
		mFuture = mScheduledThreadPoolExecutor.scheduleAtFixedRate(
				new Runnable() {
					@Override
					public void run() {
						if (mPaused) {
							return;
						}

						scheduleCommand(SProtocol.CMD_REQUEST_RT_DATA);
					}
				}, delay, mPeriod, TimeUnit.MILLISECONDS);
	}

	@Override
	public void realTimeDataRequestsPause() {
		mPaused = true;

	}

	@Override
	public void realTimeDataRequestsResume() {
		mPaused = false;

	}

	@Override
	public void controlCommandsPause() {
		mPausedControl = true;
	}

	@Override
	public void controlCommandsResume() {
		mPausedControl = false;
	}

	@Override
	public void stop() {
		if (mFuture != null)
			mFuture.cancel(false);

		if (mFutureControl != null)
			mFutureControl.cancel(false);
	}

	private void sendCommand(byte cmdId, byte[] data) {
		int dataSize = data.length;
		// The header checksum is (id + size) mod 256, written as its low byte; id 25 with 3 data
		// bytes gives 28.
		int headerChksum = (cmdId + dataSize) % 256;
		int bodyChksum = 0;

		for (int i = 0; i < dataSize; i++) {
			// Masking with 0xFF adds each byte as unsigned, so bytes 200 and 100 sum to 300, and
			// the mod 256 below leaves 44.
			bodyChksum += data[i] & 0xFF;
		}

		bodyChksum = bodyChksum % 256;

		byte[] tempBuffer = new byte[] {
				SProtocol.CMD_PREFIX,
				(byte) (cmdId & 0xFF),
				(byte) (dataSize & 0xFF),
				(byte) (headerChksum & 0xFF) };

		// One byte longer than header plus data, to hold the body checksum stored last.
		byte[] cmd = new byte[tempBuffer.length + data.length + 1];

		System.arraycopy(tempBuffer, 0, cmd, 0, tempBuffer.length);
		System.arraycopy(data, 0, cmd, tempBuffer.length, data.length);

		cmd[tempBuffer.length + data.length] = (byte) (bodyChksum & 0xFF);

		if (MyApplication.isLogEnabled() && cmdId != SProtocol.CMD_REALTIME_DATA_3
				&& cmdId != SProtocol.CMD_REQUEST_RT_DATA && cmdId != SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT) {
			StringBuilder s = new StringBuilder();
			s.append("write: ");
			for (int i = 0; i < cmd.length; i++) {
				s.append(cmd[i] + " ");
			}
			// Logs under the CommandPoolExecutor tag, so BLE writes appear under the same name as
			// the other executor.
			LogUtils.LOGD(CommandPoolExecutor.class.getSimpleName(),
					s.toString());
		}

		mBluetoothLeService.writeCharacteristic(cmd);
	}

	@Override
	public void updateControlCommand(ControlCmd mControl) {
		this.mControl = mControl;
		// Mode 0 pauses the repeating sends and queues a single control frame with that mode after
		// 100 ms.
		if (mControl.getControlMode() == MODE_NO_CONTROL) {
			controlCommandsPause();
			scheduleCommand(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT,
					SProtocol.getCmdControlDataArray(mControl),
					CommandPoolExecutor.CMD_DELAY);
		} else {

			// The timer is created on first use; every active mode clears the pause flag.
			if (mFutureControl == null) {
				startControlCommadns();
			}
			controlCommandsResume();

		}
	}

	@Override
	public void turnMotors(boolean on) {
		scheduleCommand(on ? SProtocol.CMD_SWITCH_MOTORS_ON : SProtocol.CMD_SWITCH_MOTORS_OFF);

	}

	@Override
	public void useDefaults(int profileId) {
		// The profile id is narrowed to one byte.
		scheduleCommand(SProtocol.CMD_RESET_FACTORY, new byte[] { (byte) profileId });

	}

	@Override
	public void saveProfile(int profileToSave) {
		// Null version info is logged and the write is dropped.
		if (MyApplication.getVersionInfo() == null) {
			LogUtils.LOGE(LogUtils.makeLogTag(CommandPoolExecutor.class),
					"version info is null");
			return;
		}
		// 30 is the board version from which the _3 write command is used.
		int cmdId = MyApplication.getVersionInfo().getBoardVer() >= 30 ? SProtocol.CMD_WRITE_PARAMS_3
				: SProtocol.CMD_WRITE_PARAMS;
		LogUtils.LOGV(
				"<SAVE PROFILE>",
				"Current Profile Id " + profileToSave);
		scheduleCommand(
				(byte) cmdId,
				SProtocol.getProfileDataArray(MyApplication.getDeviceParams(),
						profileToSave));
	}

	@Override
	public void writeCurrentProfile() {
		if (MyApplication.getVersionInfo() == null) {
			LogUtils.LOGE(LogUtils.makeLogTag(CommandPoolExecutor.class),
					"version info is null");
			return;
		}
		int cmdId = MyApplication.getVersionInfo().getBoardVer() >= 30 ? SProtocol.CMD_WRITE_PARAMS_3
				: SProtocol.CMD_WRITE_PARAMS;
		LogUtils.LOGV(
				"<WRITE PROFILE>",
				"Current Profile Id NULL");
		// Unlike saveProfile, no profile index is passed, so getProfileDataArray gets only the
		// device params.
		scheduleCommand((byte) cmdId,
				SProtocol.getProfileDataArray(MyApplication.getDeviceParams()));

	}

	@Override
	public void calibrateAcc() {
		scheduleCommand(SProtocol.CMD_CALIBRATE_ACCELEROMETER);
	}

	@Override
	public void calibrateGyro() {
		scheduleCommand(SProtocol.CMD_CALIBRATE_GYRO);
	}

	@Override
	public void writeProfileNames() {
		// Names are read from the device params when this method is called, not when the frame is
		// sent.
		scheduleCommand(
				SProtocol.CMD_WRITE_PROFILE_NAMES,
				SProtocol.getProfileNamesByteArray(MyApplication
						.getDeviceParams().getProfileNames()));
	}

	@Override
	public void changeProfile(int profileId) {
		// Ids 0 to 2 send menu values 1 to 3 directly, ids 3 and 4 use the PROFILE4 and PROFILE5
		// constants, and any other id is ignored.
		if (profileId >= 0 && profileId <= 2) {
			scheduleCommand(SProtocol.CMD_EXECUTE_MENU, new byte[] { (byte) (profileId + 1) });
		} else if (profileId == 3) {
			scheduleCommand(SProtocol.CMD_EXECUTE_MENU, new byte[] { SProtocol.MENU_CMD_PROFILE4 });
		} else if (profileId == 4) {
			scheduleCommand(SProtocol.CMD_EXECUTE_MENU, new byte[] { SProtocol.MENU_CMD_PROFILE5 });
		}
	}

	@Override
	public void selectIMU(byte imuType) {
		// Sends the IMU type as the only data byte.
		scheduleCommand(SProtocol.CMD_SELECT_IMU_3, new byte[] { imuType });
	}

}
