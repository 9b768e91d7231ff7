/*
 * Writes log lines through Android's Log at a chosen level, joining every non-Throwable message
 * argument in order without separators.
 */
package com.android.uamp.utils;

import android.util.Log;

/**
 * Logging with a tag per class. The messages are joined into one line; a Throwable among them is
 * logged with its stack trace.
 */
public class LogUtils {
    /**
     * The simple class name is the tag, so two classes with the same simple name share one tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * Same level as debug.
     */
    public static void log(String tag, Object... messages) {
        print(Log.DEBUG, tag, messages);
    }

    public static void debug(String tag, Object... messages) {
        print(Log.DEBUG, tag, messages);
    }

    public static void info(String tag, Object... messages) {
        print(Log.INFO, tag, messages);
    }

    public static void warn(String tag, Object... messages) {
        print(Log.WARN, tag, messages);
    }

    public static void logError(String tag, Object... messages) {
        print(Log.ERROR, tag, messages);
    }

    private static void print(int level, String tag, Object... messages) {
        StringBuilder builder = new StringBuilder();
        Throwable error = null;
        for (Object message : messages) {
            // Only the last Throwable among the messages is kept; an earlier one is dropped from
            // the output.
            if (message instanceof Throwable) {
                error = (Throwable) message;
            } else {
                // Appending goes through String.valueOf, so a null message prints as null.
                builder.append(message);
            }
        }
        if (error != null) {
            builder.append('\n').append(Log.getStackTraceString(error));
        }
        // println takes the level directly, so every wrapper shares this one path.
        Log.println(level, tag, builder.toString());
    }
}
