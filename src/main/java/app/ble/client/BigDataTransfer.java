package app.ble.client;

import io.mega.megablelib.CmdMaker;
import io.mega.megablelib.MLog;
import io.mega.megablelib.MegaBleCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One transfer of recorded data, started by an accepted 0xEB request.
 * <p>
 * 0xEB reply: [3] record type (1 SpO2/PR, 2 sport), [5] data set (0xEF monitor, 0xF1 daily),
 * [6..9] total length, big-endian. The ring then sends packs of at most 120 chunks. A pack opens
 * with a data set frame [0]=0xEF/0xF1, [3]=0, [4] pack number, [5] chunk count; its chunks come as
 * notifications [0]=seq (0..count-1), [1..] payload; it closes with the same frame with [3]=1. The
 * app answers each close with a report pack [0]=data set, [3] pack number, [4] missing count,
 * [5..] the received mask; the ring sends the missing chunks and closes the pack again, or goes
 * on with the next pack when none are missing.
 */
public class BigDataTransfer {
    private static final String TAG = "BigDataTransfer";

    public interface ChunkSender {
        void send(byte[] chunk);
    }

    public byte[] receivedMask;
    public Map<Integer, byte[]> chunks = new HashMap<>();
    private final ChunkSender sender;
    private final MegaBleCallback callback;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int type, dataSet, total, count;

    public BigDataTransfer(ChunkSender sender, MegaBleCallback callback) {
        this.sender = sender;
        this.callback = callback;
    }

    public void start(int[] frame) {
        if (frame.length < 10) {
            return;
        }
        type = frame[3];
        dataSet = frame[5];
        total = frame[6] << 24 | frame[7] << 16 | frame[8] << 8 | frame[9];
        MLog.d(TAG, "big data start, type " + type + ", length " + total);
    }

    public void handleData(int[] frame) {
        if (frame.length < 6) {
            return;
        }
        if (frame[3] == 0) {
            count = Math.min(frame[5], 120);
            receivedMask = new byte[(count + 7) / 8];
            chunks.clear();
            return;
        }
        if (receivedMask == null) {
            return;
        }
        int missing = 0;
        for (int seq = 0; seq < count; seq++) {
            if (!chunks.containsKey(seq)) {
                missing++;
            }
        }
        byte[] report = CmdMaker.buildCommand((byte) frame[0]);
        report[3] = (byte) frame[4];
        report[4] = (byte) missing;
        System.arraycopy(receivedMask, 0, report, 5, receivedMask.length);
        if (missing > 0) {
            MLog.d(TAG, "big data pack " + frame[4] + " misses " + missing);
            sender.send(report);
            return;
        }
        for (int seq = 0; seq < count; seq++) {
            received.write(chunks.get(seq), 0, chunks.get(seq).length);
        }
        receivedMask = null;
        chunks.clear();
        sender.send(report);
        callback.onSyncingDataProgress(received.size());
        if (received.size() >= total) {
            byte[] data = received.toByteArray();
            if (dataSet == 0xf1) {
                callback.onSyncDailyDataComplete(data);
            } else {
                // The app reads the last two as (command, record type): 1 SpO2/PR, 2 sport.
                callback.onSyncMonitorDataComplete(data, dataSet, type);
            }
        }
    }
}
