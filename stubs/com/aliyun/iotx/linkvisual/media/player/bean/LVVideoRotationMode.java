// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVVideoRotationMode {
    LV_VIDEO_ROTATE_0_CLOCKWISE(0),
    LV_VIDEO_ROTATE_90_CLOCKWISE(90),
    LV_VIDEO_ROTATE_180_CLOCKWISE(180),
    LV_VIDEO_ROTATE_270_CLOCKWISE(270);

    private final int value;

    LVVideoRotationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVVideoRotationMode parseInt(int value) {
        for (LVVideoRotationMode v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
