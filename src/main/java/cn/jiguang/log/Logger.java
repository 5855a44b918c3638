/*
 * Forwards each call straight to android.util.Log at a fixed priority, with no level threshold,
 * filtering or buffering, so every message reaches logcat in any build. Several names share each
 * priority, and choosing one over another changes nothing in the output. Overloads that take a
 * Throwable pass it on, so its stack trace is logged too.
 */
package cn.jiguang.log;

import android.util.Log;

// Short-form and levelled logging of the SDK, written to android.util.Log; the *Always and doubled-letter forms log the same way
public final class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * severe goes to Log.e, the error priority, like e and error.
     */
    public static void severe(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * trace logs at verbose priority, like v and verbose.
     */
    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void debugAlways(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void infoAlways(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * notice logs at info priority.
     */
    public static void notice(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warnAlways(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void errorAlways(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    /**
     * dd logs at debug priority, the same as d and debug.
     */
    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    /**
     * Despite the doubled name, this overload takes a Throwable, like i with three arguments.
     */
    public static void ii(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void ww(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void ee(String tag, String msg) {
        Log.e(tag, msg);
    }
}
