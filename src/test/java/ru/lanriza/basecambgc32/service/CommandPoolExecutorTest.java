package ru.lanriza.basecambgc32.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CommandPoolExecutorTest {

    /** A connection whose board answers each written frame with the reply the test gives. */
    private static class AnsweringConnection implements IDeviceConnection {
        CommandPoolExecutor executor;
        byte[] reply;
        final List<Byte> written = new ArrayList<>();

        @Override
        public void write(byte[] data) {
            written.add(data[1]);
            if (reply != null) {
                final Command answer = Command.Create(reply[0], new byte[]{reply[1]});
                new Thread(new Runnable() {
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

        connection.reply = new byte[]{67, 22};
        assertTrue(connection.executor.executeCommand(Command.Create((byte) 22, new byte[]{0}, 1000)));
        assertEquals(2, connection.written.size());
    }

    @Test
    public void executeCommandFailsAfterItsRetriesWhenNoReplyComes() {
        AnsweringConnection connection = new AnsweringConnection();
        connection.executor = new CommandPoolExecutor(connection);

        connection.reply = new byte[]{67, 21};
        assertFalse(connection.executor.executeCommand(Command.Create((byte) 22, new byte[]{0}, 50)));
        assertEquals(5, connection.written.size());
    }
}
