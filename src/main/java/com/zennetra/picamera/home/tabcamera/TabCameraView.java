package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * A device row of the devices tab. The list adapter binds the camera with setData and redraws
 * single parts on a partial update: refresh (name), onShow (online state), onCreate (unread
 * messages), onHide (upgrade mark), onDestroy (poster).
 */
public interface TabCameraView {
    void setData(CameraInfo cameraInfo);

    void refresh();

    void onShow();

    void onCreate();

    void onHide();

    void onDestroy();

    default boolean isBinocular() {
        return false;
    }
}
