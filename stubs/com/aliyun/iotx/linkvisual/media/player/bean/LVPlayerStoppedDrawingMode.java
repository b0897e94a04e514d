// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerStoppedDrawingMode {
    LV_ALWAYS_KEEP_LAST_FRAME(0),
    LV_ALWAYS_BLACK(1);

    private final int value;

    LVPlayerStoppedDrawingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVPlayerStoppedDrawingMode parseInt(int value) {
        for (LVPlayerStoppedDrawingMode v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
