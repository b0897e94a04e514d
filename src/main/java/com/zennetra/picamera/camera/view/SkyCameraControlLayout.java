package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zennetra.picamera.App;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;

/**
 * The control panel of the first-generation Sky cameras. It holds the same tabs and switches as
 * the current panel; the live page hands it the device and the player instead of the camera, and
 * hears of refreshes under its own listener.
 */
public class SkyCameraControlLayout extends SkyCameraControlLayoutV2 {

    public SkyCameraControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the panel to the session's camera of this device. */
    public void setDevice(CameraSettings device) {
        setCameraInfo(App.getInstance().getSessionHolder().getCameraById(device.getDeviceId()));
    }

    /** Binds the panel to the player's camera. */
    public void setPlayer(CameraLivePlayerHelper player) {
        setCameraInfo(player.getCameraInfo());
    }

    public void setRefreshViewStatusListener(final RefreshViewStatusListener listener) {
        setRefreshViewStatusListener(new RefreshStatusListener() {
            @Override
            public void onRefreshStatus(boolean refreshing) {
                listener.onRefresh(refreshing);
            }
        });
    }

    /** The device's capacities changed: the switches follow them again. */
    public void refreshCapacity() {
        initCapacityUI();
    }

    /** The device's properties changed: the switches show them again. */
    public void refreshProperty() {
        refreshCommonSettingUIState();
    }

    /** The user's privileges on the device (by its name) changed. */
    public void refreshPermission(String deviceName) {
        applyPrivilege(deviceName);
    }

    public interface RefreshViewStatusListener {
        void onRefresh(boolean refreshing);
    }
}
