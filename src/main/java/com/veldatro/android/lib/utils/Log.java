package com.veldatro.android.lib.utils;

/** Formatted logging onto android.util.Log: tag source, message "method: text". */
public class Log {

    /** A timer for stopTimerSafe: the current time in milliseconds. */
    public static long startTimerSafe() {
        return System.currentTimeMillis();
    }

    /** Logs the formatted text (debug) with the milliseconds since timer. */
    public static void stopTimerSafe(long timer, String source, String method, String format, Object... args) {
        android.util.Log.d(source, method + ": " + String.format(format, args) + " (" + (System.currentTimeMillis() - timer) + "ms)");
    }

    public static void warn(String source, String method, String format, Object... args) {
        android.util.Log.w(source, method + ": " + String.format(format, args));
    }

    public static void error(String source, String method, String format, Object... args) {
        android.util.Log.e(source, method + ": " + String.format(format, args));
    }
}
