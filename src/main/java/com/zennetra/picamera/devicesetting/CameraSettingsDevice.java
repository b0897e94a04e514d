package com.zennetra.picamera.devicesetting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copyaction.IntCopyAction;
import com.zennetra.picamera.device.DeviceInfo;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;

/**
 * The properties every camera reports: the live stream quality (resolution index), the picture
 * mirror mode, and for an NVR channel the channel's own description.
 */
public class CameraSettingsDevice extends DeviceProperty {

    @SerializedName("StreamVideoQuality")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty streamVideoQuality;

    @SerializedName("VideoMirror")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty videoMirror;

    @SerializedName("ChannelInfo")
    private DataHolder<DeviceInfo> channelInfo;

    @Override
    protected void registerAttributes() {
        synchronized (attributeLock) {
            if (attributesRegistered) {
                return;
            }
            registerAttribute("StreamVideoQuality", IntProperty.class, int.class);
            registerAttribute("VideoMirror", IntProperty.class, int.class);
            registerAttribute("ChannelInfo", DataHolder.class, DeviceInfo.class);
            super.registerAttributes();
        }
    }

    public IntProperty getStreamVideoQuality() {
        return streamVideoQuality;
    }

    public void setStreamVideoQuality(IntProperty streamVideoQuality) {
        this.streamVideoQuality = streamVideoQuality;
    }

    /** The stream quality, which is the resolution the live view plays. */
    public IntProperty getResolutionProperty() {
        return streamVideoQuality;
    }

    public IntProperty getResolution() {
        return streamVideoQuality;
    }

    public IntProperty getVideoQuality() {
        return streamVideoQuality;
    }

    public IntProperty getVideoMirror() {
        return videoMirror;
    }

    public void setVideoMirror(IntProperty videoMirror) {
        this.videoMirror = videoMirror;
    }

    public CameraSettingsDevice getDeviceProperty() {
        return this;
    }

    public Object getChannelInfo() {
        return channelInfo == null ? null : channelInfo.getValue();
    }
}
