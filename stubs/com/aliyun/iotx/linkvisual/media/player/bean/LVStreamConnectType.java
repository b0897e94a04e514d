// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVStreamConnectType {
    LV_STREAM_CONNECT_TYPE_P2P(0),
    LV_STREAM_CONNECT_TYPE_RELAY(1);

    private final int value;

    LVStreamConnectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVStreamConnectType parseInt(int value) {
        for (LVStreamConnectType v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
