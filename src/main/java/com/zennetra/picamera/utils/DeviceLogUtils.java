package com.zennetra.picamera.utils;

import com.sky.clientcommon.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The user's operation log (devices turned on or off, shared, deleted; sign-out): each entry is
 * stamped with the time and kept, newest last, up to 500 entries for this process.
 */
public class DeviceLogUtils {
    private static final String TAG = "DeviceLog";
    private static final int MAX_ENTRIES = 500;
    private static final LinkedList<String> ENTRIES = new LinkedList<>();

    public static void log(String text) {
        String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text;
        synchronized (ENTRIES) {
            ENTRIES.add(entry);
            while (ENTRIES.size() > MAX_ENTRIES) {
                ENTRIES.removeFirst();
            }
        }
        Logger.i(TAG, entry);
    }

    public static List<String> getEntries() {
        synchronized (ENTRIES) {
            return new ArrayList<>(ENTRIES);
        }
    }
}
