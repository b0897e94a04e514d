/*
 * Runs one live camera player with its control overlay, and lets the user drag it between the
 * upper and lower half of its parent. setCameraInfo fans out into capacity, privilege, resolution
 * and property refreshes, which mute, focus or select the ToggleBase state objects built in
 * createControllers; all of them sit in controllerViews so playback start and stop can enable or
 * disable them together. The speaking panel has two modes that cancel each other, push-to-talk and
 * phone call, both driven by the SpeakerHelper passed to setSpeaker, whose callbacks are bound one
 * second later. Touches go through dispatchTouchEvent, where a 600 ms long press starts a drag
 * (when dragging is enabled) and sibling players are animated to the other half. Stream-quality
 * pushes are registered only while the view is attached, and move with the camera when it changes.
 */
package com.zennetra.picamera.camera.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.base.PipModeListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.bean.aliprotocol.ClickPosition;
import com.zennetra.picamera.bean.aliprotocol.ZoomInfo;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.camera.state.LandscapeRockerState;
import com.zennetra.picamera.camera.state.PanoramaButtonState;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.state.PlayerLayoutSelectState;
import com.zennetra.picamera.camera.state.ZoomDoublingState;
import com.zennetra.picamera.camera.state.ZoomState;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.zoom.ZoomDoublingControl;
import com.zennetra.picamera.iotdevice.xpt20.zoom.ZoomFocalControl;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.nvr.listener.OwnerListener;
import com.zennetra.picamera.nvr.state.BasicPlayerState;
import com.zennetra.picamera.nvr.state.FullPlayerState;
import com.zennetra.picamera.nvr.state.RecordPlayerState;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.tsl.TslModelManager;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.playback.PlaybackInfo;
import com.zennetra.picamera.tsl.ResolutionParser;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.view.BasePlayerLayout;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.DragImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.ZoomButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

//播放器视图，控制面板也在上面
public class ControlPlayerView extends BaseNVRPlayerView implements View.OnClickListener, OwnerListener, PipModeListener, RockerView.DirectionCallback, Animator.AnimatorListener {
    private static final String LOG_TAG = "ControlPlayerView";
    /**
     * Duration in milliseconds of the half-to-half slide started by moveToBottom and moveToTop.
     * startTranslateAnim treats a duration of 0 as an instant jump instead.
     */
    private static final long TRANSLATE_DURATION = 250L;
    /**
     * Delay before LongPressChecker runs after ACTION_DOWN. A release, a cancel or a move of 30 px
     * or more before then removes it, so no drag starts.
     */
    private static final long LONG_PRESS_DELAY = 600L;

    private LandscapeTitleView titleView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private TextView channelText = null;
    private DragImageView bullseyeView = null;
    private EdgeEffectView edgeEffectView = null;
    private RockerView rockerView = null;//方向盘
    private ZoomButton zoomDoublingButton = null;//数字变倍按钮
    private ZoomButton zoomFocalButton = null;//光学变倍按钮
    private View recordClockView = null;
    private TextView phoneRecordTimeText = null;//录像时间
    private View centerRecordClockView = null;
    private TextView centerPhoneRecordTimeText = null;
    private SpreadLayout rightLayoutGuide;
    private ImageView phoneVideoRecordView = null;//录像按钮
    private ImageExView speakingPanelOpener = null;//打开对讲面板按钮
    private ImageView snapPictureView = null;//截屏按钮
    private View speakingPanel = null;//对讲视图
    private DialingStateImageView speakModeView = null;//对讲说话模式
    private DialingStateImageView phoneCallModeView = null;//拨号模式按钮
    private TextView hintDurationText = null;
    private TextView phoneCallTimerText = null;
    private TextView networkSpeedText = null;
    private CameraResolutionView resolutionView = null;
    private ImageExView playerStartView = null;
    private ImageExView playerStartLandscapeView = null;
    private ImageExView soundMuteView = null;
    private TextView channelCenterText = null;
    private TextView offlineStateText;
    private ImageView shadowGround = null;
    private ImageView openFullscreenView = null;
    private ImageView focusBackground;
    private TextView pipView;

    private TextView speakHintText;        //"请说话"
    private TextView phoneCallHintText;      //“打电话”
    /**
     * Every state object built in createControllers. ControllerListUtils applies the enable,
     * visible, open and owner flags to the whole list at once, so a new control must be added here
     * to follow playback and orientation.
     */
    private List<ToggleBase> controllerViews = new ArrayList<>();

    private FullPlayerState speakPanelController = null;
    private BasicPlayerState snapController = null;
    private RecordPlayerState recordController = null;
    private PlayerLayoutSelectState soundMuteController = null;
    private PlayerLayoutForceHideState resolutionController = null;
    private LandscapeRockerState ptzController = null;
    private ZoomDoublingState zoomDoublingController = null;
    private ZoomState zoomFocalController = null;
    private PanoramaButtonState playerStartController = null;
    private PanoramaButtonState playerStartLandscapeController = null;

    private ZoomDoublingControl zoomDoublingDelegate;
    private ZoomFocalControl zoomFocalDelegate;

    /**
     * The two modes are kept exclusive. startSpeakMode cancels phone-call mode first and
     * startPhoneCallMode stops speak mode first. Each flag also guards its expand and shrink
     * animation, so neither runs twice in a row.
     */
    private boolean phoneCallMode = false;  //是否为拨号的模式
    private boolean speakMode = false;       //是否为说话模式

    //拨打电话和说话模式按钮的放大比例
    private final float EXPANDED_SCALE = 1.7368422F;
    //动画变化
    private AnimatorSet phoneCallExpandAnim;
    /**
     * All four sets are built by createAnimators, which initSpeakingPanel calls just before
     * startPhoneCallMode; that call starts phoneCallExpandAnim, so the sets must exist by then.
     */
    private AnimatorSet phoneCallShrinkAnim;
    private AnimatorSet speakShrinkAnim;
    private AnimatorSet speakExpandAnim;

    /**
     * Kept copy of the listener given to setOnClickListener. In float mode the drag branch of
     * dispatchTouchEvent consumes the whole gesture, so that method fires this listener itself for
     * a short tap.
     */
    private View.OnClickListener clickListener;

    private OrientationListener orientationListener;
    private SwapCallback swapCallback;
    private NoScrollViewPager.ScrollAbilityListener scrollAbilityListener;
    private BaseNVRPlayerView.PortraitPresenterListener stopRecordListener;
    private BaseNVRPlayerView.PortraitPresenterListener portraitPresenterListener;

    private SpeakerHelper speaker = null;
    private CameraInfo cameraInfo = null;
    private int currentPage = 0;
    private int totalPages = 0;
    /**
     * In float mode setFloatMode also sets dragging, so moves apply at once and are clamped inside
     * the parent. Outside float mode dragging begins only after a long press.
     */
    private boolean floatMode = false;
    private boolean pipEnabled = false;
    private boolean dragEnabled = false;
    /**
     * dragging sends touch events into the move branch of dispatchTouchEvent. dragStarted is set
     * only by LongPressChecker; it gates sibling repositioning and the end-of-drag layout, which
     * float-mode drags therefore skip.
     */
    private boolean dragging = false;
    private boolean dragStarted = false;
    /**
     * Raw screen coordinates of the previous event. Each move adds only the delta since then to
     * the view position, so the view follows the finger without jumping to it.
     */
    private int lastRawX;
    private int lastRawY;
    private long touchDownTime = 0L;
    private boolean smallScreen = false;
    /**
     * Set by this view's own AnimatorListener callbacks around translation animations.
     * startTranslateAnim refuses to start a timed move while it is true. Access goes through the
     * synchronized isAnimating and setAnimating.
     */
    private boolean animating = false;
    /**
     * View Y at ACTION_DOWN. isOffsetBeyondThreshold compares it with the top of the half the view
     * ends in, to decide whether the drag asks for a swap.
     */
    private float touchDownViewY;

    private LongPressChecker mLongPressChecker;

    // speaker 开启、对讲错误、释放资源时的回调
    public SpeakerHelper.SpeakerCallback speakStateCallback = null;

