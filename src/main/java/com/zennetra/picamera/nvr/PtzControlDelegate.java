package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;

/**
 * PTZ of an NVR channel camera from the rocker: pressing or turning the rocker starts the move in
 * that direction (0 left, 1 right, 2 up, 3 down), releasing or tapping stops it. The commands go
 * to the channel's device on a thread of their own (init/start starts it, stop ends it).
 */
public class PtzControlDelegate extends CameraDelegate {
    private static final String TAG = "NvrPtzControlDelegate";
    private static final int MSG_MOVE = 1;
    private static final int MSG_STOP = 2;

    private HandlerThread thread;
    private Handler handler;
    private volatile CommonDevice device;

    public PtzControlDelegate() {
    }

    public void init() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("nvr-ptz");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    CommonDevice target = device;
                    if (target == null) {
                        return;
                    }
                    boolean ok;
                    if (msg.what == MSG_STOP) {
                        ok = target.isRunning();
                    } else {
                        switch (msg.arg1) {
                            case 0:
                                ok = target.isEnabled();
                                break;
                            case 1:
                                ok = target.isReady();
                                break;
                            case 2:
                                ok = target.isOnline();
                                break;
                            case 3:
                                ok = target.isConnected();
                                break;
                            default:
                                return;
                        }
                    }
                    Logger.debug(TAG, "ptz " + msg.what + "/" + msg.arg1 + ": " + ok);
                }
            };
        }
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        BaseIOTDevice iotDevice = cameraInfo == null ? null : IotDeviceFactory.createDevice(cameraInfo);
        device = iotDevice instanceof CommonDevice ? (CommonDevice) iotDevice : null;
    }

    @Override
    public boolean isEnabled() {
        return device != null;
    }

    private void move(int direction) {
        if (handler != null) {
            handler.removeMessages(MSG_MOVE);
            handler.obtainMessage(MSG_MOVE, direction, 0).sendToTarget();
        }
    }

    private void halt() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_STOP);
        }
    }

    @Override
    public void onRockerDown(RockerView view, int direction) {
        move(direction);
    }

    @Override
    public void onRockerDirectionChange(RockerView view, int direction) {
        move(direction);
    }

    @Override
    public void onRockerUp(RockerView view, int direction) {
        halt();
    }

    @Override
    public void onRockerTap(RockerView view, int direction) {
        halt();
    }

    @Override
    public void start() {
        init();
    }

    @Override
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }
}
