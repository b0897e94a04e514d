package com.zennetra.picamera.devicesetting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copyaction.IntCopyAction;
import com.zennetra.picamera.device.DeviceInfo;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;

/**
 * Properties every IPC reports: the live stream quality and the image flip (mirror) state.
 */
public class CameraSettingsDevice extends DeviceProperty {

    // 码流清晰度
    @SerializedName("StreamVideoQuality")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty streamVideoQuality;

    // 画面翻转 / 镜像: 0 normal, 1 diagonal, 2 horizontal, 3 vertical
    @SerializedName("ImageFlipState")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty imageFlipState;

    // NVR 通道: what the channel reports about the camera behind it (model, protocol, channels ...)
    @SerializedName("DeviceInfo")
    private DataHolder<DeviceInfo> deviceProperty;

    @Override
    protected void registerAttributes() {
        synchronized (attributeLock) {
            if (attributesRegistered) {
                return;
            }
            registerAttribute("StreamVideoQuality", IntProperty.class, int.class);
            registerAttribute("ImageFlipState", IntProperty.class, int.class);
            registerAttribute("DeviceInfo", DataHolder.class, DeviceInfo.class);
            super.registerAttributes();
        }
    }

    public IntProperty getStreamVideoQuality() {
        return streamVideoQuality;
    }

    public void setStreamVideoQuality(IntProperty streamVideoQuality) {
        this.streamVideoQuality = streamVideoQuality;
    }

    public DataHolder<DeviceInfo> getDeviceProperty() {
        return deviceProperty;
    }

    public IntProperty getImageFlipState() {
        return imageFlipState;
    }

    public void setImageFlipState(IntProperty imageFlipState) {
        this.imageFlipState = imageFlipState;
    }
}
