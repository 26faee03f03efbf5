/*
 * A thin wrapper over android.util.Log under one fixed tag, where every level writes only while
 * the static enabled flag is true. The flag starts off, and in the tests FRMS.isDebug switches it.
 */
package cn.com.dorrario.android.utilities;

import android.util.Log;

public class Logger {
    private static final String TAG = "FFF";

    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }
}
