package ru.lanriza.basecambgc32.service.tcp;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Connection to address:port over a plain socket. Reading runs in an AsyncTask until that task is
 * cancelled or the board closes the connection, on the pool executor: on the serial one it would
 * hold back every later AsyncTask of the app (refresh, profile change).
 */
public class TcpDeviceConnection implements IDeviceConnection {
    private final Context context;
    private final String address;
    private final int port;
    private final IDeviceConnectionListener listener;
    private AsyncTask task;

    private TcpDeviceConnection(Context context, String address, int port, IDeviceConnectionListener listener) {
        this.context = context;
        this.address = address;
        this.port = port;

        this.listener = listener;
    }

    public static TcpDeviceConnection Create(Context context, String address, int port, IDeviceConnectionListener listener) {
        return new TcpDeviceConnection(context, address, port, listener);
    }

    @Override
    public void connect() {
        // Each connect() uses a new socket, which is closed when the background loop ends.
        final Socket socket = new Socket();


        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Name lookup and the connect both run off the main thread, with a 10 s
                    // connect timeout. On failure the exception message is reported and the task
                    // ends.
                    InetSocketAddress endPoint = new InetSocketAddress(InetAddress.getByName(address), port);
                    socket.connect(endPoint,
                            1000 * 10 // 10 sec t/o
                    );
                } catch (IOException e) {
                    listener.onDeviceConnectedFailed(TcpDeviceConnection.this, e.getMessage());
                    return null;
                }
                // Success is reported before the streams are obtained. Until outputStream is set,
                // write() drops data without notice.
                listener.onDeviceConnectedSuccessed(TcpDeviceConnection.this);
                try {
                    InputStream inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    // read() waits at most 20 ms, so cancellation is noticed within one wait,
                    // and the end of the stream (-1) tells that the board closed the connection.
                    // Bytes are forwarded one per onData call.
                    socket.setSoTimeout(20);
                    int b = 0;
                    while (!isCancelled() && b >= 0) {
                        try {
                            b = inputStream.read();
                            if (b >= 0)
                                listener.onData(new byte[]{(byte) b});
                        } catch (SocketTimeoutException e) {
                            // nothing arrived within 20 ms
                        }
                    }
                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        LogUtils.printStackTrace(e);
                    }
                }
                // Closed by the board or broken, not by close().
                if (!isCancelled())
                    listener.onDeviceDisconnected(TcpDeviceConnection.this);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void close() {
        // cancel(true) interrupts the sleep in the loop, and its finally block then closes the
        // socket.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public String getDeviceName() {
        return address + ":" + port;
    }

    @Override
    public DeviceConnectionType getType() {
        return DeviceConnectionType.TcpIp;
    }

    OutputStream outputStream;

    /**
     * Runs on the caller's thread. I/O errors are only logged.
     */
    @Override
    public void write(byte[] data) {
        try {
            if (outputStream != null)
                outputStream.write(data);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        }
    }
}
