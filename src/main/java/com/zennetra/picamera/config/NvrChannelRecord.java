package com.zennetra.picamera.config;

/**
 * The channel list of one NVR, as JSON, keyed by the NVR's device name.
 */
public class NvrChannelRecord {
    private String deviceName;
    private String channelsJson;

    public NvrChannelRecord() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelsJson() {
        return channelsJson;
    }

    public void setChannelsJson(String channelsJson) {
        this.channelsJson = channelsJson;
    }
}
