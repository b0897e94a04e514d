package com.zennetra.picamera.bean;

public class LocalTimeZone {
    private int id;
    private int name;
    private int offset;
    private int rawOffset;

    public int getId() { return id; }
    public int getName() { return name; }
    public int getOffset() { return offset; }
    public int getRawOffset() { return rawOffset; }
}
