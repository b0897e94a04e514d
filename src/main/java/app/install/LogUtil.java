/*
 * Writes debug log lines prefixed with the calling method's name. It scans the current thread's
 * stack for the first frame of this class and takes the method of the frame right after it, which
 * is the caller of log.
 */
package app.install;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "e";
    private static boolean enabled = true;

    public static void log(String tag, String log) {

        if (!enabled) {
            return;
        }

        StackTraceElement[] crumbs = Thread.currentThread().getStackTrace();
        int logUtilFrame = findLogUtilFrame(crumbs);

        String method = "";
        // The prefix is left empty when no frame of this class is found or that frame is the last
        // one.
        if (-1 != logUtilFrame && logUtilFrame + 1 < crumbs.length) {
            method = crumbs[logUtilFrame + 1].getMethodName() + "  ";
        }
        Log.d(tag, method + log);
    }

    private static int findLogUtilFrame(StackTraceElement[] crumbs) {
        if (crumbs != null) {
            for (int i = 0; i < crumbs.length; i++) {
                StackTraceElement crumb = crumbs[i];

                String declareClass = crumb.getClassName();

                if (TextUtils.equals(declareClass, LogUtil.class.getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

}
