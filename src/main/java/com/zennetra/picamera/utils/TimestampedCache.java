/*
 * Holds objects under unique keys made from the current time, so an object can be passed around by
 * key and taken back once. put makes a key and stores the object, and pop or remove takes it out.
 * getInstance shares one lazily created instance, and put and pop lock that instance around the
 * map.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimestampedCache {

    private static final String TAG = "q";

    /**
     * The field is volatile so that the double-checked getInstance never publishes a half-built
     * instance.
     */
    private static volatile TimestampedCache instance;
    private static Object lock = new Object();

    private SimpleDateFormat dateFormat;
    private ArrayMap<String, Object> cache;

    public static TimestampedCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TimestampedCache();
                }
            }
        }
        return instance;
    }

    public TimestampedCache() {
        dateFormat = new SimpleDateFormat();
        cache = new ArrayMap<>();
    }

    public String put(@NonNull Object dataObj) {
        if (dataObj == null) {
            Log.w(TAG, "put invalid data: null");
            return null;
        }

        synchronized (this) {
            Calendar timestamp;
            String key;
            int seq = 0;
            // The key is the time to the millisecond, then "#" and a four-digit counter starting
            // at 0000. If the key is taken, the counter rises to 0001 and so on, and the time is
            // read again.
            do {
                String pattern = String.format("yyyyMMddHHmmss'.'SSS'#'%04d", seq++);
                // The shared SimpleDateFormat is changed here, so it must only be used while this
                // lock is held.
                dateFormat.applyPattern(pattern);
                timestamp = Calendar.getInstance(Locale.CHINA);
                key = dateFormat.format(timestamp.getTime());
            } while (cache.containsKey(key));

            cache.put(key, dataObj);
            return key;
        }
    }

    public Object pop(@NonNull String keyStr) {
        if (TextUtils.isEmpty(keyStr)) {
            Log.w(TAG, "pop key is null");
            return null;
        }
        synchronized (this) {
            // Each key gives back its object once. A key that is unknown or already taken gives
            // null.
            return cache.remove(keyStr);
        }
    }

    public Object remove(@NonNull String keyStr) {
        if (TextUtils.isEmpty(keyStr)) {
            Log.w(TAG, "remove key is null");
            return null;
        }
        // remove just calls pop, so the two behave the same.
        return pop(keyStr);
    }
}
