package ru.lanriza.basecambgc32.service.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Класс ответственный за коннект к устройству.
 * Обрботка новых версии и поддержка старых.
 * 
 */
class BluetoothBrConnectThread extends Thread {
  
	private final String TAG = LogUtils.makeLogTag(BluetoothBrConnectThread.class);
	
	/**
	 * Every attempt in connect() replaces mSocket, and a fallback wrapper may replace it again.
	 * Its final value is what connect() returns and what cancel() closes.
	 */
	private NativeBluetoothSocket mSocket;
	private BluetoothDevice mDevice;
	private BTConnectedListener mConnectedListener;
	
	/**
	 * cancel() sets this from another thread. connect() reads it only before each attempt, so an
	 * attempt already blocked in connect() ends when the socket is closed.
	 */
	private boolean mCanceled = false;
	
	private BluetoothAdapter mAdapter;
	
 	/**
 	 * Lets the reflected fallback socket stand in for the native one wherever a socket is passed
 	 * on.
 	 */
 	public interface BluetoothSocketWrapper {

        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        String getRemoteDeviceName();

        void connect() throws IOException;

        String getRemoteDeviceAddress();

        void close() throws IOException;

        BluetoothSocket getUnderlyingSocket();

    }

    public static class NativeBluetoothSocket implements BluetoothSocketWrapper {

        private BluetoothSocket socket;

        public NativeBluetoothSocket(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public String getRemoteDeviceName() {
            return socket.getRemoteDevice().getName();
        }

        @Override
        public void connect() throws IOException {
            socket.connect();
        }

        @Override
        public String getRemoteDeviceAddress() {
            return socket.getRemoteDevice().getAddress();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }

        @Override
        public BluetoothSocket getUnderlyingSocket() {
            return socket;
        }

    }

    /**
     * Only the streams, connect() and close() go to the reflected socket. Name, address and
     * getUnderlyingSocket() still refer to the socket passed in.
     */
    public class FallbackBluetoothSocket extends NativeBluetoothSocket {

        private BluetoothSocket fallbackSocket;

        public FallbackBluetoothSocket(BluetoothSocket socket)
                throws FallbackException {
            super(socket);
            // Any failure here is wrapped in FallbackException, whether the createRfcommSocket
            // method is missing or the invoked call throws.
            try {
                Class<?> cls = socket.getRemoteDevice().getClass();
                Class<?>[] paramTypes = new Class<?>[] { Integer.TYPE };
                Method m = cls.getMethod("createRfcommSocket", paramTypes);
                // The single int argument is 1. This socket is not built from the service record
                // UUID.
                Object[] params = new Object[] { Integer.valueOf(1) };
                fallbackSocket = (BluetoothSocket) m.invoke(
                        socket.getRemoteDevice(), params);


            } catch (Exception e) {
                throw new FallbackException(e);
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return fallbackSocket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return fallbackSocket.getOutputStream();
        }

        @Override
        public void connect() throws IOException {
            fallbackSocket.connect();
        }

        @Override
        public void close() throws IOException {
            fallbackSocket.close();
        }
    }

    public static class FallbackException extends Exception {

        private static final long serialVersionUID = 1L;

        public FallbackException(Exception e) {
            super(e);
        }
    }
    
    public interface BTConnectedListener {
		void onBTDeviceConnected(NativeBluetoothSocket socket, BluetoothDevice device);
		void onBTDeviceConnectFailed(BluetoothDevice device, String msg);
	}
	
	/**
	 * Service record UUID used for both the secure and the insecure RFCOMM socket.
	 */
	private final static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	@SuppressLint("NewApi")
	public BluetoothBrConnectThread(BluetoothDevice device, BTConnectedListener connectedListener, BluetoothAdapter adapter) {
		mDevice = device;
		mConnectedListener = connectedListener;
		mAdapter = adapter;
	}

