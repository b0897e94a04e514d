/*
 * Decides, for each player error, whether to retry and after what delay or to give up. onError
 * stores a copy in ErrorHistory and routes by code: 6 to the source rules, 7 render, 8 unexpected,
 * anything else is only logged. Most rules count recent errors with the same code and subcode,
 * including the one just stored, and call scheduleRetry while that count is below maxRetries, else
 * reportFailure, which notifies the listener and clears the history. The listener carries out both
 * outcomes.
 */
package com.zennetra.picamera.camera;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.property.value.DataHolder;

import java.util.ArrayList;
import java.util.List;

public class PlayerErrorHandler implements OnErrorListener {
    private String TAG = "AliPlayerOnErrorHelper";

    /**
     * Delay in ms used for unexpected-error subcode 1100; public so callers can change it.
     */
    public long unexpectedRetryDelay = 3000;

    private int retryCount;
    private boolean errorPending = false;
    private ErrorHistory errorHistory = new ErrorHistory();
    private PlayerCallback listener = null;
    /**
     * With the default 3, an error seen once or twice in its window retries and the third
     * occurrence fails; maxRetries 1 fails on the first.
     */
    private int maxRetries = 3;


    public PlayerErrorHandler(String channelName){
        TAG = channelName;
    }

    public PlayerErrorHandler(String channelName, int maxRetries) {
        TAG = channelName;
        this.maxRetries = maxRetries;
    }

    private void reportFailure(PlayerException error){
        if(this.listener != null) {
            this.listener.onPlayerError(error);
        }
        resetErrors();
    }

    /**
     * Counts over 60 s, longer than the 20 s source window. Subcode 1000 and unknown subcodes
     * share one rule with a fixed 2 s retry; only unknown ones are logged.
     */
    private void processRenderError(PlayerException error) {
        int errorCount = this.errorHistory.countByCodeAndSubCode(error.getCode(),error.getSubCode(), 60 * 1000);

        switch (error.getSubCode()) {
            case 1000:
            default:
                if (error.getSubCode() != 1000) {
                    Log.w(TAG, "processRenderError() unhandle subCode: " + error.getSubCode());
                }
                if (errorCount < maxRetries) {
                    scheduleRetry(error,  2 *1000L);
                } else {
                    reportFailure(error);
                }
        }
    }

    /**
     * Subcodes 1008, 1007 and 1101 fail at once without counting; 1009, 1006 and all others retry
     * within a 20 s window.
     */
    private void processSourceError(PlayerException error) {
        switch (error.getSubCode()){
            case 1008:
                reportFailure(error);
                break;
            case 1009:
            {
                // With maxRetries 3, the first 1009 in the window retries after 2000 ms, the
                // second after 3000 ms, and the third fails.
                int notFoundCount = this.errorHistory.countByCodeAndSubCode(error.getCode(),error.getSubCode(), 20000);
                Log.w(TAG, "processSourceError() unhandle subCode: " + error.getSubCode());
                if (notFoundCount < maxRetries) {
                    // the retry delay grows with each repeated error
                    this.scheduleRetry(error, notFoundCount * 1000L + 1000L);
                } else {
                    reportFailure(error);
                }
                break;
            }
            case 1006:
                int configSrcErrCount = this.errorHistory.countByCodeAndSubCode(error.getCode(),error.getSubCode(),20000);
                if(configSrcErrCount < maxRetries){
                    this.scheduleRetry(error,2*1000L);
                }else{
                    reportFailure(error);
                }
                break;
            case 1007:
            case 1101:
                reportFailure(error);
                break;
            default:
            {
                int errorCount = this.errorHistory.countByCodeAndSubCode(error.getCode(),error.getSubCode(), 20000);
                Log.w(TAG, "processSourceError() unhandle subCode: " + error.getSubCode() + ", errorCount: " + errorCount);
                if (errorCount < maxRetries) {
                    this.scheduleRetry(error, 2 * 1000L);
                } else {
                    reportFailure(error);
                }
            }
        }
    }

