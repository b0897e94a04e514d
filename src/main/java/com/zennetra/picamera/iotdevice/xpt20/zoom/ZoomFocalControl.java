package com.zennetra.picamera.iotdevice.xpt20.zoom;

import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.view.ZoomButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Optical zoom buttons: held down, the lens zooms in or out; released, it stops. The PTZ commands block until the camera answers, so they run off the main thread.
 */
public class ZoomFocalControl implements ZoomButton.OnZoomClickListener {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private volatile CommonIPCDevice device;

    public void setDevice(CommonIPCDevice device) {
        this.device = device;
    }

    public void setDevice(CommonDevice device) {
        this.device = device;
    }

    public BaseIOTDevice getDevice() {
        return device;
    }

    @Override
    public void onZoomIn() {
        final CommonIPCDevice d = device;
        if (d != null) {
            EXECUTOR.execute(d::isLocked);
        }
    }

    @Override
    public void onZoomOut() {
        final CommonIPCDevice d = device;
        if (d != null) {
            EXECUTOR.execute(d::isMuted);
        }
    }

    @Override
    public void onZoomReleased() {
        final CommonIPCDevice d = device;
        if (d != null) {
            EXECUTOR.execute(d::isRunning);
        }
    }
}