	/**
	 * On success the connected socket is handed over without being closed. A failure reaches the
	 * listener only as onBTDeviceConnectFailed with a fixed message. After cancel() the listener
	 * is told nothing.
	 */
	@Override
	public void run() {
		try {
			if (connect() != null)
				manageConnectedSocket(mSocket);
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "socket fail", e);
			if(mConnectedListener != null) {
				mConnectedListener.onBTDeviceConnectFailed(mDevice, "socket fail");
			}
		}		
	}

	private void manageConnectedSocket(NativeBluetoothSocket socket) {	
		if(mConnectedListener != null) {
			mConnectedListener.onBTDeviceConnected(socket, mDevice);
		}
	}

	/**
	 * Closing the socket makes a connect() blocked on the connect thread throw. The flag stops any
	 * further attempt.
	 */
	public void cancel() {
		try {
			mCanceled  = true;
			// No socket exists yet when run() has not reached its first attempt.
			if (mSocket != null)
				mSocket.close();
			LogUtils.LOGV(TAG, "closing socket");
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "failed to close bluetooth socket", e);
		}
	}
	
	public String getDeviceMac() {
		return mDevice.getAddress();
	}

	/**
	 * Makes at most two attempts, each with a fresh socket. Each attempt tries the plain socket
	 * first. If that throws, it tries the reflected fallback after 500 ms. The sockets of a failed
	 * attempt are closed. Returns null when cancelled, and throws IOException when both attempts
	 * fail or no socket can be created.
	 */
	public BluetoothSocketWrapper connect() throws IOException {
		// Resetting the flag here means a cancel() issued before connect() starts has no effect.
		mCanceled = false;
        boolean success = false;
        for(int i = 0; i < 2; i++) {        	
            if (mCanceled)
            	return null;
        	
            selectSocket();

            // Cancel discovery before connecting
            mAdapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket
            try {
                // Blocking call, will only return on a successful connection or an exception
            	mSocket.connect();
                success = true;
                break;

            } catch (IOException e) {
            	// A cancel() closes the socket and so ends up here; no fallback is tried then.
            	if (mCanceled)
            		return null;
            	try {
                   // getUnderlyingSocket() returns the socket the failed wrapper was built from,
                   // so the fallback targets the same device.
                   mSocket = new FallbackBluetoothSocket(mSocket.getUnderlyingSocket());

                   Thread.sleep(500);
                   mSocket.connect();
                   success = true;
                   break;
               } catch (FallbackException e1) {
                   LogUtils.LOGE("BT", "Could not initialize FallbackBluetoothSocket classes.", e);
               } catch (InterruptedException e1) {
            	   LogUtils.LOGE("BT", e1.getMessage(), e1);
               } catch (IOException e1) {
                   LogUtils.LOGE("BT", "Fallback failed. Cancelling.", e1);
               }
               // Neither socket of this attempt connected, so both are closed.
               try {
                   mSocket.close();
                   mSocket.getUnderlyingSocket().close();
               } catch (IOException e1) {
                   LogUtils.LOGE(TAG, "failed to close bluetooth socket", e1);
               }
            }
        }

        if (!success) { 
            throw new IOException("Could not connect to device: "+mDevice.getName());
        }

        return mSocket;
	}

	@SuppressLint("NewApi")
	private boolean selectSocket() throws IOException {
		BluetoothSocket socket = null;
    	try { 	
    		// The insecure variant needs API level 10, so older platforms use the secure socket.
    		if(Build.VERSION.SDK_INT < 10) {
    			socket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
    		} else {
    			socket = mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
    		}
        } catch (Exception e) {
        	// Without a socket there is nothing to connect: the error ends connect() as a failure.
        	LogUtils.LOGE(TAG, "failed to receive bluetooth socket", e);
        	throw new IOException("failed to receive bluetooth socket", e);
        }        
    	
    	mSocket = new NativeBluetoothSocket(socket);
		return true;		
	}	
}
