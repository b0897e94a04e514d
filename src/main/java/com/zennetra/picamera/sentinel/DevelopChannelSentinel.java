/*
 * Channel sentinel whose check() returns without testing anything.
 */
package com.zennetra.picamera.sentinel;

/**
 * 哨兵：开发渠道.
 */
public class DevelopChannelSentinel implements ChannelSentinel {
    @Override
    public void check() {

    }
}
