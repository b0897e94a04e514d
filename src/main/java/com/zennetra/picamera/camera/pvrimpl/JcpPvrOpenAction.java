package com.zennetra.picamera.camera.pvrimpl;

import android.app.Activity;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.action.PvrOpenAction;
import com.zennetra.picamera.camera.action.PvrOpenCallback;
import com.zennetra.picamera.pvr.PVRActivity;

/**
 * Opens SD-card playback of a JCO camera: a camera that reported no card gets the callback,
 * any other opens the playback screen (JCO cameras report a damaged or unformatted card through
 * their own settings screen).
 */
public class JcpPvrOpenAction implements PvrOpenAction {
    private final Activity activity;
    private final CameraInfo cameraInfo;
    private final PvrOpenCallback callback;

    public JcpPvrOpenAction(Activity activity, CameraInfo cameraInfo, PvrOpenCallback callback) {
        this.activity = activity;
        this.cameraInfo = cameraInfo;
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (AliIotPvrOpenAction.storageStatus(cameraInfo) == 0) {
            callback.onStorageUnavailable();
            return;
        }
        PVRActivity.start(activity, cameraInfo);
    }
}
