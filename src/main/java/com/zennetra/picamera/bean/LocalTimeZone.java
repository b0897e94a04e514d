package com.zennetra.picamera.bean;

/**
 * A time zone as the region list and the camera's NewTimeZone setting give it: its index, name,
 * offset and region.
 */
public class LocalTimeZone {
    private int id;
    private String name;
    private int offset;
    private int rawOffset;
    private String region;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getRawOffset() { return rawOffset; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
}
