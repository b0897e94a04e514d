// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerCode {
    LV_PLAYER_SUCCESS(0),
    LV_PLAYER_ERROR_UNSUPPORTED(-1),
    LV_PLAYER_ERROR_ILLEGAL_STATE(-2),
    LV_PLAYER_ERROR_INVALID_PARAM(-3);

    private final int value;

    LVPlayerCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVPlayerCode parseInt(int value) {
        for (LVPlayerCode v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
