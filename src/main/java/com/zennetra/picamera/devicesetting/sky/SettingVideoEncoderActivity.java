/*
 * Edits a camera's main and sub video stream encoder settings on two tabbed StreamSettingFragment
 * pages. onCreate resolves the camera from the intent id and calls initData, which stores it and
 * calls getData to build the settings control object and request device properties. On success,
 * loadEncoderOptions builds each stream's allowed ranges, then refreshEncoderOptions hands the
 * current values to the fragments, index 0 to main and index 1 to sub. Save checks both fragments
 * against those ranges before sending both streams as one JSON array; set-default sends them with
 * the default flag and no check. A successful write reloads the properties after 1500 ms.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.MultipleChannelActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.P2PVideoEncoderOptions;
import com.zennetra.picamera.bean.VideoEncoderOptions;
import com.zennetra.picamera.bean.response.EncoderOptions;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编码设置, 主码流/子码流
 *
 */

public class SettingVideoEncoderActivity extends MultipleChannelActivity implements View.OnClickListener, MessageHandler.HandlerCallback {

    private static final String TAG = SettingVideoEncoderActivity.class.getSimpleName();
    /**
     * Used only to post the delayed reload after a save; handleMessage ignores any messages.
     */
    private MessageHandler handler = new MessageHandler(this);

    private CameraSettings deviceControl;
    /**
     * Current per-stream values from the device, index 0 main and 1 sub; null until a property
     * load yields at least two entries, and saveEncoderSettings refuses to save while it is null
     * or shorter.
     */
    private VideoEncoderOptions[] videoEncoders;
    private CameraInfo cameraInfo;

    private TextView saveButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingView loadingView;

    private StreamSettingFragment mainFragment;
    private StreamSettingFragment subFragment;

    private ViewPagerAdapter pagerAdapter;

    private TextView setDefaultButton;
    /**
     * Allowed ranges and choices per stream; refreshEncoderOptions gives the fragments nothing
     * until both are non-null.
     */
    private EncoderOptions mainEncoderOptions;
    private EncoderOptions subEncoderOptions;

    /**
     * Loading stays visible until the request answers; both callbacks stop early if the activity
     * is already destroyed so no view of a dead activity is touched.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().requestProperties(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                if (isDestroyed()) return;
                loadingView.setVisibility(View.INVISIBLE);
                // Options must be parsed before the refresh, because refreshEncoderOptions returns
                // early while either options object is null.
                loadEncoderOptions();
                refreshEncoderOptions();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                if (isDestroyed())
                    return;
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void refreshEncoderOptions() {
        // On a first load where the device reports fewer than two option entries, the fragments
        // stay empty and set-default stays disabled.
        if (mainEncoderOptions == null || subEncoderOptions == null) {
            Logger.warn(TAG, "encoderOptions, mainEncoderOptions:" + mainEncoderOptions + " ,subEncoderOptions:" + subEncoderOptions);
            return;
        }
        // Set-default is enabled before the value check below, so it can be tapped with no values;
        // saveEncoderSettings then shows the no-data toast.
        setDefaultButton.setEnabled(true);
        DeviceProperties props = (DeviceProperties) cameraInfo.getIpcState();
        // A missing or invalid property keeps the previous array, so a failed refresh leaves the
        // last known values in place.
        if (props.getVideo() != null && props.getVideo().isValid()) {
            videoEncoders = props.getVideo().getValue();
        }
        if (videoEncoders == null || videoEncoders.length < 2) {
            Logger.warn(TAG, "videoEncoders:" + videoEncoders);
            return;
        }
        // The fragments keep references to these array elements, so later edits in a fragment
        // change the objects in videoEncoders too.
        mainFragment.setVideoEncoder(videoEncoders[0]);
        mainFragment.setEncoderOptions(mainEncoderOptions);

        subFragment.setVideoEncoder(videoEncoders[1]);
        subFragment.setEncoderOptions(subEncoderOptions);
    }


    /**
     * Wraps the first two device entries; with fewer than two, or an invalid property, the
     * previous options stay, which are null on the first load.
     */
    private void loadEncoderOptions() {
        DeviceProperties props = (DeviceProperties) cameraInfo.getIpcState();
        if (props.getVideoOption() != null && props.getVideoOption().isValid()) {
            P2PVideoEncoderOptions[] result = props.getVideoOption().getValue();
            if (result != null && result.length >= 2) {
                mainEncoderOptions = new EncoderOptions(result[0]);
                subEncoderOptions = new EncoderOptions(result[1]);
            }
        }
    }

    /**
     * The fragment fields are assigned only here, so refreshEncoderOptions, validateParams,
     * saveEncoderSettings and setVideoSource need setupViewPager to have run; the order must match
     * createTitles.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();

        mainFragment = new StreamSettingFragment();
        subFragment = new StreamSettingFragment();

        fragments.add(mainFragment);
        fragments.add(subFragment);
        return fragments;
    }

    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_stream));
        titles.add(getString(R.string.sub_stream));
        return titles;
    }

    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Inclusive at both ends and takes max before min; for example 30 with max 30 and min 1
     * passes, 31 fails.
     */
    private boolean isInRange(int value, int max, int min) {
        return value <= max && value >= min;
    }

