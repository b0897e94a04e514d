/*
 * Loads recording segments for a date on a background HandlerThread and hands them to the data
 * source on the main thread. startThread must run before requestUpdate, which posts the date to
 * that thread's UpdateHandler. requestTimeItems then either fetches from the server through the
 * source's fetcher or, when the source already holds the date's items, posts a pooled
 * UpdateRunnable. loadingDates, guarded by lock, records the dates already requested so repeats
 * are dropped. A failed fetch removes its date so it can be asked for again, and stop clears them
 * all.
 */
package com.zennetra.picamera.pvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pools;

import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

// 在后台线程中按日期准备刻度数据，结果在主线程中设置给刻度
public class TimeRulerUpdateTask {

    private static final String TAG = "TimeRulerUpdateTask";

    private final Object lock = new Object();
    private TimeItemSource dataSource = null;
    private Looper looper = null;
    /**
     * Bound to the main looper and used to deliver items the source already holds.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private UpdateHandler updateHandler = null;
    /**
     * A date stays here after a successful load too, so later requestUpdate calls for it return
     * early until stop clears the set.
     */
    private Set<String> loadingDates = Collections.synchronizedSet(new TreeSet<String>());
    /**
     * Keeps at most three idle runnables for reuse; acquire returns null when none is free.
     */
    private Pools.SynchronizedPool<UpdateRunnable> runnablePool = new Pools.
            SynchronizedPool<UpdateRunnable>(3);

    /**
     * isPostToMainThread returns true, so onSuccess and onFailure are expected on the main thread.
     */
    private VideoTimeItemRequestHelper.TimeItemCallback<TimeItem> fetchCallback =
            new VideoTimeItemRequestHelper.TimeItemCallback<TimeItem>() {
                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public void onFailure(String dateText, int responseCode, int errCode, String errMsg) {
                    // A result that arrives after the source is detached is dropped without
                    // touching loadingDates.
                    if (!dataSource.isAttached()) {
                        return;
                    }
                    synchronized (lock) {
                        // Removing the date lets a later requestUpdate retry it.
                        loadingDates.remove(dateText);
                    }
                }

                @Override
                public void onSuccess(String dateText, int totalCount
                        , List<TimeItem> timeItemList) {
                    if (!dataSource.isAttached()) {
                        return;
                    }
                    dataSource.setTimeItems(dateText, timeItemList);
                    synchronized (lock) {
                        // Keeps the date marked; requestTimeItems already added it before
                        // fetching.
                        loadingDates.add(dateText);
                    }
                }
            };

    public interface TimeItemSource<T extends TimeItem> {
        boolean isAttached();

        int getPageSize();

        PVRTimeRulerView getTimeRulerView();

        VideoTimeItemRequestHelper<T> getFetcher();

        boolean hasMonthData(String monthText);

        boolean hasDateData(String dateText);

        boolean isLoaded(String dateText);

        List<T> getTimeItems(String dateText);

        void setTimeItems(String dateText, List<T> timeItems);
    }

    public TimeRulerUpdateTask(TimeItemSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Runs on the background thread, called from UpdateHandler.
     */
    private void requestTimeItems(String dateText) {
        if (!dataSource.isAttached()) {
            return;
        }

        synchronized (lock) {
            if (loadingDates.contains(dateText)) {
                return;
            }
        }

        final String currentMonth = DateUtils2.getMonthText(dateText);
        // When hasMonthData is true but isLoaded is false for the date, the date is only marked as
        // requested, and nothing is fetched or posted.
        if (dataSource.hasMonthData(currentMonth) && !dataSource.isLoaded(dateText)) {
            synchronized (lock) {
                loadingDates.add(dateText);
            }
            return;
        }

        // Marked before fetching, so messages queued for the same date in the meantime return
        // early.
        synchronized (lock) {
            loadingDates.add(dateText);
        }

        // 内存中没有数据，向服务端请求
        if (!dataSource.hasDateData(dateText)) {
            Log.i(TAG, "requestPVRTimeItem get item list from memory cache failed. dateText: " + dateText);
            dataSource.getFetcher()
                    .requestTimeItemList(dateText, dataSource.getPageSize(), fetchCallback);
        } else {
            List<TimeItem> timeItemList = dataSource.getTimeItems(dateText);
            // Reuses a pooled runnable when one is free and otherwise allocates a new one.
            UpdateRunnable updateRunnable = runnablePool.acquire();
            if (null == updateRunnable) {
                updateRunnable = new UpdateRunnable();
            }
            updateRunnable.set(dataSource, dateText, timeItemList);
            // post到主线程更新刻度
            handler.post(updateRunnable);
        }
    }

    /**
     * Creates a background thread named after the device id and binds UpdateHandler to its looper;
     * call it once before requestUpdate.
     */
    public void startThread(String iotId) {
        HandlerThread looperThread = new HandlerThread("TimeRulerUpdateTask(iotId[" +
                iotId + "])");
        looperThread.start();
        looper = looperThread.getLooper();
        updateHandler = new UpdateHandler(looper);
    }

    /**
     * 退出后台线程并清空已请求的日期。
     */
    public void stop() {
        looper.quit();
        synchronized (lock) {
            loadingDates.clear();
        }
    }

    public void requestUpdate(String dateText) {
        // The epoch date text "19700101" is ignored.
        if (TextUtils.equals("19700101", dateText)) {
            return;
        }

        // This check only saves a message; requestTimeItems checks again on the background thread.
        synchronized (lock) {
            if (loadingDates.contains(dateText)) {
                return;
            }
        }
        Message message = updateHandler.obtainMessage();
        message.obj = dateText;
        updateHandler.sendMessage(message);
    }

    /**
     * Carries one date's items to the main thread; after applying them, run clears its fields and
     * returns itself to runnablePool.
     */
    private class UpdateRunnable implements Runnable {

        private String date;
        private List<TimeItem> items;
        private TimeItemSource source;

        public UpdateRunnable() {
        }

        public void set(TimeItemSource dataSource, String dateText, List<TimeItem> timeItems) {
            source = dataSource;
            date = dateText;
            items = timeItems;
        }

        public void clear() {
            source = null;
            date = null;
            items = null;
        }

        @Override
        public void run() {
            if (!source.isAttached()) {
                return;
            }
            source.setTimeItems(date, items);
            clear();
            runnablePool.release(this);
        }

    }

    /**
     * Unpacks the date string from msg.obj and runs requestTimeItems on the background looper.
     */
    private class UpdateHandler extends Handler {

        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String dateText = (String) msg.obj;
            requestTimeItems(dateText);
        }
    }

}
