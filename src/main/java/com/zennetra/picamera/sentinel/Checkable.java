package com.zennetra.picamera.sentinel;

/**
 * 可检查的接口定义
 */
public interface Checkable {

    /**
     * 检查.
     */
    void check();
}
