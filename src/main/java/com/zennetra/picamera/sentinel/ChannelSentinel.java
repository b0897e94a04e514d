package com.zennetra.picamera.sentinel;

/**
 * 哨兵：阿里渠道检查.
 */
public interface ChannelSentinel extends Checkable {
}
