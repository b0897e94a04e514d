// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVVideoScalingMode {
    LV_VIDEO_SCALING_MODE_FIT(0),
    LV_VIDEO_SCALING_MODE_FILL(1);

    private final int value;

    LVVideoScalingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVVideoScalingMode parseInt(int value) {
        for (LVVideoScalingMode v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
