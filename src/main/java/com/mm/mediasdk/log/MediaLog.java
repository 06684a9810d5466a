package com.mm.mediasdk.log;

import com.cosmos.mdlog.MDLog;

/**
 * Log analysis: events and error reports go to the log through MDLog, only while
 * logAnalyzeEnabled is set (MoMediaManager.openLogAnalyze).
 */
public class MediaLog {

    private static final String TAG = "MediaLog";

    public static volatile boolean logAnalyzeEnabled;

    private MediaLog() {
    }

    public static void logEvent(int eventId) {
        if (logAnalyzeEnabled) {
            MDLog.i(TAG, "event " + eventId);
        }
    }

    public static void logError(int code, String msg, String source, int level) {
        if (logAnalyzeEnabled) {
            MDLog.e(TAG, "error level " + level + " code " + code + " msg " + msg + " source " + source);
        }
    }
}
