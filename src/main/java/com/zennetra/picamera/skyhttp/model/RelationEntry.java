package com.zennetra.picamera.skyhttp.model;

/**
 * One cached pairing of a TV with the camera (monitor) it shows.
 */
public class RelationEntry {
    private String tvId;
    private String monitorId;

    public String getTvId() {
        return tvId;
    }

    public String getMonitorId() {
        return monitorId;
    }
}
