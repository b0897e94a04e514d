package com.zennetra.picamera.nvr;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * The NVR PTZ delegate made for one camera (the two-lens and video-call screens use it for JCO
 * cameras).
 */
public class NvrPtzControlDelegate extends PtzControlDelegate {

    public NvrPtzControlDelegate(CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
    }
}
