package com.galtalor.android.mss.sdk;

import android.util.Log;

/**
 * Log class of Galtalor SDK. All logs of this SDK will be displayed with the same TAG, so that the
 * IDE console can be filtered more easily.
 *
 * To avoid excessive logs in production, please set the log level accordingly. As {@link Log#VERBOSE} should
 * only be used for development.
 *
 */
class GaltalorLog {

    /**
     * Accepts only android.util.Log priorities VERBOSE through ERROR; anything else keeps the
     * current level and logs a warning.
     */
    static void setSdkLogLevel(int level) {
        if (level < Log.VERBOSE || level > Log.ERROR) {
            Log.w(Galtalor.TAG, "Unsupported Galtalor SDK log level");
        } else {
            GaltalorLog.SDK_LOG_LEVEL = level;
        }
    }

    /**
     * A message prints when its priority is at least this level, e.g. level WARN shows w and e but
     * not d.
     */
    private static int SDK_LOG_LEVEL = Log.ERROR;
    private static final String TAG = "GaltalorSDK";

    public static void v(String tag, String message) {
        if (Log.VERBOSE >= SDK_LOG_LEVEL) {
            Log.v(TAG, tag + " " + message);
        }
    }

    public static void d(String tag, String message) {
        if (Log.DEBUG >= SDK_LOG_LEVEL) {
            Log.d(TAG, tag + " " + message);
        }
    }

    public static void i(String tag, String message) {
        if (Log.INFO >= SDK_LOG_LEVEL) {
            Log.i(TAG, tag + " " + message);
        }
    }

    public static void w(String tag, String message) {
        if (Log.WARN >= SDK_LOG_LEVEL) {
            Log.w(TAG, tag + " " + message);
        }
    }

    public static void e(String tag, String message) {
        if (Log.ERROR >= SDK_LOG_LEVEL) {
            Log.e(TAG, tag + " " + message);
        }
    }

    /**
     * Log.e can throw RuntimeException in some environments; it is swallowed so logging never
     * breaks the caller.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (Log.ERROR >= SDK_LOG_LEVEL) {
            try {
                Log.e(TAG, tag + " " + message, throwable);
            } catch (RuntimeException e) {
            }
        }
    }

}
