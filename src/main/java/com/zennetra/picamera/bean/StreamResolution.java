package com.zennetra.picamera.bean;

/**
 * One stream of a LAN (ONVIF) camera offered as a resolution: its RTSP URL, name and index.
 */
public class StreamResolution extends Resolution {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setIndex(int index) { setId(index); }
    public int getIndex() { return getId(); }
}
