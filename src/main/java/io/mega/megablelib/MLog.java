/*
 * Logs to Android logcat under the tag plus "MLog", filtered by the static level, and for info and
 * error messages also adds timestamped lines to megaBle/log/log.txt in external storage. File
 * writes happen only while logExecutor is set, and they run on that executor, so callers return
 * before the write. The file rolls over at 10,000,000 bytes by renaming it with a timestamp and
 * starting a new log.txt.
 */
package io.mega.megablelib;

import android.util.Log;

import app.ble.client.DataFileWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class MLog {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static int level = 5;
    public static ExecutorService logExecutor;

    public static synchronized void writeLogAsync(String tag, String info) {
        // The timestamp is taken at call time, not at write time; synchronized means only one
        // caller at a time uses the shared dateFormat here.
        final String line = String.format("%s [%s] %s\n", dateFormat.format(new Date()), tag, info);
        if (logExecutor != null) {
            logExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    File extDir = DataFileWriter.getExternalDir("megaBle/log");
                    if (extDir != null) {
                        File file = new File(extDir, "log.txt");
                        if (!file.exists()) {
                            DataFileWriter.writeFile(file, line, false);
                        } else if (file.length() >= 10 * 1000 * 1000L) {
                            file.renameTo(new File(extDir, "log_" + new SimpleDateFormat("yy_MM_dd_HH_mm_ss").format(new Date()) + ".txt"));
                            DataFileWriter.writeFile(file, line, false);
                        } else {
                            DataFileWriter.writeFile(file, line, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * True only for level 2, the value setDebugEnable(true) sets.
     */
    public static boolean isDebugLevel() {
        return MLog.level == 2;
    }

    public static void logError(String tag, String info) {
        // With level 2 or 5, as setDebugEnable sets it, errors always pass; only a level above 5
        // silences them.
        if (level > 5) {
            return;
        }
        Log.e(tag + "MLog", info);
        writeLogAsync("ERROR", info);
    }

    /**
     * Writes to logcat only; no line reaches the log file.
     */
    public static void logWarn(String tag, String info) {
        if (level > 3) {
            return;
        }
        Log.w(tag + "MLog", info);
    }

    public static void d(String tag, String info) {
        logInfo(tag, info);
    }

    public static void logInfo(String tag, String info) {
        if (level > 2) {
            return;
        }
        Log.d(tag + "MLog", info);
        writeLogAsync("INFO", info);
    }
}
