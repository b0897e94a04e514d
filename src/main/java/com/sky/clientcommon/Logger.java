package com.sky.clientcommon;

import android.content.Context;
import android.util.Log;

/**
 * The app's log facade: every level goes to android.util.Log; the xlog switch turns the
 * file log (kept by App) on and off, and setEnabled silences debug output.
 */
public final class Logger {
    private static volatile boolean enabled = true;
    private static volatile boolean xlogEnabled;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void initXlog(Context context, boolean on) {
        xlogEnabled = on;
    }

    public static void enableXlog(Context context, boolean on) {
        xlogEnabled = on;
    }

    private static void write(int level, Object tag, Object... msg) {
        if (!enabled && level < Log.WARN) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        for (Object m : msg) {
            if (m instanceof Throwable && error == null) {
                error = (Throwable) m;
            } else {
                if (sb.length() > 0) sb.append(' ');
                sb.append(m);
            }
        }
        if (error != null) {
            sb.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(level, String.valueOf(tag), sb.toString());
    }

    public static void v(Object tag, Object... msg) { write(Log.VERBOSE, tag, msg); }
    public static void verbose(Object tag, Object... msg) { write(Log.VERBOSE, tag, msg); }
    public static void d(Object tag, Object... msg) { write(Log.DEBUG, tag, msg); }
    public static void debug(Object tag, Object... msg) { write(Log.DEBUG, tag, msg); }
    public static void a(Object tag, Object... msg) { write(Log.DEBUG, tag, msg); }
    public static void log(Object tag, Object... msg) { write(Log.DEBUG, tag, msg); }
    public static void i(Object tag, Object... msg) { write(Log.INFO, tag, msg); }
    public static void info(Object tag, Object... msg) { write(Log.INFO, tag, msg); }
    public static void w(Object tag, Object... msg) { write(Log.WARN, tag, msg); }
    public static void warn(Object tag, Object... msg) { write(Log.WARN, tag, msg); }
    public static void h(Object tag, Object... msg) { write(Log.WARN, tag, msg); }
    public static void e(Object tag, Object... msg) { write(Log.ERROR, tag, msg); }
    public static void error(Object tag, Object... msg) { write(Log.ERROR, tag, msg); }
    public static void logError(Object tag, Object... msg) { write(Log.ERROR, tag, msg); }
}