    /**
     * Ticks once a second while a call is connected and shows the running talk time.
     * showPhoneCallTimer resets it and starts it with Integer.MAX_VALUE as its count;
     * hidePhoneCallTimer resets it.
     */
    private CountdownTimer callTimer = new CountdownTimer(1000L, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onFinish(CountdownTimer timer) {
        }

        @Override
        public void onTick(CountdownTimer timer, long diff) {
            // The speaker holds the running total, so the timer needs setSpeaker to have been
            // called before it starts.
            speaker.incrementTalkTime();
            phoneCallTimerText.setText(DeviceUtils.formatDuration(speaker.getTalkTime()));
        }
    });

    //清晰度改变监听器
    private ValueChangeListener<IntProperty> streamQualityListener = new ValueChangeListener<IntProperty>() {
        @Override
        public boolean isEnabled() {
            // Returns true unconditionally, so no push is filtered out at this listener.
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId1, @NonNull String identifier, @NonNull ErrorInfo errorInfo, @Nullable IntProperty oldValue, @NonNull IntProperty newValue) {
            Logger.debug(LOG_TAG, "iotId: " + iotId1
                    + ", changeInfo: {" + errorInfo.toString() + "}"
                    + ", oldProperty: {" + JsonUtils.toJson(oldValue) + "}"
                    + ", newProperty: {" + JsonUtils.toJson(newValue) + "}");
            // Passes TRUE so that a push arriving before any property is cached triggers a
            // property fetch.
            refreshResolutionUI(Boolean.TRUE);
        }
    };

    // speaker 设置音量回调
    private SpeakerHelper.VolumeCallback audioLevelListener = new SpeakerHelper.VolumeCallback() {
        @Override
        public void onVolumeChanged(double value) {
            // NaN or infinite readings are replaced by 1.0 so the sine below stays finite.
            double level = Double.isInfinite(value) || Double.isNaN(value) ? 1.0 : value;
            // Maps the level onto a scale between 1.0 and 2.0 with a period of 40 units. Level 30
            // gives 1.5; level 40 gives sin(π/2)/2 + 1.5 = 2.0; level 20 gives sin(−π/2)/2 + 1.5 =
            // 1.0. The speak button background pulses with this value.
            double scale = Math.sin((level - 30.0) * Math.PI / 20.0) / 2.0 + 1.5;
            speakModeView.setBackgroundScale((float) scale);
        }
    };

    /**
     * Bridges SpeakerHelper events to the panel UI. Each handler first forwards to
     * speakStateCallback, read once into a local so the null check and the call see the same
     * reference. Only events whose speaking argument is 2 touch the phone-call widgets.
     */
    private SpeakerHelper.SpeakerCallback speakerCallback = new SpeakerHelper.SpeakerCallback() {
        @Override
        public void onStop(int speaking) {
            Logger.info(LOG_TAG, "onStop:" + speaking);
            SpeakerHelper.SpeakerCallback l = speakStateCallback;
            if (l != null) {
                l.onStop(speaking);
            }
            // Only state 2 hides the call timer here; other values are just forwarded.
            if (2 == speaking) {
                hidePhoneCallTimer();
            }
        }

        @Override
        public void onReady(int speaking) {
            Logger.info(LOG_TAG, "onPrepared:" + speaking);
            SpeakerHelper.SpeakerCallback l = speakStateCallback;
            if (l != null) {
                l.onReady(speaking);
            }
            if (2 == speaking) {
                // The call timer starts when the call is ready, not when dialing begins, and the
                // speak hint is hidden at the same time.
                showPhoneCallTimer();
                speakHintText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(int speaking, int errCode, int errInfo) {
            SpeakerHelper.SpeakerCallback l = speakStateCallback;
            if (l != null) {
                l.onError(speaking, errCode, errInfo);
            }
            // errInfo is passed to getString, so the speaker must deliver a string resource id
            // here, not a raw code.
            ToastUtil.show(getContext().getResources().getString(errInfo));
            Logger.debug(LOG_TAG, "onError:" + speaking);
            if (2 == speaking) {
                // Clears the call button's dialing and on-the-line indicators and restores the
                // click-to-call hint, so the user can try again.
                phoneCallModeView.setDiaLingState(false);
                phoneCallModeView.setOnTheLineState(false);
                phoneCallHintText.setText(R.string.click_call);
                phoneCallHintText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStart(int speaking) {
            Logger.info(LOG_TAG, "onStart:" + speaking);
            SpeakerHelper.SpeakerCallback l = speakStateCallback;
            if (l != null) {
                l.onStart(speaking);
            }
        }
    };

    public ControlPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout and binds every child. See initViews for the order those steps need.
        initViews(context);

        // Set after all views are bound. updateRecordViews, startRecord and onPageChanged compare
        // windowType with 0.
        windowType = 1;
    }

    public void setOrientationChangeListener(OrientationListener a_orientationListener) {
        orientationListener = a_orientationListener;
    }

    public OrientationListener getOrientationChangeListener() {
        return orientationListener;
    }

    public void setPortraitPresenterListener(BaseNVRPlayerView.PortraitPresenterListener a_portraitPresenterListener) {
        portraitPresenterListener = a_portraitPresenterListener;
    }

    public void setStopRecordListener(BaseNVRPlayerView.PortraitPresenterListener listener) {
        stopRecordListener = listener;
    }

    public void setOnScrollAbilityChangeListener(NoScrollViewPager.ScrollAbilityListener listener) {
        scrollAbilityListener = listener;
    }

    //横竖屏切换时，重新配置UI
    private void updateControllerLayout(boolean isLandscape) {
        Logger.debug(LOG_TAG, "registerControllerView:" + isLandscape + ", windowType:" + windowType);
        // In float mode the overlay is stripped: controllers and backgrounds are hidden and the
        // five overlay views are unregistered. Small-screen is turned on only in portrait.
        if (floatMode) {
            playerLayout.hideControllers();
            playerLayout.hideBackgrounds();
            playerLayout.unregisterControllerView(titleView);
            playerLayout.unregisterControllerView(resolutionView);
            playerLayout.unregisterControllerView(soundMuteView);
            playerLayout.unregisterControllerView(openFullscreenView);
            playerLayout.unregisterControllerView(pipView);
            if (isLandscape) {
                this.setSmallScreen(false);
            } else {
                this.setSmallScreen(true);
            }
        } else {
            // Landscape registers the title and unregisters the fullscreen opener. Portrait does
            // the reverse and also hides the landscape play button. In both cases the PiP toggle
            // is registered only after setPipEnable(true).
            if (isLandscape) {
                playerLayout.registerControllerView(titleView);
                playerLayout.registerControllerView(resolutionView);
                playerLayout.registerControllerView(soundMuteView);
                if (pipEnabled) {
                    playerLayout.registerControllerView(pipView);
                } else {
                    playerLayout.unregisterControllerView(pipView);
                }
                playerLayout.unregisterControllerView(openFullscreenView);
            } else {
                titleView.setVisibility(View.GONE);
                playerLayout.unregisterControllerView(titleView);

                playerStartLandscapeView.setVisibility(View.GONE);
                playerLayout.registerControllerView(resolutionView);
                playerLayout.registerControllerView(soundMuteView);

                playerLayout.registerControllerView(openFullscreenView);
                if (pipEnabled) {
                    playerLayout.registerControllerView(pipView);
                } else {
                    playerLayout.unregisterControllerView(pipView);
                }
            }
            this.setSmallScreen(false);
            // The open flag on every state object is set to the inverse of landscape. Float mode
            // leaves it untouched.
            ControllerListUtils.setOpen(controllerViews, !isLandscape);
        }
    }

    private void bindSpeakerDelayed() {
        // Binds the volume and state callbacks one second after setSpeaker. The speaker field is
        // read when the runnable runs, so a later setSpeaker within that second wins, and a null
        // speaker is skipped. Until then, speaker events do not reach this view.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speaker != null) {
                    speaker.setVolumeCallback(audioLevelListener);
                    speaker.setSpeakerCallback(speakerCallback);
                }
            }
        }, 1000L);
    }

    private void startSpeakMode() {
        // Phone-call mode is cancelled first so only one mode button is expanded.
        cancelPhoneCallMode();

        // Only the first call in a row expands the button. The expand animator has an explicit
        // start value of 1.0, so repeating it would snap the button back to 1.0 first.
        if (!speakMode) {
            speakMode = true;
            speakModeView.setSelected(true);
            speakExpandAnim.start();
            speakHintText.setVisibility(View.VISIBLE);
            speakHintText.setText(R.string.press_speak);
        }
    }

    //横竖屏切换时调整按钮边距
    private void updateMarginsForOrientation(boolean isLandscape) {
        // Each of the three views keeps its existing layout params, and only the bottom margin
        // changes. New params with a default left margin are created only when a view has none
        // yet. Landscape uses the larger bottom margins and also hides the bullseye.
        if (isLandscape) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) soundMuteView.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
            }
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_51);
            soundMuteView.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams layoutParamsR = (ConstraintLayout.LayoutParams) resolutionView.getLayoutParams();
            if (null == layoutParamsR) {
                layoutParamsR = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsR.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }

            layoutParamsR.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_46);
            resolutionView.setLayoutParams(layoutParamsR);

            ConstraintLayout.LayoutParams layoutParamsP2P = (ConstraintLayout.LayoutParams) pipView.getLayoutParams();
            if (null == layoutParamsP2P) {
                layoutParamsP2P = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsP2P.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }

            layoutParamsP2P.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_46);
            pipView.setLayoutParams(layoutParamsP2P);

            // The bullseye is only hidden here. It is shown again from the controller-view show
            // callback, and setBullseysViewIsEnableShow keeps it disabled in landscape.
            bullseyeView.hideView();
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) soundMuteView.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
            }
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_24);
            soundMuteView.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams layoutParamsR = (ConstraintLayout.LayoutParams) resolutionView.getLayoutParams();
            if (null == layoutParamsR) {
                layoutParamsR = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsR.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }
            layoutParamsR.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_15);
            resolutionView.setLayoutParams(layoutParamsR);

            ConstraintLayout.LayoutParams layoutParamsP2P = (ConstraintLayout.LayoutParams) pipView.getLayoutParams();
            if (null == layoutParamsP2P) {
                layoutParamsP2P = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsP2P.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }
            layoutParamsP2P.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_15);
            pipView.setLayoutParams(layoutParamsP2P);
        }
    }

    private void startPhoneCallMode() {
        // Speak mode is stopped first so the two modes stay exclusive.
        stopSpeakMode();

        if (!phoneCallMode) {
            phoneCallMode = true;
            phoneCallExpandAnim.start();
            phoneCallHintText.setText(R.string.click_call);
            phoneCallHintText.setVisibility(View.VISIBLE);
        }
    }

    private synchronized boolean isAnimating() {
        return animating;
    }

    /**
     * Uses the parent's measured height when the parent is a View. Before measurement that is 0,
     * which moveToBottom and isOffsetBeyondThreshold replace with twice this view's measured
     * height. With no View parent it falls back to the display height.
     */
    private int getParentHeight() {
        if (getParent() != null && getParent() instanceof View) {
            View parentView = (View) getParent();
            return parentView.getMeasuredHeight();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the parent's measured width when the parent is a View, else the display width.
     * Float-mode dragging clamps X against it.
     */
    private int getScreenWidth() {
        if (getParent() != null && getParent() instanceof View) {
            View parentView = (View) getParent();
            return parentView.getMeasuredWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void cancelLongPress() {
        // Also removes the pending LongPressChecker, so no drag can start after ACTION_UP,
        // ACTION_CANCEL or a large move.
        super.cancelLongPress();
        if (mLongPressChecker != null) {
            this.removeCallbacks(mLongPressChecker);
        }
    }

    /**
     * Moves are measured in raw screen pixels from the down position; 30 px on either axis
     * cancels. Example: a press down at (100,100) that moves to (125,131) is cancelled, because
     * the Y delta is 31.
     */
    private void checkLongPressMove(float x, float y) {
        if (mLongPressChecker != null && mLongPressChecker.isMoved(x, y)) {
            cancelLongPress();
        }
    }

    /**
     * Remembers the iotId it was created for. A reply that arrives after setCameraInfo switched
     * cameras, or after detach, then leaves the current selector alone.
     */
    private class PropertyCallback implements DevicePropertyLoader.PropertyCallback {
        private String iotId = null;

        public PropertyCallback(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public void onPropertySuccess(@NonNull DeviceProperty deviceProperty) {
            Logger.info(LOG_TAG, "request property success, iotId:" + iotId + ", camera:" + (cameraInfo != null ? cameraInfo.getIotId() : "null"));
            if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getIotId())
                    && ControlPlayerView.this.isAttachedToWindow()) {
                // Passes FALSE, so if the property is still missing no new fetch starts; this
                // stops a loop with refreshResolutionUI(TRUE).
                refreshResolutionUI(Boolean.FALSE);
            }
        }

        @Override
        public void onFailed() {
            Logger.warn(LOG_TAG, "request property failed：" + iotId);
        }
    }

    private void requestPropertyData() {
        // Reads the field once into a local. The only caller is refreshResolutionUI, after its own
        // null check.
        CameraInfo camera = this.cameraInfo;
        DevicePropertyLoader.getInstance().loadProperty(camera, new PropertyCallback(camera.getIotId()));
    }

    //拖动过程中，让其他播放器移到另一半
    private void updateSiblingPositions() {
        // Only a long-press drag repositions siblings. Float-mode dragging leaves dragStarted
        // false and returns here.
        if (!dragStarted) {
            return;
        }

        // While this view is nearer the top, every other ControlPlayerView in the parent slides to
        // the bottom, and the reverse. Each sibling's startTranslateAnim ignores calls while it is
        // already animating, so a stream of move events does not restart its slide.
        boolean shouldMoveToTop = isInUpperHalf();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != this && child instanceof ControlPlayerView) {
                ControlPlayerView playerView = (ControlPlayerView) child;
                if (shouldMoveToTop) {
                    playerView.moveToBottom();
                } else {
                    playerView.moveToTop();
                }
            }
        }
    }

    private void requestResolutionList(CameraInfo camera) {
        // The callback keeps the camera's iotId, so replies for a camera that is no longer shown
        // are dropped.
        TslModelManager.getInstance().requestTslModel(camera, new ResolutionCallback(camera.getIotId()));
    }

    private class ResolutionCallback implements TslModelManager.Callback {
        private String iotId = null;

        public ResolutionCallback(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public void onSuccess(PlaybackInfo playback) {
            Logger.info(LOG_TAG, "request resolutions success, iotId:" + iotId + ", camera:" + (cameraInfo != null ? cameraInfo.getIotId() : "null"));
            // The reply is parsed before the identity check, so a stale reply still costs a parse
            // but leaves the current camera unchanged.
            List<Resolution> resolutions = ResolutionParser.parse(playback);
            if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getIotId())) {
                // Stored on the CameraInfo even when the view is detached. refreshResolutions on
                // the next attach then finds the list and skips the request.
                cameraInfo.setItems(resolutions);
            }
            if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getIotId())
                    && ControlPlayerView.this.isAttachedToWindow()) {
                // refreshResolutions now sees a non-null list and fills the player and the
                // selector instead of requesting again.
                refreshResolutions();
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            String logMsg;
            if (cameraInfo != null) {
                // When a camera is set, the failure log carries its device name, product key and
                // nick name.
                AliDeviceInfo deviceInfo = cameraInfo.getDeviceInfo();
                logMsg = "requestResolutionList request tsl model failed. " + "code: " + code + ", message: " + msg + ", dn: " + deviceInfo.getDeviceName() + ", productKey: " + deviceInfo.getProductKey() + ", nickName: " + deviceInfo.getNickName();
            } else {
                logMsg = "requestResolutionList request tsl model failed. " + "code: " + code + ", message: " + msg + ", camera is null";
            }
            Logger.warn(LOG_TAG, logMsg);
        }
    }

    //重置录制提示
    @Override
    public void resetRecordState() {
        // Both clock overlays are hidden because windowType decides which one startRecord showed.
        super.resetRecordState();
        recordController.setRecordState(false);
        recordClockView.setVisibility(View.GONE);
        centerRecordClockView.setVisibility(View.GONE);
    }

    //判断是否离父布局顶部比离中线更近，即划分上下层
    private boolean isInUpperHalf() {
        float distanceToTop = Math.abs(getY() - 0.0F);
        // Integer division: a parent height of 1001 gives a centre line at 500.
        float space = getParentHeight() / 2;
        float distanceToHalf = Math.abs(getY() - space);

        Logger.info(LOG_TAG, "top:" + (getTop() + getTranslationY()) + ", distanceTop:" + distanceToTop + ", distanceCenterLine:" + distanceToHalf);

        return distanceToTop < distanceToHalf;
    }

    /**
     * The target is the top of the half the view is now nearest: 0 for the upper half, half the
     * parent height for the lower. When the parent is unmeasured, twice the own height stands in
     * for the parent height. Example: parent 1000, drag started at Y 0, view now in the lower
     * half: |500 − 0| = 500 > 20, so a swap is requested.
     */
    private boolean isOffsetBeyondThreshold() {
        float target;
        if (!isInUpperHalf()) {
            int parentHeight = getParentHeight();
            Logger.info(LOG_TAG, "height:" + parentHeight);
            target = (parentHeight == 0 ? getMeasuredHeight() * 2 : parentHeight) / 2;
        } else {
            target = 0.0F;
        }

        return Math.abs(target - touchDownViewY) > 20.0F;
    }

    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        Logger.debug(LOG_TAG, "orientation:" + orientation);
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Clears both translations at once without going through startTranslateAnim, so the animating
     * flag does not block it.
     */
    public void resetTranslation() {
        this.setTranslationX(0.0F);
        this.setTranslationY(0.0F);
    }

    //拖动结束后，把当前播放器和其他播放器分别放到上下两半
    private void adjustSiblingViews() {
        // Snaps this view to the half it ended nearer, and sends every other ControlPlayerView in
        // the parent to the opposite half, so after a drag the views occupy one half each.
        boolean shouldMoveToTop = isInUpperHalf();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // This view is matched by identity first. It is itself a ControlPlayerView and would
            // otherwise fall into the second branch and be sent to the opposite half.
            if (child == this) {
                if (!shouldMoveToTop) {
                    ((ControlPlayerView) child).moveToBottom();
                } else {
                    ((ControlPlayerView) child).moveToTop();
                }
            } else if (child instanceof ControlPlayerView) {
                if (shouldMoveToTop) {
                    ((ControlPlayerView) child).moveToBottom();
                } else {
                    ((ControlPlayerView) child).moveToTop();
                }
            }
        }
    }

    private void showSpeakingPanel() {
        speakingPanel.setVisibility(View.VISIBLE);
        phoneCallModeView.setVisibility(View.VISIBLE);
        speakPanelController.setShowPanel(true);
        // Muting is disabled while the panel is open; hideSpeakingPanel enables it again.
        soundMuteController.setEnable(false);
    }

    private void cancelPhoneCallMode() {
        // The shrink animation and the timer reset run only when actually leaving the mode. The
        // call hint is hidden either way.
        if (phoneCallMode) {
            phoneCallMode = false;
            phoneCallShrinkAnim.start();
            hidePhoneCallTimer();
        }
        phoneCallHintText.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs setSpeaker to have been called. The hint shows the dialing text until
     * speakerCallback.onReady for state 2 hides it and starts the timer.
     */
    public void startPhoneCall() {
        speaker.startPhoneCall();
        phoneCallHintText.setText(R.string.dialing);
    }

    private void initViews(Context context) {
        // Order matters. initSpeakingPanel needs playerLayout from initPlayerViews, and
        // createControllers wraps views found by every earlier step, so it runs last. The
        // visibility listeners set in bindPlayerViews can fire before the controllers exist.
        inflate(context, R.layout.layout_control_player, this);
        bindTitle();
        initRecordClockViews();
        initPlayerViews();
        bindRightPanel();
        bindRocker();
        initZoomButtons();
        bindPlayerViews();
        initSpeakingPanel();
        bindChannelViews();
        createControllers();
    }

    private void stopSpeakMode() {
        // Shrinks only when the mode was on. The speak hint is hidden in both cases.
        if (speakMode) {
            speakMode = false;
            speakModeView.setSelected(false);
            speakShrinkAnim.start();
        }

        speakHintText.setVisibility(View.INVISIBLE);
    }

    /**
     * Scales the whole view over 150 ms and flips the focus background's selected state only when
     * the animation ends; a cancel leaves it as it was. Setting a listener on the view's shared
     * ViewPropertyAnimator replaces this view's own listener, so this scale does not touch the
     * animating flag.
     */
    private void animateScale(final float targetScale, final boolean selected) {
        animate().scaleX(targetScale).scaleY(targetScale)
                .setDuration(150L)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        focusBackground.setSelected(selected);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                }).start();
    }

    @Override
    public void onPlayPrepared() {
        // startPlay calls this just before player.start, so the overlay is hidden while the stream
        // comes up.
        playerLayout.hideControllers();
        playerLayout.onEditEnd();
    }

    private void showPhoneCallTimer() {
        if (hintDurationText != null && phoneCallTimerText != null) {
            hintDurationText.setVisibility(View.VISIBLE);
            phoneCallTimerText.setVisibility(View.VISIBLE);
            phoneCallModeView.setOnTheLineState(true);
            // Reset before start, so each connected call's timer begins fresh; the shown time
            // still comes from speaker.getTalkTime.
            callTimer.reset();
            callTimer.start(Integer.MAX_VALUE);
            phoneCallHintText.setVisibility(View.INVISIBLE);
        }
    }

    private void hidePhoneCallTimer() {
        if (hintDurationText != null && phoneCallTimerText != null) {
            hintDurationText.setVisibility(View.INVISIBLE);
            phoneCallTimerText.setVisibility(View.INVISIBLE);
            phoneCallModeView.setDiaLingState(false);
            phoneCallModeView.setOnTheLineState(false);
            callTimer.reset();
        }
    }

    private void detachSpeaker() {
        if (speaker != null) {
            speaker.setVolumeCallback(null);
            speaker.setSpeakerCallback(null);
        }
    }

    @Override
    public void onDeviceCapacityUpdated() {
        refreshCapacityUI();
    }

    //拖动结束，恢复状态并按位置重新排列
    private void endDrag() {
        // Only a long-press drag gets the end-of-drag layout. Float-mode drags skip it because
        // dragStarted stays false.
        if (dragStarted) {
            dragStarted = false;
            dragging = false;
            // Sibling layout runs before the swap check. The swap callback is called only when the
            // drag started more than 20 px from the top of the half the view ended in.
            adjustSiblingViews();
            if (isOffsetBeyondThreshold()) {
                if (swapCallback != null) {
                    swapCallback.onSwapRequested();
                }
            }
            // Undoes the 0.9 scale from the long press directly, without animation.
            setScaleX(1.0F);
            setScaleY(1.0F);
            focusBackground.setSelected(false);
        }
    }

    /**
     * Builds four 200 ms sets, each scaling X and Y together between 1.0 and EXPANDED_SCALE on one
     * of the two mode buttons. Explicit start values mean each set jumps to its start scale when
     * started.
     */
    private void createAnimators() {
        ObjectAnimator phoneCallExpandX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", 1.0F, EXPANDED_SCALE);
        ObjectAnimator phoneCallExpandY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", 1.0F, EXPANDED_SCALE);
        phoneCallExpandAnim = new AnimatorSet();
        phoneCallExpandAnim.playTogether(phoneCallExpandX, phoneCallExpandY);
        phoneCallExpandAnim.setDuration(200L);
        ObjectAnimator phoneCallShrinkX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", EXPANDED_SCALE, 1.0F);
        ObjectAnimator phoneCallShrinkY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", EXPANDED_SCALE, 1.0F);
        phoneCallShrinkAnim = new AnimatorSet();
        phoneCallShrinkAnim.playTogether(phoneCallShrinkX, phoneCallShrinkY);
        phoneCallShrinkAnim.setDuration(200L);
        ObjectAnimator speakExpandX = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1.0F, EXPANDED_SCALE);
        ObjectAnimator speakExpandY = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1.0F, EXPANDED_SCALE);
        speakExpandAnim = new AnimatorSet();
        speakExpandAnim.playTogether(speakExpandX, speakExpandY);
        speakExpandAnim.setDuration(200L);
        ObjectAnimator speakShrinkX = ObjectAnimator.ofFloat(speakModeView, "scaleX", EXPANDED_SCALE, 1.0F);
        ObjectAnimator speakShrinkY = ObjectAnimator.ofFloat(speakModeView, "scaleY", EXPANDED_SCALE, 1.0F);
        speakShrinkAnim = new AnimatorSet();
        speakShrinkAnim.playTogether(speakShrinkX, speakShrinkY);
        speakShrinkAnim.setDuration(200L);
    }

    private void bindPlayerViews() {
        networkSpeedText = (TextView) findViewById(R.id.view_network_speed);
        resolutionView = (CameraResolutionView) findViewById(R.id.view_resolution);
        pipView = (TextView) findViewById(R.id.view_pip);
        soundMuteView = (ImageExView) findViewById(R.id.view_sound_mute);
        playerStartView = (ImageExView) findViewById(R.id.view_player_start);
        playerStartLandscapeView = (ImageExView) findViewById(R.id.view_player_start_landscape);
        soundMuteView.setOnClickListener(this);
        playerStartView.setOnClickListener(this);
        playerStartLandscapeView.setOnClickListener(this);
        // Each time the mute button becomes visible, its selected state is synced from the
        // player's silent flag, so changes made while it was hidden show up.
        soundMuteView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                if (visibility == View.VISIBLE) {
                    // This listener can fire during initViews, before createControllers has run,
                    // hence the null check.
                    if (soundMuteController == null) {
                        return;
                    }
                    if (player != null && player.isSilent()) {
                        soundMuteController.updateSelected(true);
                    } else {
                        soundMuteController.updateSelected(false);
                    }
                }
            }
        });
        // The play buttons pick the stop or play icon from the player's playing state whenever
        // they appear.
        playerStartView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                if (visibility == View.VISIBLE) {
                    if (player != null && player.isPlaying()) {
                        playerStartView.setImageResource(R.drawable.camera_icon_stop);
                    } else {
                        playerStartView.setImageResource(R.drawable.camera_icon_play);
                    }
                }
            }
        });
        playerStartLandscapeView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                if (visibility == View.VISIBLE) {
                    if (player != null && player.isPlaying()) {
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
                // The choice is forwarded to the player by resolution id. refreshResolutionUI
                // later sets the selector position from the player's index.
                if (player != null) {
                    player.selectResolution(resolution.getId());
                }
            }
        });
        pipView.setOnClickListener(this::onClick);
    }

    //横竖屏变化时云台相关按钮的展示与隐藏
    private void refreshCapacityUI() {
        // Reads the field once into a local. With no camera, the four controls get setMuted(false)
        // and nothing else is refreshed.
        CameraInfo cameraInfo1 = this.cameraInfo;
        if (cameraInfo1 == null) {
            Logger.error(LOG_TAG, "initCapacityUI, camera is null");
            speakPanelController.setMuted(false);
            ptzController.setMuted(false);
            zoomFocalController.setMuted(false);
            zoomDoublingController.setMuted(false);
            return;
        }

        // The IoT device is cast to CommonDeviceCapacity. If it is null, only the speak panel and
        // rocker get setMuted(false), and zoom is left untouched.
        CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) cameraInfo1.getIotDevice();
        if (capacityInterface == null) {
            Logger.info(LOG_TAG, "initCapacityUI capacityInterface is null");
            speakPanelController.setMuted(false);
            ptzController.setMuted(false);
            return;
        }

        // setMuted takes each capability flag directly: intercom for the speak panel, PTZ type for
        // the rocker.
        if (speakPanelController != null) {
            Logger.debug(LOG_TAG, "isSupportVoiceIntercom:" + capacityInterface.hasIntercom());
            speakPanelController.setMuted(capacityInterface.hasIntercom());
        }

        if (ptzController != null) {
            Logger.debug(LOG_TAG, "isSupportPTZControl:" + capacityInterface.hasPtzType());
            ptzController.setMuted(capacityInterface.hasPtzType());
        }

        // Zoom controls are decided from device properties in refreshPropertyValue, not from
        // capacity.
        refreshProperty();
    }

    private void createControllers() {
        // Each state object wraps one view, except the rocker state, which wraps only the layout.
        // All join controllerViews and start disabled but visible; onPlayStarted enables the whole
        // list.
        speakPanelController = new FullPlayerState(playerLayout, speakingPanelOpener);
        snapController = new BasicPlayerState(playerLayout, snapPictureView);
        recordController = new RecordPlayerState(playerLayout, phoneVideoRecordView);
        controllerViews.add(speakPanelController);
        controllerViews.add(snapController);
        controllerViews.add(recordController);
        resolutionController = new PlayerLayoutForceHideState(playerLayout, resolutionView);
        soundMuteController = new PlayerLayoutSelectState(playerLayout, soundMuteView);
        playerStartController = new PanoramaButtonState(playerStartView);
        playerStartLandscapeController = new PanoramaButtonState(playerStartLandscapeView);
        controllerViews.add(resolutionController);
        controllerViews.add(soundMuteController);
        controllerViews.add(playerStartController);
        controllerViews.add(playerStartLandscapeController);
        ptzController = new LandscapeRockerState(playerLayout);
        controllerViews.add(ptzController);
        zoomDoublingController = new ZoomDoublingState(playerLayout, zoomDoublingButton);
        // Both zoom controls are flagged to show only in landscape.
        zoomDoublingController.setOnlyLandscapeShow(true);
        controllerViews.add(zoomDoublingController);
        zoomFocalController = new ZoomState(playerLayout, zoomFocalButton);
        zoomFocalController.setOnlyLandscapeShow(true);
        controllerViews.add(zoomFocalController);
        ControllerListUtils.setEnabled(controllerViews, false);
        ControllerListUtils.setVisible(controllerViews, true);
    }

    private void bindChannelViews() {
        channelText = (TextView) findViewById(R.id.view_channel);
        channelCenterText = (TextView) findViewById(R.id.view_channel_center);
        channelCenterText.setVisibility(View.GONE);
        focusBackground = (ImageView) findViewById(R.id.view_focus_background);
        openFullscreenView = (ImageView) findViewById(R.id.view_open_fullscreen);
        shadowGround = (ImageView) findViewById(R.id.view_shadow_ground);

        openFullscreenView.setOnClickListener(this);
        bullseyeView = (DragImageView) findViewById(R.id.view_bullseye);
        edgeEffectView = (EdgeEffectView) findViewById(R.id.view_edge_effect);
        // A tap on the bullseye writes the percentages into the ClickPosition taken from the
        // camera's DeviceProperties and sends it with setClickPosition; the response is only
        // logged. This needs cameraInfo to be set and its state to be DeviceProperties.
        bullseyeView.setClickPositionListener(new DragImageView.ClickPositionListener() {
            @Override
            public void onClickPosition(int XPercentage, int YPercentage) {
                Logger.debug(LOG_TAG, "updateClickPosition, XPercentage: " + XPercentage + ", YPercentage: " + YPercentage);
                ClickPosition position = ((DeviceProperties) cameraInfo.getIpcState()).getClickPosition().getValue();
                position.setXPercentage(XPercentage);
                position.setYPercentage(YPercentage);
                ((CameraSettings) IotDeviceFactory.createDevice(cameraInfo)).setClickPosition(position, new DeviceCallback() {
                    @Override
                    public boolean isUiCallback() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response1) {
                        Logger.info(LOG_TAG, "updateClickPosition:" + response1);
                    }
                });
            }
        });
    }

    private void bindTitle() {
        titleView = (LandscapeTitleView) findViewById(R.id.layout_title);
        titleView.setOnClickListener(this);
    }

    private void initRecordClockViews() {
        // Sizing looks the time texts up itself, so it can run before the fields below are
        // assigned.
        sizeTimeTextViews();
        recordClockView = findViewById(R.id.layout_record_clock);
        phoneRecordTimeText = (TextView) findViewById(R.id.view_phone_record_time_text);
        recordClockView.setOnClickListener(this);

        centerRecordClockView = findViewById(R.id.layout_center_record_clock);
        centerPhoneRecordTimeText = (TextView) findViewById(R.id.view_center_phone_record_time_text);
        centerRecordClockView.setOnClickListener(this);
    }

    /**
     * Fixes the three time texts to the pixel width of "00:00:00" in their font, so changing
     * digits do not resize them. Both record clocks get that width plus the lazydimen_20
     * dimension, and the font's line height. The call timer is measured at its own text size plus
     * 4 px.
     */
    private void sizeTimeTextViews() {
        Paint p = new Paint();
        Rect bounds = new Rect();

        TextView phoneRecordTimeText = (TextView) findViewById(R.id.view_phone_record_time_text);
        p.setTextSize(phoneRecordTimeText.getTextSize());
        Paint.FontMetrics metrics = p.getFontMetrics();

        ViewGroup.LayoutParams params = phoneRecordTimeText.getLayoutParams();
        // Bounds of the eight characters at the corner clock's text size. The centre clock below
        // reuses these bounds without measuring its own text size.
        p.getTextBounds("00:00:00", 0, 8, bounds);
        params.width = bounds.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // Bottom minus top of the font metrics is the full line height including descent. The
        // absolute value is taken because top is negative.
        params.height = (int) Math.abs(metrics.bottom - metrics.top);
        phoneRecordTimeText.setLayoutParams(params);

        TextView centerPhoneRecordTimeText = (TextView) findViewById(R.id.view_center_phone_record_time_text);
        ViewGroup.LayoutParams params2 = centerPhoneRecordTimeText.getLayoutParams();
        params2.width = bounds.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params2.height = (int) Math.abs(metrics.bottom - metrics.top);
        centerPhoneRecordTimeText.setLayoutParams(params2);

        // The call timer is measured at the txsize_50 dimension rather than its current text size,
        // and the bounds are computed again for that size.
        float phontimerSize = getContext().getResources().getDimensionPixelSize(R.dimen.txsize_50);
        p.setTextSize(phontimerSize);
        metrics = p.getFontMetrics();

        View phontimer = findViewById(R.id.view_phonecall_timer);
        ViewGroup.LayoutParams phontimerparams = phontimer.getLayoutParams();
        p.getTextBounds("00:00:00", 0, 8, bounds);
        phontimerparams.width = bounds.width() + 4;
        phontimerparams.height = (int) Math.abs(metrics.bottom - metrics.top);
        phontimer.setLayoutParams(phontimerparams);
    }

    private void initPlayerViews() {
        playerLayout = (CameraPortraitPlayerLayout) findViewById(R.id.layout_landscape_player);

        offlineStateText = (TextView) findViewById(R.id.view_offline_state);

        // Touches on the player layer go to the texture view, whose return value decides whether
        // the layer consumes them.
        playerLayout.setPlayerLayerOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return getTextureView().onTouchEvent(event);
            }
        });

        // Tapping the failure view retries through startPlay, which checks the online state again.
        playerLayout.getFailedView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlay();
            }
        });

        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onOfflineLookHelpClick(CameraDeviceStatusView view) {
                // Offline help for a sub-device is opened for its parent camera.
                if (cameraInfo.isSubDevice()) {
                    CameraOfflineHelpActivity.start(getContext(), cameraInfo.getParent());
                } else {
                    CameraOfflineHelpActivity.start(getContext(), cameraInfo);
                }
            }
        });

        playerLayout.setControllerViewListener(new BasePlayerLayout.ControllerViewListener() {
            @Override
            public void hide() {

            }

            @Override
            public void show() {
                // The bullseye shows only when the channel label equals the binocular_camera_guard
                // string, so the match is on the displayed text.
                if (bullseyeView != null && channelText.getText().toString().equals(getResources().getString(R.string.binocular_camera_guard))) {
                    bullseyeView.showView();
                }
            }
        });
    }

    /**
     * Single-channel cameras get every control selected. For others, the friend record for iotid
     * sets focus: the PTZ privilege drives the rocker and both zooms, canViewRecord drives mute,
     * and isEnabled drives resolution and the speak panel.
     */
    private void initPrivilege(String iotid) {
        if (cameraInfo.isSingleChannel()) {
            ptzController.setSelected(true);
            soundMuteController.setSelected(true);
            zoomDoublingController.setSelected(true);
            zoomFocalController.setSelected(true);
            resolutionController.setSelected(true);
            speakPanelController.setSelected(true);
        } else {
            FriendInfo friend = FriendManager.getInstance().getFriendInfo(iotid);
            ptzController.setFocused(friend.hasPtzPrivilege());
            zoomFocalController.setFocused(friend.hasPtzPrivilege());
            zoomDoublingController.setFocused(friend.hasPtzPrivilege());
            boolean bPrivilegeRecord = friend.canViewRecord();
            soundMuteController.setFocused(bPrivilegeRecord);
            boolean bPrivilegeResolution = friend.isEnabled();
            resolutionController.setFocused(bPrivilegeResolution);
            speakPanelController.setFocused(bPrivilegeResolution);
        }
    }

    private void bindRightPanel() {
        rightLayoutGuide = (SpreadLayout) findViewById(R.id.view_right_layout_guide);
        speakingPanelOpener = (ImageExView) rightLayoutGuide.findViewById(R.id.view_speaking_panel_opener);
        phoneVideoRecordView = (ImageView) findViewById(R.id.view_control_phone_video_record);
        snapPictureView = (ImageView) findViewById(R.id.view_control_snap_picture);

        // When the opener is hidden, the panel closes unless the device is in landscape with an
        // active speaker. With no speaker, or in portrait, it always closes.
        speakingPanelOpener.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                if (visibility != View.VISIBLE) {
                    if (speaker != null && isLandscape()) {
                        if (!speaker.isActive()) {
                            hideSpeakingPanel();
                        }
                    } else {
                        Logger.info(LOG_TAG, "openSpeakPanelView onVisibilityChanged, speak is null, do nothing!");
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
     * With no cached list, it requests one and returns; ResolutionCallback stores the list and
     * calls back here. With a list, the player's list is replaced in place, the selector shows it
     * at position 0, and refreshResolutionUI(FALSE) then moves the selection to the device's
     * current quality.
     */
    private void refreshResolutions() {
        final CameraInfo cameraInfo1 = this.cameraInfo;
        if (cameraInfo1 == null) {
            Logger.warn(LOG_TAG, "refreshResolutionUIState, camera is null");
            return;
        }
        if (cameraInfo1.getItems() == null) {
            requestResolutionList(this.cameraInfo);
            return;
        }
        List<Resolution> resolutionList = this.cameraInfo.getItems();

        // Uses player without a check, so a player must be set before a camera with a cached list
        // reaches this point.
        player.getResolutions().clear();
        player.getResolutions().addAll(resolutionList);
        resolutionView.setResolutions(resolutionList);
        resolutionView.setSelectedPosition(0);
        refreshResolutionUI(Boolean.FALSE);
    }

    private void bindRocker() {
        rockerView = (RockerView) findViewById(R.id.view_rocker);
    }

    private void initSpeakingPanel() {
        speakingPanel = findViewById(R.id.layout_speaking_panel);

        speakModeView = (DialingStateImageView) findViewById(R.id.view_speak_mode);
        phoneCallModeView = (DialingStateImageView) findViewById(R.id.view_phonecall_mode);
        hintDurationText = (TextView) findViewById(R.id.view_hint_duration);
        phoneCallTimerText = (TextView) findViewById(R.id.view_phonecall_timer);

        speakHintText = (TextView) findViewById(R.id.view_hint_speak);
        phoneCallHintText = (TextView) findViewById(R.id.view_hint_phonecall);

        // The animators must exist before startPhoneCallMode, which starts the expand animation.
        createAnimators();

        // The panel opens in phone-call mode: the call button starts expanded and the
        // click-to-call hint is shown.
        startPhoneCallMode();

        speakModeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(LOG_TAG, "speakView:" + event.toString());
                return onSpeakTouch(event);
            }
        });

        phoneCallModeView.setOnClickListener(this);

        playerLayout.registerTouchNormalView(speakModeView);
        playerLayout.registerTouchNormalView(phoneCallModeView);
    }

    /**
     * Each zoom button reports clicks to its own control object. Only the doubling control
     * receives a device, in setCameraInfo.
     */
    private void initZoomButtons() {
        zoomDoublingButton = (ZoomButton) findViewById(R.id.view_zoom_doubling);
        zoomFocalButton = (ZoomButton) findViewById(R.id.view_zoom_focal);

        zoomDoublingDelegate = new ZoomDoublingControl();
        zoomFocalDelegate = new ZoomFocalControl();

        zoomDoublingButton.setOnZoomClickListener(zoomDoublingDelegate);
        zoomFocalButton.setOnZoomClickListener(zoomFocalDelegate);
    }

    public synchronized void setAnimating(boolean value) {
        animating = value;
    }

    /**
     * Resolution is refreshed with a fetch allowed. Recording and call state are restored only in
     * landscape, and the PiP label is refreshed every time.
     */
    public void refreshAllUI() {
        refreshResolutionUI(Boolean.TRUE);
        if (isLandscape()) {
            updateRecordViews();
            startPhoneCallUi();
        }
        updatePipText();
    }

    public void refreshProperty() {
        refreshPropertyValue();
    }

    public void resetRecordUI() {
        phoneVideoRecordView.setSelected(false);
        centerRecordClockView.setVisibility(View.INVISIBLE);
        recordClockView.setVisibility(View.INVISIBLE);
        // Passes a null file and false to the layout, whereas onRecordStopped passes the file and
        // true.
        playerLayout.onRecordStop(player.getCameraInfo(), null, false);
    }

    /**
     * Restores the expanded call button, timer and panel when the speaker reports state 2, the
     * same value speakerCallback treats as a call.
     */
    private void startPhoneCallUi() {
        if (speaker != null && speaker.getState() == 2) {
            startPhoneCallMode();
            showPhoneCallTimer();
            showSpeakingPanel();
        }
    }

    @Override
    public void hideControlView() {
        Logger.debug(LOG_TAG, "hidePlayControlView:" + this.toString());
        playerLayout.hideControllers();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(LOG_TAG, "onAttachedToWindow:" + channelCenterText.getText());
        // Everything that depends on orientation is recomputed on attach, because configuration
        // changes are delivered only to attached views.
        boolean landscape = isLandscape();
        updateControllerLayout(landscape);
        updateMarginsForOrientation(landscape);
        updateShadowGround(landscape);
        refreshCapacityUI();
        refreshResolutions();
        refreshAllUI();
        // Mirrors the unregister in onDetachedFromWindow. setCameraInfo moves the registration
        // only while attached, so register and unregister stay paired.
        if (cameraInfo != null) {
            DevicePushManager.getInstance().register(cameraInfo.getIotId(), "StreamVideoQuality", streamQualityListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(LOG_TAG, "onDetachedFromWindow:" + channelCenterText.getText());
        playerLayout.hideControllers();
        if (cameraInfo != null) {
            DevicePushManager.getInstance().unregister(cameraInfo.getIotId(), "StreamVideoQuality", streamQualityListener);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        // Same layout steps as attach, without the data refreshes; the controls are hidden first.
        super.onConfigurationChanged(configuration);
        hideControlView();
        boolean landscape = isLandscape();
        updateControllerLayout(landscape);
        updateMarginsForOrientation(landscape);
        updateShadowGround(landscape);
    }

    @Override
    public void onClick(View v) {
        Log.w(LOG_TAG, "onClick view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));

        // Title taps forward action 7 and fullscreen taps action 6 to the orientation listener.
        // With no listener, both break out of the switch to the error log below; every other case
        // returns.
        switch (v.getId()) {
            case R.id.layout_center_record_clock:
            case R.id.layout_record_clock:
                stopRecord();
                return;
            case R.id.layout_title:
                if (orientationListener != null) {
                    orientationListener.onActionRequested(this, 7);
                    return;
                }
                break;
            case R.id.view_control_phone_video_record:
                onRecordClick();
                return;
            case R.id.view_control_snap_picture:
                hideControlView();
                snapPicture();
                return;
            case R.id.view_open_fullscreen:
                hideControlView();
                if (orientationListener != null) {
                    orientationListener.onActionRequested(this, 6);
                    return;
                }
                break;
            case R.id.view_phonecall_mode:
                onPhoneCallClick();
                return;
            case R.id.view_pip:
                if (orientationListener != null) {
                    // The parent and this view are handed over. The label is then read again from
                    // isP2pEnabled.
                    orientationListener.onPipToggle((ViewGroup) getParent(), this);
                    updatePipText();
                }
                return;
            case R.id.view_player_start:
            case R.id.view_player_start_landscape:
                onPlayClick();
                return;
            case R.id.view_sound_mute:
                onSoundMuteClick();
                return;
            case R.id.view_speaking_panel_opener:
                toggleSpeakingPanel();
                return;
            default:
                Log.w(LOG_TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                return;
        }
        Logger.error(LOG_TAG, "orientationChangeListener is null, ignore click");
    }

    private void toggleSpeakingPanel() {
        if (speakingPanel.getVisibility() == View.VISIBLE) {
            hideSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    private void onPlayClick() {
        CameraLivePlayerHelper helper = player;
        if (helper == null) {
            Logger.debug(LOG_TAG, "player is null");
            return;
        }

        if (helper.isPlaying()) {
            // Stopping ends a running call and a recording first, so neither outlives the stream;
            // speaker must be set here.
            if (speaker.isInPhoneCall()) {
                endPhoneCall();
            }
            if (player.isStreamRecording()) {
                stopRecord();
            }
            player.stop();

            // Icons are set directly; the landscape button uses its own l_ drawables.
            playerStartLandscapeView.setImageResource(R.drawable.l_camera_icon_play);
            playerStartView.setImageResource(R.drawable.camera_icon_play);
        } else {
            player.start();

            playerStartLandscapeView.setImageResource(R.drawable.l_camera_icon_stop);
            playerStartView.setImageResource(R.drawable.camera_icon_stop);
        }
    }

    /**
     * One checker is reused across presses. It stores the down position and the pressed state at
     * down, then runs after 600 ms unless cancelLongPress removes it first.
     */
    private void startLongPressDetect(int pointerId, float x, float y) {
        if (mLongPressChecker == null) {
            mLongPressChecker = new LongPressChecker();
        }
        mLongPressChecker.setDownPosition(x, y);
        mLongPressChecker.recordPressState();
        postDelayed(mLongPressChecker, LONG_PRESS_DELAY);
    }

    //静音
    private void onSoundMuteClick() {
        // Mute cannot change while the speaker is active; a toast explains this.
        if (speaker != null && speaker.isActive()) {
            Logger.info(LOG_TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: " + true);
            ToastUtil.show(getContext().getString(R.string.not_allow_set_mute_on_speaking));
        } else {
            // The new value is the inverse of the button state. It is passed to the app's startup
            // config and applied to the player through setMute.
            boolean mute = !soundMuteView.isSelected();
            soundMuteController.updateSelected(mute);
            App.getInstance().getStartupConfig().setEnabled(getContext(), mute);
            setMute(mute);
        }
    }

    /**
     * Swaps the icon between the selector and the unavailable drawable, and enables or disables
     * the state object to match.
     */
    private void setSoundMuteViewEnable(boolean enable) {
        Logger.debug(LOG_TAG, "enable: " + enable);
        if (enable) {
            soundMuteView.setImageResource(R.drawable.camera_sound_icon_selector);
            soundMuteController.setEnable(true);
        } else {
            soundMuteView.setImageResource(R.drawable.camera_sound_icon_unavailable);
            soundMuteController.setEnable(false);
        }
    }

    private void updateShadowGround(boolean isLandscape) {
        if (isLandscape) {
            shadowGround.setImageResource(R.drawable.l_camera_bg01);
        } else {
            shadowGround.setImageResource(R.drawable.nvr_player_bg02);
        }
    }

    //录像
    private void onRecordClick() {
        if (player.isStreamRecording()) {
            stopRecord();
        } else {
            // Storage permission is requested on each start. getContext() must be an Activity.
            // When not granted, the result code is passed to player.setSessionId and recording
            // does not start.
            int resultCode = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                player.setSessionId(resultCode);
            }
        }
    }

    //说话
    private boolean onSpeakTouch(MotionEvent event) {
        // Push-to-talk. The first press only enters speak mode. After that, down starts speaking
        // if audio permission is granted, and up or cancel stops it and resets the pulse. Returns
        // true so the button gets the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                speakModeView.setPressed(false);
                speakModeView.setBackgroundScale(1.0f);
                speakModeView.setCanScaleBackground(false);
                // Runs on every up or cancel, even when speaking never started because permission
                // was missing or the press only entered speak mode.
                speaker.stopSpeaking();
                speakHintText.setText(R.string.press_speak);
                break;

            case MotionEvent.ACTION_DOWN:
                if (speakMode) {
                    // Turns on the level-driven pulse that audioLevelListener feeds.
                    speakModeView.setCanScaleBackground(true);
                    speakModeView.setPressed(true);
                    speakHintText.setText(R.string.please_speak);

                    if (PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        speaker.startSpeaking();
                    } else {
                        PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    startSpeakMode();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The first tap enters phone-call mode. Inside the mode, a tap hangs up when the speaker is
     * active and prepared, and dials when idle with permission granted. When active but not
     * prepared it only logs. A denied permission result goes to speaker.setVolume.
     */
    private void onPhoneCallClick() {
        if (!phoneCallMode) {
            startPhoneCallMode();
        } else {
            Logger.debug(LOG_TAG, "speaking:" + speaker.isActive() + ", prepared:" + speaker.isSpeakPrepared());

            if (speaker.isActive() && speaker.isSpeakPrepared()) {  //正在通话则挂断通话
                endPhoneCall();
            } else {
                int ret = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                if (ret == PackageManager.PERMISSION_GRANTED) {
                    if (!speaker.isActive()) {
                        startPhoneCall();
                    } else {
                        Logger.debug(LOG_TAG, "onPhoneCallClick, do nothing");
                    }
                } else {
                    speaker.setVolume(ret);
                }
            }
        }
    }

    /**
     * Cached DeviceProperties with zoom info decide the zoom controls at once: optical max above 0
     * for the focal control, digital max above 0 for the doubling control. Cached properties
     * without zoom info return without loading. Any other state is loaded, and the same rule runs
     * in the callback. Needs cameraInfo set.
     */
    private void refreshPropertyValue() {
        Logger.debug(LOG_TAG, "refreshPropertyValue");
        DeviceProperty property = cameraInfo.getIpcState();
        if (property instanceof DeviceProperties) {
            DeviceProperties properties = (DeviceProperties) property;
            if (properties != null) {
                DataHolder<ZoomInfo> zoomInfo = properties.getZoom();
                if (zoomInfo != null && zoomInfo.getValue() != null) {
                    zoomFocalController.setMuted(zoomInfo.getValue().getOpticalMax() > 0);
                    zoomDoublingController.setMuted(zoomInfo.getValue().getDigitalMax() > 0);
                }
                return;
            }
        }
        DevicePropertyLoader.getInstance().loadProperty(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onPropertySuccess(@NonNull DeviceProperty deviceProperty) {
                Logger.debug(LOG_TAG, "refreshPropertyValue, onSuccess");
                if (deviceProperty instanceof DeviceProperties && ((DeviceProperties) deviceProperty).getZoom() != null) {
                    ZoomInfo value = ((DeviceProperties) deviceProperty).getZoom().getValue();
                    if (value != null) {
                        Logger.debug(LOG_TAG, "refreshPropertyValue, value.getDigitalMax() : " + value.getDigitalMax());
                        zoomFocalController.setMuted(value.getOpticalMax() > 0);
                        zoomDoublingController.setMuted(value.getDigitalMax() > 0);
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * isRequest matters only when no property is cached: TRUE fetches it, and PropertyCallback
     * calls back with FALSE, while FALSE gives up. State that is not camera settings is logged and
     * ignored.
     */
    public void refreshResolutionUI(Boolean isRequest) {
        final CameraInfo cameraInfo1 = this.cameraInfo;
        if (cameraInfo1 == null) {
            Logger.warn(LOG_TAG, "refreshResolutionUIState, camera is null");
            return;
        }
        DeviceProperty deviceProperty = cameraInfo1.getIpcState();

        if (deviceProperty == null) {
            if (isRequest) {
                requestPropertyData();
            }
            return;
        }
        if (!DeviceTypeChecker.isCameraSettings(deviceProperty)) {
            DeviceLogger.logUnexpectedType(LOG_TAG, deviceProperty, "refreshResolutionUIState");
            return;
        }
        CameraSettingsDevice cameraSettings = (CameraSettingsDevice) deviceProperty;

        final IntProperty value = cameraSettings.getStreamVideoQuality();
        if (value != null) {
            int resolutionValue = value.getIntValue();
            Logger.debug(LOG_TAG, "refreshResolutionUIState,resolutionValue:" + resolutionValue);
            // The device's quality value goes to the player, and the selector then takes the
            // player's resolution index, so both point at the same entry.
            player.selectResolution(resolutionValue);
            resolutionView.setSelectedPosition(player.getResolutionIndex());
        }

        if (bullseyeView != null && channelText.getText().toString().equals(getResources().getString(R.string.binocular_camera_guard))) {
            // For the binocular guard channel the bullseye is placed at the stored click position.
            // This casts the state to DeviceProperties.
            ClickPosition position = ((DeviceProperties) deviceProperty).getClickPosition().getValue();
            bullseyeView.setPercentPosition(position.getXPercentage(), position.getYPercentage());
        }
    }

    /**
     * endDrag calls onSwapRequested after a long-press drag that started more than 20 px from the
     * top of the half the view ended in. onSwapDone has an empty default.
     */
    public interface SwapCallback {
        void onSwapRequested();

        default void onSwapDone() {
        }
    }

    public void setSwapInterface(SwapCallback callback) {
        swapCallback = callback;
    }

    private void updatePipText() {
        if (orientationListener != null) {
            pipView.setText(orientationListener.isP2pEnabled() ? R.string.p2p_on : R.string.p2p_off);
        }
    }

    @Override
    public void onDeviceNameChanged(String iotId) {
        initPrivilege(iotId);
    }

    private void updateRecordViews() {
        // Only the clock matching windowType is shown: the centre clock when it is 0, the corner
        // clock otherwise. Only the corner clock's text is updated here.
        if (player.isStreamRecording()) {
            (windowType == 0 ? centerRecordClockView : recordClockView).setVisibility(View.VISIBLE);
            Logger.debug(LOG_TAG, "phoneVideoRecordView set selected");
            recordController.setRecordState(true);
            phoneRecordTimeText.setText(player.getRecordingDurationText());
        } else {
            recordController.setRecordState(false);
        }
    }

    /**
     * Fires once per long press. A drag starts only if dragEnabled is on and the view's pressed
     * state now equals the one recorded at down. The view is brought to the front so it draws
     * above siblings, both drag flags are set, the device buzzes for 30 ms, and the view shrinks
     * to 0.9.
     */
    private final class LongPressChecker implements Runnable {
        private float downX;
        private float downY;
        private boolean pressedAtDown;

        private boolean isMoved(float x, float y) {
            // 30 px or more on either axis counts as a move; exactly 30 already cancels.
            return (Math.abs(x - downX) >= 30.0F || Math.abs(y - downY) >= 30.0F);
        }

        public void recordPressState() {
            pressedAtDown = isPressed();
        }

        public void setDownPosition(float x, float y) {
            downX = x;
            downY = y;
        }

        @Override
        public void run() {
            if ((pressedAtDown == isPressed()) && dragEnabled) {
                bringToFront();
                dragging = true;
                dragStarted = true;
                vibrate(getContext());
                animateScale(0.9F, true);
            }
        }
    }

    @Override
    public void updateNetworkSpeed(int speed) {
        // Zero or negative speeds hide the label instead of showing a zero rate.
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(DeviceUtils.formatNetworkSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }

    public void updateRecordTime(long lCountTime, String text) {
        // Both clocks get the text, whichever of them is visible.
        phoneRecordTimeText.setText(text);
        centerPhoneRecordTimeText.setText(text);
    }

    /**
     * A camera for which isStatusOnline() is false shows the offline hint. With no camera, the
     * buffering state is shown. A device status of 2 shows the offline text.
     */
    @Override
    public void updateOfflineState() {
        // Hidden first, so each branch below starts from a hidden label.
        offlineStateText.setVisibility(View.GONE);
        if (cameraInfo != null && !cameraInfo.isStatusOnline()) {
            showOfflineHint();
            return;
        }
        if (cameraInfo == null) {
            onPlayerBuffering();
        } else if (cameraInfo.getDeviceState() != null && cameraInfo.getDeviceState().getState() == 2) {
            offlineStateText.setVisibility(View.VISIBLE);
        } else {
            offlineStateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageChanged(int pageIndex, int totalPageCount) {
        // The label reads index/total, for example 2/4. An index above the count hides the view.
        // Otherwise the view is made visible only when windowType is 0, and other window types
        // keep their visibility.
        currentPage = pageIndex;
        totalPages = totalPageCount;
        channelCenterText.setText(pageIndex + "/" + totalPageCount);
        if (pageIndex > totalPageCount) {
            setVisibility(View.GONE);
        } else {
            if (windowType != 0) {
                return;
            }

            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hooks this view calls back: onActionRequested receives integer action codes from onClick,
     * onPipToggle receives the parent and this view, and isP2pEnabled picks the PiP label text.
     */
    public interface OrientationListener {
        void onPipToggle(ViewGroup parent, View view);

        boolean isP2pEnabled();

        void onActionRequested(View control, int action);
    }

    @Override
    public void onDirection(int dir) {
        Logger.debug(LOG_TAG, "onArrivedEdge: " + dir);
        if (edgeEffectView == null) {
            return;
        }
        // Directions 0 to 3 map to the top, right, bottom and left edges; any other value is
        // ignored.
        switch (dir) {
            case 0:
                edgeEffectView.showTopEdge();
                break;
            case 1:
                edgeEffectView.showRightEdge();
                break;
            case 2:
                edgeEffectView.showBottomEdge();
                break;
            case 3:
                edgeEffectView.showLeftEdge();
                break;
            default:
                break;
        }
    }

    private void moveToBottom() {
        int parentHeight = getParentHeight();
        Logger.info(LOG_TAG, "height:" + parentHeight);
        if (parentHeight == 0) {
            parentHeight = getMeasuredHeight() * 2;
        }
        int height = getHeight();
        // Aims translationY at parent height minus own height, so the bottom edges line up, or at
        // half the parent before layout. Example: parent 1000, height 400 gives 600. An unmeasured
        // parent counts as twice the own measured height.
        startTranslateAnim(0.0F, height > 0 ? parentHeight - height : parentHeight / 2, TRANSLATE_DURATION);
    }

    private void moveToTop() {
        startTranslateAnim(0.0F, 0.0F, TRANSLATE_DURATION);
    }

    public void moveToOppositeHalf() {
        if (isInUpperHalf()) {
            moveToBottom();
        } else {
            moveToTop();
        }
    }

    /**
     * startTranslateAnim skips the move when getX and getY already equal the targets. getX and
     * getY include the layout position, so this match holds only when the view is laid out at 0,0.
     */
    public void startTranslateAnim(float left, float top, long duration) {
        Logger.info(LOG_TAG, "startTranslateAnim, left:" + left + ", top:" + top + ", duration:" + duration);
        if (getX() == left && getY() == top) {
            Logger.info(LOG_TAG, "not need start Animation");
            return;
        }
        // A duration of 0 jumps at once, even while another move is animating.
        if (duration == 0L) {
            setTranslationX(left);
            setTranslationY(top);
        } else if (!isAnimating()) {
            // Otherwise a new animation starts only when none is running. It cancels the current
            // view animation first and sets this view as the listener, so the animating flag
            // follows it.
            animate().cancel();
            animate().setDuration(duration).translationX(left).translationY(top)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(this).start();
        }
    }

    public void endPhoneCall() {
        // Stops the call, hides the timer and restores the click-to-call hint.
        speaker.stopPhoneCall();
        hidePhoneCallTimer();
        phoneCallHintText.setVisibility(View.VISIBLE);
        phoneCallHintText.setText(R.string.click_call);
    }

    public void hideSpeakingPanel() {
        speakingPanel.setVisibility(View.GONE);
        phoneCallModeView.setVisibility(View.GONE);
        speakPanelController.setShowPanel(false);
        soundMuteController.setEnable(true);
    }

    public void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 30 ms one-shot: VibrationEffect on API 26 and above, the plain duration overload below
        // that; nothing happens without a vibrator.
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(30L);
            }
        }
    }

    @Override
    public void toggleRecord(BaseNVRPlayerView.PortraitPresenterListener listener) {
        // Replaces the presenter listener before toggling, so onRecordStopped reports to the
        // latest caller.
        this.portraitPresenterListener = listener;
        onRecordClick();
    }

    @Override
    public void snapPicture() {
        if (!player.isPlaying()) {
            Logger.info(LOG_TAG, "not playing, ignore snapshot:" + (cameraInfo != null ? cameraInfo.toDebugString() : ""));
        } else {
            super.snapPicture();
            Logger.info(LOG_TAG, "onSnapPictureClick:" + (cameraInfo != null ? cameraInfo.toDebugString() : ""));
        }
    }

    /**
     * Controls are hidden before start3. When isStatusOnline() is false, the offline hint shows
     * instead of playing.
     */
    @Override
    public void startPlay() {
        CameraLivePlayerHelper helper = player;
        if (helper != null && helper.getCameraInfo() != null) {
            // Checks the player's own CameraInfo, not this view's field, for online state.
            if (player.getCameraInfo().isStatusOnline()) {
                onPlayPrepared();
                player.start();
            } else {
                showOfflineHint();
                Logger.warn(LOG_TAG, "camera is offline:" + player.getCameraInfo().toDebugString());
            }
            Logger.info(LOG_TAG, "call startPlay, camera info:" + player.getCameraInfo().toDebugString());
        } else {
            Logger.error(LOG_TAG, "call startPlay, camera info is null:");
        }
    }

    @Override
    public void stopPlay() {
        CameraLivePlayerHelper helper = player;
        if (helper != null && helper.getCameraInfo() != null) {
            // Recording is stopped before the player so the file is finished first.
            if (player.isStreamRecording()) {
                stopRecord();
            }
            player.stop();
        } else {
            Logger.error(LOG_TAG, "call stop, camera info is null:");
        }
    }

    @Override
    public void onRecordStopped(CameraInfo camera, File file, boolean success) {
        // The layout is always told success true with the file. The real flag then goes to both
        // listeners, each read into a local first.
        playerLayout.onRecordStop(player.getCameraInfo(), file, true);
        BaseNVRPlayerView.PortraitPresenterListener listener = this.stopRecordListener;
        if (listener != null) {
            listener.onRecordStopped(camera, file, success);
        }
        BaseNVRPlayerView.PortraitPresenterListener presenterListener = this.portraitPresenterListener;
        if (presenterListener != null) {
            presenterListener.onRecordStopped(camera, file, success);
        }
    }

    @Override
    public boolean startRecord() {
        // On success both clocks read 00:00:00 and the one for this windowType is shown. On
        // failure the record state is cleared and a toast appears.
        if (player.startRecord(getContext())) {
            phoneRecordTimeText.setText("00:00:00");
            centerPhoneRecordTimeText.setText("00:00:00");
            (windowType == 0 ? centerRecordClockView : recordClockView).setVisibility(View.VISIBLE);
            recordController.setRecordState(true);
            return true;
        }
        recordController.setRecordState(false);
        ToastUtil.show(getContext().getString(R.string.record_failed));
        return false;
    }

    @Override
    public void stopRecord() {
        // Passes success true and the file from the player to onRecordStopped, then hides both
        // clocks.
        File file = player.stopRecord();
        onRecordStopped(cameraInfo, file, true);
        recordController.setRecordState(false);
        recordClockView.setVisibility(View.GONE);
        centerRecordClockView.setVisibility(View.GONE);
    }

    @Override
    public void hideOfflineState() {
        offlineStateText.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerReset() {
        playerLayout.onHideMenu();
    }

    @Override
    public void onPlayStopped() {
        // A stop disables every controller in the list; onPlayStarted enables them again.
        playerLayout.notifyFailedAlternate();
        ControllerListUtils.setEnabled(controllerViews, false);
    }

    @Override
    public void onPlayStarted() {
        playerLayout.onSwipe();
        ControllerListUtils.setEnabled(controllerViews, true);
    }

    @Override
    public void onPlayerBuffering() {
        playerLayout.onErrorDismiss();
    }

    @Override
    public void onPlayerConnecting() {
        playerLayout.onEditEnd();
    }

    @Override
    public void onPlayerConnected() {
        playerLayout.onSwipe();
    }

    @Override
    public void onPlayerRetry() {
        playerLayout.onHideMenu();
    }

    @Override
    public void onPlayerError() {
        playerLayout.onDeleteStart();
    }

    @Override
    public void showOfflineHint() {
        playerLayout.onShowMenu();
        offlineStateText.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerCompleted() {
        playerLayout.notifyFailedAlternate();
    }

    @Override
    public void onPlayerLoading() {
        playerLayout.onEditEnd();
    }

    @Override
    public void onPlayerPaused() {
        playerLayout.notifyFailedAlternate();
    }

    @Override
    public void onOwnerResume() {
    }

    @Override
    public void onOwnerPause() {
    }

    @Override
    public void onChildViewsChanged(View view, int... ids) {
    }

    @Override
    public void onMessageReceived(CameraInfo camera, MessageRecord record) {
    }

    @Override
    public void onMessageRead(CameraInfo camera, MessageRecord record) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.info(LOG_TAG, "isDrag:" + dragging + " event:" + event);
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // This first switch runs for every event, dragging or not. Down records positions and time
        // and arms the long press, except in float mode, where dragging is already on. A move
        // cancels it after 30 px, and up or cancel disarms it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownViewY = getY();
                lastRawX = (int) rawX;
                lastRawY = (int) rawY;
                touchDownTime = System.currentTimeMillis();
                if (!floatMode) {
                    startLongPressDetect(0, event.getRawX(), event.getRawY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkLongPressMove(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                break;
            default:
                break;
        }
        // While dragging, every event is consumed here and child views never see it.
        if (dragging) {
            Logger.info(LOG_TAG, "event1:" + event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // Delta from the previous raw point, cut to int. Example: last raw (200,300)
                    // and now (212.7, 295.2) give dx 12 and dy −5.
                    int dx = (int) event.getRawX() - lastRawX;
                    int dy = (int) event.getRawY() - lastRawY;
                    float newY = getY() + dy;
                    float newX = getX() + dx;
                    // Float mode keeps the whole view inside the parent. Example: a width of 300
                    // in a 1080-wide parent clamps X to 0..780.
                    if (floatMode) {
                        if (newX < 0.0F) {
                            newX = 0.0F;
                        }
                        if (getWidth() + newX > getScreenWidth()) {
                            newX = getScreenWidth() - getWidth();
                        }
                        if (newY < 0.0F) {
                            newY = 0.0F;
                        }
                        if (getHeight() + newY > getParentHeight()) {
                            newY = getParentHeight() - getHeight();
                        }
                    }
                    setX(newX);
                    setY(newY);
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    updateSiblingPositions();
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // A float-mode touch shorter than 200 ms counts as a tap and fires the stored
                    // click listener, since this branch consumes the gesture.
                    if (floatMode && clickListener != null && System.currentTimeMillis() - touchDownTime < 200L) {
                        clickListener.onClick(this);
                    }
                    endDrag();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    endDrag();
                    return true;
                default:
                    return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public boolean isSmallScreen() {
        return smallScreen;
    }

    public void setBullseysViewIsEnableShow(boolean enable) {
        // Landscape always disables it, and only real changes are written.
        boolean enableShow = !isLandscape() && enable;
        if (enableShow == bullseyeView.isEnableShow()) {
            return;
        }
        bullseyeView.setEnableShow(enableShow);
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        // Push registration moves from the old camera to the new one only while attached. A
        // detached view registers in onAttachedToWindow.
        if (isAttachedToWindow() && this.cameraInfo != null) {
            DevicePushManager.getInstance().unregister(this.cameraInfo.getIotId(), "StreamVideoQuality", streamQualityListener);
        }
        this.cameraInfo = cameraInfo;
        if (isAttachedToWindow() && cameraInfo != null) {
            DevicePushManager.getInstance().register(cameraInfo.getIotId(), "StreamVideoQuality", streamQualityListener);
        }
        playerLayout.setCameraInfo(cameraInfo);
        hideControlView();
        titleView.setText(cameraInfo == null ? "" : cameraInfo.getDisplayName());
        updateOfflineState();
        refreshCapacityUI();
        // Privileges are applied only for sub-devices with a parent, using the parent's id. Other
        // cameras keep their earlier focus state, and a warning is logged.
        if (cameraInfo != null && cameraInfo.isSubDevice() && cameraInfo.getParent() != null) {
            initPrivilege(cameraInfo.getParent().getIotId());
        } else {
            Logger.warn(LOG_TAG, "initPrivilege error, camera:" + cameraInfo);
        }
        // A device is built for the camera and handed to the doubling zoom control only when it
        // implements CameraSettings.
        BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
        ZoomDoublingControl delegate = this.zoomDoublingDelegate;
        if (delegate != null && device instanceof CameraSettings) {
            delegate.setDevice((CameraSettings) device);
        } else {
            Logger.warn(LOG_TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }
        // Can start a resolution request when the camera has no cached list. A null camera clears
        // the title and takes the no-camera path of each refresh method.
        refreshResolutions();
        if (cameraInfo != null) {
            channelText.setText(cameraInfo.getDisplayName());
        }
    }

    public void setChannel(View.OnClickListener listener) {
        channelText.setOnClickListener(listener);
    }

    public void setChannelVisible(boolean visible) {
        channelText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDeviceOwner(boolean owner) {
        ControllerListUtils.setOwner(controllerViews, owner);
    }

    public void setDragEnable(boolean enable) {
        dragEnabled = enable;
    }

    @Override
    public void setFloatMode(boolean enable) {
        // Turning float mode on also sets dragging, so moves apply without a long press; turning
        // it off clears dragging.
        floatMode = enable;
        dragging = enable;
        updateControllerLayout(isLandscape());
        focusBackground.setSelected(enable);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Kept so dispatchTouchEvent can fire the listener for float-mode taps.
        clickListener = listener;
    }

    @Override
    public void setPipEnable(boolean enable) {
        pipEnabled = enable;
    }

    public void setPtzControlDelegate(@Nullable CameraDelegate delegate) {
        if (delegate != null) {
            delegate.bindRockerView(rockerView);
        }
    }

    public void setSmallScreen(boolean isSmallScreen) {
        // Only real changes reach the layout.
        if (smallScreen == isSmallScreen) {
            return;
        }
        Logger.debug(LOG_TAG, "setSmallScreen, smallScreen : " + isSmallScreen);
        smallScreen = isSmallScreen;
        playerLayout.setOnSmallScreen(isSmallScreen);
    }

    public void setSpeakStateCallback(SpeakerHelper.SpeakerCallback callback) {
        speakStateCallback = callback;
    }

    public void setSpeaker(SpeakerHelper speaker) {
        // The callbacks are attached one second later by bindSpeakerDelayed.
        this.speaker = speaker;
        bindSpeakerDelayed();
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        // These four callbacks serve the translation animations from startTranslateAnim. End and
        // cancel both clear the flag, so a cancelled move does not block later ones.
        setAnimating(true);
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        setAnimating(false);
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        setAnimating(false);
    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {

    }
}
