/*
 * Shows a muted live preview of one NVR channel above controls for its image settings, and reads
 * and writes those settings on the device through Sk service requests. When a channel's device is
 * selected, it stops any running preview, builds the device client, checks capability, restarts
 * the preview, and then fetches the slider ranges followed by the current settings, which fill the
 * sliders and the flip choice. The fetched ImageSettings object is the shared state: each change
 * (a flip choice, a finished slider drag or the defaults button) edits it in place and sends the
 * whole object back with SK_SETTING_SET_IMAGE. A failed write puts the previous value back in both
 * the object and the view, and a failed fetch disables the controls. The preview follows the
 * lifecycle: it is restarted in onStart, stopped in onStop and released in onDestroy.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.ImageOptions;
import com.zennetra.picamera.bean.response.ImageOptionsResp;
import com.zennetra.picamera.bean.response.ImageSettings;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own click, seek-bar-owner and player listener, so each player callback below lands
 * on this activity while startPlayer has it registered.
 */
public class SkyNvrImageSettingActivity extends BaseNvrChannelSettingActivity implements PlayerEventListener, View.OnClickListener,
        OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener,
        PlayerCallback {
    private static final String TAG = SkyNvrImageSettingActivity.class.getSimpleName();
    /**
     * Overlay with an animated icon; startPlayer shows it and the first rendered frame hides it.
     */
    private CameraConnectingView connectingView = null;
    private TextureView playerView = null;

    private LoadingView loadingView;

    /**
     * Created once in initUI and reused for every selected channel; set to null only after release
     * in onDestroy, which is why the lifecycle methods check it first.
     */
    private CameraLivePlayerHelper player = null;

    /**
     * Camera of the currently selected channel; it stays null until onDeviceSelected runs, so
     * onStart skips the preview until then.
     */
    private CameraInfo cameraInfo = null;

    /**
     * Client used by the three write paths (flip, slider, defaults); it is rebuilt from cameraInfo
     * on each channel selection.
     */
    private BaseIOTDevice deviceClient = null;

    private CommonTitleView titleView;
    private SeekBarSettingItemView brightnessBar;
    private SeekBarSettingItemView contrastBar;
    private SeekBarSettingItemView saturationBar;
    private SeekBarSettingItemView sharpnessBar;

    private CheckSettingItemView2 normalMirrorView;
    private CheckSettingItemView2 verticalMirrorView;
    private CheckSettingItemView2 horizontalMirrorView;
    private CheckSettingItemView2 diagonalMirrorView;

    private CheckSettingItemView2 autoLightView;
    private CheckSettingItemView2 whiteLightView;
    private CheckSettingItemView2 filamentLightView;
    private CheckSettingItemView2 naturalLightView;
    private CheckSettingItemView2 warmLightView;
    private View useDefaultView;
    private View syncAllChannelView;

    private CameraInfo pendingCameraInfo;
    /**
     * Settings last fetched from the device, edited in place by every write and sent whole each
     * time. It is null until a fetch returns data, so the write paths and the slider listener
     * return early before that.
     */
    private ImageSettings imageResponse;

    /**
     * Checks the device's capability off the main thread and handles the result on the main
     * thread. The failure is logged even when the screen is no longer started, but views are only
     * touched once isStartedState() passes; on success the camera's IoT device is cast to
     * CommonDeviceCapacity and handed to onDeviceReady.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean capable) throws Exception {
                        if (!capable) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (capable) {
                            onDeviceReady((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Loads the device properties only to drive the loading indicator; the loaded property is not
     * read here, and a failure only shows an error toast.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperties(cameraInfo,
                new DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onSuccess(@NonNull DeviceProperty property) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        ToastUtil.show(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                }
        );
    }

    /**
     * Binds a new helper to the preview TextureView; which camera it plays is set later in
     * resetPlayer.
     */
    private void createPlayer() {
        player = new CameraLivePlayerHelper();
        player.setTextureView(playerView);
    }

    /**
     * Selects the flip option matching the device value: 0 normal, 1 diagonal, 2 horizontal, 3
     * vertical. Any other value is logged and leaves the current selection untouched, so a bad
     * value never throws.
     */
    private void refreshImageFlipStatus(ImageSettings result) {
        CheckSettingItemView2 lastSelectedView;
        switch(result.getFlip()){
            case 0:
                lastSelectedView = normalMirrorView;
                break;
            case 1:
                lastSelectedView = diagonalMirrorView;
                break;
            case 2:
                lastSelectedView = horizontalMirrorView;
                break;
            case 3:
                lastSelectedView = verticalMirrorView;
                break;
            default:
                Logger.warn(TAG,String.format("refreshImageFlipStatus: illegal flip value:%s,please check!", result.getFlip()));
                return;
        }
        lastSelectedView.setSelected(true);
    }


    /**
     * Copies the four levels into the sliders, then updates the flip choice and the preset choice;
     * a null argument is logged and ignored.
     */
    private void refreshUIStatus(ImageSettings response) {
        if (response == null) {
            Logger.info(TAG,"refreshUIStatus: param GetImageResponse is null.");
            return;
        }
        brightnessBar.setProgress(response.getBrightness());
        contrastBar.setProgress(response.getContrast());
        saturationBar.setProgress(response.getSaturation());
        sharpnessBar.setProgress(response.getSharpness());
        refreshImageFlipStatus(response);
        refreshPresetStatus(response);
    }

    private void refreshPresetStatus(ImageSettings response) {
    }

    /**
     * First step of the fetch chain: asks the device for each slider's range and, only when that
     * succeeds, calls requestImageSettingInfo, so the ranges are set on the sliders before any
     * progress value arrives. It builds its own IoT device from the passed camera rather than
     * using deviceClient.
     */
    private void requestImageOptions(final CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        String request = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_IMAGE_OPTION");

        BaseIOTDevice iot = null;
        if (cameraInfo != null) {
            iot = IotDeviceFactory.createDevice(cameraInfo);
        }

        if (iot != null) {
            iot.invokeSkService(request, new ResponseCallback<ImageOptionsResp>() {
                @Override
                public Class<ImageOptionsResp> getResponseClass() {
                    return ImageOptionsResp.class;
                }

                @Override
                public boolean shouldNotifyOnMain() {
                    return true;
                }

                @Override
                public void onResult(Response2<ImageOptionsResp> responseResp) {
                    Logger.debug(TAG, "requestImageOptions:" + responseResp);
                    // Replies arrive on the main thread, possibly after the screen has gone;
                    // returning here keeps the callback from touching destroyed views.
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (responseResp.isSuccessful() && responseResp.hasData()) {
                        ImageOptionsResp response = responseResp.getData();
                        if (response != null && response.isSuccess()) {
                            // Wraps the raw images list so each setting's min and max can be read
                            // by name, for example a brightness range of 0 to 100 becomes the
                            // brightness slider's bounds.
                            ImageOptions imageOptions = new ImageOptions(response.getImages());
                            brightnessBar.setMax(imageOptions.getBrightness().getMax());
                            contrastBar.setMax(imageOptions.getContrast().getMax());
                            saturationBar.setMax(imageOptions.getSaturation().getMax());
                            sharpnessBar.setMax(imageOptions.getSharpness().getMax());

                            brightnessBar.setMin(imageOptions.getBrightness().getMin());
                            contrastBar.setMin(imageOptions.getContrast().getMin());
                            saturationBar.setMin(imageOptions.getSaturation().getMin());
                            sharpnessBar.setMin(imageOptions.getSharpness().getMin());
                            requestImageSettingInfo(cameraInfo);
                            return;
                        }else{
                            Logger.error(TAG,"requestImageOptions failed:"+(response==null?"response is null": response.getMsg()));
                        }
                    }
                    // Reached on a transport failure, missing data, or a reply whose isSuccess is
                    // false; the controls are disabled and zeroed so no write can be sent against
                    // unknown ranges.
                    setControlsEnabled(false);
                    ToastUtil.show(getString(R.string.request_fail));
                }
            });
        }
    }

    /**
     * Second step of the fetch chain: reads the current image settings, stores them in
     * imageResponse and fills the controls. The field is assigned whenever the reply carries data,
     * even when its success flag is false, but the controls are only enabled and refreshed on
     * success.
     */
    private void requestImageSettingInfo(final CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        String request = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_IMAGE");

        BaseIOTDevice iot = null;
        if (cameraInfo != null) {
            iot = IotDeviceFactory.createDevice(cameraInfo);
        }
        if (iot != null) {
            iot.invokeSkService(request, new ResponseCallback<ImageSettings>() {
                @Override
                public Class<ImageSettings> getResponseClass() {
                    return ImageSettings.class;
                }

                @Override
                public boolean shouldNotifyOnMain() {
                    return true;
                }

                @Override
                public void onResult(Response2<ImageSettings> imageResp) {
                    Logger.debug(TAG, "requestImageSettingInfo:" + imageResp);
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (imageResp.isSuccessful() && imageResp.hasData()) {
                        imageResponse = imageResp.getData();
                        if (imageResponse != null && imageResponse.isSuccess()) {
                            setControlsEnabled(true);
                            refreshUIStatus(imageResponse);
                            return;
                        }else{
                            Logger.error(TAG,"requestImageSettingInfo failed:"+(imageResponse==null?"response is null":imageResponse.getMsg()));
                        }
                    }
                    setControlsEnabled(false);
                    ToastUtil.show(getString(R.string.request_fail));
                }
            });
        }

    }

    /**
     * Points both the player and the connecting overlay at the current camera and starts playback;
     * cameraInfo may be null here, which the log line allows for.
     */
    private void resetPlayer() {
        Logger.info(TAG, "resetPlayer: " + (
                cameraInfo == null ? "null" :
                        cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName()));
        player.setCameraInfo(cameraInfo);
        connectingView.setCameraInfo(cameraInfo);
        startPlayer();
    }



    /**
     * Registers this activity on the player before start so that early events such as the first
     * frame are not missed, then mutes the preview and shows the connecting animation until
     * onRenderedFirstFrame hides it.
     */
    private void startPlayer() {
        player.setPreparedListener(this);
        player.setFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setCallback(this);


        player.start();
        player.setMute(true);
        connectingView.startIconAnimation();
        connectingView.setVisibility(View.VISIBLE);
    }


    /**
     * Writes a new flip value. The caller has already selected the clicked option, so the write is
     * optimistic: the previous value is kept and, if the device rejects the write or the reply is
     * missing, both imageResponse and the selected view go back to it. For example choosing
     * horizontal (2) while normal (0) is active sends 2, and a failure sets 0 and reselects the
     * normal option.
     */
    private void setImageFlip(int value) {
        Logger.debug(TAG,"setImageFlip:"+value);
        if(imageResponse==null){
            Logger.warn(TAG,"object getImageResponse is null");
            return;
        }
        final int lastValue = imageResponse.getFlip();
        imageResponse.setFlip(value);
        // A zero default flag marks this as an explicit setting rather than a reset to defaults;
        // setUseDefault leaves the flag at 1, so each write path sets it again.
        imageResponse.setDefaultFlag(0);
        loadingView.setVisibility(View.VISIBLE);
        String message = ProtocolUtils.toProtocolJson("SK_SETTING_SET_IMAGE", imageResponse);
        deviceClient.invokeSkService(message, new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean shouldNotifyOnMain() {
                return true;
            }

            @Override
            public void onResult(final Response2<BaseResponse> response) {
                if (isDestroyed()) return;

                loadingView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.hasData()) {
                    BaseResponse baseResponse = response.getData();
                    if (baseResponse != null && baseResponse.isSuccess()) {
                        // Success keeps the optimistic selection and the edited value as they are.
                        return;
                    }
                }
                imageResponse.setFlip(lastValue);
                CheckSettingItemView2 lastSelectedView;
                switch(lastValue){
                    case 0:
                        lastSelectedView = normalMirrorView;
                        break;
                    case 2:
                        lastSelectedView = horizontalMirrorView;
                        break;
                    case 3:
                        lastSelectedView = verticalMirrorView;
                        break;
                    case 1:
                        lastSelectedView = diagonalMirrorView;
                        break;
                    // Values outside 0 to 3 have no matching option, so the selection is left as
                    // it is.
                    default:
                        return;
                }
                lastSelectedView.setSelected(true);
            }
        });
    }

    /**
     * Sends one slider change. The new value goes into imageResponse, then all four levels are
     * capped at their slider's max before the whole object is sent, so a stored value above a
     * later, narrower range is never sent; for example a stored contrast of 120 with a max of 100
     * goes out as 100. The lower bound is not checked.
     */
    private void setImageProgress(final SeekBarType type,int currentProgress,final int oldProgress) {
        Logger.debug(TAG,"setImageProgress:"+currentProgress+ " oldProgress:"+oldProgress+" seekbar type:"+type);
        if(imageResponse==null){
            Logger.warn(TAG,"object getImageResponse is null");
            return;
        }
        if(type==SeekBarType.brightness){
            imageResponse.setBrightness(currentProgress);
        }else if(type==SeekBarType.contrast){
            imageResponse.setContrast(currentProgress);
        }else if(type==SeekBarType.saturation){
            imageResponse.setSaturation(currentProgress);
        }else if(type==SeekBarType.sharpness){
            imageResponse.setSharpness(currentProgress);
        }

        imageResponse.setBrightness(Math.min(imageResponse.getBrightness(),brightnessBar.getMax()));
        imageResponse.setContrast(Math.min(imageResponse.getContrast(),contrastBar.getMax()));
        imageResponse.setSaturation(Math.min(imageResponse.getSaturation(),saturationBar.getMax()));
        imageResponse.setSharpness(Math.min(imageResponse.getSharpness(),sharpnessBar.getMax()));

        imageResponse.setDefaultFlag(0);
        loadingView.setVisibility(View.VISIBLE);
        String message = ProtocolUtils.toProtocolJson("SK_SETTING_SET_IMAGE", imageResponse);
        deviceClient.invokeSkService(message, new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean shouldNotifyOnMain() {
                return true;
            }

            @Override
            public void onResult(final Response2<BaseResponse> response) {
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.hasData() && response.getData().isSuccess()) {
                    //set success
                    return;
                }
                // restore the old value and show the old progress
                if(type==SeekBarType.brightness){
                    imageResponse.setBrightness(oldProgress);
                    brightnessBar.setProgress(oldProgress);
                }else if(type==SeekBarType.contrast){
                    imageResponse.setContrast(oldProgress);
                    contrastBar.setProgress(oldProgress);
                }else if(type==SeekBarType.saturation){
                    imageResponse.setSaturation(oldProgress);
                    saturationBar.setProgress(oldProgress);
                }else if(type==SeekBarType.sharpness){
                    imageResponse.setSharpness(oldProgress);
                    sharpnessBar.setProgress(oldProgress);
                }
            }
        });
    }

    /**
     * Turns all slider, flip and preset controls on or off together. Disabling also moves the four
     * sliders to 0 so stale values from another channel are not shown; enabling leaves progress
     * for refreshUIStatus to set.
     */
    private void setControlsEnabled(boolean enabled) {
        brightnessBar.setEnabled(enabled);
        contrastBar.setEnabled(enabled);
        saturationBar.setEnabled(enabled);
        sharpnessBar.setEnabled(enabled);
        normalMirrorView.setEnabled(enabled);
        horizontalMirrorView.setEnabled(enabled);
        verticalMirrorView.setEnabled(enabled);
        diagonalMirrorView.setEnabled(enabled);
        autoLightView.setEnabled(enabled);
        whiteLightView.setEnabled(enabled);
        filamentLightView.setEnabled(enabled);
        naturalLightView.setEnabled(enabled);
        warmLightView.setEnabled(enabled);
        if(!enabled){
            brightnessBar.setProgress(0);
            contrastBar.setProgress(0);
            saturationBar.setProgress(0);
            sharpnessBar.setProgress(0);
        }
    }

    /**
     * Asks the device to restore its default image settings by sending the current object with the
     * default flag set to 1. On success the whole fetch chain is rerun, which reloads ranges and
     * values and replaces imageResponse; on failure only a toast is shown and the flag stays at 1
     * until the next write clears it.
     */
    private void setUseDefault() {

        Logger.debug(TAG,"setUseDefault");
        if(imageResponse==null){
            Logger.warn(TAG,"object getImageResponse is null");
            return;
        }
        imageResponse.setDefaultFlag(1);
        loadingView.setVisibility(View.VISIBLE);
        String message = ProtocolUtils.toProtocolJson("SK_SETTING_SET_IMAGE", imageResponse);
        deviceClient.invokeSkService(message, new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean shouldNotifyOnMain() {
                return true;
            }

            @Override
            public void onResult(final Response2<BaseResponse> response) {
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.hasData()) {
                    BaseResponse baseResponse = response.getData();
                    if (baseResponse != null && baseResponse.isSuccess()) {
                        //set success
                        requestImageOptions(cameraInfo);
                        return;
                    }
                }
                ToastUtil.show(getString(R.string.setting_failed));
            }
        });
    }

    // Opens the image settings of the given NVR channel
    public static void start(Context context, CameraInfo cameraInfo, int channel) {
        // The channel is passed by the IoT id plus a channel index rather than the CameraInfo
        // object itself, so cameraInfo must not be null here.
        Intent intent = new Intent(context, SkyNvrImageSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    //停止播放
    private void stopPlayer() {

        player.stop();
        player.setPreparedListener(null);
        player.setFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setCallback(null);

    }

    private void handleDeviceInfo(CommonDeviceCapacity capacity) {
    }

    /**
     * Runs after a successful capability check; the capacity is passed to handleDeviceInfo and the
     * property load then starts.
     */
    private void onDeviceReady(CommonDeviceCapacity capacity) {
        handleDeviceInfo(capacity);
        initDevicePropertyValue();
    }
    @Override
    public void onPlayerError(PlayerException error) {

    }

    @Override
    public void findViews() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        playerView = (TextureView) findViewById(R.id.view_player);
        connectingView = (CameraConnectingView) findViewById(R.id.view_connecting);

        brightnessBar = (SeekBarSettingItemView) findViewById(R.id.view_brightness);
        contrastBar = (SeekBarSettingItemView) findViewById(R.id.view_contrast);
        saturationBar = (SeekBarSettingItemView) findViewById(R.id.view_saturation);
        sharpnessBar = (SeekBarSettingItemView) findViewById(R.id.view_sharpness);

        normalMirrorView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_normal);
        verticalMirrorView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_vertical);
        horizontalMirrorView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_horizontal);
        diagonalMirrorView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_diagonal);

        autoLightView = (CheckSettingItemView2) findViewById(R.id.view_setting_image_auto);
        whiteLightView = (CheckSettingItemView2) findViewById(R.id.view_setting_image_white_light);
        filamentLightView = (CheckSettingItemView2) findViewById(R.id.view_setting_image_filament_light);
        naturalLightView = (CheckSettingItemView2) findViewById(R.id.view_setting_image_natural_light);
        warmLightView = (CheckSettingItemView2) findViewById(R.id.view_setting_image_warm_light);
        useDefaultView = findViewById(R.id.view_use_default_params);
        syncAllChannelView = findViewById(R.id.view_sync_all_channel);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            super.getData();
            initParams();
            initData();
            requestData();
        }
    }

    @Override
    public void requestData() {
    }

    @Override
    protected void initUI() {
        super.initUI();
        findViews();
        setListeners();
        createPlayer();
    }

    @Override
    public void initParams() {
    }

    @Override
    public void setListeners() {

        normalMirrorView.setOnClickListener(this);
        verticalMirrorView.setOnClickListener(this);
        horizontalMirrorView.setOnClickListener(this);
        diagonalMirrorView.setOnClickListener(this);


        autoLightView.setOnClickListener(this);
        whiteLightView.setOnClickListener(this);
        filamentLightView.setOnClickListener(this);
        naturalLightView.setOnClickListener(this);
        warmLightView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        useDefaultView.setOnClickListener(this);
        syncAllChannelView.setOnClickListener(this);

        brightnessBar.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.brightness));
        contrastBar.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.contrast));
        saturationBar.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.saturation));
        sharpnessBar.setOnSeekBarChangeListener(new SeekBarListener(SeekBarType.sharpness));


    }



    @Override
    protected void onChannelInfoFailed() {
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onChannelInfoLoaded() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //flip
            case R.id.view_video_mirror_normal:
                normalMirrorView.setSelected(true);
                setImageFlip(0);
                break;
            case R.id.view_video_mirror_horizontal:
                horizontalMirrorView.setSelected(true);
                setImageFlip(2);
                break;
            case R.id.view_video_mirror_vertical:
                verticalMirrorView.setSelected(true);
                setImageFlip(3);
                break;
            case R.id.view_video_mirror_diagonal:
                diagonalMirrorView.setSelected(true);
                setImageFlip(1);
                break;

            //preset mode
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
            case R.id.view_title:
                onBackPressed();
                break;
            case R.id.view_use_default_params:
                setUseDefault();
                break;
            case R.id.view_sync_all_channel:
                break;

            default:
                Logger.warn(TAG,"onClick: unHandle click event,please check!");
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_image);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlayerStateChange(int state) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRenderedFirstFrame() {
        connectingView.stopIconAnimation();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (player != null && cameraInfo != null) {
            resetPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            stopPlayer();
        }
    }

    @Override
    public void refreshViews() {
    }

    @Override
    protected void onDeviceSelected(CameraInfo cameraInfo) {
        stopPlayer();
        this.cameraInfo = cameraInfo;
        deviceClient = IotDeviceFactory.createDevice(cameraInfo);

        requestDeviceCapacity();
        resetPlayer();
        requestImageOptions(cameraInfo);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPlayerErrorRetry(PlayerException error, long position) {
    }

    /** The preview stopped; the screen keeps its sliders as they are. */
    @Override
    public void onPlaybackStopped() {
    }


    /**
     * Names which of the four image levels a slider controls, so one listener class and one write
     * method can serve all four.
     */
    private enum SeekBarType{brightness,contrast,saturation,sharpness};
    /**
     * Writes only when a drag ends, in onStopTrackingTouch, so a drag sends one request instead of
     * one per progress step.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener{

        private SeekBarType seekBarType;
        public SeekBarListener(SeekBarType type){
            seekBarType=type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * The bar's progress has already moved, so the old value comes from imageResponse, which
         * still holds the last value sent or fetched. For example brightness stored as 50 and
         * dragged to 70 calls setImageProgress(brightness, 70, 50), and a failed write puts 50
         * back.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            int oldProgress=0;
            if(imageResponse==null) {
                Logger.warn(TAG,"onStopTrackingTouch, object getImageResponse is null");
                return;
            }

            if(seekBarType==SeekBarType.brightness){
                oldProgress=imageResponse.getBrightness();
            }else if(seekBarType==SeekBarType.contrast){
                oldProgress=imageResponse.getContrast();
            }else if(seekBarType==SeekBarType.saturation){
                oldProgress=imageResponse.getSaturation();
            }else if(seekBarType==SeekBarType.sharpness){
                oldProgress=imageResponse.getSharpness();
            }else{
                Logger.warn(TAG,"onStopTrackingTouch: illegal seekBarType:"+seekBarType);
                return;
            }
            setImageProgress(seekBarType,seekBar.getProgress(),oldProgress);
        }
    }
}
