package com.zennetra.picamera.bean.response.option;

public class OptionItem {
    private int value;
    private String type;
    private int name;

    public int getValue() { return value; }
    public String getType() { return type; }
    public int getName() { return name; }
}
