/*
 * Drives the full-screen landscape overlay of the camera live view. It finds its views under one
 * root layout and wraps the buttons in state controllers collected in controlList. It then turns
 * player, device, recording and intercom events into view and controller updates. The activity
 * calls initViews first, then attach or onCreate, then the lifecycle methods; onStart must come
 * before onResume, because the SpeakerHelper fetched there is used to register callbacks and
 * restore the call UI. Touches and clicks arrive through onTouch and onClick, which dispatch by
 * view, while anonymous callbacks receive recording, speaker, volume, timer and snapshot events.
 */
package com.zennetra.picamera.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.camera.state.IntercomPresenter;
import com.zennetra.picamera.camera.state.LandscapeRockerState;
import com.zennetra.picamera.camera.state.LensCoverState;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.state.PlayerLayoutSelectState;
import com.zennetra.picamera.camera.state.PlayerStartedViewState;
import com.zennetra.picamera.camera.state.RecordState;
import com.zennetra.picamera.camera.state.StartPlayState;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.feature.FeatureFlags;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 横屏摄像机页面的视图控制
 */
public class LandscapeCameraView implements
        PlayerBase,
        View.OnClickListener,
        View.OnTouchListener, RockerView.DirectionCallback {
    private static final String TAG = LandscapeCameraView.class.getSimpleName();
    /**
     * Enlarged scale of the active intercom mode button. The same value is the end of both grow
     * animations, the start of both shrink animations and the initial scale of the speak view, so
     * the two mode buttons only move between 1 and this size.
     */
    private final float scaleFactor = 1.8548387f;

    private CameraActivity activity = null;
    private CameraLivePlayerHelper cameraController = null;
    /**
     * Fetched from the activity in onStart and set to null in onStop. The speak, call and callback
     * methods dereference it without a check, so they are only valid between those two calls.
     */
    private SpeakerHelper phonecallManager = null;

    private ViewGroup rootView = null;
    private LandscapeTitleView titleView = null;
    private CameraLandscapePlayerLayout playerLayout = null;
    private RockerView rockerView = null;

    private View recordClockView = null;
    private TextView recordTimeText = null;
    private ImageExView speakingPanelOpener = null;
    private ImageView recordButton = null;
    private ImageView muteButton = null;
    private ImageView lensCoverView = null;
    private ImageView snapPictureButton = null;

    private View speakingPanel = null;
    private DialingStateImageView speakModeView = null;
    private DialingStateImageView phonecallModeView = null;

    private TextView speakHintView = null;
    private TextView phonecallHintView = null;
    private TextView callDurationHintView = null;
    private TextView callTimerView = null;

    private TextView networkSpeedView = null;
    private CameraResolutionView resolutionView = null;
    private ImageView startPlayButton = null;
    private TextureView snapPictureAnimView = null;

    /**
     * Holds every state controller built in initControllers, eight in all. List-wide
     * ControllerListUtils calls also reach startPlayController, so code that wants the start play
     * button in a different state sets it after the list-wide call.
     */
    private List<ToggleBase> controlList = new ArrayList<>();

    private IntercomPresenter speakingPanelController = null;
    private PlayerStartedViewState snapPictureController = null;
    private RecordState recordController = null;
    private PlayerLayoutSelectState muteController = null;
    private PlayerLayoutForceHideState playerController = null;
    private LandscapeRockerState deviceInfoController = null;
    private StartPlayState startPlayController = null;
    private LensCoverState lensCoverController = null;

    /**
     * Ticks while a two-way call is on the line; each tick adds to the speaker helper's talk time
     * and redraws callTimerView.
     */
    private CountdownTimer callTimer = null;

    /**
     * Set by onStart and onResume and cleared by onStop and onPause. The stop and pause paths
     * return early when the flag is already clear, and asynchronous callbacks check these flags to
     * drop results that arrive after the overlay went away.
     */
    private boolean started = false;
    private boolean resumed = false;

    /**
     * Most recent snapshot task. It is kept after finishing so onSnapTouch can open its saved
     * file, and it is cancelled in onPause and before a new snapshot starts.
     */
    private PictureCaptureTask captureTask = null;
    private AnimatorSet phonecallGrowAnim = null;
    private AnimatorSet phonecallShrinkAnim = null;
    private AnimatorSet speakGrowAnim = null;
    private AnimatorSet speakShrinkAnim = null;

    /**
     * The mode switch methods keep at most one of these two flags true, because entering one mode
     * first leaves the other.
     */
    private boolean phonecallActive = false;
    private boolean speakModeActive = false;
    private EdgeEffectView edgeEffectView;

    /**
     * Field initializers such as callTimerListener and recordCallback run before this body, so the
     * timer receives a non-null callback here. No views are touched until initViews.
     */
    public LandscapeCameraView(CameraActivity activity, CameraLivePlayerHelper cameraController) {
        // 通话计时器，每秒更新一次
        callTimer = new CountdownTimer(1000L, TimeUnit.MILLISECONDS, callTimerListener);
        this.activity = activity;
        this.cameraController = cameraController;
    }

    /**
     * 全屏模板
     */
    private void enterFullScreen() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // FLAG_FULLSCREEN is ORed into the existing attributes rather than replacing them, so
        // flags already set on the window are kept.
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the overlay
        // and player can cover the whole display.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // 隐藏系统控件
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);

        // 隐藏ActionBar
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The player view gets its own full-screen setting only after the window and action bar
        // are prepared.
        activity.getPlayerView().setFullScreen();
    }

    @Override
    public void onPlayerPreparing() {
        playerLayout.onEditEnd();
    }

    /**
     * 刷新控制列表
     */
    private void refreshRecordPrivilege() {
        // Control enabling follows the online flag. This runs last in onResume and
        // initViews, so it overrides earlier enabling there.
        boolean online = cameraController.getCameraInfo().isStatusOnline();
        ControllerListUtils.setEnabled(controlList, online);
    }

    private void refreshSpeakPrivilege() {
        // Visibility of every controller follows the camera's single-channel flag; the opposite
        // case hides the whole list.
        boolean singleChannel = cameraController.getCameraInfo().isSingleChannel();
        ControllerListUtils.setVisible(controlList, singleChannel);
    }

    @Override
    public void notifyDevicePropertyValueUpdate() {
        Logger.debug(TAG, "notifyDevicePropertyValueUpdate");
        refreshResolutionState();
    }

    @Override
    public void onDeviceCapabilityChanged() {
        refreshDeviceCapability();
    }

    @Override
    public void onPlayerStarting() {
        // All controllers are deactivated first and only then is the start play control
        // reactivated. Because startPlayController is in controlList, swapping these two calls
        // would leave it inactive.
        playerLayout.onEditEnd();
        ControllerListUtils.setActive(controlList, false);
        startPlayController.setActive(true);
    }

    /**
     * 使得控件可用
     */
    @Override
    public void enableControls() {
        ControllerListUtils.setEnabled(controlList, true);
    }

    @Override
    public void onPlayFailed() {
        // Enabled state falls back to the online flag rather than being cleared, so an online
        // camera keeps usable controls after a failed start. Reset is then applied to every
        // controller.
        playerLayout.onDeleteStart();
        ControllerListUtils.setEnabled(controlList, cameraController.getCameraInfo().isStatusOnline());
        ControllerListUtils.reset(controlList);
    }

    @Override
    public void onPlayError() {
        playerLayout.onDeleteStart();
        ControllerListUtils.setEnabled(controlList, cameraController.getCameraInfo().isStatusOnline());
        ControllerListUtils.reset(controlList);
    }

    @Override
    public void onAlreadyPlaying() {
        // Used when a retry finds the stream already running: everything is enabled and activated
        // at once without waiting for a start callback.
        ControllerListUtils.setEnabled(controlList, true);
        ControllerListUtils.setActive(controlList, true);
        startPlayController.setActive(true);
    }

    @Override
    public void onPlayerStarted() {
        playerLayout.onSwipe();
        ControllerListUtils.setEnabled(controlList, true);
        ControllerListUtils.setActive(controlList, true);
        // The mute button selection is synced from the persisted mute setting each time playback
        // starts.
        BooleanSetting setting = activity.getMuteSetting();
        muteController.setViewSelected(setting.isEnabled());
        // The guide that shows the controllers appears once; the activity flag is cleared right
        // after it is shown.
        if (activity.shouldShowGuide()) {
            playerLayout.showControllers();
            activity.setShowGuide(false);
        }
    }

    @Override
    public void stopPlay() {
        // Stops the stream, deactivates every controller and ends any active call. endPhonecall
        // dereferences phonecallManager, so this path needs the overlay to be started.
        cameraController.stop();
        ControllerListUtils.setActive(controlList, false);
        endPhonecall();
        playerLayout.notifyFailedAlternate();
    }

    @Override
    public void onDeviceUnavailable() {
        // All controls are disabled first; the layout then shows either the data purchase prompt,
        // when the activity requires a cloud service, or the menu state.
        ControllerListUtils.setEnabled(controlList, false);

        if (activity.isCloudServiceRequired()) {
            playerLayout.notifyBuy4GData();
        } else {
            playerLayout.onShowMenu();
        }
    }

    @Override
    public void onDevicePowerOff() {
        playerLayout.onRefresh();
    }

    @Override
    public void onDeviceOffline() {
        playerLayout.onShowMenu();
    }

    @Override
    public void onPlayProgress(long time) {

    }

    @Override
    public void onPlayerReady() {
        // The activity's feature flags are updated, when present, before refreshFeatureState reads
        // FeatureFlags.isActive, so the enabling reflects the fresh value.
        playerLayout.onSwipe();
        ControllerListUtils.reset(controlList);
        FeatureFlags flags = activity.getFeatureFlags();
        if (flags != null) {
            flags.update();
        }
        refreshFeatureState();
    }

    @Override
    public void onNetworkSpeed(int speed) {
        // The speed view stays hidden until the first report. From then on it is shown and updated
        // on every call, with formatting left to DeviceUtils.formatNetworkSpeed.
        networkSpeedView.setVisibility(View.VISIBLE);
        networkSpeedView.setText(DeviceUtils.formatNetworkSpeed(speed));
    }

    @Override
    public void detach() {
        // Pause runs before stop because onPause unregisters the speaker callbacks through
        // phonecallManager, which onStop then clears. Both calls do nothing if already done.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
        activity.getPlayerView().removeOverlay(rootView);
    }

    @Override
    public void onMuteSettingChanged() {
        // Applies the stored mute setting to the player audio and to the mute button selection
        // together, so the two stay in step.
        BooleanSetting setting = activity.getMuteSetting();
        cameraController.setMute(setting.isEnabled());
        muteController.setViewSelected(setting.isEnabled());
    }

    @Override
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    /**
     * 更新权限
     */
    public void updatePrivilege() {
        Logger.debug(TAG, "updatePrivilege");
        refreshPrivilegeUi();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void attach() {
        // windows配置
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);
        fitPlayerToScreen();

        // Unlike onCreate, attach also runs onStart and onResume, so callbacks and controller
        // views are live before the overlay is added to the player view.
        onStart();
        onResume();
        activity.getPlayerView().addOverlay(rootView);
        // Feature state is refreshed here only when the flag is active; otherwise the enabling
        // left by onResume stands.
        if (FeatureFlags.isActive()) {
            refreshFeatureState();
        }
    }

    public void refreshFeatureState() {
        // Enables or disables the whole controller list from one global flag. When the camera
        // delegate is a PTZ delegate, the same value is mirrored onto its checked state.
        boolean enabled = FeatureFlags.isActive();
        ControllerListUtils.setEnabled(controlList, enabled);
        CameraDelegate delegate = activity.getCameraDelegate();
        if (delegate instanceof PtzControlDelegate) {
            ((PtzControlDelegate)delegate).setChecked(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same window and layout setup as attach, but onStart and onResume are not run, so no
        // speaker callbacks are registered yet.
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);
        fitPlayerToScreen();


        activity.getPlayerView().addOverlay(rootView);
    }

    @Override
    public void onDestroy() {
        activity.getPlayerView().removeOverlay(rootView);
    }

    @Override
    public void onStart() {
        started = true;
        // The speaker helper is taken from the activity on each start, so later calls use whatever
        // instance the activity holds at that moment.
        phonecallManager = activity.getSpeakerHelper();
    }

    @Override
    public void onStop() {
        // Calls after the first do nothing. Dropping phonecallManager means speaker actions must
        // wait for the next onStart.
        if (!started) {
            return;
        }

        started = false;
        phonecallManager = null;
    }

    /**
     * 触摸事件分发
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on hidden views are ignored. Every event that reaches a listened view, moves
        // included, is handed to playerLayout.onViewClick with the ids of the resolution,
        // phonecall and speak views before dispatch.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }

        playerLayout.onViewClick(v, R.id.view_resolution, R.id.view_phonecall_mode, R.id.view_speak_mode);

        // Views are matched by identity. Only the snapshot animation, speak mode, start play and
        // mute views register this listener, and any other view returns false so the touch is not
        // consumed.
        if (v == snapPictureAnimView) {
            return onSnapTouch(event);
        }

        if (v == speakModeView) {
            return onSpeakTouch(event);
        }

        if (v == startPlayButton) {
            // 开始播放控件被按下
            return onRecordTouch(event);
        }

        if (v == muteButton) {
            return onMuteTouch(event);
        }


        return false;

    }

    @Override
    public void onPause() {
        // A second pause without a resume in between returns here, so cancelling and unregistering
        // happen once.
        if (!resumed) {
            return;
        }

        resumed = false;

        // Controller views registered with the player layout in showControls are unregistered so
        // the layout stops driving them while paused.
        hideControls();

        // A pending snapshot is cancelled and its animation view hidden, since the task may still
        // be drawing to that view.
        if (captureTask != null) {
            captureTask.cancel();
            snapPictureAnimView.setVisibility(View.INVISIBLE);
        }

        // The call timer is stopped so ticks stop updating talk time while paused; onCallConnected
        // restarts it on resume when a call is still connected.
        if (!callTimer.isStopped()) {
            callTimer.stop();
        }

        // Speaker callbacks are removed last so no speaker or volume events reach the views while
        // paused.
        unregisterCallbacks();
    }

    @Override
    public void onResume() {
        // resumed is set first because the opener visibility listener and the capacity request
        // callback check it and may fire during the refreshes below.
        resumed = true;
        // 显示相应的视图控件
        showControls();
        // 注册相应的回调事件，speak的回调事件
        registerCallbacks();

        // Record, player and resolution state are read back from the controller here, because
        // recording or playback may have changed while this overlay was paused or detached.
        refreshRecordState();

        refreshPlayerState();
        bindRockerListener();

        refreshResolutionState();
        // Activation follows playback, or is forced on during panorama making.
        refreshControlsEnabled();

        noOpResume();
        refreshStatusOnResume();
        // Restores the intercom panel and running call timer when a call survived the pause.
        onCallConnected();

        refreshSpeakPrivilege();
        refreshPrivilegeUi();
        refreshDeviceCapability();
        // The privilege and capability refreshes run last so they adjust the controller state set
        // by the calls above.
        refreshRecordPrivilege();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void initViews() {
        // rootView must be found first: every init method below looks up its views under it.
        rootView =
                (ViewGroup) activity.findViewById(R.id.layout_landscape_presenter_root);
        initTitleView();
        initRecordClockView();
        initPlayerLayout();
        initControlButtons();
        initRockerView();
        initResolutionViews();
        initSpeakingPanel();
        initSnapPictureView();
        // Controllers are created only after every view they wrap has been found. The privilege
        // and capability refreshes that follow dereference those controllers, so this order must
        // be kept.
        initControllers();
        refreshSpeakPrivilege();
        refreshPrivilegeUi();
        refreshDeviceCapability();
        refreshRecordPrivilege();
    }

    /**
     * 初始化标题按钮
     */
    private void initTitleView() {
        titleView = (LandscapeTitleView) rootView.findViewById(R.id.layout_title);
        titleView.setOnClickListener(this);

        // The title shows the camera's display name; for a sub-device it is replaced with the
        // parent device's name.
        CameraInfo cameraInfo = cameraController.getCameraInfo();
        titleView.setText(cameraInfo.getDisplayName());
        if (cameraInfo.isSubDevice()) {
            titleView.setText(cameraInfo.getParent().getDeviceName());
        }
    }

    @Deprecated
    private void onDeprecatedVisibility(boolean num) {

    }

    /**
     * 初始化记录的界面视图
     */
    private void initRecordClockView() {
        // measureTimerViews looks up the timer text views through rootView itself, so it can run
        // before the record clock fields are assigned.
        measureTimerViews();
        recordClockView = rootView.findViewById(R.id.layout_record_clock);
        recordTimeText = (TextView) rootView.findViewById(R.id.view_phone_record_time_text);
        recordClockView.setOnClickListener(this);
    }

    /**
     * 初始化播放的界面视图
     */
    private void initPlayerLayout() {
        playerLayout = (CameraLandscapePlayerLayout)
                rootView.findViewById(R.id.layout_landscape_player);
        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));
        // Touches on the player layer are forwarded to the activity's own listener.
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.setCameraInfo(cameraController.getCameraInfo());
        playerLayout.getFailedView().setOnClickListener(this);
        // The offline help link opens the cloud service market for this device when the activity
        // says a cloud service is required, and the general offline help page otherwise.
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onOfflineLookHelpClick(CameraDeviceStatusView view) {
                if(activity.isCloudServiceRequired()){
                    CloudMarketActivity.start(activity,cameraController.getCameraInfo().getIotId(),cameraController.getCameraInfo().getDeviceName());
                }else {
                    CameraOfflineHelpActivity.start(activity, cameraController.getCameraInfo());
                }
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onStartUpClick(CameraDeviceStatusView view) {
                // The created device is cast to CameraSettings; a null device reports start-up
                // failure without sending any command.
                CameraSettings cameraSettings = (CameraSettings) IotDeviceFactory.createDevice(cameraController.getCameraInfo());
                if (cameraSettings == null) {
                    ToastUtil.show(activity.getString(R.string.startup_failed));
                    return;
                }

                FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(cameraController.getCameraInfo().getIotId());
                // Only single-channel cameras, or devices the current user owns, may be powered
                // on. Any other case shows a permission toast and sends nothing.
                if (!cameraController.getCameraInfo().isSingleChannel() && !friendInfo.isOwner()) {
                    ToastUtil.show(activity.getString(R.string.no_operation_permission));
                    return;
                }

                cameraSettings.setPowerControl(1, 0, new DeviceCallback() {
                    @Override
                    public boolean isCallbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResult(@NonNull DeviceResponse data) {
                        if (data.isSuccess()) {
                            ToastUtil.show(activity.getString(R.string.startup_success));
                            playerLayout.onShowMenu();
                            // On success the layout switches to the menu state and a device log
                            // line is written with the camera's display name.
                            DeviceLogUtils.log(String.format(activity.getString(R.string.log_device_on), cameraController.getCameraInfo().getDisplayName()));
                        } else {
                            ToastUtil.show(activity.getString(R.string.startup_failed));
                        }
                    }
                });
            }
        });

        edgeEffectView = (EdgeEffectView) rootView.findViewById(R.id.view_edge_effect);
    }

    /**
     * 刷新权限相关的界面视图
     */
    private void refreshPrivilegeUi() {
        // Privileges come from the FriendInfo for this device's iotId. PTZ privilege focuses the
        // rocker controller; ownership focuses the mute, speaking panel and player controllers.
        // The player controller is also force-hidden for sub-devices.
        String iotId = cameraController.getCameraInfo().getIotId();
        FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(iotId);
        deviceInfoController.setFocused(friendInfo.hasPtzPrivilege());
        boolean isOwner = friendInfo.isOwner();
        muteController.setFocused(isOwner);
        speakingPanelController.setFocused(isOwner);
        boolean isAdmin = friendInfo.isOwner();
        playerController.setFocused(isAdmin);
        playerController.setFocused(isAdmin);
        playerController.setForceHide(cameraController.getCameraInfo().isSubDevice());
    }

    /**
     * 初始化播放的控制按钮
     */
    private void initControlButtons() {
        lensCoverView = (ImageView) rootView.findViewById(R.id.view_lens_cover);
        muteButton = (ImageView) rootView.findViewById(R.id.view_sound_mute);
        recordButton = (ImageView) rootView.findViewById(R.id.view_control_phone_video_record);
        speakingPanelOpener = (ImageExView) rootView.findViewById(R.id.view_speaking_panel_opener);
        snapPictureButton = (ImageView) rootView.findViewById(R.id.view_control_snap_picture);

        // When the opener stops being visible while the overlay is resumed, the intercom panel is
        // closed unless a call is active. With no speaker helper the panel is left as it is.
        speakingPanelOpener.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View view, int visibility) {
                if (!resumed) {
                    Log.w(TAG, "speakingPanelOpenerView.setOnVisibilityChangedListener hasResumed false");
                    return;
                }

                if (visibility != View.VISIBLE) {
                    SpeakerHelper controller = phonecallManager;
                    if (controller != null && !controller.isActive()) {
                        closeSpeakingPanel();
                    }
                }
            }
        });

        // The mute button uses the touch listener so the toggle fires on ACTION_UP in onMuteTouch;
        // the other three buttons go through onClick.
        muteButton.setOnTouchListener(this);
        speakingPanelOpener.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        snapPictureButton.setOnClickListener(this);
        // The lens cover view starts disabled; its controller and capability refresh decide its
        // state later.
        lensCoverView.setEnabled(false);
    }

    /**
     * 初始化摇杆view
     */
    private void initRockerView() {
        rockerView = (RockerView) rootView.findViewById(R.id.view_rocker);

        // The delegate may be absent, in which case the rocker stays unbound and no direction
        // callbacks arrive.
        CameraDelegate delegate = activity.getCameraDelegate();
        if (delegate != null) {
            delegate.bindRockerView(rockerView);
            delegate.setDirectionCallback(this);
        }
    }

    /**
     * 初始化对讲面板
     */
    private void initSpeakingPanel() {
        speakingPanel = rootView.findViewById(R.id.layout_speaking_panel);

        speakModeView = (DialingStateImageView) rootView.findViewById(R.id.view_speak_mode);
        speakHintView = (TextView) rootView.findViewById(R.id.view_hint_speak);

        phonecallModeView = (DialingStateImageView)
                rootView.findViewById(R.id.view_phonecall_mode);
        phonecallHintView = (TextView) rootView.findViewById(R.id.view_hint_phonecall);

        callDurationHintView = (TextView) rootView.findViewById(R.id.view_hint_duration);
        callTimerView = (TextView) rootView.findViewById(R.id.view_phonecall_timer);

        // Animations are built before enterPhonecallMode below, because that method starts them.
        initSpeakAnimations();
        // The speak view is put straight at the enlarged scale with speakModeActive true, so the
        // shrink animation started next begins from the size it already has.
        speakModeView.setScaleX(scaleFactor);
        speakModeView.setScaleY(scaleFactor);
        speakModeActive = true;

        speakHintView.setText(R.string.press_speak);
        speakHintView.setVisibility(View.VISIBLE);

        // With speakModeActive true, this shrinks the speak view, hides the speak hint and grows
        // the phonecall view. The panel therefore opens in phonecall mode with the call hint
        // showing.
        enterPhonecallMode();

        speakModeView.setOnTouchListener(this);
        phonecallModeView.setOnClickListener(this);
    }

    /**
     * 初始化对讲按钮的缩放动画
     */
    private void initSpeakAnimations() {
        // Four sets of 200 ms each scale X and Y together between 1 and scaleFactor: a grow and a
        // shrink for each mode button. The mode switch methods start them.
        ObjectAnimator phonecallGrowX = ObjectAnimator.ofFloat(phonecallModeView, "scaleX", 1f, scaleFactor);
        ObjectAnimator phonecallGrowY = ObjectAnimator.ofFloat(phonecallModeView, "scaleY", 1f, scaleFactor);
        phonecallGrowAnim = new AnimatorSet();
        phonecallGrowAnim.playTogether(phonecallGrowX, phonecallGrowY);
        phonecallGrowAnim.setDuration(200);

        ObjectAnimator phonecallShrinkX = ObjectAnimator.ofFloat(phonecallModeView, "scaleX", scaleFactor, 1f);
        ObjectAnimator phonecallShrinkY = ObjectAnimator.ofFloat(phonecallModeView, "scaleY", scaleFactor, 1f);
        phonecallShrinkAnim = new AnimatorSet();
        phonecallShrinkAnim.playTogether(phonecallShrinkX, phonecallShrinkY);
        phonecallShrinkAnim.setDuration(200);

        ObjectAnimator speakGrowX = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1f, scaleFactor);
        ObjectAnimator speakGrowY = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1f, scaleFactor);
        speakGrowAnim = new AnimatorSet();
        speakGrowAnim.playTogether(speakGrowX, speakGrowY);
        speakGrowAnim.setDuration(200);

        ObjectAnimator speakShrinkX = ObjectAnimator.ofFloat(speakModeView, "scaleX", scaleFactor, 1f);
        ObjectAnimator speakShrinkY = ObjectAnimator.ofFloat(speakModeView, "scaleY", scaleFactor, 1f);
        speakShrinkAnim = new AnimatorSet();
        speakShrinkAnim.playTogether(speakShrinkX, speakShrinkY);
        speakShrinkAnim.setDuration(200);
    }

    /**
     * 初始化控制分辨率的view
     */
    private void initResolutionViews() {
        startPlayButton = (ImageView) rootView.findViewById(R.id.view_start_play);
        networkSpeedView = (TextView) rootView.findViewById(R.id.view_network_speed);
        // The start play button uses the touch listener; onRecordTouch toggles playback on
        // ACTION_UP.
        startPlayButton.setOnTouchListener(this);

        resolutionView = (CameraResolutionView) rootView.findViewById(R.id.view_resolution);
        // The view starts from the controller's current resolution list and index;
        // refreshResolutionState can replace both later.
        resolutionView.setResolutions(cameraController.getResolutions());
        resolutionView.setSelectedPosition(cameraController.getResolutionIndex());
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(Resolution resolution) {
                Logger.debug(TAG, "resolutionName: " + resolution.toString());

                // Changing resolution is refused while the stream is being recorded. The view's
                // selection is set back to the controller's index so the highlight matches the
                // stream actually playing.
                if (cameraController.isStreamRecording()) {
                    ToastUtil.show(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(cameraController.getResolutionIndex());
                    return;
                }

                cameraController.changeResolution(resolution);
                // The change is applied first and then reported.
                CallStateHelper.reportResolutionChange(activity);
            }
        });
    }

    /**
     * 初始化快照view
     */
    private void initSnapPictureView() {
        snapPictureAnimView = (TextureView) rootView.findViewById(R.id.view_snap_picture_animation);
        snapPictureAnimView.setOnTouchListener(this);
    }

    /**
     * 初始化控制器
     */
    private void initControllers() {
        // The first group wraps the control buttons, the second the player layout, mute and lens
        // cover, and the last two the rocker area and start play button; each is added to
        // controlList so list-wide calls reach it.
        speakingPanelController = new IntercomPresenter(speakingPanelOpener);
        snapPictureController = new PlayerStartedViewState(snapPictureButton);
        recordController = new RecordState(recordButton);
        controlList.add(speakingPanelController);
        controlList.add(snapPictureController);
        controlList.add(recordController);


        playerController = new PlayerLayoutForceHideState(playerLayout, resolutionView);
        muteController = new PlayerLayoutSelectState(playerLayout, muteButton);
        lensCoverController = new LensCoverState(lensCoverView);
        controlList.add(playerController);
        controlList.add(muteController);
        controlList.add(lensCoverController);

        deviceInfoController = new LandscapeRockerState(rootView);
        controlList.add(deviceInfoController);

        startPlayController = new StartPlayState(startPlayButton);
        controlList.add(startPlayController);

        // Every controller starts inactive; the playback callbacks activate them.
        ControllerListUtils.setActive(controlList, false);
    }

    /**
     * 根据设备能力刷新对讲、镜头遮蔽和摇杆控件
     */
    private void refreshDeviceCapability() {
        // The camera's IoT device object serves as the capability source; while it is null,
        // nothing here changes.
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraController.getCameraInfo().getIotDevice();
        if (capacity == null) {
            return;
        }

        // Sub-devices always pass false for the intercom controller, whatever the capability
        // reports; other devices pass hasIntercom.
        if (cameraController.getCameraInfo().isSubDevice()) {
            speakingPanelController.setMuted(false);
        } else {
            speakingPanelController.setMuted(capacity.hasIntercom());
        }
        lensCoverController.setMuted(capacity.hasLenscover());
        deviceInfoController.setMuted(capacity.hasPtzType());
    }

    /**
     * 恢复通话状态
     */
    private void onCallConnected() {
        // State 2 of the speaker helper restores the full call UI: phonecall mode, a running call
        // timer and an open intercom panel.
        if (phonecallManager.getState() == 2) {
            enterPhonecallMode();
            showCallTimer();
            showSpeakingPanel();
        }
    }

    private void noOpResume() {

    }

    private void refreshStatusOnResume() {
        refreshRecordState();
    }

    private void refreshPlayerState() {
        CameraInfo cameraInfo = cameraController.getCameraInfo();
        // State views are hidden and controllers activated only during panorama making before the
        // device and playback checks below decide what to show.
        playerLayout.hideStateViews();
        ControllerListUtils.setActive(controlList, cameraController.isOnMakingPanorama());
        // An offline device shows only the unavailable state. The play button is left as
        // it was.
        if (!cameraInfo.isStatusOnline()) {
            // Goes through the same path as a device unavailable event, which disables every
            // controller.
            onDeviceUnavailable();
            return;
        }

        // Status 1 leaves the layout as it is, 2 switches it to the refresh state, 3 to the menu
        // state, and any other value is only logged.
        int status = cameraController.getCameraInfo().getIpcStatus();
        if (1 != status) {
            if (2 == status) {
                playerLayout.onRefresh();
            } else if (3 == status) {
                playerLayout.onShowMenu();
            } else {
                Logger.warn(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + status);
            }
        }

        // Neither playing nor buffering turns off the start play control. Playing replays the
        // started handling, buffering alone replays the preparing handling, and in both of those
        // cases the control is turned on.
        if (!cameraController.isPlaying() && !cameraController.isBuffering()) {
            startPlayController.setActive(false);
        } else {
            if (cameraController.isPlaying()) {
                onPlayerStarted();
            } else {
                //preparing
                onPlayerPreparing();
            }

            startPlayController.setActive(true);
        }
    }

    private void bindRockerListener() {
        // The direction callback is bound again on each resume, in addition to initRockerView, so
        // this overlay receives directions when it comes back.
        RockerView.OnRockChangeListener delegate = activity.getCameraDelegate();
        if (delegate != null) {
            delegate.setDirectionCallback(this);
        }
    }

    private void refreshControlsEnabled() {
        // While a panorama is being made, controllers stay active whatever the playback state.
        if (cameraController.isOnMakingPanorama()) {
            ControllerListUtils.setActive(controlList, true);
            return;
        }

        ControllerListUtils.setActive(controlList, cameraController.isPlaying());
    }

    private void refreshResolutionState() {
        CameraInfo cameraInfo = cameraController.getCameraInfo();
        // Without a capability list the resolutions cannot be shown yet, so the capacity is
        // requested and this method runs again from its callback once the list is stored.
        if (cameraInfo.getItems() == null) {
            requestDeviceCapacity(cameraInfo);
            return;
        }

        // The view is filled only while it has no resolutions: the controller's list is cleared,
        // refilled from the camera's items and handed to the view with the first entry selected.
        if (resolutionView.getResolutions() == null || resolutionView.getResolutions().isEmpty()) {
            List<Resolution> items = cameraInfo.getItems();
            cameraController.getResolutions().clear();
            cameraController.getResolutions().addAll(items);
            resolutionView.setResolutions(cameraController.getResolutions());
            resolutionView.setSelectedPosition(0);
        }

        // 更新分辨率的页面显示
        DeviceProperty propertyValue = cameraInfo.getIpcState();
        // Without the IPC state property the selection stays as set above.
        if (propertyValue == null) {
            Logger.error(TAG, "refreshResolutionUIState propertyValue: null");
            return;
        }

        // A property of another device type is logged as a mismatch and ignored.
        if (!DeviceTypeChecker.isCameraSettingsDevice(propertyValue)) {
            DeviceLogger.logTypeMismatch(TAG, propertyValue, "refreshResolutionUIState");
            return;
        }

        CameraSettingsDevice device = (CameraSettingsDevice) propertyValue;
        // The device's stream quality value is passed to selectResolution, and the view then shows
        // the index read back from the controller. For example, a quality value of 1 becomes the
        // selected position only if the controller keeps it as its index.
        if (null != device.getStreamVideoQuality()) {
            int index = device.getStreamVideoQuality().getIntValue();
            cameraController.selectResolution(index);
            resolutionView.setSelectedPosition(cameraController.getResolutionIndex());
        }
    }

    /**
     * Registers the start button, the bottom sub-content and each child of the right guide column
     * as controller views, and the two mode buttons as touch-normal views. hideControls
     * unregisters the same views. The speaking panel opener is skipped while cloud service is
     * disabled.
     */
    public void showControls() {
        playerLayout.registerControllerView(startPlayButton);
        playerLayout.registerControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));
        ViewGroup group = (ViewGroup) rootView.findViewById(R.id.view_right_layout_guide);
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            if (!CloudServiceUtil.isCloudServiceEnabled() && group.getChildAt(i).getId() == speakingPanelOpener.getId()) {
                continue;
            }
            playerLayout.registerControllerView(group.getChildAt(i));
        }

        playerLayout.registerTouchNormalView(phonecallModeView);
        playerLayout.registerTouchNormalView(speakModeView);
    }

    private void registerCallbacks() {
        // Both callbacks go to the helper taken in onStart, which must have run already.
        phonecallManager.setVolumeCallback(speakVolumeListener);
        phonecallManager.setSpeakerCallback(phonecallListener);
    }

    private void unregisterCallbacks() {
        phonecallManager.setVolumeCallback(null);
        phonecallManager.setSpeakerCallback(null);
    }

    /**
     * The player's layout params are cast to MarginLayoutParams, so its parent must use
     * margin-aware params. The top margin is removed and both sizes set to MATCH_PARENT.
     */
    private void fitPlayerToScreen() {
        activity.getResources().getDisplayMetrics();
        TextureView player = activity.getPlayerView();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) player.getLayoutParams();
        lp.topMargin = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        player.setLayoutParams(lp);
    }

    /**
     * 重新开始视频播放
     */
    private void retryPlayback() {
        // For an offline device, the device status is queried first instead of starting
        // playback directly.
        if (!cameraController.getCameraInfo().isStatusOnline()) {
            startStreaming();
            return;
        }

        // For an online device, a stream that is already running only refreshes the controls;
        // otherwise playback starts and the layout enters the preparing state.
        if (cameraController.isPlaying()) {
            onAlreadyPlaying();
        } else {
            cameraController.start();
            onPlayerPreparing();
        }
    }

    /**
     * 请求设备能力
     * @param cameraInfo
     */
    private void requestDeviceCapacity(final CameraInfo cameraInfo) {
        // The capacity request runs on the IO scheduler and its result is delivered on the main
        // thread, so the callback can touch views.
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean succ) throws Exception {
                        if (!succ) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // Results arriving after pause are dropped entirely, including the
                        // resolution list, so the next refresh issues a new request.
                        if (!resumed) {
                            return;
                        }

                        if (succ) {
                            List<Resolution> items =
                                    ((CommonDeviceCapacity) cameraInfo.getIotDevice()).getVideoQualityList();
                            cameraInfo.setItems(items);

                            if (resumed) {
                                refreshResolutionState();
                            }
                        } else {
                            Logger.error(TAG, "request capacity error");
                        }
                    }
                });
        // The subscription is handed to the activity so it is disposed with the activity.
        activity.addDisposable(disposable);
    }

    /**
     * Only ACTION_UP toggles playback. When playing, an ongoing recording is stopped first and
     * reported through recordCallback.onError, which resets the record button and clock. Then the
     * stream stops, every controller deactivates, any call ends and the toggle is reported.
     */
    private boolean onRecordTouch(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            if (cameraController.isPlaying()) {
                if (cameraController.isStreamRecording()) {
                    cameraController.stopRecord();
                    recordCallback.onError();
                }

                cameraController.stop();
                startPlayController.setActive(false);
                ControllerListUtils.setActive(controlList, false);

                endPhonecall();

                CallStateHelper.reportPlayToggle(activity, false);
            } else {
                // Starting only activates the start play control; the remaining controllers wait
                // for the player callbacks.
                cameraController.start();
                startPlayController.setActive(true);

                CallStateHelper.reportPlayToggle(activity, true);
            }
        }

        // Returns true for every action so the gesture's DOWN is consumed and the UP that does the
        // work is delivered here.
        return true;
    }

    /**
     * 查询设备状态，在线时开始播放
     */
    private void startStreaming() {
        // Asks the device for its current status and starts playback only when the answer is
        // online. A device that cannot be created puts the layout in the failed state at once.
        final CameraInfo cameraInfo = cameraController.getCameraInfo();
        CameraSettings setting = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        if (setting == null) {
            playerLayout.onDeleteStart();
            return;
        }
        setting.queryDeviceStatus(new CameraSettings.ExtendedSettingsCallback() {
            @Override
            public void onFailed() {
                // Results arriving after onStop are ignored so a stopped overlay does not change
                // the layout.
                if (!started) {
                    return;
                }

                playerLayout.onDeleteStart();
            }

            @Override
            public void onSuccess(int status) {
                if (!started) {
                    return;
                }

                // The queried status is stored before isStatusOnline is read, so the check below
                // sees the fresh value.
                cameraInfo.getDeviceInfo().setStatus(status);

                // An online answer starts the stream unless it is already playing; an offline
                // answer shows the menu state.
                if (cameraInfo.isStatusOnline()) {
                    if (!cameraController.isPlaying()) {
                        cameraController.start();
                    }
                } else {
                    playerLayout.onShowMenu();
                }
            }
        });
    }

    private boolean onMuteTouch(MotionEvent event) {
        // Muting is refused while the activity is in speaking mode. Otherwise the new value is the
        // inverse of the button's current selection; it is shown, persisted in the mute setting,
        // applied to the player and reported.
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (activity.isOnSpeakingMode()) {
                Logger.error(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: true");
                ToastUtil.show(activity.getString(R.string.not_allow_set_mute_on_speaking));
            } else {
                boolean mute = !muteController.isSelected();
                muteController.updateSelected(mute);
                activity.getMuteSetting().setEnabled(activity, mute);

                cameraController.setMute(mute);
                CallStateHelper.reportMute(activity, mute);
            }
        }

        return true;
    }

    private boolean onSnapTouch(MotionEvent event) {
        Logger.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        boolean rv = false;

        // With no snapshot task the touch is not consumed and passes through the animation view.
        if (captureTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // ACTION_DOWN is claimed only when it lands inside the area the capture task
                // reports through containsPoint.
                rv = captureTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                // On release, the saved picture is opened in the gallery when the task has a
                // non-empty path; the file is passed through TimestampedCache. Other actions
                // return false.
                String path = captureTask.getSavedPath();
                if (!TextUtils.isEmpty(path)) {
                    GalleryActivity.start(activity, "photo.detail.directly",
                            TimestampedCache.getInstance()
                                    .put(new File(path)));
                }
                rv = true;
            }
        }

        return rv;
    }

    /**
     * A press in speak mode asks for the microphone permission and starts speaking only when it is
     * granted; a press in phonecall mode only switches to speak mode, so speaking needs a second
     * press.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        int action = event.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            if (speakModeActive) {
                speakModeView.setCanScaleBackground(true);
                speakModeView.setPressed(true);
                speakHintView.setText(R.string.please_speak);

                int sessionId =
                        PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                // The value returned by requestPermission is compared with PERMISSION_GRANTED.
                if (sessionId == PackageManager.PERMISSION_GRANTED) {
                    phonecallManager.startSpeaking();
                } else {
                    PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                }
            } else {
                startSpeakMode();
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // Release and cancel both end speaking and reset the button's pressed state,
            // background scale and hint, so a gesture interrupted by the system does not leave the
            // microphone on.
            speakModeView.setPressed(false);
            speakModeView.setBackgroundScale(1.0f);
            speakModeView.setCanScaleBackground(false);

            phonecallManager.stopSpeaking();
            speakHintView.setText(R.string.press_speak);
        }

        // Every event is consumed so the release arrives here and speaking always stops.
        return true;
    }


    private void refreshRecordState() {
        // While recording, the clock is shown and the record control checked, with the current
        // duration text from the controller; otherwise the clock is hidden and the control
        // unchecked.
        if (cameraController.isStreamRecording()) {
            showRecordClock();
            recordController.setChecked(true);
            recordTimeText.setText(cameraController.getRecordingDurationText());
        } else {
            hideClockLabel();
            recordController.setChecked(false);
        }
    }

    private void startRecord() {
        // Recording needs storage permission. Any other result is stored on the controller with
        // setSessionId and no recording is attempted.
        int sessionId =
                PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (sessionId != PackageManager.PERMISSION_GRANTED) {
            cameraController.setSessionId(sessionId);
            return;
        }

        // The start callback runs only when the controller reports success; failure shows a toast
        // and leaves the record UI untouched.
        if (cameraController.startRecord(activity)) {
            recordCallback.onRecordStart();
        } else {
            ToastUtil.show(activity.getString(R.string.record_failed));
        }
    }

    /**
     * Clears phonecall mode: when phonecallActive was set it is cleared, the phonecall view
     * shrinks and the call timer hides. The phonecall hint is hidden in either case.
     */
    public void leaveSpeakMode() {
        if (phonecallActive) {
            phonecallActive = false;
            phonecallShrinkAnim.start();

            hideCallTimer();
        }

        phonecallHintView.setVisibility(View.INVISIBLE);
    }

    private void startSpeakMode() {
        // Phonecall mode is left first, so the two mode buttons are never both enlarged.
        leaveSpeakMode();

        if (!speakModeActive) {
            speakModeActive = true;
            speakModeView.setSelected(true);

            speakGrowAnim.start();
            speakHintView.setVisibility(View.VISIBLE);
            speakHintView.setText(R.string.press_speak);
        }
    }

    private void leavePhonecallMode() {
        // Clears speak mode: the speak button is deselected and shrunk only when it was active,
        // while the speak hint is hidden every time.
        if (speakModeActive) {
            speakModeActive = false;
            speakModeView.setSelected(false);

            speakShrinkAnim.start();
        }

        speakHintView.setVisibility(View.INVISIBLE);
    }

    private void endPhonecall() {
        // Does nothing unless a call is active. After hanging up, the timer is hidden and the hint
        // again invites a new call.
        if (phonecallManager.isActive()) {
            phonecallManager.stopPhoneCall();

            hideCallTimer();
            phonecallHintView.setVisibility(View.VISIBLE);
            phonecallHintView.setText(R.string.click_call);
        }
    }

    private void enterPhonecallMode() {
        // Speak mode is left first; the grow animation and call hint run only on a real
        // transition, so repeated calls do not replay the animation.
        leavePhonecallMode();

        if (!phonecallActive) {
            phonecallActive = true;
            phonecallGrowAnim.start();

            phonecallHintView.setText(R.string.click_call);
            phonecallHintView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSpeakingPanelVisible() {
        return speakingPanel.getVisibility() == View.VISIBLE;
    }

    private void showSpeakingPanel() {
        // While the panel is open the mute control is disabled and the player is forced to
        // unmuted.
        speakingPanel.setVisibility(View.VISIBLE);
        speakingPanelController.setChecked(true);

        muteController.setEnable(false);
        cameraController.setMute(false);
    }

    private void closeSpeakingPanel() {
        // Closing re-enables the mute control and restores the player's mute state from the saved
        // setting.
        speakingPanel.setVisibility(View.INVISIBLE);
        speakingPanelController.setChecked(false);

        muteController.setEnable(true);
        cameraController.setMute(activity.getMuteSetting().isEnabled());
    }

    private void toggleSpeakingPanel() {
        if (isSpeakingPanelVisible()) {
            closeSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    /**
     * 点击电话后
     */
    private void onPhoneCallClick() {
        // The first tap outside phonecall mode only switches modes. After that, an active and
        // prepared call is hung up. Otherwise the microphone permission is requested, a
        // non-granted result is stored with setSessionId, and a call starts when none is active;
        // an active but unprepared call is left alone.
        if (!phonecallActive) {
            enterPhonecallMode();
            return;
        }

        Logger.debug(TAG, "speaking:" + phonecallManager.isActive() + ", prepared:" + phonecallManager.isSpeakPrepared());
        if (phonecallManager.isActive() &&
                phonecallManager.isSpeakPrepared()) {
            phonecallManager.stopPhoneCall();
            hideCallTimer();
            phonecallHintView.setVisibility(View.VISIBLE);
            phonecallHintView.setText(R.string.click_call);
        } else {
            int permission = PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                cameraController.setSessionId(permission);
                return;
            }

            if (!phonecallManager.isActive()) {
                phonecallManager.startPhoneCall();
                phonecallHintView.setText(R.string.dialing);
            } else {
                Logger.debug(TAG, "onPhoneCallClick, do nothing");
            }
        }
    }

    private void openRecordedFile() {
        // Stops recording and passes the file the controller returns to onFileSaved, which hands
        // it to the layout.
        File file = cameraController.stopRecord();
        recordCallback.onFileSaved(file);
    }

    /**
     * 点击快照
     */
    private void onSnapPictureClick() {
        // Snapshots need storage permission; without it nothing happens.
        int sessionId = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (sessionId != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A snapshot still running is cancelled so only one task draws to the animation view.
        if (captureTask != null && captureTask.isCapturing()) {
            captureTask.cancel();
        }

        captureTask = new PictureCaptureTask(snapPictureAnimView);
        captureTask.setCallback(snapshotBitmapSource);
        // The thumbnail animates from the full player size to a third of it; a 1920x1080 layout
        // shrinks to 640x360 at the top left corner.
        captureTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        captureTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);

        snapPictureAnimView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().play(R.raw.screenshot);

        // The task runs on its own named thread; its frames come from snapshotBitmapSource.
        Thread thread = new Thread(captureTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * 隐藏时间
     */
    private void hideClockLabel() {
        recordClockView.setVisibility(View.INVISIBLE);
    }

    private void showRecordClock() {
        recordClockView.setVisibility(View.VISIBLE);
    }

    /**
     * Fixes the timer text sizes from a sample "00:00:00" so the width does not jump as digits
     * change.
     */
    private void measureTimerViews() {
        Paint paint = new Paint();

        TextView recordTimeView = (TextView) rootView.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(recordTimeView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();

        ViewGroup.LayoutParams lp = recordTimeView.getLayoutParams();
        Rect bounds = new Rect();
        // The record timer width is the sample's text bounds plus a dimension margin, and its
        // height is the font's top to bottom span.
        paint.getTextBounds("00:00:00", 0, 8, bounds);
        lp.width = bounds.width() +
                activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        lp.height = (int)Math.abs(fm.bottom - fm.top);

        recordTimeView.setLayoutParams(lp);

        // The call timer is measured at its own text size, with a 4 pixel margin instead of a
        // dimension.
        paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.txsize_50));
        fm = paint.getFontMetrics();

        View phonecallTimerView = rootView.findViewById(R.id.view_phonecall_timer);
        lp = phonecallTimerView.getLayoutParams();

        paint.getTextBounds("00:00:00", 0, 8, bounds);
        lp.width = bounds.width() + 4;
        lp.height = (int)Math.abs(fm.bottom - fm.top);

        phonecallTimerView.setLayoutParams(lp);
    }

    private void showCallTimer() {
        // Returns without change while the duration hint or timer view has not been found yet.
        if (callDurationHintView == null || callTimerView == null) {
            return;
        }

        callDurationHintView.setVisibility(View.VISIBLE);
        callTimerView.setVisibility(View.VISIBLE);
        phonecallModeView.setOnTheLineState(true);

        // The timer is stopped before it is started again, and the count on screen comes from the
        // speaker helper's talk time.
        callTimer.stop();
        callTimer.start(Integer.MAX_VALUE);
        phonecallHintView.setVisibility(View.INVISIBLE);
    }

    private void hideCallTimer() {
        if (callDurationHintView == null || callTimerView == null) {
            return;
        }

        callDurationHintView.setVisibility(View.INVISIBLE);
        callTimerView.setVisibility(View.INVISIBLE);
        // Both dialing states are cleared so the phonecall button shows idle again.
        phonecallModeView.setDiaLingState(false);
        phonecallModeView.setOnTheLineState(false);
        callTimer.stop();
    }

    private void hideControls() {
        playerLayout.unregisterControllerView(startPlayButton);
        playerLayout.unregisterControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));

        ViewGroup group = (ViewGroup) rootView.findViewById(R.id.view_right_layout_guide);
        // Every child of the guide column is unregistered, whether or not showControls registered
        // it.
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            playerLayout.unregisterControllerView(group.getChildAt(i));
        }

        playerLayout.unregisterTouchNormalView(phonecallModeView);
        playerLayout.unregisterTouchNormalView(speakModeView);
    }

    @Override
    public void onClick(View v) {
        // Clicks on hidden views are ignored.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }

        // The failed view retries playback and returns before onViewClick and the id switch.
        if (v == playerLayout.getFailedView()) {
            retryPlayback();
            return;
        }

        playerLayout.onViewClick(v, R.id.view_resolution, R.id.view_phonecall_mode, R.id.view_speak_mode);

        int id = v.getId();
        switch (id) {
            // Tapping the record clock stops recording and saves the file.
            case R.id.layout_record_clock: {
                // 关闭录制
                openRecordedFile();
                break;
            }
            case R.id.layout_title: {
                activity.onTitleClick();
                break;
            }
            case R.id.view_control_open_pvr: {
                PVRActivity.start(activity, cameraController.getCameraInfo());
                break;
            }
            case R.id.view_control_phone_video_record: {
                onRecordClick();
                break;
            }
            case R.id.view_control_snap_picture: {
                onSnapPictureClick();
                break;
            }
            case R.id.view_phonecall_mode: {
                onPhoneCallClick();
                break;
            }
            case R.id.view_speaking_panel_opener: {
                toggleSpeakingPanel();
                break;
            }
            default: {
                // Unknown ids are logged with their resource field name.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, id));
                break;
            }
        }
    }

    /**
     * 处理录像
     */
    private void onRecordClick() {
        // One button both starts and stops recording; stopping goes through openRecordedFile so
        // the file is saved and reported.
        if (cameraController.isStreamRecording()) {
            openRecordedFile();
        } else {
            startRecord();
        }
    }

    /**
     * Each stop-like event unchecks the record control, hides the clock and tells the layout
     * recording stopped; only onFileSaved passes a file and true.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPauseRecord() {
            recordController.setChecked(false);
            hideClockLabel();
            playerLayout.onRecordStop(cameraController.getCameraInfo(), null, false);
        }

        @Override
        public void onResumeRecord() {
            recordController.setChecked(false);
            hideClockLabel();
            playerLayout.onRecordStop(cameraController.getCameraInfo(), null, false);
        }

        @Override
        public void onFileSaved(File file) {
            recordController.setChecked(false);

            hideClockLabel();
            playerLayout.onRecordStop(cameraController.getCameraInfo(), file, true);
        }

        @Override
        public void onStopRecord() {
            recordController.setChecked(false);
            hideClockLabel();
            playerLayout.onRecordStop(cameraController.getCameraInfo(), null, false);
        }

        // The clock text is set before the clock is shown, so it never appears with stale text.
        @Override
        public void onRecordStart() {
            recordController.setChecked(true);
            recordTimeText.setText(cameraController.getRecordingDurationText());

            showRecordClock();
        }

        @Override
        public void onRecordSaved(long sizeKB, String filename) {
            // The clock text is replaced by the saved file's name.
            recordTimeText.setText(filename);
        }

        @Override
        public void onError() {
            recordController.setChecked(false);

            hideClockLabel();
            playerLayout.onRecordStop(cameraController.getCameraInfo(), null, false);
        }
    };

    /**
     * Mode 1 reports monitoring start and stop to the activity; mode 2 drives the call timer and
     * phonecall views.
     */
    private SpeakerHelper.SpeakerCallback phonecallListener = new SpeakerHelper.SpeakerCallback() {
        @Override
        public void onStop(int mode) {
            if (1 == mode) {
                activity.onMonitorStop();
            }

            if (2 == mode) {
                hideCallTimer();
            }
        }

        @Override
        public void onReady(int mode) {
            // A mode 2 call becoming ready shows the running timer and hides the speak hint.
            if (2 == mode) {
                showCallTimer();
                speakHintView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void notifyError(int mode, int errCode, int errStrId) {
            // Every error shows the message for the given string resource; a mode 2 error also
            // clears the dialing states and restores the call hint.
            ToastUtil.show(activity.getResources().getString(errStrId));

            if (2 == mode) {
                phonecallModeView.setDiaLingState(false);
                phonecallModeView.setOnTheLineState(false);
                phonecallHintView.setText(R.string.click_call);
                phonecallHintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStart(int mode) {
            if (1 == mode) {
                activity.onMonitorStart();
            }
        }
    };

    private SpeakerHelper.VolumeCallback speakVolumeListener =
            new SpeakerHelper.VolumeCallback() {
                @Override
                public void onVolumeChanged(double volume) {
                    // Infinite or NaN volume is replaced by 1 before use.
                    if (Double.isInfinite(volume) || Double.isNaN(volume)) {
                        volume = 1;
                    }
                    // The volume maps to a background scale between 1.0 and 2.0 along a sine wave:
                    // 30 gives 1.5, 40 gives 2.0, 20 gives 1.0, and the fallback value 1 gives
                    // about 1.99.
                    double progress = (volume - 30) * Math.PI / 20;
                    double delta = Math.sin(progress) / 2;
                    speakModeView.setBackgroundScale((float) (1 + 0.5 + delta));
                }
            };

    @Override
    public void onDirection(int direction) {
        // Directions can arrive before the edge view has been found; they are dropped then.
        if (edgeEffectView == null) {
            return;
        }

        // Direction 0 shows the top edge, 1 the bottom, 2 the left and 3 the right; other values
        // show nothing.
        switch (direction) {
            case 0: {
                edgeEffectView.showTopEdge();
                break;
            }
            case 1: {
                edgeEffectView.showBottomEdge();
                break;
            }
            case 2: {
                edgeEffectView.showLeftEdge();
                break;
            }
            case 3: {
                edgeEffectView.showRightEdge();
                break;
            }
            default: break;
        }
    }

    private CountdownTimer.CountdownCallback callTimerListener = new CountdownTimer.CountdownCallback() {
        @Override
        public void onFinish(CountdownTimer countdownTimer) {

        }

        @Override
        public void onTick(CountdownTimer countdownTimer, long remainTime) {
            // Talk time is kept by the activity's speaker helper: each one second tick increments
            // it, and the label shows its formatted value.
            SpeakerHelper speakController = activity.getSpeakerHelper();
            speakController.incrementTalkTime();
            callTimerView.setText(DeviceUtils.formatDuration(speakController.getTalkTime()));
        }
    };

    /**
     * 快照的source
     */
    private PictureCaptureTask.BitmapProvider snapshotBitmapSource =
            new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            // Returns the activity's current frame each time the capture task asks for a bitmap.
            return activity.getCurrentFrame();
        }
    };
}
