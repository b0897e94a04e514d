/*
 * Runs time-item loads for a (date text, record type) pair and hands one result to several
 * callbacks. requestTimeItemList either joins the call to an unfinished RequestTask with the same
 * key or submits a new task to the data source's executor. The task loads the items, sorts and
 * saves successful data, marks itself finished, then gives each callback a pooled ResultNotifier
 * that runs inline or on the main looper. queryTimeItemListSync loads on the caller's thread and
 * records its key in queries only while it runs; isRequesting and isQuerying read that list.
 * pendingRequests and queries are guarded by locking on the lists themselves.
 */
package com.zennetra.picamera.pvr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.report.CrashReporter;
import com.zennetra.picamera.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VideoTimeItemRequestHelper<T extends TimeItem> {
    private static final String TAG = "VideoTimeItemRequestHelper";
    /**
     * Supplies loading, saving and the executor that runs each RequestTask; it is set once in the
     * constructor.
     */
    private TimeItemDataSource<T> dataSource = null;
    /**
     * Keys of synchronous queries in flight. The same key can appear more than once when two
     * threads query it at the same time, and each query removes one entry when it is done.
     */
    private List<QueryKey> queries = new ArrayList<>();
    /**
     * Submitted tasks, kept until the end of their run. A task already marked finished stays
     * listed while it dispatches, so every scan skips finished tasks.
     */
    private List<RequestTask> pendingRequests = new ArrayList<>();
    /**
     * Target for the callbacks whose isPostToMainThread returns true.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Recycles notifiers: at most 10 are kept idle, an empty pool makes callers allocate a new
     * one, and a release into a full pool drops the instance.
     */
    private Pools.SynchronizedPool<ResultNotifier> resultPool = new Pools.SynchronizedPool<>(10);

    public VideoTimeItemRequestHelper(TimeItemDataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    public interface TimeItemCallback<T extends TimeItem> {
        void onSuccess(String dateText, int recordType, List<T> tiItems);
        void onFailure(String dateText, int recordType, int errorCode, String message);
        boolean isPostToMainThread();
    }

    /**
     * Identifies a load by date text and record type. Matching everywhere uses TextUtils.equals on
     * the date (so two nulls match) plus an equal type, not equals on this class.
     */
    private static class QueryKey {
        private String dateText;
        private int type;

        public QueryKey(String dateText, int type) {
            this.dateText = dateText;
            this.type = type;
        }

        public String getDateText() {
            return dateText;
        }

        public int getType() {
            return type;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "dateText: " + dateText + ", type: " + type;
        }
    }

    /**
     * Delivers one result to one callback. It is filled by setArguments and run once, after which
     * it clears itself and goes back to resultPool, so it must not be run twice.
     */
    private class ResultNotifier implements Runnable {
        private TimeItemCallback<T> callback;
        private QueryKey key;
        private ApiResponse<List<T>> result;

        public void setArguments(TimeItemCallback<T> callback, QueryKey key, ApiResponse<List<T>> result) {
            this.callback = callback;
            this.key = key;
            this.result = result;
        }

        public void clearArguments() {
            this.callback = null;
            this.key = null;
            this.result = null;
        }

        @Override
        public void run() {
            // Only code 200 counts as success; any other code, including -1 from the argument
            // checks, goes to onFailure with the response's code and message.
            if (200 == result.getCode()) {
                callback.onSuccess(key.getDateText(), key.getType(), result.getData());
            } else {
                callback.onFailure(key.getDateText(), key.getType(), result.getCode(), result.getMessage());
            }
            // Fields are nulled before release so that a pooled notifier keeps no callback or
            // response alive.
            clearArguments();
            resultPool.release(this);
        }
    }

    /**
     * One load for one key, shared by every callback that asked for that key before the task
     * marked itself finished.
     */
    private class RequestTask implements Runnable {
        private QueryKey key = null;
        /**
         * Guarded by locking the list; the contains() check keeps one callback object from being
         * added twice, so it is notified once.
         */
        private List<TimeItemCallback<? extends TimeItem>> callbacks = new ArrayList<>();
        /**
         * Written under the task's own lock; requestTimeItemList checks it under the same lock
         * before attaching a callback.
         */
        private volatile boolean finished = false;

        public RequestTask(String dateText, int type) {
            key = new QueryKey(dateText, type);
        }

        public void addCallback(@NonNull TimeItemCallback<? extends TimeItem> callback) {
            synchronized (callbacks) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        public QueryKey getKey() {
            return key;
        }

        public synchronized boolean isFinished() {
            return finished;
        }

        public void removeCallback(@NonNull TimeItemCallback<? extends TimeItem>  callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }

        @Override
        public void run() {
            // Runs on the executor thread; the same response object, and its data list, is passed
            // to every callback.
            ApiResponse<List<T>> respData = dataSource.loadTimeItems(key.getDateText(), key.getType());
            Logger.log(TAG, "requestInfo: {" + key + "}, " + "respData: " + respData);
            // Only successful data is sorted by TimeItem.COMPARATOR and saved; a failed response
            // is forwarded unchanged.
            if(200 == respData.getCode()) {
                Collections.sort(respData.getData(), TimeItem.COMPARATOR);
                dataSource.saveTimeItems(key.getDateText(), respData.getData());
            }

            // 在开始分发 querykey 的结果之前，先确保后面加入任务队列中的同名的查询，被立即抛弃
            synchronized (this) {
                // A caller that took this task's lock before this point has already added its
                // callback, and the loop below sees it; a caller that locks afterwards sees
                // finished and starts a new task.
                finished = true;
            }

            synchronized (callbacks) {
                for(TimeItemCallback<? extends TimeItem> callback : callbacks) {
                    @SuppressWarnings("unchecked")
                    TimeItemCallback<T> trueCallback = (TimeItemCallback<T>) callback;
                    // Each callback gets its own notifier, because posted notifiers may still be
                    // waiting on the main thread while later ones are set up.
                    ResultNotifier notifier = resultPool.acquire();
                    if (notifier == null) {
                        notifier = new ResultNotifier();
                    }
                    notifier.setArguments(trueCallback, key, respData);
                    if (trueCallback.isPostToMainThread()) {
                        handler.post(notifier);
                    } else {
                        // Inline delivery runs the callback on this executor thread while the
                        // callbacks lock is held.
                        notifier.run();
                    }
                }
                // Cleared so that callbacks are not kept by a task that stays in pendingRequests
                // until the next step.
                callbacks.clear();
            }

            synchronized (pendingRequests) {
                // Removed last; between setting finished and this point, scans still see the task
                // but skip it.
                pendingRequests.remove(this);
            }
        }
    }

    public interface TimeItemDataSource<T extends TimeItem> {
        ApiResponse<List<T>> loadTimeItems(String dateText, int dataType);
        void saveTimeItems(String dateText, List<T> list);
        ExecutorService getExecutor();
    }

    /**
     * Reports an empty date text to the callback as a failure with code -1, using the same posting
     * rule as a normal result. It also files an exception report unless reporting is disabled on
     * the device.
     */
    private void notifyInvalidArgument(String dateText, int type, TimeItemCallback<T> callback) {
        ApiResponse<List<T>> result = new ApiResponse<>();
        result.setSuccess(false);
        result.setCode(-1);
        result.setMessage("invalid Argument, dateText: null");
        if(!DeviceUtils.isReportDisabled()) {
            Throwable t = new IllegalArgumentException("processInvalidArgument, failed. invalid Argument, dateText: null");
            CrashReporter.reportException(App.getInstance(), t);
        }

        QueryKey key = new QueryKey(dateText, type);
        ResultNotifier notifier = resultPool.acquire();
        if (notifier == null) {
            notifier = new ResultNotifier();
        }
        notifier.setArguments(callback, key, result);
        if (callback.isPostToMainThread()) {
            handler.post(notifier);
        } else {
            notifier.run();
        }
    }

    /**
     * <p>query或request是否正在进行中</p>
     *
     * @param dateText 请求的日期文本
     * @param type 请求的录制类型
     *
     * @return true 有相同的dateText和type的请求正在进行中
     *         false 没有相同的dateText和type的请求正在进行中
     */
    public boolean isRequesting(String dateText, int type) {
        // Synchronous queries count first. An unfinished asynchronous task with the same key also
        // counts, while a task that is finished but still dispatching does not.
        synchronized (queries) {
            for(QueryKey key : queries) {
                if (TextUtils.equals(key.getDateText(), dateText) &&
                        key.getType() == type) {
                    return true;
                }
            }
        }
        synchronized (pendingRequests) {
            for (RequestTask request : pendingRequests) {
                if (request.isFinished()) {
                    continue;
                }
                QueryKey key = request.getKey();
                if (TextUtils.equals(key.getDateText(), dateText) &&
                        key.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>query是否正在进行中</p>
     *
     * @param dateText 请求的日期文本
     * @param type 请求的录制文本
     *
     * @return true 有相同的dateText和type的请求同步查询正在进行中
     *         false 没有相同的dateText和type的请求同步查询正在进行中
     */
    public boolean isQuerying(String dateText, int type) {
        synchronized (queries) {
            for(QueryKey key : queries) {
                if (TextUtils.equals(key.getDateText(), dateText) &&
                        key.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>异步请求</p>
     *
     * 请求可能是实际请求，也可能是查询缓存，callback callback的调用可能在工作线程，也可能在主线程
     *
     * @param dateText 请求的日期文本
     * @param type 请求的录制类型
     * @param callback 请求结果的回调
     */
    public void requestTimeItemList(String dateText, int type, TimeItemCallback<T> callback) {
        Logger.log(TAG, "dateText: " + dateText + ", type: " + type);
        /**
         * 判断invalid date的调试逻辑。
         */
        if (TextUtils.equals(dateText, "19700101")) {
            JsonUtils.printCallStack(TAG, 7);
        }
        // A null or empty date text never reaches the data source; the callback gets the failure
        // from notifyInvalidArgument instead.
        if (TextUtils.isEmpty(dateText)) {
            notifyInvalidArgument(dateText, type, callback);
            return;
        }

        RequestTask newRequest = null;
        synchronized (pendingRequests) {
            RequestTask existRequest = null;
            // Finds the first unfinished task with the same key while holding the list lock, so
            // two callers cannot both decide that no task exists.
            for(RequestTask request : pendingRequests) {
                if (request.isFinished()) {
                    continue;
                }
                QueryKey key = request.getKey();
                if (TextUtils.equals(key.getDateText(), dateText) &&
                        key.getType() == type) {
                    existRequest = request;
                    break;
                }
            }
            if (existRequest != null) {
                // Rechecked under the task's lock because the task can set finished between the
                // scan and here. If it did, the callback would miss the result, so a new task is
                // made instead.
                synchronized (existRequest) {
                    if (!existRequest.isFinished()) {
                        existRequest.addCallback(callback);
                        return;
                    }
                }
                newRequest = new RequestTask(dateText, type);
                newRequest.addCallback(callback);
                pendingRequests.add(newRequest);
            }
            else {
                newRequest = new RequestTask(dateText, type);
                newRequest.addCallback(callback);
                pendingRequests.add(newRequest);
            }
        }

        Logger.log(TAG, "##dateText: " + dateText);
        // Submitted outside the list lock. This is reached only when a new task was created,
        // because joining an existing task returns early.
        dataSource.getExecutor().execute(newRequest);
    }

    /**
     * <p>同步查询</p>
     *
     * 直接在调用线程查询，不和请求同步，不更新缓存
     *
     * @param dateText 查询的日期文本
     * @param type 查询的录制类型
     * @return 查询的结果，约定异常结果，存放在ApiResponse的errorMessage中
     */
    public ApiResponse<List<T>> queryTimeItemListSync(@NonNull String dateText, int type) {
        Logger.log(TAG, "dateText: " + dateText + ", type: " + type);
        /**
         * 判断invalid date的调试逻辑。
         */
        if (TextUtils.equals(dateText, "19700101")) {
            JsonUtils.printCallStack(TAG, 7);
        }
        if (TextUtils.isEmpty(dateText)) {
            ApiResponse<List<T>> result = new ApiResponse<>();
            result.setSuccess(false);
            result.setCode(-1);
            result.setMessage("invalid Argument, dateText: null");
            if(!DeviceUtils.isReportDisabled()) {
                Throwable t = new IllegalArgumentException("queryTimeItemListSync, failed. invalid Argument, dateText: null");
                CrashReporter.reportException(App.getInstance(), t);
            }
            return result;
        }
        // The key is visible to isQuerying and isRequesting only while loadTimeItems runs below.
        synchronized (queries) {
            queries.add(new QueryKey(dateText, type));
        }
        // Loads on the calling thread and, unlike a RequestTask, neither sorts nor saves the
        // result.
        ApiResponse<List<T>> ret = dataSource.loadTimeItems(dateText, type);
        synchronized (queries) {
            QueryKey existQuery = null;
            // Removes the first matching key, not necessarily the one added above. With two
            // concurrent queries for the same key, the list holds two entries and each query
            // removes one, so both are gone after both queries finish.
            for (QueryKey key : queries) {
                if (TextUtils.equals(key.getDateText(), dateText) &&
                        key.getType() == type) {
                    existQuery = key;
                    break;
                }
            }
            if (existQuery != null) {
                queries.remove(existQuery);
            }
        }

        return ret;
    }
}
