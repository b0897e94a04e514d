package com.zennetra.picamera.onvif;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.property.value.DataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks player errors and decides whether to retry or report them.
 */
public class PlayerErrorHelper implements OnErrorListener {
    /**
     * Define the error event history.
     */
    protected static class ErrorHistory {
        /**
         * Records are kept newest first. The counting methods rely on this to stop at the first
         * record older than the window.
         */
        private List<DataHolder<PlayerException>> errors = new ArrayList<DataHolder<PlayerException>>();

        public ErrorHistory() {
        }

        /**
         * Record the error. all the record are sort in reverse order. the record time is presented using currentTimeMillis.
         *
         * @param e the error to record
         */
        public void record(PlayerException e) {
            DataHolder<PlayerException> error = new DataHolder<PlayerException>();
            error.setTime(System.currentTimeMillis());
            // A new exception is stored holding only the code, sub code and message, not the
            // caller's instance.
            error.setValue(new PlayerException(e.getCode(), e.getSubCode(), e.getMessage()));
            errors.add(0, error);
        }

        /**
         * Count the record according to given error code.
         *
         * @param code        Error code.
         * @param windowTimeMs The criteria time.
         *                    For record time after the criteria time will be counted, before won't.
         * @return the filter count result.
         */
        public int countByCode(int code, long windowTimeMs) {
            // Records with time >= now - window are counted. For example, with now = 100,000 and a
            // 60,000 window, records from 40,000 on count.
            long windowStart = System.currentTimeMillis() - windowTimeMs;
            int count = 0;
            for (int i = 0; i < errors.size(); i++) {
                DataHolder<PlayerException> record = errors.get(i);
                // stop at records older than the window
                if (record.getTime() < windowStart) {
                    break;
                }

                if (record.getValue().getCode() == code) {
                    ++count;
                }
            }

            return count;
        }

        /**
         * Count the record according to given error code and sub code.
         *
         * @param code        Error code.
         * @param windowTimeMs The criteria time.
         * @return the filter count result.
         */
        public int countByCodeAndSubCode(int code, int subCode, long windowTimeMs) {
            long windowStart = System.currentTimeMillis() - windowTimeMs;
            int count = 0;
            for (int i = 0; i < errors.size(); i++) {
                DataHolder<PlayerException> record = errors.get(i);
                // stop at records older than the window
                if (record.getTime() < windowStart) {
                    break;
                }

                if (record.getValue().getCode() == code && record.getValue().getSubCode() == subCode) {
                    ++count;
                }
            }

            return count;
        }

        /**
         * Return play error count after the  given timeMs does not matter its error code.
         *
         * @param windowTimeMs  The criteria time to return after count.
         * @return the filter count result.
         */
        public int countWithin(long windowTimeMs) {
            // Same window rule as countByCode, but every record in the window counts whatever its
            // code.
            long windowStart = System.currentTimeMillis() - windowTimeMs;
            int count = 0;
            for (int i = 0; i < errors.size(); i++) {
                if (errors.get(i).getTime() < windowStart) {
                    break;
                }
                ++count;
            }
            return count;
        }

        public void clear() {
            errors.clear();
        }
    }

    private String LOG_TAG = "AliPlayerOnErrorHelper";
    public long errorWindowMs = 3000;
    // 错误重试次数
    private int errorCount;
    // 是否处于重试过程中
    private boolean retrying = false;

    /// 播放错误监听器
    private PlayerCallback cameraListener = null;

    /// 用于统计一段时间内错误次数的记录
    private ErrorHistory errorHistory = new ErrorHistory();

    public PlayerErrorHelper(String logTag) {
        LOG_TAG = logTag;
    }

    @Override
    public void onError(PlayerException playerException) {
        // Every error is recorded before filtering, even those that are then dropped.
        errorHistory.record(playerException);

        // 根据条件过滤错误
        if (playerException.getCode() != 701) {
            Log.w(LOG_TAG, "onError process code: " + playerException.getCode());
            return;
        }

        handleUnexpectedError(playerException);
    }

    /**
     * 处理非预期的流错误
     *
     * @param e 播放错误
     */
    private void handleUnexpectedError(PlayerException e) {
        // 60秒内同类错误少于5次则重试，否则上报错误
        int errorCount = errorHistory.countByCodeAndSubCode(
                e.getCode(),
                e.getSubCode(), 60000);

        Log.w(LOG_TAG, "processUnexpectedError() unhandle code: " + e.getCode()
                + ", extra:" + e.getSubCode()
                + ", errorCount: " + errorCount);
        // The count includes the error just recorded. So the first four matching errors within 60
        // s retry after 500 ms, and the fifth is reported.
        if (errorCount < 5) {
            notifyRetry(e, 500);
        } else {
            reportError(e);
        }
    }

    /**
     * 是否正在重试
     *
     * @return 正在重试视为true
     */
    public boolean isRetrying() {
        return retrying;
    }

    /**
     * 上报播放错误并重置状态
     *
     * @param playerException 播放错误详情
     */
    public void reportError(PlayerException playerException) {
        // Reporting clears the history, so the next matching error counts from one and is retried
        // again.
        if (null != cameraListener) {
            cameraListener.onPlayerError(playerException);
        }
        reset();
    }

    /**
     * Reset the helper
     */
    public void reset() {
        // Clears the retry state and the error history together, so the error window starts over.
        errorCount = 0;
        retrying = false;
        errorHistory.clear();
    }

    /**
     * Set player error listener
     *
     * @param cameraListener player error listener.
     */
    public void setCameraListener(PlayerCallback cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * Notify retry
     *
     * @param playerException the exception to wrap
     */
    public void notifyRetry(PlayerException playerException, long retryInterval) {
        if (null != cameraListener) {
            cameraListener.onPlayerErrorRetry(playerException, retryInterval);
        }
        // Stays true until reset() runs. Nothing in this class clears it on its own.
        retrying = true;
        ++errorCount;
    }
}
