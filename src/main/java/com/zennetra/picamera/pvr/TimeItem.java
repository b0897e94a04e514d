package com.zennetra.picamera.pvr;

import com.zennetra.picamera.api.RecordListResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A span of recorded video, start and end in milliseconds. The static finders take lists sorted
 * by start time.
 */
public class TimeItem {
    public static final Comparator<TimeItem> COMPARATOR = new Comparator<TimeItem>() {
        @Override
        public int compare(TimeItem o1, TimeItem o2) {
            return Long.compare(o1.startTime, o2.startTime);
        }
    };

    private long startTime;
    private long endTime;
    /** The recording file the span plays from (a cloud record's file name), or null. */
    private String fileName;

    public TimeItem() {
    }

    public TimeItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** Record files give their times in seconds. */
    public TimeItem(RecordListResult.RecordFile file) {
        this(file.getBeginTime() * 1000L, file.getEndTime() * 1000L);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean contains(long timeMillSec) {
        return timeMillSec >= startTime && timeMillSec <= endTime;
    }

    public void copyFrom(TimeItem other) {
        this.startTime = other.startTime;
        this.endTime = other.endTime;
    }

    @Override
    public String toString() {
        return "TimeItem[" + startTime + ", " + endTime + "]";
    }

    /** The item covering the time, or null. */
    public static <T extends TimeItem> T findContaining(List<T> items, long timeMillSec) {
        if (items == null) return null;
        for (T item : items) {
            if (item.contains(timeMillSec)) return item;
        }
        return null;
    }

    /** The item covering the time, else the first one starting after it, else null. */
    public static <T extends TimeItem> T findAtOrAfter(List<T> items, long timeMillSec) {
        if (items == null) return null;
        for (T item : items) {
            if (item.getEndTime() >= timeMillSec) return item;
        }
        return null;
    }

    /**
     * Where playback of the time starts: the time itself when an item covers it, else the start
     * of the next item, else -1.
     */
    public static long findStartTime(List<? extends TimeItem> items, long timeMillSec) {
        TimeItem item = findAtOrAfter(items, timeMillSec);
        if (item == null) return -1;
        return item.contains(timeMillSec) ? timeMillSec : item.getStartTime();
    }

    /** The last item that ends before the time, or null. */
    public static <T extends TimeItem> T findLeft(List<T> items, long timeMillSec) {
        T found = null;
        if (items == null) return null;
        for (T item : items) {
            if (item.getEndTime() < timeMillSec) found = item;
            else break;
        }
        return found;
    }

    /** The first item that starts after the time, or null. */
    public static <T extends TimeItem> T findRight(List<T> items, long timeMillSec) {
        if (items == null) return null;
        for (T item : items) {
            if (item.getStartTime() > timeMillSec) return item;
        }
        return null;
    }

    /** The last item starting before the time, or null. */
    public static <T extends TimeItem> T findPreceding(List<T> items, long timeMillSec) {
        T found = null;
        if (items == null) return null;
        for (T item : items) {
            if (item.getStartTime() < timeMillSec) found = item;
            else break;
        }
        return found;
    }

    /** Adds to out the items that overlap [left, right]. */
    public static <T extends TimeItem> void collectInRange(List<? extends T> items, long left, long right, List<T> out) {
        if (items == null) return;
        for (T item : items) {
            if (item.getEndTime() >= left && item.getStartTime() <= right) out.add(item);
        }
    }

    /** Reuses items between draws. */
    public static class SpanPool {
        private final List<TimeItem> free = new ArrayList<>();
        private final int maxSize;

        public SpanPool(int maxSize) {
            this.maxSize = maxSize;
        }

        public TimeItem obtain() {
            return free.isEmpty() ? new TimeItem() : free.remove(free.size() - 1);
        }

        public void recycle(TimeItem item) {
            if (free.size() < maxSize) free.add(item);
        }
    }

    /** Reuses lists between draws; a recycled list is cleared. */
    public static class SpanListPool<T> {
        private final List<List<T>> free = new ArrayList<>();
        private final int maxSize;

        public SpanListPool(int maxSize) {
            this.maxSize = maxSize;
        }

        public List<T> obtain() {
            return free.isEmpty() ? new ArrayList<T>() : free.remove(free.size() - 1);
        }

        public void recycle(List<T> list) {
            list.clear();
            if (free.size() < maxSize) free.add(list);
        }
    }
}
