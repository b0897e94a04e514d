package com.zennetra.picamera.nvr;

import android.util.SparseArray;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;

/**
 * What the NVR live view shows: the NVR's channels, the selected one (its camera and device),
 * one window or four, and whether the sound is off. The live view hands it out as its channel
 * manager, window config, layout controller and audio config.
 */
public class NVRPlayWindowConfig {

    /** One window: the selected channel fills the player. */
    public static final int LAYOUT_SINGLE = 0;
    /** Four windows: the selected channel's group of four. */
    public static final int LAYOUT_FOUR = 1;

    private final CameraInfo nvr;
    private final SparseArray<CameraInfo> channels;
    private int selectedPosition;
    private boolean multiWindow;
    private boolean muted = true;

    public NVRPlayWindowConfig(CameraInfo nvr, SparseArray<CameraInfo> channels) {
        this.nvr = nvr;
        this.channels = channels != null ? channels : new SparseArray<CameraInfo>();
    }

    public CameraInfo getNvr() {
        return nvr;
    }

    public SparseArray<CameraInfo> getChannels() {
        return channels;
    }

    public int getChannelCount() {
        return channels.size();
    }

    public CameraInfo getCurrentCamera() {
        return selectedPosition >= 0 && selectedPosition < channels.size() ? channels.valueAt(selectedPosition) : null;
    }

    /** The device of the selected channel, or null when it is not a common device. */
    public CommonDevice getCurrentDevice() {
        CameraInfo camera = getCurrentCamera();
        BaseIOTDevice device = camera == null ? null : IotDeviceFactory.createDevice(camera);
        return device instanceof CommonDevice ? (CommonDevice) device : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public boolean isMultiWindow() {
        return multiWindow;
    }

    public void setMultiWindow(boolean multiWindow) {
        this.multiWindow = multiWindow;
    }

    public int getLayoutMode() {
        return multiWindow ? LAYOUT_FOUR : LAYOUT_SINGLE;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
