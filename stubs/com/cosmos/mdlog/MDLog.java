/*
 * Stand-in for the mdlog logging library, which no registry serves: writes console lines through
 * android.util.Log and file lines through the installed XLogImpl.
 */
package com.cosmos.mdlog;

import android.util.Log;

/**
 * Levels are android.util.Log priorities: a console line is written when the console is open and
 * its priority is at least the level (0 lets every line through, 7 only asserts). The level does not
 * gate the file; the appender has its own level, given to XLogImpl.open.
 */
public class MDLog {

    private static volatile XLogImpl logImp;
    private static volatile boolean openStackInfo;
    private static volatile boolean consoleLogOpen = true;
    private static volatile int level = Log.VERBOSE;

    private MDLog() {
    }

    public static void setLogImp(XLogImpl imp) {
        logImp = imp;
    }

    /** With it on, each line ends with the caller's class, method, file and line. */
    public static void setOpenStackInfo(boolean open) {
        openStackInfo = open;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        String line = openStackInfo ? msg + " " + callerInfo() : msg;
        if (consoleLogOpen && priority >= level) {
            Log.println(priority, tag, line);
        }
        XLogImpl imp = logImp;
        if (imp != null) {
            imp.write(priority, tag, line);
        }
    }

    /** The first stack frame outside this class, e.g. "[at a.B.c(B.java:12)]". */
    private static String callerInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(MDLog.class.getName())) {
                return "[at " + element + "]";
            }
        }
        return "";
    }
}
