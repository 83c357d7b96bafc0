package com.nortarel;

import android.util.Log;

/**
 * Supports debugging info output
 */
final class Dbg {

    private Dbg() {
    }

    /**
     * Aliases of android.util.Log priorities for the level argument.
     */
    static final int VERBOSE = Log.VERBOSE;
    static final int DEBUG = Log.DEBUG;
    static final int INFO = Log.INFO;
    static final int WARN = Log.WARN;
    static final int ERROR = Log.ERROR;
    static final int ASSERT = Log.ASSERT;

    /**
     * Writes a debugging info
     *
     * @param targetClass The object type
     * @param level       The logging level
     * @param format      The format string
     * @param args        The format arguments
     */
    static void log(Class<?> targetClass, int level, String format, Object... args) {
        // The tag is the simple class name. The message goes through String.format, so a literal
        // '%' in format must be escaped; the overload below passes text unformatted.
        Log.println(level, targetClass.getSimpleName(), String.format(format, args));
    }

    /**
     * Writes a debugging info
     *
     * @param targetClass The object type
     * @param level       The logging level
     * @param format      The message text
     */
    static void log(Class<?> targetClass, int level, String format) {
        Log.println(level, targetClass.getSimpleName(), format);
    }
}
