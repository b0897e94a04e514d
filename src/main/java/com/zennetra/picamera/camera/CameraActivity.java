package com.zennetra.picamera.camera;

import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.feature.FeatureFlags;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.utils.CloudVideoRecordManager;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.view.PlayerView;
import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Live view of one camera. Hosts the portrait presenter and the landscape view over one live
 * player, and swaps them when the orientation changes. The presenters reach the player view, the
 * PTZ delegate, the talk helper and the cloud VIP state through this activity.
 */
public class CameraActivity extends BaseActivity {
    private static final String EXTRA_IOT_ID = "extra_iot_id";

    private CameraInfo cameraInfo = null;
    private BaseIOTDevice iotDevice = null;
    private CameraLivePlayerHelper player = null;
    private PortraitCameraPresenter portraitPresenter = null;
    private LandscapeCameraView landscapePresenter = null;
    private PlayerBase currentPresenter = null;
    private PlayerView playerView = null;
    private View loadingView = null;
    private CameraDelegate cameraDelegate = null;
    private SpeakerHelper speakerHelper = null;
    private BooleanSetting muteSetting = null;
    private final FeatureFlags featureFlags = new FeatureFlags();
    private final CloudVideoRecordManager cloudRecordManager = new CloudVideoRecordManager();
    private VipInfo cloudVipExpireInfo = null;
    private boolean autoFullscreen = false;
    private boolean showGuide = true;
    private boolean onSpeakingMode = false;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Same as start; opening from the device list also lands in the portrait layout first.
     */
    public static void startFromDeviceList(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        if (null == cameraInfo) {
            Logger.info(TAG, "onCreate find cameraInfo of iotId[" + iotId + "] failed");
            DeviceUtils.restartFromCrash(this);
            finish();
            return;
        }
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        muteSetting = App.getInstance().getStartupConfig();
        player = new CameraLivePlayerHelper(cameraInfo);
        cameraDelegate = new PtzControlDelegate(this, cameraInfo);
        speakerHelper = new SpeakerHelper(cameraInfo);
        speakerHelper.init(player);

        portraitPresenter = new PortraitCameraPresenter(this, player);
        landscapePresenter = new LandscapeCameraView(this, player);
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            currentPresenter = portraitPresenter;
        } else {
            currentPresenter = landscapePresenter;
        }
        // setContentView runs initUI, which needs the presenters.
        setContentView(R.layout.activity_camera);
        currentPresenter.onCreate(savedInstanceState);
        loadCapacity();
    }

    @Override
    protected void initUI() {
        playerView = (PlayerView) findViewById(R.id.view_player);
        loadingView = findViewById(R.id.view_loading);
        player.setTextureView(playerView.getTextureView());
        portraitPresenter.initPortraitUi();
        landscapePresenter.initViews();
        bindPlayerEvents();
    }

    /**
     * The player's events go to the presenter on screen. The two presenters name some events
     * differently; each takes the name it knows (the other is a no-op default of PlayerBase).
     */
    private void bindPlayerEvents() {
        player.setFirstFrameListener(() -> currentPresenter.onPlayerStarted());
        player.setPlayerStateListener(state -> {
            if (LVPlayerState.STATE_BUFFERING.getValue() == state) {
                currentPresenter.showPlayerLoading();
                currentPresenter.onPlayerPreparing();
            }
        });
        player.setCallback(new PlayerCallback() {
            @Override
            public void onPlayerError(PlayerException error) {
                currentPresenter.showPlayerError();
                currentPresenter.onPlayError();
            }

            @Override
            public void onPlaybackStopped() {
                currentPresenter.onPlayerStopped();
            }

            @Override
            public void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis) {
                currentPresenter.onPlayerRetry();
                retryHandler.postDelayed(retryTask, reconnectDelayMillis);
            }
        });
    }

    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (player.isOnRestartState()) {
                player.restart();
            }
        }
    };

    /**
     * The camera's abilities (PTZ, talk, lens cover ...) decide which controls the page offers;
     * once they are known the presenter on screen lays its controls out again.
     */
    private void loadCapacity() {
        addDisposable(CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    currentPresenter.onDeviceReady();
                    currentPresenter.onDeviceCapabilityChanged();
                }, e -> Logger.info(TAG, "loadCapacity failed: " + e)));
    }

    /**
     * The stream plays while the screen is visible: an online camera starts it, one offline shows
     * why instead.
     */
    private void startLive() {
        if (!cameraInfo.isStatusOnline()) {
            currentPresenter.onPlayerNotReady();
            currentPresenter.onDeviceUnavailable();
            return;
        }
        if (!player.isStarted()) {
            currentPresenter.onPlayerStarting();
            player.start();
        }
    }

    /**
     * The camera pushes its power state (DeviceStatus 1 on, 2 shut down): once it is on again the
     * stream starts, as it does when the page shows; once it is shut down the stream stops and the
     * presenter on screen shows the shut-down state (each takes the name it knows).
     */
    private final ValueChangeListener<IntProperty> deviceStatusListener = new ValueChangeListener<IntProperty>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String key, @NonNull ErrorInfo info,
                                   @Nullable IntProperty oldValue, @NonNull IntProperty newValue) {
            if (1 == newValue.getIntValue()) {
                startLive();
            } else if (2 == newValue.getIntValue()) {
                player.stop();
                currentPresenter.showPlayerError();
                currentPresenter.onDevicePowerOff();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (null != cameraDelegate) {
            // The PTZ commands go out on their own thread while the page is visible.
            cameraDelegate.start();
        }
        if (null != currentPresenter) {
            currentPresenter.onStart();
            startLive();
            DevicePushManager.getInstance().register(cameraInfo.getIotId(), "DeviceStatus", deviceStatusListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != currentPresenter) {
            currentPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != currentPresenter) {
            currentPresenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != currentPresenter) {
            currentPresenter.onStop();
        }
        retryHandler.removeCallbacks(retryTask);
        if (null != cameraInfo) {
            DevicePushManager.getInstance().unregister(cameraInfo.getIotId(), "DeviceStatus", deviceStatusListener);
        }
        if (null != cameraDelegate) {
            cameraDelegate.stop();
        }
        if (null != player && player.isStarted()) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate may have finished early, before any of these were made.
        if (null != currentPresenter) {
            currentPresenter.onDestroy();
        }
        if (null != speakerHelper) {
            speakerHelper.release();
        }
        if (null != player) {
            player.release();
        }
        featureFlags.hide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != currentPresenter) {
            currentPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlayerBase next = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation
                ? landscapePresenter : portraitPresenter;
        if (next != currentPresenter) {
            // Leaving portrait hides its views; the landscape presenter shows its own over the
            // player, and the way back restores the portrait page.
            if (next == landscapePresenter) {
                portraitPresenter.onPauseAndHide();
                landscapePresenter.attach();
            } else {
                landscapePresenter.detach();
                portraitPresenter.onConfigurationChangedForInit();
            }
            currentPresenter = next;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * From the landscape layout, back returns to portrait; from portrait it leaves the screen.
     */
    public void goBack() {
        if (currentPresenter == landscapePresenter) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    public void openFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void onTitleClick() {
        goBack();
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Touches on the player layers go to the player view (zoom and drag).
     */
    private final View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    public View.OnTouchListener getPlayerTouchListener() {
        return playerTouchListener;
    }

    public CameraDelegate getCameraDelegate() {
        return cameraDelegate;
    }

    public BaseIOTDevice getIotDevice() {
        return iotDevice;
    }

    public BooleanSetting getMuteSetting() {
        return muteSetting;
    }

    public SpeakerHelper getSpeakerHelper() {
        return speakerHelper;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public CloudVideoRecordManager getCloudRecordManager() {
        return cloudRecordManager;
    }

    public Bitmap getCurrentFrame() {
        return player.snapshot();
    }

    public VipInfo getCloudVipExpireInfo() {
        return cloudVipExpireInfo;
    }

    public void setCloudVipExpireInfo(VipInfo cloudVipExpireInfo) {
        this.cloudVipExpireInfo = cloudVipExpireInfo;
    }

    /**
     * The cloud service of this camera was bought once and has run out.
     */
    public boolean isServiceExpired() {
        return null != cloudVipExpireInfo && cloudVipExpireInfo.isExpired();
    }

    /**
     * A camera that streams only through the cloud can't be watched once its service ran out.
     */
    public boolean isCloudServiceRequired() {
        return (cameraInfo.getIotDevice() instanceof CommonDeviceCapacity && ((CommonDeviceCapacity) cameraInfo.getIotDevice()).hasBattery()) && isServiceExpired();
    }

    public void refreshViewStatus() {
        if (null != currentPresenter) {
            currentPresenter.refreshControls();
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showSpeakingDialog() {
        onSpeakingMode = true;
    }

    public void hideSpeakingDialog() {
        onSpeakingMode = false;
    }

    public boolean isOnSpeakingMode() {
        return onSpeakingMode;
    }

    // Talk (mode 1) keeps the screen on while it runs.
    public void onMonitorStart() {
        onSpeakingMode = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onMonitorStop() {
        onSpeakingMode = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onAudioPermissionDenied(int requestCode) {
        Toast.makeText(this, R.string.permission_description_record_audio, Toast.LENGTH_SHORT).show();
    }

    // The hint is given once; the presenter writes the preference when it shows it.
    public boolean shouldPromptVoiceCallRingtone() {
        return !PreferenceHelper.isVoiceCallRingtonePrompt(this);
    }

    public boolean isAutoFullscreen() {
        return autoFullscreen;
    }

    public void setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
    }

    public boolean shouldShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }
}
