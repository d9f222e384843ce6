/*
 * Connects TcpDeviceConnection over local TCP and checks what it reports to its listener. One test
 * closes a freshly bound ServerSocket, so its port has no listener, and expects the failure
 * callback rather than the success one. The other starts a Board server on a free port, writes the
 * 'V' command and collects the reply from onData chunks until the expected byte count arrives.
 * Each wait uses a CountDownLatch with a ten-second limit, and tearDown stops the board after
 * every test.
 */
package ru.lanriza.basecambgc32.service.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.board.Board;

@RunWith(RobolectricTestRunner.class)
public class TcpDeviceConnectionTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Board.
     */
    private final Board board = new Board();

    /** Records what the connection reports; counts down when a whole frame of 'size' bytes came. */
    private static class Listener implements IDeviceConnectionListener {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        final CountDownLatch received = new CountDownLatch(1);
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * The latch opens only when the running total equals this exactly, so a reply longer than
         * expected never opens it.
         */
        int expectedSize;

        @Override
        public void onDeviceConnectedSuccessed(IDeviceConnection connection) {
            connected.countDown();
        }

        @Override
        public void onDeviceConnectedFailed(IDeviceConnection connection, String error) {
            failed.countDown();
        }

        @Override
        public void onDeviceDisconnected(IDeviceConnection connection) {
        }

        @Override
        public synchronized void onData(byte[] bytes) {
            data.write(bytes, 0, bytes.length);
            if (data.size() == expectedSize)
                received.countDown();
        }

        @Override
        public void onDataError() {
        }
    }

    @After
    public void tearDown() {
        board.stop();
    }

    @Test
    public void aPortWhereNothingListensIsAFailedConnect() throws Exception {
        // Port 0 asks the system for a free port, and closing the socket leaves that port with
        // nothing listening.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Listener listener = new Listener();
        TcpDeviceConnection.Create(RuntimeEnvironment.getApplication(), "127.0.0.1", port, listener).connect();
        assertTrue(listener.failed.await(10, TimeUnit.SECONDS));
        // The count is still 1, so the success callback never came.
        assertEquals(1, listener.connected.getCount());
    }

    @Test
    public void theBoardAnswersTheVersionCommand() throws Exception {
        // listen(0) returns the port the board actually bound.
        int port = board.listen(0);
        Listener listener = new Listener();
        // The 18-byte version payload plus 5 framing bytes: '>', id, length and header checksum
        // before it, and a checksum after, 23 bytes in all.
        listener.expectedSize = 18 + 5;
        TcpDeviceConnection connection = TcpDeviceConnection.Create(RuntimeEnvironment.getApplication(), "127.0.0.1", port, listener);
        connection.connect();
        assertTrue(listener.connected.await(10, TimeUnit.SECONDS));
        Thread.sleep(100);
        connection.write(Command.Create((byte) 'V').getRawBytes());
        assertTrue(listener.received.await(10, TimeUnit.SECONDS));
        byte[] frame = listener.data.toByteArray();
        assertEquals('>', frame[0]);
        assertEquals('V', frame[1]);
        // The payload starts at byte 4: board version 30, then firmware 2604 as two little-endian
        // bytes.
        assertEquals(30, frame[4]);
        assertEquals(2604, (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8);
        connection.close();
    }
}