    /**
     * Checks main then sub, each in the order fps, bitrate, gop, and stops at the first value out
     * of range with a toast naming the stream. Missing values or options return false with only a
     * log line.
     */
    private boolean validateParams() {
        // collectVideoEncoder also writes the typed numbers into the held object, so validation
        // sees the same values that a save would send.
        VideoEncoderOptions mainOption = mainFragment.collectVideoEncoder();
        EncoderOptions mainEncoder = mainFragment.getEncoderOptions();
        if (mainEncoder == null || mainOption == null) {
            Logger.debug(TAG, "mainOption OR mainEncoder is null");
            return false;
        }

        if (!isInRange(mainOption.getFps(), mainEncoder.getFpsOption().getMax(), mainEncoder.getFpsOption().getMin())) {
            ToastUtil.show(getString(R.string.main_stream) + getString(R.string.fps_param_error));
            return false;
        }

        if (!isInRange(mainOption.getBitrate(), mainEncoder.getBitrateOption().getMax(), mainEncoder.getBitrateOption().getMin())) {
            ToastUtil.show(getString(R.string.main_stream) + getString(R.string.bps_param_error));
            return false;
        }

        if (!isInRange(mainOption.getGop(), mainEncoder.getGopOption().getMax(), mainEncoder.getGopOption().getMin())) {
            ToastUtil.show(getString(R.string.main_stream) + getString(R.string.gop_param_error));
            return false;
        }

        VideoEncoderOptions subOption = subFragment.collectVideoEncoder();
        EncoderOptions subEncoder = subFragment.getEncoderOptions();
        if (subEncoder == null || subOption == null) {
            Logger.debug(TAG, "mainOption OR mainEncoder is null");
            return false;
        }

        if (!isInRange(subOption.getFps(), subEncoder.getFpsOption().getMax(), subEncoder.getFpsOption().getMin())) {
            ToastUtil.show(getString(R.string.sub_stream) + getString(R.string.fps_param_error));
            return false;
        }

        if (!isInRange(subOption.getBitrate(), subEncoder.getBitrateOption().getMax(), subEncoder.getBitrateOption().getMin())) {
            ToastUtil.show(getString(R.string.sub_stream) + getString(R.string.bps_param_error));
            return false;
        }

        if (!isInRange(subOption.getGop(), subEncoder.getGopOption().getMax(), subEncoder.getGopOption().getMin())) {
            ToastUtil.show(getString(R.string.sub_stream) + getString(R.string.gop_param_error));
            return false;
        }

        return true;
    }

    /**
     * Not-default saves are validated by onClick first; set-default saves are not validated at
     * all.
     */
    private void saveEncoderSettings(boolean isDefault) {
        if (videoEncoders == null || videoEncoders.length < 2) {
            ToastUtil.show(getString(R.string.save_failed_no_data));
            return;
        }
        // Each element is the same object the fragment holds, so the typed edits stay in it even
        // if the device rejects the save.
        VideoEncoderOptions[] videoEncoder = new VideoEncoderOptions[2];
        videoEncoder[0] = mainFragment.collectVideoEncoder();
        videoEncoder[1] = subFragment.collectVideoEncoder();
        // The useDefault flag goes out as 1 or 0 on both streams together.
        if (isDefault) {
            videoEncoder[0].setUseDefault(1);
            videoEncoder[1].setUseDefault(1);
        } else {
            videoEncoder[0].setUseDefault(0);
            videoEncoder[1].setUseDefault(0);
        }

        // Gson turns the two-element array into a JSON array, main first, for the device call.
        JsonArray jsonArray = new Gson().toJsonTree(videoEncoder).getAsJsonArray();

        loadingView.setVisibility(View.VISIBLE);
        deviceControl.setVideo(jsonArray, new DeviceCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                if (isDestroyed()) return;

                // Success needs both the response success flag and code 200; anything else hides
                // the loading view and shows a failure toast.
                if (response.isSuccess() && response.getCode() == 200) {
                    // Loading stays shown through the delay; loadDeviceProperties hides it once
                    // the reload answers, so the pages then show what the device stored.
                    loadingView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDeviceProperties();
                        }
                    }, 1500);

                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Only the iot id travels in the intent; onCreate looks the camera up again through the
     * session holder.
     */
    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingVideoEncoderActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();

        // Runs from initData after cameraInfo is set, since both the control object and the property
        // request need it.
        deviceControl = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        loadDeviceProperties();
    }

    @Override
    protected void initUI() {
        saveButton = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultButton = findViewById(R.id.view_set_default);
        setDefaultButton.setEnabled(false);

        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);

        setupViewPager();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_save:
                // Only a normal save is checked against the ranges; set-default goes straight to
                // the device.
                if (!validateParams()) {
                    return;
                }
                saveEncoderSettings(false);
                break;
            case R.id.view_set_default:
                saveEncoderSettings(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_setting);
        // Without an intent initData is never called, so cameraInfo stays null and nothing is
        // loaded.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + deviceId);
            CameraInfo device = App.getInstance().getSessionHolder().getCameraById(deviceId);
            initData(device);
        }
    }

    @Override
    public void initData(@NonNull CameraInfo device) {
        this.cameraInfo = device;
        getData();
    }

    /**
     * Called by a fragment after an encoding choice; it is applied to both streams so main and sub
     * always carry the same encoding.
     */
    public void setVideoSource(String source) {
        mainFragment.setEncodeValue(source);
        subFragment.setEncodeValue(source);
    }
}
