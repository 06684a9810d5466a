/*
 * Stand-in for the file appender of the mdlog logging library, which no registry serves: appends
 * lines to dated files in a folder and starts a new file when one would pass the size limit.
 */
package com.cosmos.mdlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files are named prefix + yyyyMMdd + ".log" (e.g. mdlog_20261218.log); when a line would make one
 * larger than the maximum size, the next is prefix + date + "_1.log", then "_2", and so on. A line
 * longer than the maximum still goes into an empty file. The settings are shared by all instances.
 */
public class XLogImpl {

    private static final Object LOCK = new Object();

    private static boolean enabled;
    private static int fileLevel;
    private static File logDir;
    private static String namePrefix;
    /** Bytes; 0 or less means no limit. */
    private static long maxFileSize;

    private static String currentDate;
    private static int currentIndex;

    /**
     * Sets up file logging. Lines with a priority (android.util.Log) below level are not written.
     * cacheDir is not used: lines are written straight to dir. Nothing is written until open is
     * called with enabled true and a folder.
     */
    public static void open(boolean enabled, int level, String cacheDir, String dir, String prefix) {
        synchronized (LOCK) {
            XLogImpl.enabled = enabled && dir != null;
            fileLevel = level;
            logDir = dir == null ? null : new File(dir);
            namePrefix = prefix == null ? "" : prefix;
            currentDate = null;
            if (logDir != null) {
                logDir.mkdirs();
            }
        }
    }

    public static void appenderSetMaxFileSize(long size) {
        synchronized (LOCK) {
            maxFileSize = size;
        }
    }

    void write(int priority, String tag, String msg) {
        Date now = new Date();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + " " + priorityLetter(priority) + "/" + tag + ": " + msg + "\n";
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        synchronized (LOCK) {
            if (!enabled || priority < fileLevel) {
                return;
            }
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            if (!date.equals(currentDate)) {
                currentDate = date;
                currentIndex = 0;
            }
            File file = fileFor(date, currentIndex);
            while (maxFileSize > 0 && file.length() > 0 && file.length() + bytes.length > maxFileSize) {
                currentIndex++;
                file = fileFor(date, currentIndex);
            }
            logDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(bytes);
            } catch (IOException ignored) {
                // A log line that cannot be written is dropped.
            }
        }
    }

    private static File fileFor(String date, int index) {
        return new File(logDir, namePrefix + date + (index == 0 ? "" : "_" + index) + ".log");
    }

    private static char priorityLetter(int priority) {
        switch (priority) {
            case 2: return 'V';
            case 3: return 'D';
            case 4: return 'I';
            case 5: return 'W';
            case 6: return 'E';
            default: return 'A';
        }
    }
}
