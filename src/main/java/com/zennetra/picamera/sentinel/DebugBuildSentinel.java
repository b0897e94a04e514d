/*
 * Build-type sentinel whose check() returns without testing anything.
 */
package com.zennetra.picamera.sentinel;

/**
 * 哨兵：debug 构建类型
 */
public class DebugBuildSentinel implements BuildTypeSentinel {
    @Override
    public void check() {

    }
}
