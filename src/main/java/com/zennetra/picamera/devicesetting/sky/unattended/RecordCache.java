/*
 * Caches per-key lists of timestamps and cloud video items in two maps, with every map accessor
 * synchronized on the cache. Lookups for a missing key return a shared empty list rather than
 * null. markQueried tells a key that was asked for but found nothing apart from one never asked
 * for. formatMonth turns milliseconds into yyyyMM text.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.util.ArrayMap;

import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RecordCache
{
    private Map<String, List<Long>> timestampsByKey = new ArrayMap<>();
    private Map<String, List<CloudRecordFileItem>> videosByKey = new ArrayMap<>();
    /**
     * Returned for every miss, so a caller that adds to one changes what all later misses see.
     */
    private final List<Long> emptyTimestamps = new ArrayList<>(0);
    private final List<CloudRecordFileItem> emptyVideos = new ArrayList<>(0);

    private Date scratchDate = new Date();
    private DateFormat monthFormat = new SimpleDateFormat("yyyyMM");

    public synchronized void clearAll()
    {
        timestampsByKey.clear();
        videosByKey.clear();
    }

    public synchronized List<CloudRecordFileItem> getVideos(String key)
    {
        List<CloudRecordFileItem> videos = videosByKey.get(key);
        if (videos == null)
        {
            return emptyVideos;
        }

        return videos;
    }

    public synchronized List<Long> getTimestamps(String key)
    {
        List<Long> timestamps = timestampsByKey.get(key);
        if (timestamps == null) {
            return emptyTimestamps;
        }

        return timestamps;
    }

    /**
     * The long key is matched by its decimal text, so 42 checks the entry "42".
     */
    public synchronized boolean hasVideos(long key)
    {
        return videosByKey.containsKey(String.valueOf(key));
    }

    public synchronized boolean hasTimestamps(String key)
    {
        return timestampsByKey.containsKey(key);
    }

    public synchronized boolean isVideosEmpty()
    {
        return videosByKey.isEmpty();
    }

    public synchronized boolean isTimestampsEmpty()
    {
        return timestampsByKey.isEmpty();
    }

    public synchronized void putVideos(String key, List<CloudRecordFileItem> videos)
    {
        // Stores the caller's list itself, and getVideos hands that same list back.
        videosByKey.put(key, videos);
    }

    public synchronized void putTimestamps(String key, List<Long> timestamps) {
        timestampsByKey.put(key, timestamps);
    }

    /** Records that the day key was queried, so hasTimestamps(key) holds even if nothing was found. */
    public synchronized void markQueried(String key) {
        if (!timestampsByKey.containsKey(key)) {
            timestampsByKey.put(key, new ArrayList<>());
        }
    }

    /**
     * Values below 1 give "". Unlike the other methods this one is not synchronized, and it reuses
     * scratchDate and monthFormat.
     */
    public String formatMonth(long timeMs) {
        if (timeMs < 1) {
            return "";
        }
        this.scratchDate.setTime(timeMs);
        return monthFormat.format(scratchDate);
    }
}
