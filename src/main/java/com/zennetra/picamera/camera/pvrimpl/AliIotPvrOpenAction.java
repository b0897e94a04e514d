package com.zennetra.picamera.camera.pvrimpl;

import android.app.Activity;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.action.PvrOpenAction;
import com.zennetra.picamera.camera.action.PvrOpenCallback;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.pvr.binocular.BinocularPVRActivity;

/**
 * Opens SD-card playback of an IoT camera by the card state it last reported: 0 no card, 2 and
 * 81-83 not formatted, 84 damaged (the callback handles those); otherwise the playback screen of
 * the camera opens (the two-lens one for a two-lens camera).
 */
public class AliIotPvrOpenAction implements PvrOpenAction {
    private final Activity activity;
    private final CameraInfo cameraInfo;
    private final PvrOpenCallback callback;

    public AliIotPvrOpenAction(Activity activity, CameraInfo cameraInfo, PvrOpenCallback callback) {
        this.activity = activity;
        this.cameraInfo = cameraInfo;
        this.callback = callback;
    }

    /** The card state, or -1 when the camera has not reported it. */
    static int storageStatus(CameraInfo cameraInfo) {
        DeviceProperty state = cameraInfo.getIpcState();
        if (state instanceof DeviceProperties && ((DeviceProperties) state).getStorageStatus() != null) {
            return ((DeviceProperties) state).getStorageStatus().getValue();
        }
        return -1;
    }

    @Override
    public void execute() {
        switch (storageStatus(cameraInfo)) {
            case 0:
                callback.onStorageUnavailable();
                return;
            case 2:
            case 81:
            case 82:
            case 83:
                callback.onSdcardNotFormatted();
                return;
            case 84:
                callback.onSdcardDamaged();
                return;
            default:
                if (cameraInfo.isBinocular()) {
                    BinocularPVRActivity.launch(activity, cameraInfo);
                } else {
                    PVRActivity.start(activity, cameraInfo);
                }
        }
    }
}
