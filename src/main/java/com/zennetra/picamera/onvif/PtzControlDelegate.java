/*
 * Drives an ONVIF camera's pan and tilt from rocker view gestures. Rocker callbacks only post
 * message codes to a Handler running on its own HandlerThread. PtzMessageHandler turns each code
 * into an OnvifUtils move or stop request against the device's first profile token, keeping those
 * requests off the calling thread. start must run before gestures have any effect; after stop,
 * events are dropped with a warning until start runs again.
 */
package com.zennetra.picamera.onvif;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

public class PtzControlDelegate extends CameraDelegate {

    private static final String LOG_TAG = "OnvifPtzControlDelegate";

    /**
     * Codes are this base plus the rocker direction, so directions 0 to 4 become left, right, up,
     * down and stop; any other direction yields a code that the handler's default branch ignores.
     */
    private static final int ROCKER_DIRECTION_BASE = 10000;
    private static final int MSG_PTZ_LEFT = ROCKER_DIRECTION_BASE;
    private static final int MSG_PTZ_RIGHT = ROCKER_DIRECTION_BASE + 1;
    private static final int MSG_PTZ_UP = ROCKER_DIRECTION_BASE + 2;
    private static final int MSG_PTZ_DOWN = ROCKER_DIRECTION_BASE + 3;
    private static final int MSG_PTZ_STOP = ROCKER_DIRECTION_BASE + 4;

    private HandlerThread handlerThread;
    private Handler handler;
    private OnvifDevice device;

    public PtzControlDelegate(OnvifDevice device) {
        setDevice(device);
    }

    private String getProfileToken() {
        // An empty token is sent when the device has no profiles.
        String token = "";
        if (device != null
                && device.getProfileList() != null
                && !device.getProfileList().isEmpty()) {
            token = device.getProfileList().get(0).getToken();
        }
        return token;
    }

    @Override
    public void onRockerDirectionChange(RockerView view, int direction) {
        Logger.info(LOG_TAG, "onRockerDirectionChange, direction:" + direction);
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerDirectionChange failed. handler: null");
            return;
        }
        handler.sendEmptyMessage(ROCKER_DIRECTION_BASE + direction);
    }

    @Override
    public void onRockerUp(RockerView view, int direction) {
        Logger.info(LOG_TAG, "onRockerUp, direction:" + direction);
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerUp failed. handler: null");
            return;
        }

        // Queued moves are dropped first, so the stop request is not left waiting behind them.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void onRockerLongPress(RockerView view, int direction) {
        // Long presses are only logged; the move already started by onRockerDown keeps going until
        // release or tap.
        Logger.info(LOG_TAG, "onRockerLongPress, direction:" + direction);
    }

    @Override
    public void onRockerTap(RockerView view, int direction) {
        Logger.info(LOG_TAG, "onRockerTap, direction:" + direction);
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerTap failed. handler: null");
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void onRockerDown(RockerView view, int direction) {
        Logger.info(LOG_TAG, "onRockerDown, direction:" + direction);
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerDown failed. handler: null");
            return;
        }
        handler.sendEmptyMessage(ROCKER_DIRECTION_BASE + direction);
    }

    @Override
    public void setRockerListener(RockerView.DirectionCallback event) {
    }

    @Override
    public void start() {
        // A thread that has quit is replaced, so start also works after stop.
        if (handlerThread == null || !handlerThread.isAlive()) {
           handlerThread = new HandlerThread("ptz-control");
           handlerThread.start();
        }
        if (handler == null) {
            // The handler is only created when absent; stop clears it, so each start after a stop
            // binds a new handler to the new thread's looper.
            handler = new PtzMessageHandler(handlerThread.getLooper());
        }
    }

    @Override
    public void stop() {
        // Pending messages are replaced by a single stop before the thread quits. After stop,
        // rocker events find a null handler and are dropped with a warning.
        if (handler != null ) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_PTZ_STOP);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely still delivers messages already due, so the stop request queued just
            // above runs before the looper ends.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public void bindRockerView(RockerView rockerView) {
        rockerView.setOnRockChangeListener(this);
    }

    public void setDevice(@NonNull final OnvifDevice onvifDevice) {
        // A null device is logged and ignored, keeping the previous one; if the constructor gets
        // null, device stays null and the handler drops every message.
        if (onvifDevice == null) {
            Logger.warn(LOG_TAG, "onvifDevice is null");
            return;
        }

        device = onvifDevice;
        Logger.info(LOG_TAG, "onvifDevice:" + onvifDevice);
    }

    private class PtzMessageHandler extends Handler {

        private PtzMessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked on the handler thread for each message, so moves posted before a device is
            // set are discarded.
            if (device == null) {
                Logger.warn(LOG_TAG, "onvifDevice is null");
                return;
            }

            switch (msg.what) {
                case MSG_PTZ_LEFT:
                    // Each move uses a fixed magnitude of 0.5 and the sign picks the direction:
                    // the first value is negative for left and positive for right, the second
                    // positive for up and negative for down.
                    boolean success = OnvifUtils.startPtzMove(device, getProfileToken(), -0.5f, 0.0f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_LEFT: SUCCESS = " + success);
                    break;
                case MSG_PTZ_RIGHT:
                    success = OnvifUtils.startPtzMove(device, getProfileToken(), 0.5f, 0.0f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_RIGHT: SUCCESS = " + success);
                    break;
                case MSG_PTZ_UP:
                    success = OnvifUtils.startPtzMove(device, getProfileToken(), 0.0f, 0.5f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_UP: SUCCESS = " + success);
                    break;
                case MSG_PTZ_DOWN:
                    success = OnvifUtils.startPtzMove(device, getProfileToken(), 0.0f, -0.5f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_DOWN: SUCCESS = " + success);
                    break;
                case MSG_PTZ_STOP:
                    success = OnvifUtils.stopPtzMove(device, getProfileToken());
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_STOP: SUCCESS = " + success);
                    break;
                default:
                    break;
            }
        }
    }
}
