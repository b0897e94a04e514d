/*
 * Lets the user pick one of four image flip modes for a camera. onCreate sets the layout and calls
 * getData, which resolves the camera from the intent id, builds the settings control object and
 * loads properties to mark the current mode. A tap on an item maps it to a mode number and sends
 * it; on code 200 the selection is redrawn and the camera's cached flip state is updated so later
 * readers see the new mode without a reload. Mode numbers are 0 normal, 1 diagonal, 2 horizontal
 * and 3 vertical, and onClick and refreshMirrorSelection must keep that same mapping.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

public class SettingVideoMirrorActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = SettingVideoMirrorActivity.class.getSimpleName();

    /**
     * Resolved in getData from the intent id; the control object and the property loader both use
     * it.
     */
    private CameraInfo device;
    private CameraSettings deviceControl;

    private CheckSettingItemView2 normalItem;
    private CheckSettingItemView2 verticalItem;
    private CheckSettingItemView2 horizontalItem;
    private CheckSettingItemView2 diagonalItem;

    private LoadingView loadingView = null;

    /**
     * Reads the flip state from the camera's cached state once the loader succeeds; a missing
     * state or property leaves the selection unchanged but still hides the loading view.
     */
    private void loadMirrorMode() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().requestProperties(device, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                CameraSettingsDevice props = (DeviceProperties) device.getIpcState();
                if (props != null) {
                    IntProperty mirror = props.getImageFlipState();
                    if (mirror != null) {
                        refreshMirrorSelection(mirror.getValue());
                    }
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Clears every item, then marks the matching one selected. An unknown mode is logged and
     * selects nothing.
     */
    private void refreshMirrorSelection(int mode) {
        normalItem.setSelected(false);
        diagonalItem.setSelected(false);
        horizontalItem.setSelected(false);
        verticalItem.setSelected(false);
        CheckSettingItemView2 item = null;
        switch (mode) {
            case 0:
                item = normalItem;
                break;
            case 1:
                item = diagonalItem;
                break;
            case 2:
                item = horizontalItem;
                break;
            case 3:
                item = verticalItem;
                break;
            default:
                Logger.error(TAG, "refreshUI: unHandle mode:" + mode);
                break;
        }

        if (item != null) {
            item.setSelected(true);
        }
    }

    /**
     * On a failure code the selection is not changed, so the screen keeps showing the last mode
     * the device accepted.
     */
    private void setVideoReverse(final int mode) {
        Logger.info(TAG, "setVideoReverse: mode:" + mode);
        loadingView.setVisibility(View.VISIBLE);
        deviceControl.setImageFlipState(mode, new DeviceCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.info(TAG, "setVideoReverse:" + response);
                // A response that arrives once the activity is destroyed is dropped, including the
                // cached-state update below, and the loading view is left as it is.
                if (isDestroyed()) {
                    return;
                }
                Logger.info(TAG, "setVideoReverse:" + response);

                loadingView.setVisibility(View.INVISIBLE);

                // Here success is judged by the response code alone, and only a code of 200
                // changes the screen and the cache.
                if (200 != response.getCode()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                } else {
                    refreshMirrorSelection(mode);

                    // Creates the flip property if the cache has none, so the cache always holds
                    // the mode just set.
                    CameraSettingsDevice props = (DeviceProperties) device.getIpcState();
                    if (props != null) {
                        IntProperty mirrorMode = props.getImageFlipState();
                        if (mirrorMode == null) {
                            mirrorMode = new IntProperty();
                        }
                        mirrorMode.setValue(mode);
                        props.setImageFlipState(mirrorMode);
                    }
                }
            }
        });
    }

    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingVideoMirrorActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        normalItem = findViewById(R.id.view_video_mirror_normal);
        verticalItem = findViewById(R.id.view_video_mirror_vertical);
        horizontalItem = findViewById(R.id.view_video_mirror_horizontal);
        diagonalItem = findViewById(R.id.view_video_mirror_diagonal);
        loadingView = findViewById(R.id.view_loading);

        normalItem.setOnClickListener(this);
        verticalItem.setOnClickListener(this);
        horizontalItem.setOnClickListener(this);
        diagonalItem.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        if (null != getIntent()) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getSessionHolder().getCameraById(deviceId);
        }

        // The control object is built before initParams and the load, and setVideoReverse depends
        // on it.
        deviceControl = (CameraSettings) IotDeviceFactory.createDevice(device);

        initParams();

        loadMirrorMode();
    }

    @Override
    public void initParams() {
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void initListeners() {
    }

    /**
     * Vertical maps to 3 and diagonal to 1, the inverse of the cases in refreshMirrorSelection; an
     * unknown view is logged and nothing is sent.
     */
    @Override
    public void onClick(View view) {
        int mode;
        switch (view.getId()) {
            case R.id.view_video_mirror_normal:
                mode = 0;
                break;
            case R.id.view_video_mirror_vertical:
                mode = 3;
                break;
            case R.id.view_video_mirror_horizontal:
                mode = 2;
                break;
            case R.id.view_video_mirror_diagonal:
                mode = 1;
                break;
            default:
                Logger.warn(TAG, "onClick: unHandle click event, please check!");
                return;
        }
        setVideoReverse(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video_mirror);
        // getData runs after setContentView, so the load starts on this screen's layout.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRelease() {
    }
}
