package ru.lanriza.simplebgc32.bluetooth;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.service.IConnectedThread;
import ru.lanriza.simplebgc32.utils.LogUtils;

/**
 * Thread for maintaining the socket connection.
 * Receives packets with device commands and puts this packets to handler. Also sends data to device.
 */
public class ConnectedThread extends Thread implements IConnectedThread {

    private final String TAG = LogUtils.makeLogTag(ConnectedThread.class);

    private final ConnectThread.NativeBluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    private final Handler mHandler;
    private boolean mInterrupted = false;

    public ConnectedThread(ConnectThread.NativeBluetoothSocket socket, Handler handler) {
        mHandler = handler;
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // If the socket throws while opening its streams, a stream stays null and run() ends.
        mInterrupted = false;
        // Get the input and output streams, using temp objects because
        // member streams are final
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {

        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    public void run() {
        // Streams that could not be opened are reported as a lost connection, and the thread ends.
        if (mmInStream == null || mmOutStream == null) {
            mHandler.obtainMessage(SProtocol.MESSAGE_READ_ERROR, 0, 0).sendToTarget();
            return;
        }
        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // setInterrupted(true) ends this loop; the break below then ends the thread. An
                // IOException sends message -2 to the handler and ends the thread too; any other
                // exception is logged and reading restarts.
                while (!mInterrupted) {
                    // Polls with available() and sleeps instead of blocking in read(), so the
                    // interrupt flag is rechecked at least every 20 ms.
                    if (mmInStream.available()>0) {
                            // header (3 bytes) + payload (up to 255 bytes) + checksum (1 byte)
                            byte[] buffer = new byte[3 + 255 + 1];
                            int bytes = 0;
                            int c = mmInStream.read();
                            // Bytes before the start marker 62 are dropped one at a time.
                            if (c == SProtocol.CMD_PREFIX) {
                                int cmdID = c = mmInStream.read();
                                buffer[bytes++] = (byte)c;
                                int cmdSize = c = mmInStream.read();
                                buffer[bytes++] = (byte)c;
                                // Header check: (cmdID + cmdSize) mod 256 must equal this byte.
                                // For example, cmdID 86 and size 10 need 96.
                                int headChecksum = c = mmInStream.read() & 0xff;
                                buffer[bytes++] = (byte)c;
                                // A zero command ID or a bad header checksum drops the header, and
                                // scanning resumes with the next byte.
                                if (cmdID != 0 && (cmdID + cmdSize) % 256 == headChecksum) {
                                    // The buffer holds the ID, size, header checksum, cmdSize
                                    // payload bytes and one body checksum, which is cmdSize + 4
                                    // bytes. Size 10 gives 14, and size 255 fills all 259. End of
                                    // stream stops early and passes a short packet on.
                                    while (bytes < cmdSize + 4 && bytes < buffer.length && (c = mmInStream.read()) > -1) {
                                        buffer[bytes++] = (byte)c;
                                    }
                                    SProtocol.parseCmd(cmdID, buffer, cmdSize, mHandler, TAG);
                                }
                            }
                    } else {
                        sleep(20);
                    }
                }
                break;
            } catch (IOException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
                mHandler.obtainMessage(SProtocol.MESSAGE_READ_ERROR, 0, 0).sendToTarget();
                break;
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    /* Sends data to the remote device */
    public void write(byte[] bytes) {
        try {
            // Write errors are only logged, and the caller is not told.
            mmOutStream.write(bytes);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "error writing bytes into stream", e);
        }
    }

    /* Shuts down the connection */
    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) {
            LogUtils.LOGV(TAG, "error closing socket", e);
        }
    }

    public void setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
    }
}
