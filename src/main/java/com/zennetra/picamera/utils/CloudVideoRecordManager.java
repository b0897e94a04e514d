/*
 * Answers whether a camera has cloud recordings in the current or the previous month, first from
 * an in-memory map keyed by month and device id and otherwise by asking the device for both
 * months. queryLast2MonthRecordFlag checks the map through handleLocalRecordFlags. When data is
 * absent, it runs a Completable on the io scheduler that calls queryMonthFlags for the camera or
 * each child camera and blocks on a CountDownLatch sized two per camera. Each
 * MonthRecordFlagCallback stores its result and counts that latch down. On completion, back on the
 * main thread, the map is read again and the listener gets the outcome. release nulls the map and
 * disposes pending subscriptions, after which callbacks no longer store data.
 */
package com.zennetra.picamera.utils;

import android.util.SparseArray;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.sky.clientcommon.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class CloudVideoRecordManager {
    private static final String TAG = "CloudVideoRecordManager";
    /**
     * Month results keyed by joinKey; release sets it to null, so every reader and writer checks
     * for null first.
     */
    private Map<String, MonthTimeData> recordFlags = new HashMap<>();
    /**
     * SimpleDateFormat is not thread-safe, which is why the two methods that format with it are
     * synchronized on this instance.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    protected CompositeDisposable disposables = new CompositeDisposable();

    private synchronized String currentMonth() {
        return monthFormat.format(new Date());
    }

    /**
     * Calendar.add rolls the year as well, so in a January this yields December of the year
     * before.
     */
    private synchronized String lastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        return monthFormat.format(calendar.getTime());
    }

    /**
     * Gives "yyyyMM_iotId"; the child-camera lookups in handleLocalRecordFlags build the same
     * string by hand, so both must keep this format.
     */
    private String joinKey(String month, String iotId) {
        return month + "_" + iotId;
    }

    private MonthTimeData getRecordFlag(String key) {
        if (recordFlags != null) {
            return recordFlags.get(key);
        }
        return null;
    }

    /**
     * Issues two asynchronous queries, current month then last month, each of whose callbacks
     * counts the latch down once; without a device it counts down twice itself so the waiting
     * thread is not held by this camera.
     */
    private void queryMonthFlags(CameraInfo cameraInfo, CountDownLatch countDownLatch) {
        BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (device != null) {
            String lastMonth = lastMonth();
            String curMonth = currentMonth();
            device.queryCloudMonthRecord(curMonth, new MonthRecordFlagCallback(joinKey(curMonth, device.getDeviceId()), countDownLatch));
            device.queryCloudMonthRecord(lastMonth, new MonthRecordFlagCallback(joinKey(lastMonth, device.getDeviceId()), countDownLatch));
        } else {
            Logger.debug(TAG, "queryLast2MonthRecordFlag, device is null, iotId:");
            countDownLatch.countDown();
            countDownLatch.countDown();
        }
    }

    /**
     * @return 是否已完成查询
     */
    private boolean handleLocalRecordFlags(CameraInfo camera, RecordFlagListener listener) {
        // Returns true once the listener has been called: null camera (reports false), any cached
        // month with at least one day flag (reports true), or every slot cached but none with
        // flags (reports false); returns false without calling the listener when some slot is not
        // cached yet.
        if (camera == null) {
            Logger.error(TAG, "handleCallback, camera is null");
            listener.onResult(false);
            return true;
        }
        // Single camera: slot 0 is the current month, slot 1 the last month; a null slot means
        // that month is not cached.
        MonthTimeData[] monthData = new MonthTimeData[2];
        String lastMonth = lastMonth();
        String curMonth = currentMonth();
        if (camera.isBinocular()) {
            SparseArray<CameraInfo> childCameras = camera.getChildCameras();
            if (childCameras != null && childCameras.size() > 0) {
                // A camera with child cameras uses four slots, a current-month and last-month pair
                // per child.
                monthData = new MonthTimeData[4];
                for (int i = 0; i < childCameras.size(); i++) {
                    CameraInfo child = childCameras.get(childCameras.keyAt(i));
                    // A null child leaves its slots null, which is later treated as missing data.
                    if (child == null) {
                        continue;
                    }
                    monthData[i * childCameras.size()] = getRecordFlag(curMonth + "_" + child.getIotId());
                    monthData[i * childCameras.size() + 1] = getRecordFlag(lastMonth + "_" + child.getIotId());
                }
            }
        } else {
            monthData[0] = getRecordFlag(joinKey(curMonth, camera.getIotId()));
            monthData[1] = getRecordFlag(joinKey(lastMonth, camera.getIotId()));
        }

        // Day flags are interpreted in the device's default time zone.
        TimeZone timeZone = TimeZone.getDefault();
        boolean dataMissing = false;
        for (MonthTimeData monthTimeData : monthData) {
            if (monthTimeData == null) {
                Logger.debug(TAG, "data missing");
                dataMissing = true;
                continue;
            }
            long[] dayFlags = monthTimeData.getDayFlags(timeZone);
            // One month with any flag entry is enough to report a recording; the remaining slots
            // are not examined.
            if (dayFlags != null && dayFlags.length >= 1) {
                listener.onResult(true);
                return true;
            }
        }
        Logger.debug(TAG, "dataMissing:" + dataMissing);
        // "No recording" is final only when every slot was present; otherwise the caller must go
        // to the server.
        if (!dataMissing) {
            listener.onResult(false);
        }
        return !dataMissing;
    }

    /**
     * 最近2月是否有录像: 查询当前月和上个月(跨月)
     */
    public void queryLast2MonthRecordFlag(String iotId, RecordFlagListener listener) {
        // If the camera or its device can't be resolved, the method returns without ever calling
        // the listener.
        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById(iotId);
        if (camera == null) {
            Logger.error(TAG, "queryLast2MonthRecordFlag, camera is null, iotId:" + iotId);
            return;
        }
        BaseIOTDevice device = IotDeviceFactory.createDevice(camera);
        if (device == null) {
            Logger.debug(TAG, "queryLast2MonthRecordFlag, device is null, iotId:" + iotId);
            return;
        }
        //先从缓存中查询
        boolean localMatch = handleLocalRecordFlags(camera, listener);
        // A false result means the listener has not been called yet and the server must fill the
        // cache.
        if (!localMatch) {
            Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                    Logger.debug(TAG, "queryLast2MonthRecordFlag from server");
                    // Two count-downs per camera, one per month; with child cameras it is rebuilt
                    // as twice the child count, and with no children a zero latch lets await
                    // return at once.
                    CountDownLatch countDownLatch = new CountDownLatch(2);
                    if (camera.isBinocular()) {
                        SparseArray<CameraInfo> childCameras = camera.getChildCameras();
                        if (childCameras != null && childCameras.size() > 0) {
                            countDownLatch = new CountDownLatch(childCameras.size() * 2);
                            for (int i = 0; i < childCameras.size(); i++) {
                                CameraInfo child = childCameras.get(childCameras.keyAt(i));
                                // Each child adds its two count-downs through queryMonthFlags,
                                // with or without a device.
                                queryMonthFlags(child, countDownLatch);
                            }
                        } else {
                            countDownLatch = new CountDownLatch(0);
                        }
                    } else {
                        queryMonthFlags(camera, countDownLatch);
                    }
                    try {
                        // Blocks the io thread until every month callback has arrived; an
                        // interrupt is only printed and the stream still completes.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    emitter.onComplete();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Tracked so release can dispose it and drop the pending main-thread
                            // delivery.
                            disposables.add(d);
                        }

                        @Override
                        public void onComplete() {
                            // Re-reads the cache now filled by the callbacks; a false result means
                            // a month is still missing, for example after a non-200 reply, and the
                            // listener has not yet been called.
                            boolean hasData = handleLocalRecordFlags(camera, listener);
                            if (!hasData) {
                                listener.onResult(false);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Logger.debug(TAG, "query error:" + e);
                            // Errors still answer the listener, with no recording.
                            listener.onResult(false);
                        }
                    });
        }
    }

    /**
     * Afterwards cache lookups return null and the disposed CompositeDisposable disposes any later
     * subscription at once.
     */
    public void release() {
        recordFlags = null;
        disposables.dispose();
    }

    public interface RecordFlagListener {
        void onResult(boolean hasRecord);
    }

    public class MonthRecordFlagCallback extends ResponseCallback<MonthTimeData> {
        private String key;
        private CountDownLatch latch;

        public MonthRecordFlagCallback(String key, CountDownLatch latch) {
            this.key = key;
            this.latch = latch;
        }

        @Override
        public Class<?> getDataClass() {
            return MonthTimeData.class;
        }

        @Override
        public void onResponse(Response2<MonthTimeData> response) {
            // Only code 200 is stored; any other code leaves the key absent, so the re-check
            // treats that month as missing.
            if (200 == response.getCode()) {
                Logger.debug(TAG, "request month record flags success, key:" + key + ", " + response.getData());
                if (recordFlags != null) {
                    recordFlags.put(key, response.getData());
                }
            } else {
                Logger.error(TAG, "request month record flags failed:" + response.getMessage() + ", key:" + key);
            }
            // Counted down on success and failure alike so the awaiting thread is released.
            latch.countDown();
        }

        @Override
        public boolean isRetainOnError() {
            return false;
        }
    }
}
