/*
 * Drives one NVR channel's player tile. It inflates the layout and wires click, touch and
 * visibility listeners, then keeps the overlay controls, status overlay, recording clocks and talk
 * panel in step with the player helper, the talk session and the camera's properties. The
 * constructor runs initView, whose steps must stay in order because initControllers wraps views
 * found by the earlier init steps. Callers feed it through setCameraInfo, setWindowType,
 * setSpeaker and the state callbacks; attach, detach and configuration changes then rebuild the
 * controls for the current orientation and windowType. Resolution lists and device properties
 * arrive through asynchronous callbacks that drop a reply meant for another device or one that
 * arrives after the view is detached.
 */
package com.zennetra.picamera.nvr.view;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.camera.state.LandscapeRockerState;
import com.zennetra.picamera.camera.state.PanoramaButtonState;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.state.PlayerLayoutSelectState;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.PlayMobileNetworkView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.nvr.PlaybackSession;
import com.zennetra.picamera.nvr.PtzControlDelegate;
import com.zennetra.picamera.nvr.listener.OwnerListener;
import com.zennetra.picamera.nvr.state.BasicPlayerState;
import com.zennetra.picamera.nvr.state.FullPlayerState;
import com.zennetra.picamera.nvr.state.RecordPlayerState;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.playback.PlaybackInfo;
import com.zennetra.picamera.tsl.ResolutionParser;
import com.zennetra.picamera.tsl.TslModelManager;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the click listener for every button it wires, dispatching by view id in onClick,
 * and as OwnerListener so a device-name change reapplies friend privileges.
 */
public class NVRControlPlayerView extends BaseNVRPlayerView implements View.OnClickListener, OwnerListener{

    private TextView channelView; //多路下，该字符显示通道编号
    private TextView channelCenterView; //多路下，该字符显示第几路编号
    /**
     * Shown only when windowType is 0, together with channelView; refreshWindowLayout hides both
     * for any other window type.
     */
    private ImageView focusBackgroundView;
    private ImageView shadowGroundView; //阴影背景

    private ImageView openFullscreenView; //打开全屏

    private LandscapeTitleView titleView;

    /**
     * Overlay drawn above the video for loading, failure, connecting and similar states; the
     * show*State methods below drive it.
     */
    private PlayStatusLayout playStatusLayout = null;
    /**
     * Holds the auto-hiding control views that registerControllers adds and removes; every state
     * wrapper built in initControllers is tied to it.
     */
    private PlayControlLayout playControlLayout = null;
    private RockerView rockerView = null;
    /**
     * Two record clocks exist: recordClockLayout is used when windowType is non-zero and
     * centerRecordClockLayout when it is 0.
     */
    private View recordClockLayout = null;
    private TextView phoneRecordTimeView = null;
    private View centerRecordClockLayout = null;
    private TextView centerPhoneRecordTimeView = null;

    private ImageView phoneVideoRecordView = null;
    private ImageExView speakingPanelOpener = null;
    private ImageView snapPictureView = null;
    private SpreadLayout rightLayoutGuide = null;

    /**
     * Panel with the push-to-talk and phone-call buttons, opened and closed through
     * speakingPanelOpener.
     */
    private View speakingPanelLayout = null;
    private DialingStateImageView speakModeView = null;
    private DialingStateImageView phoneCallModeView = null;
    private TextView hintDurationView = null;
    private TextView phoneCallTimerView = null;
    private TextView networkSpeedView = null;
    private CameraResolutionView resolutionView = null;
    private ImageExView playerStartView = null;
    private ImageExView playerStartLandscapeView = null;
    private ImageExView soundMuteView = null;

    private TextView offlineStateView;

    private TextView speakHintView;
    private TextView phoneCallHintView;

    /**
     * Built once by initSpeakingAnimators and only started afterwards; the grow and shrink sets of
     * each button alternate because the isSpeaking and isPhoneCalling checks gate them.
     */
    private AnimatorSet phoneCallScaleUpSet;
    private AnimatorSet phoneCallScaleDownSet;
    private AnimatorSet speakingScaleDownSet;
    private AnimatorSet speakingScaleUpSet;

    /**
     * Every state wrapper created in initControllers is added here so ControllerListUtils can set
     * the playing, enabled, open and owner flags on all of them in one call.
     */
    private List<ToggleBase> controllers = new ArrayList<>();

    private FullPlayerState voiceIntercomController = null;
    private BasicPlayerState snapPictureController = null;
    private RecordPlayerState phoneVideoRecordController = null;
    private PlayerLayoutSelectState soundMuteController = null;
    private PlayerLayoutForceHideState resolutionController = null;
    private LandscapeRockerState ptzController = null;
    private PanoramaButtonState playerStartController = null;
    private PanoramaButtonState landscapeStartController = null;

    /**
     * The talk panel has two modes, phone call and push-to-talk; startPhoneCall and startSpeaking
     * each end the other mode first, so at most one of these flags is true after either call.
     */
    private boolean isPhoneCalling = false;
    private boolean isSpeaking = false;

    /**
     * Target scale for the mode buttons' 200 ms grow animations; the matching shrink animations
     * run from this value back to 1.
     */
    private final float scaleFactor = 1.7368422f;

    /**
     * Talk session injected through setSpeaker; it stays null until then, and the call-mode, touch
     * and timer handlers read it directly.
     */
    private PlaybackSession speaker = null;
    private CameraInfo cameraInfo = null;
    /**
     * Set by updateChannelCount; an index above the count hides the whole tile, for example index
     * 5 with count 4.
     */
    private int channelIndex = 0;
    private int channelCount = 0;

    //事件监听
    private NoScrollViewPager.ScrollAbilityListener scrollAbilityListener;
    /**
     * Invoked without a null check whenever a recording stops through stopRecordAndSave, so it
     * must be set before recording is used; recordListener, set by startRecordWithListener, is
     * optional.
     */
    private PortraitPresenterListener stopRecordListener;
    private PortraitPresenterListener recordListener;

