// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerState {
    STATE_IDLE(1),
    STATE_BUFFERING(2),
    STATE_READY(3),
    STATE_ENDED(4);

    private final int value;

    LVPlayerState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVPlayerState parseInt(int value) {
        for (LVPlayerState v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
