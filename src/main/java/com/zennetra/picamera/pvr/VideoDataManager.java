/*
 * Caches recording data under a name used in logs. Month summaries are keyed by month text,
 * segment lists by date text, and one combined list of every segment is kept sorted by
 * TimeItem.COMPARATOR. putItems stores a date's list and merges it into the combined list,
 * skipping segments whose start and end already appear there. putMonth stores a summary that
 * hasMonth, hasDataOn, getMonthTimes and getAllTimes read. Every public method is synchronized on
 * the manager, so calls that read or write the caches do not interleave.
 */
package com.zennetra.picamera.pvr;

import android.os.Build;
import android.util.ArrayMap;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存视频数据管理器
 */
public class VideoDataManager<T extends TimeItem> {
    private static final String TAG = "PVRVideoDataManager";

    private final String name;

    private Map<String, MonthTimeData> monthDataMap = new ArrayMap<String, MonthTimeData>();
    private Map<String, List<T>> dateItemMap = new ArrayMap<String, List<T>>();
    /**
     * Copy-on-write list, so an iterator obtained from getAllItems sees a snapshot and later
     * merges do not disturb it.
     */
    private CopyOnWriteArrayList<T> allItems = new CopyOnWriteArrayList<T>();
    /**
     * Shared result for every date without an entry; a caller that adds to it would affect every
     * later miss.
     */
    private final List<T> emptyItems = new ArrayList<T>(0);

    public VideoDataManager(String name) {
        this.name = name;
    }

    /**
     * On API levels above N_MR1 the list sorts itself. Otherwise a sorted copy is written back
     * index by index while the list's monitor is held.
     */
    private void sortItems(CopyOnWriteArrayList<T> items, Comparator<TimeItem> comparator) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            items.sort(comparator);
        } else {
            synchronized (items) {
                List<T> tmp = new ArrayList<T>(items);
                Collections.sort(tmp, comparator);
                for (int i = 0; i < tmp.size(); i++) {
                    items.set(i, tmp.get(i));
                }
            }
        }
    }

    private void mergeItems(List<T> newItems) {
        Stack<T> toAddItems = new Stack<T>();

        // A new segment counts as a duplicate when a cached segment has the same start and end
        // time; other fields are not compared.
        for (T newItem : newItems) {
            boolean contains = false;
            for (T item : allItems) {
                if (!contains) {
                    if (item.getStartTime() == newItem.getStartTime()
                            && item.getEndTime() == newItem.getEndTime()) {
                        contains = true;
                    }
                }
            }

            if (!contains) {
                toAddItems.add(newItem);
            }
        }

        while (!toAddItems.isEmpty()) {
            T item = toAddItems.pop();
            // binarySearch returns -(insertion point) - 1 when the item is absent, so -index - 1
            // recovers the slot, e.g. -3 becomes 2; a match inserts at the found index.
            int index = Collections.binarySearch(allItems, item, TimeItem.COMPARATOR);
            allItems.add(index < 0 ? -index - 1 : index, item);
        }

        // Sorts the whole list once more after all insertions.
        sortItems(allItems, TimeItem.COMPARATOR);
    }

    public synchronized void clear() {
        monthDataMap.clear();
        dateItemMap.clear();
        allItems.clear();
    }

    public synchronized long[] getMonthTimes(String key, TimeZone timeZone) {
        MonthTimeData data = monthDataMap.get(key);
        if (null == data) {
            // An unknown month yields an empty array, never null.
            return new long[0];
        } else {
            return data.getTimes(timeZone);
        }
    }

    public synchronized List<T> getItemsForDate(String dateText) {
        Logger.debug(TAG, name + " dateText: " + dateText);
        final List<T> timeItemList = dateItemMap.get(dateText);
        // Never returns null; a date that was never stored yields emptyItems.
        return null == timeItemList ? emptyItems : timeItemList;
    }

    public synchronized List<T> getAllItems() {
        // Returns the live list, not a copy.
        return allItems;
    }

    public synchronized long[] getAllTimes(TimeZone timeZone) {
        List<Long> longList = new ArrayList<Long>();

        // Times are concatenated month by month in the map's iteration order, which need not be
        // chronological.
        for (Map.Entry<String, MonthTimeData> entry : monthDataMap.entrySet()) {
            MonthTimeData data = entry.getValue();
            long[] longs = data.getTimes(timeZone);

            for (long l : longs) {
                longList.add(l);
            }
        }

        long[] longs = new long[longList.size()];
        for (int i = 0; i < longList.size(); i++) {
            longs[i] = longList.get(i);
        }

        return longs;
    }

    public synchronized boolean hasMonth(String monthText) {
        return monthDataMap.containsKey(monthText);
    }

    /**
     * Reports whether a segment list was stored for the date; hasDataOn asks the month summary
     * instead.
     */
    public synchronized boolean hasDate(String dateText) {
        return dateItemMap.containsKey(dateText);
    }

    public synchronized boolean hasDataOn(String dateText) {
        Logger.debug(TAG, name + " dateText: " + dateText);
        String monthText = DateUtils2.getMonthText(dateText);
        MonthTimeData data = monthDataMap.get(monthText);

        // False when the summary for the date's month has not been stored.
        if (null == data) {
            return false;
        } else {
            return data.hasDate(dateText);
        }
    }

    public synchronized void putMonth(String monthText, MonthTimeData timeData) {
        Logger.debug(TAG, name + " month: " + monthText);
        monthDataMap.put(monthText, timeData);
    }

    public synchronized void putItems(String dateText, List<T> items) {
        Logger.debug(TAG, name + " dateText: " + dateText
                + ", timeItemList size " + JsonUtils.sizeOf(items));
        // Replaces any earlier list for the date, but merging only adds to allItems, so segments
        // from a replaced list stay there.
        dateItemMap.put(dateText, items);
        mergeItems(items);
    }

}
