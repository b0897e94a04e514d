package com.zennetra.picamera.sentinel;

/**
 * 哨兵：构建类型定义.
 */
public interface BuildTypeSentinel extends Checkable {
}
