/*
 * An Activity for viewing and editing the main and sub video stream encoder settings of an NVR
 * device, shown as two tabbed StreamSettingFragment pages. When onDeviceChanged gets a new device,
 * it clears the cached ranges and configs, builds a CommonDevice, and enables or disables the
 * pages by protocol. It then gets the encoder option ranges, queried from the device if not
 * cached, before querying the current stream configs and pushing both into the fragments. Saving
 * checks each page's fps, bitrate and GOP against its range, sends both configs, and queries them
 * again on success.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.VideoEncoderOptions;
import com.zennetra.picamera.bean.response.VideoSpecs;
import com.zennetra.picamera.alarm.AlarmChannels;
import com.zennetra.picamera.alarm.StreamConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class NvrVideoSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {


    /**
     * Main-stream page at pager position 0; created in createStreamFragments, so it is null until
     * initUI has run.
     */
    private StreamSettingFragment mainStreamFragment;
    private StreamSettingFragment subStreamFragment;
    private CameraInfo selectedDevice;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView saveButton;
    private TextView setDefaultButton;
    private TextView syncAllButton;
    private ViewPagerAdapter pagerAdapter;
    private LoadingView loadingView;
    /**
     * Device handle rebuilt on every device change; all queries and saves go through it.
     */
    private CommonDevice nvrDevice;
    /**
     * Allowed fps, bitrate and GOP ranges for each stream; while either is null,
     * applyEncoderToFragments and validateParams refuse to work.
     */
    private VideoEncoderOptions mainOptions;
    private VideoEncoderOptions subOptions;
    /**
     * Last configs read from the device; saveEncoderSettings needs both non-null, although it
     * sends the fragments' configs rather than these.
     */
    private StreamConfig mainEncoder;
    private StreamConfig subEncoder;



    /**
     * Fills both option ranges from a bundled JSON asset instead of the device; on IOException the
     * fields keep their previous values.
     */
    public void loadDefaultOptions() {
        InputStreamReader streamReader = null;
        try {
            streamReader = new InputStreamReader(getAssets().open("video_encoder/jco_default_video_encoder_options.json"));
            // The parsed list must hold at least two entries: index 0 becomes the main stream's
            // ranges and index 1 the sub stream's.
            VideoSpecs options = new Gson().fromJson(streamReader, VideoSpecs.class);
            mainOptions = new VideoEncoderOptions(options.getVideos().get(0));
            subOptions = new VideoEncoderOptions(options.getVideos().get(1));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(streamReader);
        }
    }

    /**
     * Launches this screen for one device channel, passing the device's iot id and the channel
     * number as Intent extras.
     */
    public static void start(Context context, CameraInfo device, int channel) {
        Intent intent = new Intent(context, NvrVideoSettingActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    /**
     * Reads both current stream configs from the device and, on success, hands them to the
     * fragments together with the cached ranges.
     */
    private void fetchEncoderSettings() {
        loadingView.setVisibility(View.VISIBLE);
        nvrDevice.queryStreamConfigs(new ResponseCallback<AlarmChannels>() {
            @Override
            public Class<AlarmChannels> getResponseClass() {
                return AlarmChannels.class;
            }
            @Override
            public boolean isCallbackOnMainThread() {
                return true;
            }
            @Override
            public void onResponse(Response2<AlarmChannels> response) {
                // The reply can arrive after the screen has closed, so views are not touched once
                // it is destroyed.
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                Logger.debug(TAG, "response:" + response);
                Logger.debug(TAG, "response.getData():" + response.getData());
                if (response.isSuccessful() && response.getData() != null) {
                    mainEncoder = response.getData().getPrimary();
                    subEncoder = response.getData().getSecondary();
                    applyEncoderToFragments();
                    // Set-default stays disabled from initUI or a device change until a config
                    // read succeeds here.
                    setDefaultButton.setEnabled(true);
                } else {
                    ToastUtil.show(getString(R.string.request_fail));
                }
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        // This uses loadingView, so initUI must already have bound the views before getData runs.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDataEmpty() {

    }

    /**
     * Ensures ranges exist before configs are read, so the fragments get both together; with
     * cached ranges it goes straight to fetchEncoderSettings.
     */
    private void ensureDefaultOptions() {
        if (mainOptions == null || subOptions == null) {
            loadingView.setVisibility(View.VISIBLE);
            nvrDevice.queryVideoEncoderOptions(new ResponseCallback<VideoSpecs>() {
                @Override
                public Class<?> getResponseClass() {
                    return null;
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<VideoSpecs> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccessful() && response.hasData()) {
                        VideoSpecs data = response.getData();
                        // If the payload reports failure, the ranges stay null but configs are
                        // still fetched; applyEncoderToFragments then only logs a warning and the
                        // pages stay empty.
                        if (data.isSuccess()) {
                            mainOptions = new VideoEncoderOptions(data.getVideos().get(0));
                            subOptions = new VideoEncoderOptions(data.getVideos().get(1));
                        }
                        fetchEncoderSettings();
                    } else {
                        ToastUtil.show(getString(R.string.request_fail));
                    }
                }
            });
        } else {
            fetchEncoderSettings();
        }
    }

    /**
     * Applies nothing unless both ranges are known; each fragment gets its config first and its
     * ranges second.
     */
    private void applyEncoderToFragments() {
        if (mainOptions != null && subOptions != null) {
            mainStreamFragment.setEncoderConfig(mainEncoder);
            mainStreamFragment.setEncoderOptions(mainOptions);
            subStreamFragment.setEncoderConfig(subEncoder);
            subStreamFragment.setEncoderOptions(subOptions);
        } else {
            Logger.warn(TAG,"videoEncoderResp is null");
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        saveButton = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultButton = findViewById(R.id.view_set_default);
        syncAllButton = findViewById(R.id.view_sync_all_channel);
        // Disabled until a successful config fetch turns it on.
        setDefaultButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        // Creates the fragment fields, so initUI has to run before onDeviceChanged or any method
        // that uses the fragments.
        setupViewPager();
    }

    /**
     * Passes the same enabled flag to both stream pages, so they are always switched together.
     */
    public void setStreamsEnabled(boolean enabled) {
        mainStreamFragment.setSettingsEnabled(enabled);
        subStreamFragment.setSettingsEnabled(enabled);
    }

    public void setStreamProfile(String profile) {
        mainStreamFragment.setStreamProfile(profile);
        subStreamFragment.setStreamProfile(profile);
    }

    @Override
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * List order sets pager position and must match createTabTitles: main first, sub second.
     */
    private List<Fragment> createStreamFragments() {
        List<Fragment> fragments = new ArrayList<>();
        mainStreamFragment = new StreamSettingFragment();
        subStreamFragment = new StreamSettingFragment();
        fragments.add(mainStreamFragment);
        fragments.add(subStreamFragment);
        return fragments;
    }

    private List<String> createTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_stream));
        titles.add(getString(R.string.sub_stream));
        return titles;
    }

    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTabTitles(), createStreamFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Inclusive check, with max given before min; for a range of 1 to 30, values 1 and 30 pass,
     * while 0 and 31 fail.
     */
    private boolean isInRange(int value, int max, int min) {
        return value <= max && value >= min;
    }

    /**
     * Checks the main page and then the sub page, in the order fps, bitrate, GOP, and stops at the
     * first failure with a toast naming the stream and the field. For example, a sub-stream GOP of
     * 200 against a maximum of 150 shows the sub-stream name followed by the GOP error.
     */
    private boolean validateParams() {
        if (mainOptions == null || subOptions == null) {
            ToastUtil.show(getString(R.string.save_failed_no_data));
            return false;
        }
        // The fragment's config holds the user's edits, so it is checked instead of the last
        // fetched mainEncoder.
        StreamConfig encoderConfig = mainStreamFragment.getEncoderConfig();
        if (encoderConfig == null) {
            Logger.debug(TAG,"mainEncoder is null");
            return false;
        }
        if (!isInRange(encoderConfig.getFps(), mainOptions.getFpsOption().getMax(), mainOptions.getFpsOption().getMin())){
            ToastUtil.show(getString(R.string.main_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getBps(), mainOptions.getBitrateOption().getMax(), mainOptions.getBitrateOption().getMin())){
            ToastUtil.show(getString(R.string.main_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getGop(), mainOptions.getGopOption().getMax(), mainOptions.getGopOption().getMin())) {
            ToastUtil.show(getString(R.string.main_stream) + getString(R.string.gop_param_error));
            return false;
        }
        encoderConfig = subStreamFragment.getEncoderConfig();
        if (encoderConfig == null) {
            Logger.debug(TAG,"mainEncoder is null");
            return false;
        }
        if (!isInRange(encoderConfig.getFps(), subOptions.getFpsOption().getMax(), subOptions.getFpsOption().getMin())){
            ToastUtil.show(getString(R.string.sub_stream)+getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getBps(), subOptions.getBitrateOption().getMax(), subOptions.getBitrateOption().getMin())){
            ToastUtil.show(getString(R.string.sub_stream)+getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(encoderConfig.getGop(), subOptions.getGopOption().getMax(), subOptions.getGopOption().getMin())) {
            ToastUtil.show(getString(R.string.sub_stream) + getString(R.string.gop_param_error));
            return false;
        }
        return true;
    }

    /**
     * Sends both pages' configs in one call; on success it reads them back so the pages show what
     * the device actually stored.
     */
    private void saveEncoderSettings() {
        if (mainEncoder != null && subEncoder != null) {
            loadingView.setVisibility(View.VISIBLE);
            nvrDevice.setStreamConfigs(mainStreamFragment.getEncoderConfig(), subStreamFragment.getEncoderConfig(), new SettingCallback() {
                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (isDestroyed()) return;
                    if (response.isSuccessful() && response.getData() != null && response.getData().isSuccess()) {
                        // The loading view stays visible here; the follow-up fetch hides it when
                        // its reply arrives.
                        fetchEncoderSettings();
                    } else {
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else {
            ToastUtil.show(getString(R.string.save_failed_no_data));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; it saves only when validateParams passes.
        if (v.getId() == R.id.view_save) {
            if (validateParams()) {
                saveEncoderSettings();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData, since getData reaches views bound from it.
        setContentView(R.layout.activity_nvr_video_setting);
        getData();
    }

    @Override
    protected void onDeviceChanged(CameraInfo device) {
        // Choosing the device that is already selected does nothing, which avoids clearing and
        // reloading its settings.
        if (selectedDevice != null && TextUtils.equals(device.getIotId(), selectedDevice.getIotId())) {
            Logger.debug(TAG,"current is select");
            return;
        }
        // Clears everything cached for the previous device, so its ranges or configs cannot be
        // checked against or sent to the new one.
        mainEncoder = null;
        subEncoder = null;
        mainOptions = null;
        subOptions = null;
        mainStreamFragment.setEncoderOptions(null);
        subStreamFragment.setEncoderOptions(null);
        setDefaultButton.setEnabled(false);
        selectedDevice = device;
        nvrDevice = (CommonDevice) IotDeviceFactory.createDevice(device);
        // The stream pages are editable only when the device's NVR settings report exactly this
        // protocol string; any other or empty value disables them. getNvrSettings must not return
        // null here.
        if (!TextUtils.isEmpty(selectedDevice.getNvrSettings().getProtocol()) && TextUtils.equals(selectedDevice.getNvrSettings().getProtocol(), "SKYWORTH2.0")) {
            setStreamsEnabled(true);
        } else {
            setStreamsEnabled(false);
        }
        // Starts the load chain: ranges first if needed, then current configs.
        ensureDefaultOptions();
    }
}
