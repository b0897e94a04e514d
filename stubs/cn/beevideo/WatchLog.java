package cn.beevideo;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the native log watcher (libwatchlog, not served by any registry): it would copy the
 * process log into size-capped files under the log path. Here it only prepares the directory and
 * hands out a handle; no log is copied.
 */
public class WatchLog {
    private static int nextHandle = 1;

    /** The directory the log files go to: the one the app trims and uploads (cache/watchlog). */
    public static String getLogPath(Context context) {
        return new File(context.getExternalCacheDir(), "watchlog").getAbsolutePath();
    }

    /** Starts watching; returns a handle, or -1 when the directory can't be made. */
    public static synchronized int native_watch(String path, String tag, long fileSize, long totalSize) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1;
        }
        return nextHandle++;
    }
}
