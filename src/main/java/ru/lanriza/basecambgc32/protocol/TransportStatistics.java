/*
 * Counts transport traffic in static atomic counters that all threads and connections share: byte
 * totals for the whole link, plus one PackageStatistic per command id, picked by the low byte of
 * the id. LogStat writes the totals and then each command id that has seen traffic.
 */
package ru.lanriza.basecambgc32.protocol;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Counters of the bytes and packets sent and received, in all and per command id.
 */
public class TransportStatistics {
    private static final String TAG = LogUtils.makeLogTag(TransportStatistics.class);

    /**
     * Static, so the counts add up across every connection for as long as the process lives;
     * nothing here ever resets them.
     */
    public static final AtomicLong totalRecvByte = new AtomicLong();
    public static final AtomicLong totalSendByte = new AtomicLong();
    public static final AtomicLong countByteSkipedByPrefix = new AtomicLong();
    public static final AtomicLong countByteSkipedByHeaderCheckSum = new AtomicLong();
    public static final AtomicLong countByteSkipedByDataCheckSum = new AtomicLong();
    public static final AtomicLong countByteInRecvPack = new AtomicLong();

    public static class PackageStatistic {
        public final AtomicInteger totalExecCommandCount = new AtomicInteger();
        public final AtomicInteger failedAttemptsExecCommandCount = new AtomicInteger();
        public final AtomicInteger successExecCommandCount = new AtomicInteger();
        public final AtomicInteger failedExecCommandCount = new AtomicInteger();
        public final AtomicInteger totalSendCommandCount = new AtomicInteger();
        public final AtomicInteger totalSendPackCount = new AtomicInteger();
        public final AtomicInteger totalRecvPackCount = new AtomicInteger();
        public final AtomicInteger totalParseEmptyPackCount = new AtomicInteger();
        public final AtomicInteger totalParseErrorPackCount = new AtomicInteger();
    }

    /**
     * One slot for each of the 256 values a command id byte can take.
     */
    private static final PackageStatistic[] packages = new PackageStatistic[256];

    static {
        // Every slot is filled once when the class loads, so getPackageStatistic never returns
        // null.
        for (int i = 0; i < packages.length; i++)
            packages[i] = new PackageStatistic();
    }

    public static PackageStatistic getPackageStatistic(int cmdId) {
        // Masking folds a sign-extended byte onto its unsigned slot: an id of -1 and an id of 255
        // both reach slot 255, and 0x143 reaches slot 0x43.
        return packages[cmdId & 0xFF];
    }

    public static void LogStat() {
        LogUtils.LOGI(TAG, "recv " + totalRecvByte + " bytes, " + countByteInRecvPack + " in packets; send "
                + totalSendByte + " bytes; skipped by prefix " + countByteSkipedByPrefix
                + ", header checksum " + countByteSkipedByHeaderCheckSum + ", data checksum "
                + countByteSkipedByDataCheckSum);
        for (int i = 0; i < packages.length; i++) {
            PackageStatistic p = packages[i];
            // A command id is skipped when it has no executions, sends or receives; parse counts
            // alone do not make it show up.
            if (p.totalExecCommandCount.get() == 0 && p.totalRecvPackCount.get() == 0 && p.totalSendPackCount.get() == 0)
                continue;
            // Casting the slot index back to a byte restores the signed id, so slot 200 is looked
            // up as -56.
            LogUtils.LOGI(TAG, SProtocol.getCommandName((byte) i) + ": exec " + p.totalExecCommandCount
                    + " (ok " + p.successExecCommandCount + ", failed " + p.failedExecCommandCount
                    + ", failed attempts " + p.failedAttemptsExecCommandCount + "), send commands "
                    + p.totalSendCommandCount + ", send packets " + p.totalSendPackCount
                    + ", recv packets " + p.totalRecvPackCount + ", empty " + p.totalParseEmptyPackCount
                    + ", parse errors " + p.totalParseErrorPackCount);
        }
    }
}
