// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVDecoderStrategy {
    LV_DECODER_STRATEGY_HARDWARE_FIRST(0),
    LV_DECODER_STRATEGY_FORCE_SOFT(1);

    private final int value;

    LVDecoderStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LVDecoderStrategy parseInt(int value) {
        for (LVDecoderStrategy v : values()) {
            if (v.value == value) return v;
        }
        return values()[0];
    }
}