    private void processUnexpectedError(PlayerException error) {
        int errorCount = this.errorHistory.countByCodeAndSubCode(error.getCode(),error.getSubCode(), 60 * 1000);
        Log.w(TAG, "processUnexpectedError() subCode: " + error.getSubCode() + ", errorCount: " + errorCount);
        switch (error.getSubCode()){
            case 1100:
                if (errorCount < maxRetries) {
                    this.scheduleRetry(error, this.unexpectedRetryDelay);
                } else {
                    reportFailure(error);
                }
                break;
            default:
            {
                Log.w(TAG, "processUnexpectedError() unhandle subCode: " + error.getSubCode());
                if (errorCount < maxRetries) {
                    this.scheduleRetry(error,  2 * 1000L);
                } else {
                    reportFailure(error);
                }
            }
        }
    }



    /**
     * True from the first scheduled retry until resetErrors, which reportFailure also calls.
     */
    public boolean hasPendingError() {
        return this.errorPending;
    }

    public void resetErrors() {
        this.retryCount = 0;
        this.errorPending = false;
        this.errorHistory.clear();
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Only tells the listener the error and delay and marks an error pending; the retry itself is
     * the listener's job.
     */
    public void scheduleRetry(PlayerException error, long delay) {
        if(this.listener != null) {
            this.listener.onPlayerErrorRetry(error, delay);
        }

        this.errorPending = true;
        this.retryCount += 1;
    }


    @Override
    public void onError(PlayerException error) {
        // Recorded before dispatch, so every count below includes this error.
        this.errorHistory.addRecord(error);
        switch (error.getCode()) {
            case 6:
                processSourceError(error);
                break;
            case 7:
                processRenderError(error);
                break;
            case 8:
                processUnexpectedError(error);
                break;
            default:
                Log.w(TAG, "onError process code: " + error.getCode());
                break;
        }
    }


    /**
     * Time-stamped copies of errors, newest at index 0. Since each add goes to the front, the
     * count methods walk from the newest and stop at the first record older than now minus
     * duration; a record exactly at that limit still counts.
     */
    protected static class ErrorHistory {

        private List<DataHolder<PlayerException>> records = new ArrayList<>();

        public ErrorHistory() {
        }

        public void addRecord(PlayerException error) {
            DataHolder<PlayerException> record = new DataHolder<>();
            record.setTime(System.currentTimeMillis());
            // Stores a new PlayerException built from code, subcode and message rather than the
            // caller's object.
            record.setValue(new PlayerException(error.getCode(), error.getSubCode(), error.getMessage()));
            this.records.add(0, record);
        }

        public int countByCode(int code, long duration) {
            int count = 0;
            long now = System.currentTimeMillis();
            long lastTime = now - duration;
            for (int i = 0; i < records.size(); i++) {
                DataHolder<PlayerException> record = records.get(i);
                if (record.getTime() < lastTime) {
                    break;
                }
                if (record.getValue().getCode() == code) {
                    count += 1;
                }
            }
            return count;
        }

        public int countByCodeAndSubCode(int code, int subCode,long duration) {
            int count = 0;
            long now = System.currentTimeMillis();
            long lastTime = now - duration;
            for (int i = 0; i < records.size(); i++) {
                DataHolder<PlayerException> record = records.get(i);
                if (record.getTime() < lastTime) {
                    break;
                }
                if (record.getValue().getCode() == code && record.getValue().getSubCode() == subCode) {
                    count += 1;
                }
            }
            return count;
        }

        public int countRecent(long duration) {
            int count = 0;
            long now = System.currentTimeMillis();
            long lastTime = now - duration;
            for (int i = 0; i < records.size(); i++) {
                DataHolder<PlayerException> record = records.get(i);
                if (record.getTime() < lastTime) {
                    break;
                }
                count += 1;
            }
            return count;
        }

        public void clear() {
            this.records.clear();
        }
    }
}
