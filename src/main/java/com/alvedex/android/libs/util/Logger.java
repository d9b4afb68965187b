/*
 * Wraps android.util.Log with a tag taken from the class's simple name, or "Logger" for a null
 * class. Every level method passes its message through format before logging.
 */
package com.alvedex.android.libs.util;

import android.util.Log;

/**
 * Per-class logger over android.util.Log; messages with arguments go through String.format.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz == null ? "Logger" : clazz.getSimpleName());
    }

    /**
     * Never throws: a null message logs "null", and with no arguments msg is logged untouched so a
     * literal "%" survives. A bad pattern, such as "%d" given a string, falls back to the raw
     * message.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public void d(String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public void i(String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public void w(String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public void e(String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }
}
