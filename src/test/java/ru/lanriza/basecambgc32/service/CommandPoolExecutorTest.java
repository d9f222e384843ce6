/*
 * Checks CommandPoolExecutor.executeCommand against a fake connection that answers each written
 * frame with a two-byte reply. A command counts as done when the reply has its own id, or when a
 * reply with id 67 carries the command's id as payload. A reply naming another id leaves it
 * unanswered until its retries run out. Replies come from a new thread, or from inside write()
 * when replyAtOnce is set.
 */
package ru.lanriza.basecambgc32.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Runs on Robolectric, as the real-time controller logs and reads the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class CommandPoolExecutorTest {

    /** A connection whose board answers each written frame with the reply the test gives. */
    private static class AnsweringConnection implements IDeviceConnection {
        /**
         * Set after construction, since the executor is built around this connection and the
         * connection must call back into it.
         */
        CommandPoolExecutor executor;
        byte[] reply;
        /** The board answers before write() returns, as a fast link can. */
        boolean replyAtOnce;
        final List<Byte> written = new ArrayList<>();

        @Override
        public void write(byte[] data) {
            // Records data[1], the command id that follows the frame's first byte.
            written.add(data[1]);
            if (reply != null) {
                // reply[0] is the reply's id and reply[1] its one-byte payload.
                final Command answer = Command.Create(reply[0], new byte[]{reply[1]});
                if (replyAtOnce)
                    executor.onCommandReceived(answer);
                else new Thread(new Runnable() {
                    @Override
                    public void run() {
                        executor.onCommandReceived(answer);
                    }
                }).start();
            }
        }

        @Override
        public String getDeviceName() {
            return "test";
        }

        @Override
        public void connect() {
        }

        @Override
        public void close() {
        }

        @Override
        public DeviceConnectionType getType() {
            return DeviceConnectionType.TcpIp;
        }
    }

    @Test
    public void executeCommandIsDoneWhenTheReplyOrAConfirmNamingItComes() {
        AnsweringConnection connection = new AnsweringConnection();
        connection.executor = new CommandPoolExecutor(connection);

        connection.reply = new byte[]{'V', 0};
        assertTrue(connection.executor.executeCommand(Command.Create((byte) 'V', 1000)));

        // A reply with id 67 carrying 22 names command 22, so it confirms that command.
        connection.reply = new byte[]{67, 22};
        assertTrue(connection.executor.executeCommand(Command.Create((byte) 22, new byte[]{0}, 1000)));

        connection.replyAtOnce = true;
        long start = System.currentTimeMillis();
        assertTrue(connection.executor.executeCommand(Command.Create((byte) 22, new byte[]{0}, 1000)));
        // Under 500 ms against a 1000 ms timeout shows that a reply delivered during write() is
        // not missed.
        assertTrue(System.currentTimeMillis() - start < 500);
        // Three commands, one write each, so none was retried.
        assertEquals(3, connection.written.size());
    }

    @Test
    public void executeCommandFailsAfterItsRetriesWhenNoReplyComes() {
        AnsweringConnection connection = new AnsweringConnection();
        connection.executor = new CommandPoolExecutor(connection);

        connection.reply = new byte[]{67, 21};
        // A 67 naming 21 does not confirm command 22, so with a 50 ms timeout the call returns
        // false after five writes in all.
        assertFalse(connection.executor.executeCommand(Command.Create((byte) 22, new byte[]{0}, 50)));
        assertEquals(5, connection.written.size());
    }

    @Test
    public void aRealTimeRestartAfterTheStopSendsNothing() {
        AnsweringConnection connection = new AnsweringConnection();
        connection.executor = new CommandPoolExecutor(connection);

        connection.reply = new byte[]{85, 0};
        connection.executor.getRealTimeDataCommandController().stop();
        connection.executor.getRealTimeDataCommandController().restartIfStarted();
        // The single write is the stop; restartIfStarted after it writes nothing.
        assertEquals(1, connection.written.size());
    }
}