    /**
     * Field initializers such as the timers and listeners run before this constructor body, so
     * they already exist when initView wires the views.
     */
    public NVRControlPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Must run before initSpeakingPanel and initControllers, which register views with
     * playControlLayout.
     */
    private void initStatusLayouts() {
        playStatusLayout = findViewById(R.id.layout_state_player);
        playControlLayout = findViewById(R.id.layout_landscape_player);
        this.offlineStateView = findViewById(R.id.view_offline_state);

        //设置播放TextureView被中间状态控制器遮挡后的触摸事件透传
        playStatusLayout.setPlayerLayerOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Forwards the raw event and returns whatever the TextureView returns, so a
                // gesture the video surface declines is reported as unhandled by the overlay too.
                return getTextureView().onTouchEvent(motionEvent);
            }
        });
        playControlLayout.setPlayerLayerOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return getTextureView().onTouchEvent(motionEvent);
            }
        });
        // Tapping the failure view replays the stream directly, without going through onClick.
        playStatusLayout.getFailedView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                replay();
            }
        });
    }

    /**
     * Looks up sharing rights for deviceId, which setCameraInfo passes as the parent device's id
     * for sub-devices. PTZ focus follows the PTZ privilege and sound-mute focus follows isEnabled,
     * while resolution and intercom are selected only for the owner. It dereferences the
     * controllers, so it must not run before initControllers.
     */
    private void applyFriendPrivilege(String deviceId) {
        FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(deviceId);

        ptzController.setFocused(friendInfo.hasPtzPrivilege());
        soundMuteController.setFocused(friendInfo.isEnabled());

        boolean isOwner = friendInfo.isOwner();
        resolutionController.setSelected(isOwner);
        voiceIntercomController.setSelected(isOwner);
    }

    private void initRightSideViews() {
        rightLayoutGuide = findViewById(R.id.view_right_layout_guide);
        // The opener is looked up inside rightLayoutGuide rather than across the whole tile.
        speakingPanelOpener = rightLayoutGuide.findViewById(R.id.view_speaking_panel_opener);
        phoneVideoRecordView = findViewById(R.id.view_control_phone_video_record);
        snapPictureView = findViewById(R.id.view_control_snap_picture);

        speakingPanelOpener.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View v, int visibility) {
                // Reacts only when the opener leaves the screen. Without a speaker or outside
                // landscape the panel is closed at once; otherwise it is closed only when no talk
                // is in progress, so auto-hiding the controls does not cut off an active talk.
                if (visibility != View.VISIBLE) {
                    if (speaker == null || !isLandscape()) {
                        Logger.info(TAG, "openSpeakPanelView onVisibilityChanged, speak is null, do nothing!");
                        hideSpeakingPanel();
                        return;
                    }

                    if (!speaker.isSpeaking()) {
                        hideSpeakingPanel();
                    }
                }
            }
        });

        phoneVideoRecordView.setOnClickListener(this);
        speakingPanelOpener.setOnClickListener(this);
        snapPictureView.setOnClickListener(this);
    }

    /**
     * Fills the resolution picker from the items cached on cameraInfo. When none are cached it
     * fires the TSL model request and stops; ResolutionRequestCallback stores the parsed list and
     * calls back in here. With items present, the helper's list and the picker are replaced and
     * then aligned with the device's reported quality through refreshResolutionUiState(false),
     * which does not start another property request.
     */
    private void refreshResolutionList() {
        if (cameraInfo == null || !cameraInfo.isLinkedBinocular()) {
            Logger.warn(TAG, "refreshResolutionUIState, camera is null");
            return;
        }

        if (cameraInfo.getItems() == null) {
            requestResolutionList(cameraInfo);
            return;
        }

        List<Resolution> items = cameraInfo.getItems();
        // Cleared first so the helper's list matches the camera's items exactly, with no entries
        // left over from a previous camera.
        playerHelper.getResolutions().clear();
        playerHelper.getResolutions().addAll(items);
        resolutionView.setResolutions(items);
        // Position 0 is only a default until the next line applies the quality the device reports.
        resolutionView.setSelectedPosition(0);
        refreshResolutionUiState(false);
    }

    private void initRocker() {
        rockerView = findViewById(R.id.view_rocker);
    }

    /**
     * initSpeakingAnimators must run before startPhoneCall, since startPhoneCall starts
     * phoneCallScaleUpSet; calling startPhoneCall here makes phone call the panel's starting mode.
     */
    private void initSpeakingPanel() {
        speakingPanelLayout = findViewById(R.id.layout_speaking_panel);
        speakModeView = findViewById(R.id.view_speak_mode);
        phoneCallModeView = findViewById(R.id.view_phonecall_mode);
        hintDurationView = findViewById(R.id.view_hint_duration);
        phoneCallTimerView = findViewById(R.id.view_phonecall_timer);
        speakHintView = findViewById(R.id.view_hint_speak);
        phoneCallHintView = findViewById(R.id.view_hint_phonecall);

        initSpeakingAnimators();

        startPhoneCall();

        // onSpeakTouch returns true for every action, so the button keeps receiving the gesture
        // through to ACTION_UP.
        speakModeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(TAG, "speakView:" + event.toString());
                return onSpeakTouch(event);
            }
        });

        phoneCallModeView.setOnClickListener(this);

        playControlLayout.registerTouchNormalView(speakModeView);
        playControlLayout.registerTouchNormalView(phoneCallModeView);
    }

    private void initTitleView() {
        titleView = findViewById(R.id.layout_title);
        titleView.setOnClickListener(this);
    }

    /**
     * Each wrapper pairs playControlLayout with the view it manages, while ptzController takes
     * only the layout. After building, every controller starts as not playing and enabled;
     * showRestoredState later sets playing to true and onDeleteStart sets it back to false.
     */
    private void initControllers() {
        voiceIntercomController = new FullPlayerState(playControlLayout, speakingPanelOpener);
        snapPictureController = new BasicPlayerState(playControlLayout, snapPictureView);
        phoneVideoRecordController = new RecordPlayerState(playControlLayout, phoneVideoRecordView);

        controllers.add(voiceIntercomController);
        controllers.add(snapPictureController);
        controllers.add(phoneVideoRecordController);

        resolutionController = new PlayerLayoutForceHideState(playControlLayout, resolutionView);
        soundMuteController = new PlayerLayoutSelectState(playControlLayout, soundMuteView);
        playerStartController = new PanoramaButtonState(playerStartView);
        landscapeStartController = new PanoramaButtonState(playerStartLandscapeView);

        controllers.add(resolutionController);
        controllers.add(soundMuteController);
        controllers.add(playerStartController);
        controllers.add(landscapeStartController);

        ptzController = new LandscapeRockerState(playControlLayout);

        controllers.add(ptzController);

        ControllerListUtils.setPlaying(controllers, false);
        ControllerListUtils.setEnabled(controllers, true);
    }

    /**
     * Reads the live resource configuration on every call instead of caching it, so callers
     * running after a rotation see the new orientation.
     */
    private boolean isLandscape() {
        Logger.debug(TAG, "orientation:" + getResources().getConfiguration().orientation);
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Order matters: the record clocks are sized first, playControlLayout must exist before
     * initSpeakingPanel registers touch views with it, and initControllers comes last because it
     * wraps the opener, snapshot, record, resolution, mute and start views found by the earlier
     * steps.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_nvr_control_player, this);

        initTitleView();

        initRecordViews();

        initStatusLayouts();

        initRightSideViews();

        initRocker();

        initPlayerControls();

        initSpeakingPanel();

        initChannelViews();

        initControllers();
    }

    /**
     * Toggles on the panel's current visibility; INVISIBLE and GONE both count as closed.
     */
    private void onSpeakingPanelOpenerClick() {
        if (speakingPanelLayout.getVisibility() == View.VISIBLE) {
            hideSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    /**
     * In push-to-talk mode the first tap only switches to call mode. In call mode, a talk that is
     * active and prepared is hung up; otherwise microphone permission is checked and a denial is
     * handed to the speaker, a talk that is active but not yet prepared is left alone, and only
     * then does it dial. Past the first branch, speaker must already be set through setSpeaker.
     */
    private void onPhoneCallClick() {
        if (!isPhoneCalling) {
            startPhoneCall();
            return;
        }

        Logger.debug(TAG, "speaking:" + speaker.isSpeaking() + ", prepared:" + speaker.isPrepared());
        if (speaker.isSpeaking() && speaker.isPrepared()) {
            speaker.hangUp();
            hidePhoneCallTimer();
            phoneCallHintView.setVisibility(View.VISIBLE);
            phoneCallHintView.setText(R.string.click_call);
        } else {
            int result = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
            if (result != PackageManager.PERMISSION_GRANTED) {
                speaker.onPermissionResult(result);
                return;
            }

            if (speaker.isSpeaking()) {
                Logger.debug(TAG, "onPhoneCallClick, do nothing");
                return;
            }

            speaker.dial();
            phoneCallHintView.setText(R.string.dialing);
        }
    }

    /**
     * Toggles recording: an active recording is stopped and saved; otherwise storage write
     * permission is checked first, and a denial goes to playerHelper instead of starting.
     */
    private void onRecordClick() {
        if (playerHelper.isStreamRecording()) {
            stopRecordAndSave();
        } else {
            int result = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                playerHelper.onPermissionDenied(result);
            }
        }
    }

    /**
     * Switches the icons of both start buttons together so the portrait and landscape buttons
     * never show different states.
     */
    private void onPlayClick() {
        if (null == playerHelper) {
            Logger.debug(TAG, "player is null");
            return;
        }

        if (playerHelper.isPlaying()) {
            stopPlay();
            playerStartLandscapeView.setImageResource(R.drawable.l_camera_icon_play);
            playerStartView.setImageResource(R.drawable.camera_icon_play);
        } else {
            startPlay();
            playerStartLandscapeView.setImageResource(R.drawable.l_camera_icon_stop);
            playerStartView.setImageResource(R.drawable.camera_icon_stop);
        }
    }

    /**
     * Muting is refused during an active talk. Otherwise the new mute state is the inverse of the
     * button's current selection, and it is applied to the controller, saved in the app's startup
     * config and passed to the player, in that order.
     */
    private void onSoundMuteClick() {
        if (speaker != null && speaker.isSpeaking()) {
            Logger.info(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: " + true);
            ToastUtil.show(getContext().getString(R.string.not_allow_set_mute_on_speaking));
            return;
        }

        boolean isSelected = !soundMuteView.isSelected();
        soundMuteController.updateSelected(isSelected);
        App.getInstance().getStartupConfig().setEnabled(getContext(), isSelected);
        setMute(isSelected);
    }

    /**
     * Outside push-to-talk mode, ACTION_DOWN only switches into it. Later presses show the pressed
     * look and start talking once microphone permission is granted. ACTION_UP and ACTION_CANCEL
     * both stop talking and reset the scaled background, so a gesture taken over by a parent still
     * ends the talk; both call stopTalk, which needs speaker to be set.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            //说话
            case MotionEvent.ACTION_DOWN:
                if (isSpeaking) {
                    speakModeView.setCanScaleBackground(true);
                    speakModeView.setPressed(true);
                    speakHintView.setText(R.string.please_speak);

                    int result = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        speaker.startTalk();
                    } else {
                        PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    startSpeaking();
                }
                break;
            //停止说话
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                speakModeView.setPressed(false);
                speakModeView.setBackgroundScale(1);
                speakModeView.setCanScaleBackground(false);
                speaker.stopTalk();
                speakHintView.setText(R.string.press_speak);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Landscape and portrait use different shadow images; called on attach and on each
     * configuration change.
     */
    private void refreshBackground(boolean isLandscape) {
        if (isLandscape) {
            //横屏背景图
            shadowGroundView.setImageResource(R.drawable.l_camera_bg01);
        } else {
            shadowGroundView.setImageResource(R.drawable.nvr_player_bg02);
        }
    }

    /**
     * Two layouts keyed on windowType: 0 shows the focus frame and corner channel number and makes
     * playControlLayout ignore events, while any other value shows the centred index/count label
     * and accepts events. Controllers are then hidden and re-registered for the current
     * orientation, and if a recording is running the clock matching the window type is shown and
     * the other hidden.
     */
    private void refreshWindowLayout() {
        //根据窗口类型，展示不同的布局
        if (0 == windowType) {
            focusBackgroundView.setVisibility(View.VISIBLE);
            channelView.setVisibility(View.VISIBLE);
            channelCenterView.setVisibility(View.GONE);

            playControlLayout.setIgnoreEvent(true);
        } else {
            focusBackgroundView.setVisibility(View.GONE);
            channelView.setVisibility(View.GONE);
            channelCenterView.setVisibility(View.VISIBLE);

            playControlLayout.setIgnoreEvent(false);
        }

        hideControllers();
        registerControllers(isLandscape());

        // Same rule as updateChannelCount: an out-of-range index hides the tile, and only
        // windowType 0 forces it visible again; other window types keep the tile's current
        // visibility.
        if (channelIndex > channelCount) {
            this.setVisibility(View.GONE);
        } else if (0 == windowType) {
            this.setVisibility(View.VISIBLE);
        }

        if (playerHelper.isStreamRecording()) {
            if (0 == windowType) {
                centerRecordClockLayout.setVisibility(View.VISIBLE);
                recordClockLayout.setVisibility(View.GONE);
            } else {
                centerRecordClockLayout.setVisibility(View.GONE);
                recordClockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Brings the recording UI back in line with playerHelper, for example when the view is
     * attached in landscape. The clock text is set from the current duration and recordTimer is
     * started with Integer.MAX_VALUE, after which each tick rewrites both clocks until the timer
     * is stopped; when not recording only the controller is reset.
     */
    private void updateRecordingState() {
        //当前界面正在录制状态,同步状态
        if (playerHelper.isStreamRecording()) {
            View recordLayoutView = 0 == windowType ? centerRecordClockLayout : recordClockLayout;
            recordLayoutView.setVisibility(View.VISIBLE);

            Logger.debug(TAG, "phoneVideoRecordView set selected");
            phoneVideoRecordController.setActive(true);
            phoneRecordTimeView.setText(playerHelper.getRecordingDurationText());
            recordTimer.start(Integer.MAX_VALUE);
        } else {
            phoneVideoRecordController.setActive(false);
        }
    }

    /**
     * Restores the call UI when the speaker's state is 2: call mode, a running call timer and an
     * open panel. Any other state, or no speaker, leaves the panel as it is.
     */
    private void refreshSpeakerState() {
        if (speaker != null && speaker.getState() == 2) {
            startPhoneCall();
            showPhoneCallTimer();
            showSpeakingPanel();
        }
    }

    /**
     * windowType 0 resets playControlLayout and removes every chrome view from it, so the compact
     * tile shows only video. Otherwise, landscape registers the title, landscape start button,
     * resolution, speed and mute views and drops the fullscreen and portrait start buttons;
     * portrait hides the title and landscape start button and registers the rest plus fullscreen
     * and portrait start. Only the non-zero path calls setOpen, passing true in portrait.
     */
    private void registerControllers(boolean isLandscape) {
        Logger.debug(TAG, "registerControllerView:" + isLandscape + ", windowType:" + windowType);
        if (0 == windowType) {
            playControlLayout.resetControllerViews();
            playControlLayout.unregisterControllerView(titleView);
            playControlLayout.unregisterControllerView(playerStartLandscapeView);
            playControlLayout.unregisterControllerView(playerStartView);

            playControlLayout.unregisterControllerView(resolutionView);
            playControlLayout.unregisterControllerView(networkSpeedView);
            playControlLayout.unregisterControllerView(soundMuteView);
            playControlLayout.unregisterControllerView(openFullscreenView);

        } else {
            if (isLandscape) {
                playControlLayout.registerControllerView(titleView);
                playControlLayout.registerControllerView(playerStartLandscapeView);

                playControlLayout.registerControllerView(resolutionView);
                playControlLayout.registerControllerView(networkSpeedView);
                playControlLayout.registerControllerView(soundMuteView);

                playControlLayout.unregisterControllerView(openFullscreenView);
                playControlLayout.unregisterControllerView(playerStartView);
            } else {
                titleView.setVisibility(GONE);
                playControlLayout.unregisterControllerView(titleView);
                playControlLayout.unregisterControllerView(playerStartLandscapeView);
                playerStartLandscapeView.setVisibility(GONE);

                playControlLayout.registerControllerView(resolutionView);
                playControlLayout.registerControllerView(networkSpeedView);
                playControlLayout.registerControllerView(soundMuteView);
                playControlLayout.registerControllerView(openFullscreenView);
                playControlLayout.registerControllerView(playerStartView);
            }
            ControllerListUtils.setOpen(controllers, !isLandscape);
        }
    }

    /**
     * Reads speaker when it runs, not when it is posted, so a speaker set during the delay is
     * still picked up and a speaker that is null at that moment is skipped.
     */
    private Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            if(null != speaker) {
                speaker.setSoundLevelListener(soundLevelListener);
                speaker.setStateListener(speakerStateListener);
            }
        }
    };

    /**
     * Speaker listeners are attached only in landscape with a non-zero windowType, one second
     * later through registerRunnable. setSpeaker, setWindowType and onConfigurationChanged all
     * call this, so any of them can schedule the registration.
     */
    private void registerSpeakerCallback() {
        //只有横屏全屏播放状态才能够注册speaker
        if (!isLandscape()) {
            Logger.debug(TAG, "in portrait, not set callback ");
            return;
        }

        if (0 == windowType) {
            Logger.info(TAG, "multi window, not set callback ");
            return;
        }

        postDelayed(registerRunnable, 1000);
    }

    /**
     * Moves the mute and resolution buttons for the orientation by changing only their bottom
     * margins, keeping existing left margins. New WRAP_CONTENT params with a default left margin
     * are created only when a view has none. The cast requires both views to sit in a
     * ConstraintLayout.
     */
    private void applyMargins(boolean isLandscape) {
        if (isLandscape) {
            ConstraintLayout.LayoutParams layoutParams;
            layoutParams = (ConstraintLayout.LayoutParams) soundMuteView.getLayoutParams();
            //安全判断
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
            }
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_51);
            soundMuteView.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) resolutionView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_46);
            resolutionView.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams;
            layoutParams = (ConstraintLayout.LayoutParams) soundMuteView.getLayoutParams();
            //安全判断
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
            }
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_24);
            soundMuteView.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) resolutionView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_15);
            resolutionView.setLayoutParams(layoutParams);
        }
    }

    private void requestResolutions() {
        DevicePropertyLoader loader = DevicePropertyLoader.getInstance();
        // PropertyRequestCallback keeps the iotId so a reply for another device is dropped;
        // cameraInfo is non-null here because refreshResolutionUiState checks it before calling.
        loader.requestProperty(cameraInfo, new PropertyRequestCallback(cameraInfo.getIotId()));
    }

    /**
     * 获取Resolution列表
     */
    private void requestResolutionList(CameraInfo cameraInfo) {
        // Uses the passed camera, not the field, both for the request and for the iotId the
        // callback later compares against.
        TslModelManager.getInstance().requestTslModel(cameraInfo, new ResolutionRequestCallback(cameraInfo.getIotId()));
    }

    /**
     * While the panel is open the mute button is disabled and the intercom controller active;
     * hideSpeakingPanel reverses both.
     */
    private void showSpeakingPanel() {
        speakingPanelLayout.setVisibility(View.VISIBLE);
        voiceIntercomController.setActive(true);
        soundMuteController.setEnable(false);
    }

    /**
     * Clearing both listeners stops a detached view from receiving sound levels or state changes.
     */
    private void unregisterSpeakerCallback(){
        if(null != speaker) {
            speaker.setSoundLevelListener(null);
            speaker.setStateListener(null);
        }
    }

    @Override
    public void onDeviceNameChanged(String iotId) {
        // Reapplies privileges with the id it receives, which need not be the parent id that
        // setCameraInfo uses for sub-devices.
        applyFriendPrivilege(iotId);
    }

    /**
     * Three outcomes: a tip the user closed is made invisible; a tip already shown once, per the
     * app-wide capacity store flag, is left as it is; otherwise the flag is set and the tip is
     * brought to the front, so it appears at most once while that flag stays set.
     */
    @Override
    public void showMobileNetworkTip() {
        PlayMobileNetworkView view = playStatusLayout.getMobileNetworkView();

        Logger.debug(TAG, "isUserClosed: " + view.isUserClosed());
        if(view.isUserClosed()){
            view.setVisibility(View.INVISIBLE);
            return;
        } else {
            Logger.debug(TAG, "hasPlayerTipMobileNetwork: " + App.getInstance().getCapacityStore().hasPlayerTipMobileNetwork());
            //若已提示过,不隐藏也不显示, 否则才显示
            if(App.getInstance().getCapacityStore().hasPlayerTipMobileNetwork()) return;
            App.getInstance().getCapacityStore().setPlayerTipMobileNetwork(true);
        }

        playStatusLayout.setChildVisibleOnFront(view);
    }

    @Override
    public void onRecordStopped() {
        super.onRecordStopped();
        // Guarded by recordTimer.isStopped, so when the timer was already stopped, for example by
        // stopRecordAndSave, nothing beyond the super call happens.
        if(!recordTimer.isStopped()){
            recordTimer.stop();
            phoneVideoRecordController.setActive(false);
            recordClockLayout.setVisibility(View.GONE);
            centerRecordClockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideControllers() {
        playControlLayout.hideControllerViews();
    }

    /**
     * Most show*State methods make the status overlay visible and then call one playStatusLayout
     * hook; showErrorState and showInterruptedState only call the hook, and showRestoredState
     * hides the overlay instead.
     */
    @Override
    public void showLoadingState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onEditEnd();
    }

    @Override
    public void onDeviceCapacityChanged() {
        refreshCapabilities();
    }

    /**
     * The offline label is cleared first. A locked camera goes to the failed state and stops
     * there. A linked camera shows the offline label only when its device state reports 2, while
     * an unlinked or null camera goes to the online state.
     */
    @Override
    public void refreshPlayerState() {
        offlineStateView.setVisibility(View.GONE);

        if (cameraInfo != null && cameraInfo.isLocked()) {
            showFailedState();
            return;
        }

        if (cameraInfo != null && cameraInfo.isLinkedBinocular()) {
            if (cameraInfo.getDeviceState() != null && cameraInfo.getDeviceState().getState() == 2) {
                offlineStateView.setVisibility(View.VISIBLE);
            } else {
                offlineStateView.setVisibility(View.GONE);
            }
        } else {
            showOnlineState();
        }
    }

    /**
     * Shrinks the speak button only if push-to-talk was active, but always hides the speak hint so
     * call mode starts without it.
     */
    private void stopSpeaking() {
        if (isSpeaking) {
            isSpeaking = false;
            speakModeView.setSelected(false);
            speakingScaleDownSet.start();
        }

        speakHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves call mode first, then grows the speak button and shows the press-to-speak hint; a
     * repeated call while already in push-to-talk changes nothing.
     */
    private void startSpeaking() {
        stopPhoneCall();

        if (!isSpeaking) {
            isSpeaking = true;
            speakModeView.setSelected(true);
            speakingScaleUpSet.start();
            speakHintView.setVisibility(View.VISIBLE);
            speakHintView.setText(R.string.press_speak);
        }
    }

    /**
     * Mirror of startSpeaking: ends push-to-talk, then grows the call button and shows the
     * tap-to-call hint, only when call mode was off.
     */
    private void startPhoneCall() {
        stopSpeaking();

        if (!isPhoneCalling) {
            isPhoneCalling = true;
            phoneCallScaleUpSet.start();
            phoneCallHintView.setText(R.string.click_call);
            phoneCallHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ending call mode also hides and stops the call timer; the call hint is hidden even when call
     * mode was already off.
     */
    private void stopPhoneCall() {
        if (isPhoneCalling) {
            isPhoneCalling = false;
            phoneCallScaleDownSet.start();
            hidePhoneCallTimer();
        }

        phoneCallHintView.setVisibility(View.INVISIBLE);
    }

    private void showPhoneCallTimer() {
        // Needs the duration views found by initSpeakingPanel. The timer only triggers redraws,
        // since the shown time comes from speaker.getDuration in its tick, and it is stopped
        // before being started again so repeated prepares or state refreshes do not stack timers.
        if (null == hintDurationView || null == phoneCallTimerView) return;

        hintDurationView.setVisibility(View.VISIBLE);
        phoneCallTimerView.setVisibility(View.VISIBLE);
        phoneCallModeView.setOnTheLineState(true);
        phoneCallTimer.stop();
        phoneCallTimer.start(Integer.MAX_VALUE);
        phoneCallHintView.setVisibility(View.INVISIBLE);
    }

    private void hidePhoneCallTimer() {
        // Clears both the dialing and on-line looks of the call button and stops the timer; each
        // step only resets state, so it can run when no call was active.
        if (null == hintDurationView || null == phoneCallTimerView) return;

        hintDurationView.setVisibility(View.INVISIBLE);
        phoneCallTimerView.setVisibility(View.INVISIBLE);
        phoneCallModeView.setDiaLingState(false);
        phoneCallModeView.setOnTheLineState(false);
        phoneCallTimer.stop();
    }

    /**
     * Changes the icon and the controller's enabled flag together, so the mute button looks and
     * acts unavailable at the same time.
     */
    private void setSoundMuteViewEnable(boolean enable) {
        Logger.debug(TAG, "enable: " + enable);
        if (enable) {
            soundMuteView.setImageResource(R.drawable.camera_sound_icon_selector);
            soundMuteController.setEnable(true);
        } else {
            soundMuteView.setImageResource(R.drawable.camera_sound_icon_unavailable);
            soundMuteController.setEnable(false);
        }
    }

    /**
     * Builds four 200 ms X/Y scale pairs: the call button up to scaleFactor and back, then the
     * speak button up and back. The start and stop methods only start these prebuilt sets.
     */
    private void initSpeakingAnimators() {
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", 1, scaleFactor);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", 1, scaleFactor);
        phoneCallScaleUpSet = new AnimatorSet();
        phoneCallScaleUpSet.playTogether(animatorScaleX, animatorScaleY);
        phoneCallScaleUpSet.setDuration(200);

        animatorScaleX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", scaleFactor, 1);
        animatorScaleY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", scaleFactor, 1);
        phoneCallScaleDownSet = new AnimatorSet();
        phoneCallScaleDownSet.playTogether(animatorScaleX, animatorScaleY);
        phoneCallScaleDownSet.setDuration(200);

        animatorScaleX = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1, scaleFactor);
        animatorScaleY = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1, scaleFactor);
        speakingScaleUpSet = new AnimatorSet();
        speakingScaleUpSet.playTogether(animatorScaleX, animatorScaleY);
        speakingScaleUpSet.setDuration(200);

        animatorScaleX = ObjectAnimator.ofFloat(speakModeView, "scaleX", scaleFactor, 1);
        animatorScaleY = ObjectAnimator.ofFloat(speakModeView, "scaleY", scaleFactor, 1);
        speakingScaleDownSet = new AnimatorSet();
        speakingScaleDownSet.playTogether(animatorScaleX, animatorScaleY);
        speakingScaleDownSet.setDuration(200);
    }

    private void initPlayerControls() {
        // initControllers later wraps the resolution, mute and both start views found here, so
        // this must run before it.
        networkSpeedView = findViewById(R.id.view_network_speed);
        resolutionView = findViewById(R.id.view_resolution);
        soundMuteView = findViewById(R.id.view_sound_mute);
        playerStartView = findViewById(R.id.view_player_start);
        playerStartLandscapeView = findViewById(R.id.view_player_start_landscape);

        soundMuteView.setOnClickListener(this);
        playerStartView.setOnClickListener(this);
        playerStartLandscapeView.setOnClickListener(this);

        soundMuteView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View v, int visibility) {
                // Syncs the mute button with the player each time it becomes visible; the null
                // check covers visibility changes that fire before initControllers has created the
                // controller.
                if (visibility == View.VISIBLE) {
                    if (null == soundMuteController) return;

                    if (null != playerHelper && playerHelper.isSilent()) {
                        soundMuteController.updateSelected(true);
                    } else {
                        soundMuteController.updateSelected(false);
                    }
                }
            }
        });

        playerStartView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View v, int visibility) {
                if (visibility == View.VISIBLE) {
                    // Chooses the icon from the live play state every time the button appears, so
                    // a change made elsewhere shows on the next display.
                    if (null != playerHelper && playerHelper.isPlaying()) {
                        playerStartView.setImageResource(R.drawable.camera_icon_stop);
                    } else {
                        playerStartView.setImageResource(R.drawable.camera_icon_play);
                    }
                }
            }
        });

        playerStartLandscapeView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View v, int visibility) {
                if (visibility == View.VISIBLE) {
                    if (null != playerHelper && playerHelper.isPlaying()) {
                        playerStartLandscapeView.setImageResource(R.drawable.camera_icon_stop);
                    } else {
                        playerStartLandscapeView.setImageResource(R.drawable.camera_icon_play);
                    }
                }
            }
        });

        resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(Resolution resolution) {
                // A picked resolution goes only to the player helper; the picker's selection is
                // also updated by refreshResolutionUiState whenever a StreamVideoQuality push
                // arrives.
                if (null != playerHelper) {
                    playerHelper.changeResolution(resolution);
                }
            }
        });
    }

    /**
     * 根据当前摄像头的一些能力，更新UI
     */
    private void refreshCapabilities() {
        // With no camera or an unlinked one, both intercom and PTZ controllers get
        // setMuted(false), the same as a camera without a device object below.
        if (cameraInfo == null || !cameraInfo.isLinkedBinocular()) {
            Logger.error(TAG, "initCapacityUI, camera is null");
            voiceIntercomController.setMuted(false);
            ptzController.setMuted(false);
            return;
        }

        // The device object is cast to CommonDeviceCapacity, and each controller receives its
        // capability flag: intercom support for voice and PTZ type for the rocker.
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
        if (capacity != null) {
            if (voiceIntercomController != null) {
                Logger.debug(TAG, "isSupportVoiceIntercom:" + capacity.hasIntercom());
                voiceIntercomController.setMuted(capacity.hasIntercom());
            }

            if (ptzController != null) {
                Logger.debug(TAG, "isSupportPTZControl:" + capacity.hasPtzType());
                ptzController.setMuted(capacity.hasPtzType());
            }
        } else {
            Logger.info(TAG, "initCapacityUI capacityInterface is null");
            voiceIntercomController.setMuted(false);
            ptzController.setMuted(false);
        }
    }

    private void initChannelViews() {
        channelView = findViewById(R.id.view_channel);
        channelCenterView = findViewById(R.id.view_channel_center);
        focusBackgroundView = findViewById(R.id.view_focus_background);
        openFullscreenView = findViewById(R.id.view_open_fullscreen);
        shadowGroundView = findViewById(R.id.view_shadow_ground);

        openFullscreenView.setOnClickListener(this);
    }

    /**
     * 根据字体大小,动态对Clock(时钟)视图宽高进行计算,避免文本显示不全
     */
    private void adjustTimeViewSizes() {
        // The sample "00:00:00" is measured at the record text size; each record clock gets that
        // width plus a fixed dimension and a height of font bottom minus top, so the full
        // eight-character time fits. The phone-call timer is then measured the same way at its own
        // text size with 4 px added to the width.
        Paint mPaint = new Paint();
        Rect bounds = new Rect();

        TextView phoneRecordTimeTV = findViewById(R.id.view_phone_record_time_text);
        float textSize = phoneRecordTimeTV.getTextSize();
        mPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = phoneRecordTimeTV.getLayoutParams();
        mPaint.getTextBounds("00:00:00", 0, 8, bounds);
        layoutParams.width = bounds.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        phoneRecordTimeTV.setLayoutParams(layoutParams);

        TextView centerPhoneRecordTimeTextTV = findViewById(R.id.view_center_phone_record_time_text);
        layoutParams = centerPhoneRecordTimeTextTV.getLayoutParams();
        layoutParams.width = bounds.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        centerPhoneRecordTimeTextTV.setLayoutParams(layoutParams);

        //对讲状态下的"时"钟 视图处理
        mPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.txsize_50));
        fontMetrics = mPaint.getFontMetrics();
        View phoneCallTimerView = findViewById(R.id.view_phonecall_timer);
        layoutParams = phoneCallTimerView.getLayoutParams();
        mPaint.getTextBounds("00:00:00", 0, 8, bounds);
        layoutParams.width = bounds.width() + 4;
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        phoneCallTimerView.setLayoutParams(layoutParams);
    }

    /**
     * adjustTimeViewSizes looks its views up by id, so it can run before the fields below are
     * assigned. Both clocks are clickable and stop the recording through onClick.
     */
    private void initRecordViews() {
        //处理视频录制时间控件界面展示异常处理
        adjustTimeViewSizes();

        recordClockLayout = findViewById(R.id.layout_record_clock);
        phoneRecordTimeView = findViewById(R.id.view_phone_record_time_text);
        recordClockLayout.setOnClickListener(this);

        centerRecordClockLayout = findViewById(R.id.layout_center_record_clock);
        centerPhoneRecordTimeView = findViewById(R.id.view_center_phone_record_time_text);
        centerRecordClockLayout.setOnClickListener(this);
    }

    /**
     * Ticks every 1000 ms while recording and rewrites both clocks from playerHelper's duration
     * text, so the visible time comes from the recorder rather than from the tick count.
     */
    private CountdownTimer recordTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onFinish(CountdownTimer timer) {

        }

        @Override
        public void onTick(CountdownTimer timer, long seconds) {
            if (null != playerHelper) {
                phoneRecordTimeView.setText(playerHelper.getRecordingDurationText());
                centerPhoneRecordTimeView.setText(playerHelper.getRecordingDurationText());
            } else {
                Logger.debug(TAG, "player is null");
            }
        }
    });

    /**
     * Each tick asks speaker to update its duration and then shows it formatted; speaker must stay
     * non-null while this timer runs.
     */
    private CountdownTimer phoneCallTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onFinish(CountdownTimer timer) {
        }

        @Override
        public void onTick(CountdownTimer timer, long secondsFromStart) {
            speaker.updateDuration();
            phoneCallTimerView.setText(DeviceUtils.formatDuration(speaker.getDuration()));
        }
    });

    /**
     * Registered on attach for the current camera's StreamVideoQuality property; every pushed
     * change refreshes the resolution selection and requests properties if the camera has none
     * cached.
     */
    private ValueChangeListener<IntProperty> propertyListener = new ValueChangeListener<IntProperty>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String nick, @NonNull ErrorInfo info,
                                   @Nullable IntProperty oldProperty, @NonNull IntProperty property) {

            Logger.debug(TAG, "iotId: " + iotId
                    + ", changeInfo: {" + info.toString() + "}"
                    + ", oldProperty: {" + JsonUtils.toJson(oldProperty) + "}"
                    + ", newProperty: {" + JsonUtils.toJson(property) + "}");

            refreshResolutionUiState(true);
        }
    };

    /**
     * Maps a sound level to the speak button's background scale with a sine of period 40 centred
     * on 30: level 30 gives 1.5, 40 gives 2.0 and 20 gives 1.0, so the scale stays between 1.0 and
     * 2.0. Infinite or NaN readings are replaced with 1 first so the formula always gets a finite
     * input.
     */
    private PlaybackSession.SoundLevelListener soundLevelListener = new PlaybackSession.SoundLevelListener() {

        @Override
        public void onSoundLevel(double soundLevel) {
            if (Double.isInfinite(soundLevel) || Double.isNaN(soundLevel)) {
                soundLevel = 1;
            }

            double diff = soundLevel - 30;
            double ratio = (Math.sin(diff * Math.PI / 20) / 2.0 + 1.5);
            speakModeView.setBackgroundScale((float) ratio);
        }
    };

    /**
     * Only direction 2 changes the call and hint UI; other directions are just logged. onError
     * reads errMessage as a string resource id for the toast before that check, so every direction
     * shows the toast.
     */
    private PlaybackSession.StateListener speakerStateListener = new PlaybackSession.StateListener() {

        @Override
        public void onStart(int direction) {
            Logger.info(TAG, "onStart:" + direction);
        }

        @Override
        public void onPrepared(int direction) {
            Logger.info(TAG, "onPrepared:" + direction);
            if (2 == direction) {
                showPhoneCallTimer();
                speakHintView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onStop(int direction) {
            Logger.info(TAG, "onStop:" + direction);
            if (2 == direction) {
                hidePhoneCallTimer();
            }
        }

        @Override
        public void onError(int direction, int errCode, int errMessage) {
            ToastUtil.show(getContext().getResources().getString(errMessage));
            Logger.debug(TAG, "onError:" + direction);
            if (2 == direction) {
                phoneCallModeView.setDiaLingState(false);
                phoneCallModeView.setOnTheLineState(false);
                phoneCallHintView.setText(R.string.click_call);
                phoneCallHintView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows the overlay in delete mode and marks every controller not playing; showRestoredState
     * does the reverse.
     */
    @Override
    public void onDeleteStart() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onDeleteStart();

        ControllerListUtils.setPlaying(controllers, false);
    }

    @Override
    public void updateNetworkSpeed(int netSpeed) {
        networkSpeedView.setText(DeviceUtils.formatNetworkSpeed(netSpeed));
    }

    /**
     * channelView gets the bare index and channelCenterView gets "index/count", so index 2 with
     * count 4 gives "2" and "2/4". The same visibility rule as refreshWindowLayout then applies.
     */
    @Override
    public void updateChannelCount(int index, int count) {
        channelIndex = index;
        channelCount = count;
        channelView.setText(String.valueOf(index));
        channelCenterView.setText(index + "/" + count);

        if (channelIndex > channelCount) {
            this.setVisibility(View.GONE);
        } else if (0 == windowType) {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always refreshes the resolution, requesting properties if needed; recording and call state
     * are restored only in landscape, where those controls are registered.
     */
    public void refreshAllViews() {
        refreshResolutionUiState(true);

        if (isLandscape()) {
            updateRecordingState();
            refreshSpeakerState();
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onRecordStopped(CameraInfo cameraInfo, File recordFile, boolean isSucceed) {
        // Always notifies stopRecordListener first, then the optional recordListener.
        stopRecordListener.onRecordStopped(cameraInfo, recordFile, isSucceed);

        if (null != recordListener) {
            recordListener.onRecordStopped(cameraInfo, recordFile, isSucceed);
        }
    }

    //显示录制界面UI
    @Override
    public boolean startRecord() {
        // On success both clocks restart from 00:00:00, only the clock for the current window type
        // is shown, and the timer and record controller start. On failure the timer and controller
        // are reset and a toast is shown; the return value reports which path ran.
        if (playerHelper.startRecord(getContext())) {
            phoneRecordTimeView.setText("00:00:00");
            centerPhoneRecordTimeView.setText("00:00:00");

            View recordLayoutView = windowType == 0 ? centerRecordClockLayout : recordClockLayout;

            recordLayoutView.setVisibility(View.VISIBLE);
            recordTimer.start(Integer.MAX_VALUE);
            phoneVideoRecordController.setActive(true);
            return true;
        } else {
            recordTimer.stop();
            phoneVideoRecordController.setActive(false);
            ToastUtil.show(getContext().getString(R.string.record_failed));
            return false;
        }
    }

    @Override
    public void showErrorState() {
        playStatusLayout.onLoadStart();
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void stopRecordAndSave() {
        // The file from stopRecord is reported with isSucceed set to true, and the listeners run
        // before the recording UI is hidden.
        File recordFile = playerHelper.stopRecord();
        onRecordStopped(cameraInfo, recordFile, true);

        //隐藏录制界面UI, 停止录制计时
        phoneVideoRecordController.setActive(false);
        recordClockLayout.setVisibility(View.GONE);
        centerRecordClockLayout.setVisibility(View.GONE);
        recordTimer.stop();
    }

    /**
     * 根据设备属性刷新分辨率的ui状态
     */
    public void refreshResolutionUiState(Boolean needRequestProperty) {
        // Needs a linked camera. With no cached property it requests one only when
        // needRequestProperty is true; PropertyRequestCallback calls back with false, so one
        // refresh leads to at most one request.
        if (cameraInfo == null || !cameraInfo.isLinkedBinocular()) {
            Logger.warn(TAG, "refreshResolutionUIState, camera is null");
            return;
        }

        DeviceProperty property = cameraInfo.getIpcState();
        if (property == null) {
            if (needRequestProperty) {
                requestResolutions();
            }
            return;
        }

        if (!DeviceTypeChecker.isCameraSettingsDevice(property)) {
            DeviceLogger.logTypeMismatch(TAG, property, "refreshResolutionUIState");
            return;
        }

        // The device's current quality value goes to the helper, and the picker then shows
        // whatever index the helper reports, keeping helper and picker in agreement.
        CameraSettingsDevice device = (CameraSettingsDevice) property;
        if (device.getStreamVideoQuality() != null) {
            int resolutionValue = device.getStreamVideoQuality().getValue();
            Logger.debug(TAG, "refreshResolutionUIState,resolutionValue:" + resolutionValue);
            playerHelper.selectResolution(resolutionValue);
            resolutionView.setSelectedPosition(playerHelper.getResolutionIndex());
        }
    }

    @Override
    public void hideOfflineState() {
        offlineStateView.setVisibility(View.GONE);
    }

    @Override
    public void showOnlineState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onRetry();
    }

    @Override
    public void showPlayingState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onDismiss();
    }

    @Override
    public void showConnectingState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onConfirm();
    }

    @Override
    public void onViewsChanged(View view, int... cmdIds) {

    }

    @Override
    public void onCameraStatusChanged(CameraInfo cameraInfo, MessageRecord msgRecord) {

    }

    @Override
    public void onCameraSettingsChanged(CameraInfo cameraInfo, MessageRecord msgRecord) {

    }

    public PlayStatusLayout getPlayerStatusLayout() {
        return playStatusLayout;
    }

    @Override
    public void showRestoredState() {
        // Hides the overlay once playback resumes and marks every controller as playing.
        playStatusLayout.onSwipe();

        playStatusLayout.setVisibility(GONE);
        ControllerListUtils.setPlaying(controllers, true);
    }

    @Override
    public void showInterruptedState() {
        playStatusLayout.onScrollEnd();
    }

    @Override
    public void showFailedState() {
        playStatusLayout.setVisibility(View.VISIBLE);
        playStatusLayout.onShowMenu();
        // Hiding the offline label here keeps it from showing on top of the failure view.
        offlineStateView.setVisibility(View.GONE);
    }

    @Override
    public void showRetryState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onHideMenu();
    }

    @Override
    public void showStoppedState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onRefreshComplete();
    }

    @Override
    protected void onAttachedToWindow() {
        // Rebuilds the orientation-dependent controls, margins and background, then capabilities,
        // the resolution list and the full view state, so a reattached tile matches the current
        // orientation and camera. The push listener is registered only when a camera is already
        // set; onDetachedFromWindow unregisters it using the camera's id at that time.
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow:" + channelCenterView.getText());

        boolean isLandscape = isLandscape();
        registerControllers(isLandscape);
        applyMargins(isLandscape);
        refreshBackground(isLandscape);

        refreshCapabilities();
        refreshResolutionList();
        refreshAllViews();

        if(null != cameraInfo) {
            DevicePushManager.getInstance().register(cameraInfo.getIotId(), "StreamVideoQuality", propertyListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches each click wired in the init methods by view id; unknown ids are only logged.
        // The fullscreen and title views request sensor landscape and sensor portrait orientation,
        // and only when the context is an Activity.
        Log.w(TAG, "onClick view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));

        int id = v.getId();
        switch (id) {
            case R.id.view_player_start:
            case R.id.view_player_start_landscape:
                onPlayClick();
                break;
            case R.id.view_speaking_panel_opener:
                onSpeakingPanelOpenerClick();
                break;
            case R.id.view_control_snap_picture:
                hideControllers();
                snapshot();
                break;
            case R.id.view_phonecall_mode:
                onPhoneCallClick();
                break;
            // Tapping either recording clock stops and saves the recording.
            case R.id.layout_center_record_clock:
            case R.id.layout_record_clock:
                stopRecordAndSave();
                break;
            case R.id.view_control_phone_video_record:
                onRecordClick();
                break;
            case R.id.view_sound_mute:
                onSoundMuteClick();
                break;
            case R.id.view_open_fullscreen:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                break;
            case R.id.layout_title:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Repeats the attach-time layout work for the new orientation, then schedules the speaker
        // listeners, which happens only in landscape with a non-zero windowType.
        super.onConfigurationChanged(newConfig);

        hideControllers();

        boolean isLandscape = isLandscape();
        registerControllers(isLandscape);
        applyMargins(isLandscape);
        refreshBackground(isLandscape);

        registerSpeakerCallback();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the speaker listeners, stops the call timer, resets the recording UI
        // through onRecordStopped and unregisters the quality push listener.
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow:" + channelCenterView.getText());

        unregisterSpeakerCallback();
        phoneCallTimer.stop();
        onRecordStopped();

        if(null != cameraInfo) {
            DevicePushManager.getInstance().unregister(cameraInfo.getIotId(), "StreamVideoQuality", propertyListener);
        }
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        // The camera is stored before the refreshes that read it. Privileges are applied only for
        // a sub-device with a parent, using the parent's id; any other camera keeps the current
        // privilege flags and only logs a warning. A null camera gives an empty title and the
        // online state.
        this.cameraInfo = cameraInfo;

        hideControllers();

        titleView.setText(cameraInfo == null ? "" : cameraInfo.getDeviceStateText());

        refreshPlayerState();
        refreshCapabilities();

        if (cameraInfo != null && cameraInfo.isSubDevice() && cameraInfo.getParent() != null) {
            applyFriendPrivilege(cameraInfo.getParent().getIotId());
        } else {
            Logger.warn(TAG, "initPrivilege error, camera:" + cameraInfo);
        }

        refreshResolutionList();
    }

    @Override
    public void setDeviceOwner(boolean isOwner){
        ControllerListUtils.setOwner(controllers, isOwner);
    }

    public void setOnScrollAbilityChangeListener(NoScrollViewPager.ScrollAbilityListener listener) {
        this.scrollAbilityListener = listener;
    }

    public void setPtzControlDelegate(@Nullable PtzControlDelegate delegate) {
        // A null delegate leaves the rocker view unbound.
        if (delegate != null) {
            delegate.bindRockerView(rockerView);
        }
    }

    public void setSpeaker(PlaybackSession speaker) {
        // Listener registration is delayed and conditional, so a speaker set in portrait or with
        // windowType 0 gets no listeners until a later configuration or window type change.
        this.speaker = speaker;
        registerSpeakerCallback();
    }

    public void setStopRecordListener(PortraitPresenterListener stopRecordListener) {
        this.stopRecordListener = stopRecordListener;
    }

    /**
     * 设置录制结果回调并切换录制状态
     *
     * @param recordListener 录制结果回调函数
     */
    @Override
    public void startRecordWithListener(PortraitPresenterListener recordListener) {
        // The listener is stored before the toggle, so it is already in place when this call stops
        // a running recording.
        this.recordListener = recordListener;
        onRecordClick();
    }

    public void setWindowType(int windowType) {
        // Stored first because refreshWindowLayout and registerSpeakerCallback both read
        // windowType.
        this.windowType = windowType;
        refreshWindowLayout();
        refreshCapabilities();
        registerSpeakerCallback();
    }

    public void hideSpeakingPanel() {
        // Also called by the opener's visibility listener; INVISIBLE is treated as closed by
        // onSpeakingPanelOpenerClick.
        speakingPanelLayout.setVisibility(View.INVISIBLE);
        voiceIntercomController.setActive(false);
        soundMuteController.setEnable(true);
    }

    @Override
    public void showCompletedState() {
        playStatusLayout.setVisibility(View.VISIBLE);

        playStatusLayout.onLoadEnd();
    }

    /**
     * Keeps the iotId the request was made for, so a late reply can be matched against the camera
     * shown now.
     */
    private class ResolutionRequestCallback implements TslModelManager.Callback {
        private String iotId = null;

        public ResolutionRequestCallback(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public void onSuccess(PlaybackInfo info) {
            Logger.info(TAG, "request resolutions success, iotId:" + iotId
                    + ", camera:" + (cameraInfo != null ? cameraInfo.getIotId() : "null"));

            // The parsed list is stored on whichever camera is current, but the picker is
            // refreshed only when that camera has the requested iotId and the view is attached.
            List<Resolution> list = ResolutionParser.parse(info);
            if (cameraInfo != null) {
                cameraInfo.setItems(list);
            }

            //本地iotId != 远程iotId 或者 Detach, 则不处理
            if (cameraInfo == null || !TextUtils.equals(iotId, cameraInfo.getIotId()) || !isAttachedToWindow()) {
                return;
            }

            refreshResolutionList();
        }

        /**
         * Failure is only logged; while the camera's items stay null, the next
         * refreshResolutionList call requests the model again.
         */
        @Override
        public void onFailed(int code, String msg) {
            if (cameraInfo != null) {
                AliDeviceInfo info = cameraInfo.getDeviceInfo();
                Logger.warn(TAG, "requestResolutionList request tsl model failed. code: " + code
                        + ", message: " + msg
                        + ", dn: " + info.getDeviceName()
                        + ", productKey: " + info.getProductKey()
                        + ", nickName: " + info.getNickName());
            } else {
                Logger.warn(TAG, "requestResolutionList request tsl model failed. code: " + code
                        + ", message: " + msg + ", camera is null");
            }
        }
    }

    /**
     * Same guard as ResolutionRequestCallback; on a match it refreshes with needRequestProperty
     * false, so a missing property cannot start another request.
     */
    private class PropertyRequestCallback implements DevicePropertyLoader.PropertyCallback {
        private String iotId = null;

        public PropertyRequestCallback(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public void onSuccess(@NonNull DeviceProperty property) {
            Logger.info(TAG, "request property success, iotId:" + iotId
                    + ", camera:" + (cameraInfo != null ? cameraInfo.getIotId() : "null"));

            //本地iotId != 远程iotId 或者 Detach, 则不处理
            if (cameraInfo == null
                    || !android.text.TextUtils.equals(iotId, cameraInfo.getIotId())
                    || !isAttachedToWindow()) {
                return;
            }

            refreshResolutionUiState(false);
        }

        @Override
        public void onFailed() {
            Logger.warn(TAG, "request property failed：" + iotId);
        }
    }
}
