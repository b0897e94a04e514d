/*
 * Channel sentinel whose check() returns without testing anything.
 */
package com.zennetra.picamera.sentinel;

/**
 * 哨兵：海外开发渠道.
 */
public class OverseaDevelopSentinel implements ChannelSentinel {
    @Override
    public void check() {

    }
}
