// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVStreamType {
    LV_STREAM_TYPE_MAJOR(0),
    LV_STREAM_TYPE_MINOR(1);

    private final int value;

    LVStreamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVStreamType parseInt(int value) {
        for (LVStreamType v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
