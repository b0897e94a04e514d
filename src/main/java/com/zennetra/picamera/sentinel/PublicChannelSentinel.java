/*
 * Channel sentinel whose check() returns without testing anything.
 */
package com.zennetra.picamera.sentinel;

/**
 * 哨兵：快速开发渠道.
 */
public class PublicChannelSentinel implements ChannelSentinel {
    @Override
    public void check() {

    }
}
