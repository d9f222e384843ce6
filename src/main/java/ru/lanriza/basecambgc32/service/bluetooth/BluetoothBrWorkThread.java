package ru.lanriza.basecambgc32.service.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Класс ответственный за обмен данными с устройством.
 * 
 */
class BluetoothBrWorkThread extends Thread {

	private final String TAG = LogUtils.makeLogTag(BluetoothBrWorkThread.class);

	private final BluetoothBrConnectThread.NativeBluetoothSocket mmSocket;
	private final InputStream mmInStream;
	private final OutputStream mmOutStream;

	/**
	 * Plain stop flag read by run(). Thread.interrupt() is not what ends the loop.
	 */
	private boolean mInterrupted = false;

	private final IDeviceConnectionListener listener;
	
	public BluetoothBrWorkThread(BluetoothBrConnectThread.NativeBluetoothSocket socket,
			IDeviceConnectionListener listener) {
		this.listener = listener;

		mmSocket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		mInterrupted = false;

		// Get the input and output streams, using temp objects
		// because member streams are final
		try {
			// If either stream cannot be obtained, the error is ignored and that stream stays
			// null.
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
		}

		mmInStream = tmpIn;
		mmOutStream = tmpOut;
	}

	/**
	 * Polls with available() instead of blocking in read(), so the stop flag is checked at least
	 * every 20 ms. Each byte is delivered as its own one-element array. setInterrupted(true) ends
	 * the loop, and so does a read error, once it is reported.
	 */
	@Override
	public void run() {
		int value;
		while (true) {
			try {
				if (mInterrupted)
					break;

				if (mmInStream.available() > 0) {
					value = mmInStream.read();
					byte[] mmBuffer = new byte[1];
					mmBuffer[0] = (byte) value;

					listener.onData(mmBuffer);
					
				} else {
					Thread.sleep(20);
				}
			} catch (IOException e) {
				LogUtils.LOGE(TAG, e.getMessage(), e);
				// A read error means the socket is closed or broken, so the loop ends after
				// reporting it.
				listener.onDataError();
				break;
			} catch(Exception e) {
				LogUtils.LOGE(TAG, e.getMessage(), e);				
			}
		}
	}

	/**
	 * Write failures are only logged, never reported to the listener.
	 */
	public void write(byte[] bytes) {
		try {
			mmOutStream.write(bytes);
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "error writing bytes into stream", e);
		}
	}

	public void close() {
		try {
			mmSocket.close();
		} catch (IOException e) {
			LogUtils.LOGV(TAG, "error closing socket", e);
		}
	}

	public void setInterrupted(boolean interrupt) {
		this.mInterrupted = interrupt;		
	}

}
