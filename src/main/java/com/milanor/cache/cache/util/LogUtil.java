/*
 * Passes log calls to android.util.Log only when DEBUG is true; with DEBUG false every method
 * returns without output. Each level has a tag form, a tag-with-Throwable form and a form that
 * uses the default tag.
 */
package com.milanor.cache.cache.util;

import android.util.Log;

public class LogUtil {
    /**
     * Used by the one-argument overloads.
     */
    private static final String TAG = "Cache_Log";
    /**
     * A compile-time constant, so while it is false the compiler can drop the guarded calls.
     * Argument expressions at the call site, such as string concatenation, still run.
     */
    private static final boolean DEBUG = false;

    public static void e(String tag, String err) {
        if (DEBUG)
            Log.e(tag, err);
    }

    public static void e(String tag, String err, Throwable e) {
        if (DEBUG)
            Log.e(tag, err, e);
    }

    public static void e(String err) {
        if (DEBUG)
            Log.e(TAG, err);
    }

    public static void d(String tag, String debug) {
        if (DEBUG)
            Log.d(tag, debug);
    }

    public static void d(String tag, String debug, Throwable e) {
        if (DEBUG)
            Log.d(tag, debug, e);
    }

    public static void d(String debug) {
        if (DEBUG)
            Log.d(TAG, debug);
    }

    public static void i(String tag, String info) {
        if (DEBUG)
            Log.i(tag, info);
    }

    public static void i(String tag, String debug, Throwable e) {
        if (DEBUG)
            Log.i(tag, debug, e);
    }

    public static void i(String info) {
        if (DEBUG)
            Log.i(TAG, info);
    }

    public static void w(String tag, String info) {
        if (DEBUG)
            Log.w(tag, info);
    }

    public static void w(String tag, String debug, Throwable e) {
        if (DEBUG)
            Log.w(tag, debug, e);
    }

    public static void w(String info) {
        if (DEBUG)
            Log.w(TAG, info);
    }

    /**
     * Prints to standard error rather than through Log.
     */
    public static void logException(Throwable e) {
        if (DEBUG)
            e.printStackTrace();
    }
}
