/*
 * Screen for adjusting the picture of one NVR channel while that channel's live video plays muted
 * in a preview. When the base class reports a selected camera, the screen stops any running
 * preview, builds a device object for it, checks device capacity, starts the preview if a stream
 * is available, and queries the current image config. The queried config is cached in
 * imageSettings, and each seek bar drag, mirror click or reset sends a full or partial config back
 * to the device. A failed write restores the controls from the cached values. Player listeners are
 * attached in startPlayer and detached in stopPlayer, so they follow the start/stop lifecycle.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.ImageConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrImageSettingActivity extends BaseNvrChannelSettingActivity implements
        PlayerEventListener,
        View.OnClickListener,
        OnPreparedListener,
        OnRenderedFirstFrameListener,
        OnPlayerStateChangedListener,
        PlayerCallback {

    /**
     * Log tag taken from the class's simple name, so it follows a rename.
     */
    private static final String TAG = NvrImageSettingActivity.class.getSimpleName();

    private CommonTitleView titleView;
    private CameraConnectingView cameraConnectingView = null;
    private ConstraintLayout noSignalView = null;
    private TextureView playerView = null;

    private SeekBarSettingItemView brightnessItem;
    private SeekBarSettingItemView contrastItem;
    private SeekBarSettingItemView saturationItem;
    private SeekBarSettingItemView sharpnessItem;

    private CheckSettingItemView2 mirrorNormalItem;
    private CheckSettingItemView2 mirrorVerticalItem;
    private CheckSettingItemView2 mirrorHorizontalItem;
    private CheckSettingItemView2 mirrorDiagonalItem;

    private CheckSettingItemView2 autoLightItem;
    private CheckSettingItemView2 whiteLightItem;
    private CheckSettingItemView2 filamentLightItem;
    private CheckSettingItemView2 naturalLightItem;
    private CheckSettingItemView2 warmLightItem;

    private View useDefaultView;
    private View syncAllChannelView;

    private LoadingView loadingView;

    /**
     * Live preview player; null until initPlayer runs and again after onDestroy, which is why the
     * lifecycle methods null-check it.
     */
    private CameraLivePlayerHelper player = null;

    /**
     * Camera currently chosen for this channel, replaced in onCameraSelected; requests and the
     * preview read it from here.
     */
    private CameraInfo cameraInfo = null;
    private CameraInfo pendingCameraInfo;

    /**
     * Device object built from the selected camera; image queries and writes only proceed when it
     * is a CommonDevice.
     */
    private BaseIOTDevice iotDevice = null;

    /**
     * Last image config confirmed by the device: set by a successful query or a successful write,
     * and null before the first query succeeds. Every setter returns early while it is null, and
     * the seek bar rollback reads old values from it rather than from the bars.
     */
    private ImageConfig imageSettings;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nvr_setting_image);
        // Setup runs from here rather than from the base onCreate, after the layout is inflated.
        getData();
    }

    @Override
    protected void getData() {
        // Without an intent none of the init steps run, so the channel extras are never read.
        if (getIntent() != null) {
            super.getData();
            initParams();
            initVariables();
            initData();
        }
    }

    @Override
    protected void initUI() {
        // The base setup runs first; then views are bound before listeners are attached, because
        // initListener dereferences the views that initView finds.
        super.initUI();
        initView();
        initListener();
        initPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initData() {
    }

    /**
     * Capacity is fetched off the main thread and handled on it. The loading view is shown now and
     * hidden only if the screen is still started when the result arrives.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        CapacityChecker.checkDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // The failure is logged even when the screen has already stopped, so it is
                        // recorded either way.
                        if (!success) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " +
                                    cameraInfo.toDebugString());
                        }

                        // If the screen has left the started state, the result is dropped before
                        // any view is touched, and the loading view stays as it was.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // Success relies on the capacity check having stored a
                            // CommonDeviceCapacity on the camera, which is read back here.
                            onDeviceInfoReady((CommonDeviceCapacity)cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Applies the capacity and then loads device properties, in that order.
     */
    private void onDeviceInfoReady(final CommonDeviceCapacity capacity) {
        applyDeviceInfo(capacity);
        initDevicePropertyValue();
    }

    private void applyDeviceInfo(final CommonDeviceCapacity capacity) {

    }

    /**
     * The player is bound to the preview TextureView once; later camera changes only pass new
     * CameraInfo to this same instance.
     */
    private void initPlayer() {
        player = new CameraLivePlayerHelper();
        player.setTextureView(playerView);
    }

    /**
     * Loads the device properties for the current camera and shows the loading view until the
     * callback arrives. Both success and failure hide it, and failure also shows a toast.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty deviceProperty) {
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
     * Binds every view field. initListener and the setters dereference these fields without null
     * checks, so this must run before them.
     */
    @Override
    public void initView() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        playerView = (TextureView) findViewById(R.id.view_player);
        cameraConnectingView = (CameraConnectingView) findViewById(R.id.view_connecting);
        noSignalView = (ConstraintLayout) findViewById(R.id.view_no_signal);

        brightnessItem = (SeekBarSettingItemView) findViewById(R.id.view_brightness);
        contrastItem = (SeekBarSettingItemView) findViewById(R.id.view_contrast);
        saturationItem = (SeekBarSettingItemView) findViewById(R.id.view_saturation);
        sharpnessItem = (SeekBarSettingItemView) findViewById(R.id.view_sharpness);

        mirrorNormalItem = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_normal);
        mirrorVerticalItem = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_vertical);
        mirrorHorizontalItem = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_horizontal);
        mirrorDiagonalItem = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_diagonal);

        autoLightItem = (CheckSettingItemView2) findViewById(R.id.view_setting_image_auto);
        whiteLightItem = (CheckSettingItemView2) findViewById(R.id.view_setting_image_white_light);
        filamentLightItem = (CheckSettingItemView2) findViewById(R.id.view_setting_image_filament_light);
        naturalLightItem = (CheckSettingItemView2) findViewById(R.id.view_setting_image_natural_light);
        warmLightItem = (CheckSettingItemView2) findViewById(R.id.view_setting_image_warm_light);

        useDefaultView = findViewById(R.id.view_use_default_params);
        syncAllChannelView = findViewById(R.id.view_sync_all_channel);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void initVariables() {
    }

    /**
     * All click targets share onClick, which tells them apart by view id. Each seek bar gets its
     * own listener instance that carries its adjustment type.
     */
    @Override
    public void initListener() {
        mirrorNormalItem.setOnClickListener(this);
        mirrorVerticalItem.setOnClickListener(this);
        mirrorHorizontalItem.setOnClickListener(this);
        mirrorDiagonalItem.setOnClickListener(this);

        autoLightItem.setOnClickListener(this);
        whiteLightItem.setOnClickListener(this);
        filamentLightItem.setOnClickListener(this);
        naturalLightItem.setOnClickListener(this);
        warmLightItem.setOnClickListener(this);

        titleView.setOnClickListener(this);
        useDefaultView.setOnClickListener(this);
        syncAllChannelView.setOnClickListener(this);

        brightnessItem.setOnSeekBarChangeListener(
                new SeekBarChangeListener(ImageAdjustType.brightness));
        contrastItem.setOnSeekBarChangeListener(
                new SeekBarChangeListener(ImageAdjustType.contrast));
        saturationItem.setOnSeekBarChangeListener(
                new SeekBarChangeListener(ImageAdjustType.saturation));
        sharpnessItem.setOnSeekBarChangeListener(
                new SeekBarChangeListener(ImageAdjustType.sharpness));
    }

    @Override
    protected void onChannelInfoReady() {

    }

    /**
     * Only a toast; the controls keep whatever state they already had.
     */
    @Override
    protected void onChannelInfoFailed() {
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onStart() {
        // The base onStart runs before playback is restarted.
        super.onStart();

        // Playback resumes only when the player exists and a camera that gets a live stream has
        // already been selected. Before that, onCameraSelected starts it.
        if (player != null) {
            if (cameraInfo != null && cameraInfo.isLinkedBinocular()) {
                resetPlayer();
            }
        }
    }

    @Override
    protected void onStop() {
        // The preview stops whenever the screen is no longer visible; onStart restarts it for a
        // camera that has a stream.
        super.onStop();

        if (player != null) {
            stopPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released and then nulled, so a later onStart or onStop skips it instead of
        // using a released instance.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Passes the current camera to both the player and the connecting overlay before starting, so
     * both show the same camera.
     */
    private void resetPlayer() {
        Logger.d(TAG, "resetPlayer: " + (cameraInfo == null ? "null" :
                cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName()));

        // cameraInfo is not null-checked here; both callers only reach this point with a camera
        // whose isLinkedBinocular() returned true.
        player.setCameraInfo(cameraInfo);
        cameraConnectingView.setCameraInfo(cameraInfo);

        startPlayer();
    }

    @Override
    public void onPlaybackStopped() {

    }

    /**
     * Listeners are attached before start() so that early prepared or first-frame events reach
     * this screen. Audio is muted because this is only a picture preview.
     */
    private void startPlayer() {
        player.setPreparedListener(this);
        player.setFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setCallback(this);

        player.start();
        player.setMute(true);

        // The connecting animation stays visible until onRenderedFirstFrame hides it.
        cameraConnectingView.startIconAnimation();
        cameraConnectingView.setVisibility(View.VISIBLE);
    }

    private void stopPlayer() {
        // The player is stopped before its listeners are cleared, so callbacks fired during stop
        // can still arrive; after that, callbacks no longer reach this screen.
        player.stop();

        player.setPreparedListener(null);
        player.setFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setCallback(null);
    }

    @Override
    public void onPrepared() { }

    @Override
    public void onRenderedFirstFrame() {
        cameraConnectingView.stopIconAnimation();
        cameraConnectingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerError(final PlayerException e) { }

    @Override
    public void onPlayerErrorRetry(final PlayerException e, long delayMillTime) { }

    @Override
    public void onPlayerStateChange(int state) { }

    @Override
    public void onClick(View v) {
        // Views are routed by their layout id. Any id that has no case here falls to the default
        // branch and is logged.
        switch (v.getId()) {
            case R.id.view_title:
                onBackPressed();
                break;
            // A mirror item is marked selected before the device answers, so the choice shows at
            // once. Codes are 0 normal, 1 horizontal, 2 vertical, 3 diagonal, matching
            // refreshImageFlipStatus. setImageFlip restores the old selection if the write fails.
            case R.id.view_video_mirror_normal:
                mirrorNormalItem.setSelected(true);
                setImageFlip(0);
                break;
            case R.id.view_video_mirror_horizontal:
                mirrorHorizontalItem.setSelected(true);
                setImageFlip(1);
                break;
            case R.id.view_video_mirror_vertical:
                mirrorVerticalItem.setSelected(true);
                setImageFlip(2);
                break;
            case R.id.view_video_mirror_diagonal:
                mirrorDiagonalItem.setSelected(true);
                setImageFlip(3);
                break;
            case R.id.view_setting_image_auto:
                break;
            case R.id.view_setting_image_white_light:
                break;
            case R.id.view_setting_image_filament_light:
                break;
            case R.id.view_setting_image_natural_light:
                break;
            case R.id.view_setting_image_warm_light:
                break;
            // Resets brightness, contrast, saturation, sharpness and mirror to fixed values on the
            // device.
            case R.id.view_use_default_params:
                setUseDefault();
                break;
            case R.id.view_sync_all_channel:
                break;
            default:
                Logger.w(TAG, "onClick: unHandle click event,please check!");
                break;
        }
    }

    /**
     * Runs for each camera the base class selects. It stops the old preview, swaps in the new
     * camera and device, and starts three requests: capacity, preview and image options.
     */
    @Override
    protected void onCameraSelected(CameraInfo camera) {
        // The old preview is stopped before cameraInfo changes, so its callbacks are detached
        // before the player is pointed at another camera.
        stopPlayer();

        cameraInfo = camera;
        // The device object is rebuilt before requestImageOptions, which checks its type to decide
        // whether a query is possible.
        iotDevice = IotDeviceFactory.createDevice(camera);

        requestDeviceCapacity();
        // A camera whose isLinkedBinocular() returns false gets no preview and the no-signal panel
        // instead. Its image options are still requested below.
        if (null != camera && camera.isLinkedBinocular()) {
            noSignalView.setVisibility(View.GONE);
            resetPlayer();
        } else {
            noSignalView.setVisibility(View.VISIBLE);
        }
        // The capacity and image option requests run at the same time and share one loading view,
        // so the view is hidden by whichever callback runs first.
        requestImageOptions(camera);
    }

    /**
     * Seek bar listener tagged with the value it adjusts. It sends nothing while the thumb moves
     * and makes one write request when the drag ends.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private ImageAdjustType seekBarType;

        public SeekBarChangeListener(ImageAdjustType seekBarType) {
            this.seekBarType = seekBarType;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * The previous value comes from the cached config, not from the bar, because the bar
         * already shows the new position. For example, dragging brightness from 100 to 180 gives
         * oldProgress 100 and progress 180.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Before the first successful query there is no baseline to roll back to, so the drag
            // is ignored; the bar keeps its new position with no request sent.
            if (imageSettings == null) {
                Logger.w(TAG, "onStopTrackingTouch, object getImageResponse is null");
                return;
            }
            int oldProgress = 0;
            if (seekBarType == ImageAdjustType.brightness) {
                oldProgress = imageSettings.getBright();
            } else if (seekBarType == ImageAdjustType.contrast) {
                oldProgress = imageSettings.getContrast();
            } else if (seekBarType == ImageAdjustType.saturation) {
                oldProgress = imageSettings.getSaturation();
            } else if (seekBarType == ImageAdjustType.sharpness) {
                oldProgress = imageSettings.getSharpness();
            } else {
                Logger.w(TAG, "onStopTrackingTouch: illegal seekBarType:" + seekBarType);
                return;
            }
            setImageProgress(seekBarType, seekBar.getProgress(), oldProgress);
        }
    }

    /**
     * Queries the whole image config from the device and fills every image control from it.
     * Devices that are not CommonDevice are skipped before the loading view is shown.
     */
    private void requestImageOptions(final CameraInfo cameraInfo) {
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.w(TAG, "requestImageOptions: not jco device.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        if (iotDevice != null) {
            ((CommonDevice) iotDevice).queryImageConfig(new ResponseCallback<ImageConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return ImageConfig.class;
                }

                @Override
                public boolean isSync() {
                    return true;
                }

                @Override
                public void onResponse(Response2<ImageConfig> response) {
                    // The reply can arrive after the screen is destroyed; it is dropped then, so
                    // views of a dead screen are left alone.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // The reply counts as usable only when the call succeeded and carries data;
                    // otherwise the controls are disabled and zeroed.
                    if (response.isSuccess() && response.getData() != null) {
                        setImageControlsEnabled(true);
                        // From here on, setters and rollbacks use this queried config as their
                        // baseline.
                        imageSettings = response.getData();
                        // Each bar gets its 0 to 255 range before its progress is set, so the
                        // queried values are applied within that range.
                        brightnessItem.setMax(255);
                        contrastItem.setMax(255);
                        saturationItem.setMax(255);
                        sharpnessItem.setMax(255);
                        brightnessItem.setMin(0);
                        contrastItem.setMin(0);
                        saturationItem.setMin(0);
                        sharpnessItem.setMin(0);

                        brightnessItem.setProgress(imageSettings.getBright());
                        contrastItem.setProgress(imageSettings.getContrast());
                        saturationItem.setProgress(imageSettings.getSaturation());
                        sharpnessItem.setProgress(imageSettings.getSharpness());
                        // The reverse field holds the mirror code (0 to 3), which picks the mirror
                        // item to select.
                        refreshImageFlipStatus(imageSettings.getReverse());
                        onImageOptionsLoaded();
                    } else {
                        setImageControlsEnabled(false);
                        ToastUtil.show(getString(R.string.request_fail));
                    }
                }
            });
        }
    }

    private void onImageOptionsLoaded() {
    }

    /**
     * Maps a mirror code to its item and selects it: 0 normal, 1 horizontal, 2 vertical, 3
     * diagonal. Any other value, such as 4, is logged and leaves the current selection as it is.
     */
    private void refreshImageFlipStatus(int flip) {
        CheckSettingItemView2 targetView;
        switch (flip) {
            case 0:
                targetView = mirrorNormalItem;
                break;
            case 1:
                targetView = mirrorHorizontalItem;
                break;
            case 2:
                targetView = mirrorVerticalItem;
                break;
            case 3:
                targetView = mirrorDiagonalItem;
                break;
            default:
                Logger.w(TAG, String.format("refreshImageFlipStatus: illegal flip value:%s,please check!",
                        flip));
                return;
        }
        targetView.setSelected(true);
    }

    /**
     * Enables or disables the four bars and nine check items together. The default and sync views
     * are not included, so their handlers rely on their own imageSettings checks.
     */
    private void setImageControlsEnabled(boolean imageControlsEnabled) {
        brightnessItem.setEnabled(imageControlsEnabled);
        contrastItem.setEnabled(imageControlsEnabled);
        saturationItem.setEnabled(imageControlsEnabled);
        sharpnessItem.setEnabled(imageControlsEnabled);
        mirrorNormalItem.setEnabled(imageControlsEnabled);
        mirrorHorizontalItem.setEnabled(imageControlsEnabled);
        mirrorVerticalItem.setEnabled(imageControlsEnabled);
        mirrorDiagonalItem.setEnabled(imageControlsEnabled);
        autoLightItem.setEnabled(imageControlsEnabled);
        whiteLightItem.setEnabled(imageControlsEnabled);
        filamentLightItem.setEnabled(imageControlsEnabled);
        naturalLightItem.setEnabled(imageControlsEnabled);
        warmLightItem.setEnabled(imageControlsEnabled);
        // When disabled, the bars drop to 0 so they do not keep showing values from the previously
        // selected camera.
        if (!imageControlsEnabled) {
            brightnessItem.setProgress(0);
            contrastItem.setProgress(0);
            saturationItem.setProgress(0);
            sharpnessItem.setProgress(0);
        }
    }

    /**
     * Sends one mirror code to the device. The cached reverse value changes only after the device
     * confirms the write.
     */
    private void setImageFlip(final int flip) {
        Logger.i(TAG, "setImageFlip:" + flip);
        // Without a queried config there is no previous code to restore, so nothing is sent; the
        // item the click already selected stays selected.
        if (imageSettings == null) {
            Logger.w(TAG, "object getImageResponse is null");
            return;
        }
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.w(TAG, "setImageFlip: not jco device.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Captured before the request so the failure path can restore the selection that was
        // confirmed before the click.
        final int previousFlip = imageSettings.getReverse();
        ((CommonDevice) iotDevice).setImageReverse(flip, new SettingCallback() {
            @Override
            public boolean isSync() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Both the transport result and the device's own SettingResponse must report
                // success; a reply without data counts as a failure.
                if (response.isSuccess() && response.hasData()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse != null && settingResponse.isSuccess()) {
                        // The cache is updated before the items are refreshed, so the next flip
                        // request captures this value as its previous one.
                        imageSettings.setReverse(flip);
                        refreshImageFlipStatus(flip);
                        return;
                    }
                }
                // restore the flip selection that was active before the request
                imageSettings.setReverse(previousFlip);
                // Re-selects the item for the earlier code, so the item clicked before the request
                // no longer shows as applied. For example, clicking vertical (2) while horizontal
                // (1) is stored and getting a failure selects horizontal again. A stored code
                // outside 0 to 3 matches no case and selects nothing.
                switch (previousFlip) {
                    case 0:
                        mirrorNormalItem.setSelected(true);
                        break;
                    case 1:
                        mirrorHorizontalItem.setSelected(true);
                        break;
                    case 2:
                        mirrorVerticalItem.setSelected(true);
                        break;
                    case 3:
                        mirrorDiagonalItem.setSelected(true);
                        break;
                }
            }
        });
    }

    /**
     * Names the four adjustable values; each one picks both the ImageConfig field to change and
     * the seek bar to roll back.
     */
    private enum ImageAdjustType {
        brightness, contrast, saturation, sharpness,
    }

    /**
     * Writes one changed value to the device as part of a full config. progress is the bar's new
     * value and oldProgress is the cached value used for rollback.
     */
    private void setImageProgress(final ImageAdjustType type, final int progress, final int oldProgress) {
        Logger.i(TAG, "setImageProgress:" + progress + " oldProgress:" + oldProgress + " seekbar type:" + type);
        if (imageSettings == null) {
            Logger.w(TAG, "object getImageResponse is null");
            return;
        }
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.w(TAG, "setImageProgress: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // The cached config is copied first and only the copy is edited, so imageSettings keeps
        // the confirmed values until the device accepts the write. The other fields go out
        // unchanged.
        final ImageConfig newSettings = new ImageConfig(imageSettings);
        if (type == ImageAdjustType.brightness) {
            newSettings.setBright(progress);
        } else if (type == ImageAdjustType.contrast) {
            newSettings.setContrast(progress);
        } else if (type == ImageAdjustType.saturation) {
            newSettings.setSaturation(progress);
        } else if (type == ImageAdjustType.sharpness) {
            newSettings.setSharpness(progress);
        } else {
            Logger.w(TAG, "setImageProgress: unhandle seekbar type:" + type);
            return;
        }
        ((CommonDevice) iotDevice).setImageConfig(newSettings, new SettingCallback() {
            @Override
            public boolean isSync() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.hasData()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse != null && settingResponse.isSuccess()) {
                        // On success the edited copy becomes the cache, so the next drag reads its
                        // old value from the value just confirmed.
                        imageSettings = newSettings;
                        return;
                    }
                }
                // roll the seek bar back to its previous value
                SeekBarSettingItemView target;
                if (type == ImageAdjustType.brightness) {
                    target = brightnessItem;
                } else if (type == ImageAdjustType.contrast) {
                    target = contrastItem;
                } else if (type == ImageAdjustType.saturation) {
                    target = saturationItem;
                } else if (type == ImageAdjustType.sharpness) {
                    target = sharpnessItem;
                } else {
                    return;
                }
                target.setProgress(oldProgress);
            }
        });
    }

    /**
     * Writes a fixed default config and then re-reads it from the device instead of filling the
     * controls from local values.
     */
    private void setUseDefault() {
        Logger.i(TAG, "setUseDefault");
        // A queried config is required here even though its values are not used, so the reset is
        // only offered after the device has answered a query.
        if (imageSettings == null) {
            Logger.w(TAG, "object getImageResponse is null");
            return;
        }
        if (!(iotDevice instanceof CommonDevice)) {
            Logger.w(TAG, "setUseDefault: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // Built from scratch rather than copied: the four levels are set to 125, near the middle
        // of 0 to 255, and mirror code 0 (normal). Other ImageConfig fields keep whatever the
        // no-argument constructor gives them.
        final ImageConfig newSettings = new ImageConfig();
        newSettings.setBright(125);
        newSettings.setContrast(125);
        newSettings.setSaturation(125);
        newSettings.setSharpness(125);
        newSettings.setReverse(0);
        ((CommonDevice) iotDevice).setImageConfig(newSettings, new SettingCallback() {
            @Override
            public boolean isSync() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.hasData()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse != null && settingResponse.isSuccess()) {
                        // After a successful reset, every control, including the mirror selection,
                        // is refreshed by a new query, so the screen shows what the device
                        // actually stored. That query shows the loading view again.
                        requestImageOptions(cameraInfo);
                        return;
                    }
                }
                // On failure only a toast is shown; the controls and imageSettings keep their
                // earlier values.
                ToastUtil.show(getString(R.string.request_fail));
            }
        });
    }

    /**
     * Starts this screen for one channel of an NVR. Only the camera's IoT id and the channel index
     * go into the intent; the CameraInfo object itself does not.
     */
    public static void launch(Context context, final CameraInfo cameraInfo, int selectChannel) {
        Intent intent = new Intent(context, NvrImageSettingActivity.class);
        // cameraInfo must be non-null here, since its IoT id is read before the intent is sent.
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_nvr_selected_channel", selectChannel);
        context.startActivity(intent);
    }
}
