/*
 * Drives the full-screen landscape overlay of a live camera call and keeps it in step with the
 * CameraLivePlayerHelper and its CameraInfo. onInit binds the views and builds the toggle states
 * into one shared list. Lifecycle calls, player callbacks and device replies then refresh that
 * list's visibility, enabled and selected state. Clicks and touches are routed to recording,
 * screenshots, mute, playback and the back action. Three pieces of work run asynchronously: the
 * RxJava capacity check, the device-status query and the screenshot thread. The started and
 * resumed flags make their late results no-ops once the overlay has stopped or paused.
 */
package com.zennetra.picamera.camera.videocall;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.LandscapeCameraView;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.state.LandscapeRockerState;
import com.zennetra.picamera.camera.state.LensCoverState;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.state.PlayerLayoutSelectState;
import com.zennetra.picamera.camera.state.PlayerStartedViewState;
import com.zennetra.picamera.camera.state.RecordControlState;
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
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LandscapeVideoCallPresenter implements PlayerBase, View.OnClickListener,
        View.OnTouchListener, RockerView.DirectionCallback {
    private static final String TAG = LandscapeCameraView.class.getSimpleName();
    private VideoCallActivity activity = null;
    private CameraLivePlayerHelper controller = null;
    private ViewGroup rootView = null;
    // views
    private LandscapeTitleView titleView = null;
    private CameraLandscapePlayerLayout playerLayout = null;
    private RockerView rockerView = null;
    private View recordClockView = null;
    private TextView recordTimeText = null;
    private ImageView recordControlView = null;
    private ImageView muteView = null;
    private ImageView lensCoverView = null;
    private ImageView snapPictureView = null;
    private TextView callDurationHintView = null;
    private TextView phonecallHintView = null;
    private TextView networkSpeedView = null;
    private CameraResolutionView resolutionView = null;
    private ImageView startPlayView = null;
    private final float scaleFactor = 1.8548387F;
    private EdgeEffectView edgeEffectView;
    private TextureView snapAnimationView = null;
    // controls
    private List<ToggleBase> controlList = new ArrayList<>();
    private PlayerStartedViewState playerStartedState = null;
    private RecordControlState recordControlState = null;
    private PlayerLayoutSelectState muteState = null;
    private PlayerLayoutForceHideState playerLayoutState = null;
    private LandscapeRockerState rockerState = null;
    private StartPlayState startPlayState = null;
    private LensCoverState lensCoverState = null;
    /**
     * Set by onStart and cleared by onStop; both device-status callbacks in requestDeviceState
     * return early while it is false.
     */
    private boolean started = false;
    /**
     * True from onResume until onPause. The capacity result checks it before touching views, and
     * onPause uses it so a second pause does nothing.
     */
    private boolean resumed = false;
    /**
     * The latest screenshot animation. takeScreenshot replaces it, cancelling it first if it is
     * still capturing, and onPause cancels it.
     */
    private PictureCaptureTask screenshotTask = null;

    /**
     * Stores the activity and the player helper only; no view exists until onInit runs, so every
     * other method depends on onInit having been called first.
     */
    public LandscapeVideoCallPresenter(VideoCallActivity activity, CameraLivePlayerHelper loader) {
        this.activity = activity;
        this.controller = loader;
    }

    /**
     * This rebuilds the player overlay from the controller state. Controls are enabled only after
     * the first frame. For an online device, IPC status 2 shows shutdown, 3 shows starting up, 1
     * leaves the layout as is, and any other value is logged. A device that is offline is shown
     * as disconnected, with all controls hidden.
     */
    private void refreshPlayerState() {
        CameraInfo cameraInfo = this.controller.getCameraInfo();
        this.playerLayout.hideStateViews();
        // Enablement follows the first rendered frame here, but later steps in onResume override
        // it through refreshListState and refreshPrivilegeViews.
        ControllerListUtils.setEnabled(this.controlList, this.controller.isFirstFrameRendered());
        if (cameraInfo.isStatusOnline()) {
            int state = controller.getCameraInfo().getIpcStatus();
            if (1 == state) {
                // nothing to change for this status
            } else if (2 == state) {
                this.playerLayout.onRefresh();
            } else if (3 == state) {
                this.playerLayout.onLoadEnd();
            } else {
                Logger.warn(TAG, "refreshPlayerLayoutUIState "
                        + "unhandle deviceStatus: " + state);
            }
            // Playing calls onConnected, which shows and enables every control. Buffering only
            // dismisses the error state, leaving controls as they were. In both cases the
            // start-play toggle is marked active.
            if (this.controller.isPlaying() || this.controller.isBuffering()) {
                if (this.controller.isPlaying()) {
                    this.onConnected();
                } else {
                    this.leaveSpeakMode();
                }
                this.startPlayState.setActive(true);
            } else {
                this.startPlayState.setActive(false);
            }
        } else {
            this.onDisconnect();
        }
    }

    private void bindRocker() {
        // The PTZ delegate is used here as a RockerView.OnRockChangeListener. It is re-bound on
        // every onResume so this presenter keeps receiving onDirection calls.
        RockerView.OnRockChangeListener rocker = this.activity.getPtzDelegate();
        if (null != rocker) {
            rocker.setDirectionCallback(this);
        }
    }

    private void refreshListState() {
        // Every control is enabled only after a frame has been rendered, so no action can be taken
        // against a blank stream.
        if (controller.isFirstFrameRendered()) {
            ControllerListUtils.setEnabled(this.controlList, true);
        } else {
            ControllerListUtils.setEnabled(this.controlList, false);
        }
    }

    /**
     * Supplies the frame that PictureCaptureTask saves and animates, taken from the activity's
     * current player output.
     */
    private PictureCaptureTask.BitmapProvider screenshotCallback = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.captureFrame();
        }
    };

    @Override
    public void showNetworkSpeed(int speed) {
        // Makes the speed label visible and writes the value formatted by DeviceUtils.
        this.networkSpeedView.setVisibility(View.VISIBLE);
        this.networkSpeedView.setText(DeviceUtils.formatNetworkSpeed(speed));
    }

    private boolean handleScreenshotTouch(MotionEvent event) {
        // getAction is compared unmasked, so only plain single-pointer DOWN and UP events match
        // the branches below.
        Logger.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX()
                + ", y: " + event.getY());
        if (this.screenshotTask != null) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                // The gesture is consumed only if the press lands on the shrinking screenshot
                // image; otherwise false lets the touch pass through.
                return this.screenshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String path = this.screenshotTask.getSavedPath();
                // An empty or null saved path means nothing was written yet, so the gallery is not
                // opened. UP still returns true and ends the gesture.
                if (!TextUtils.isEmpty(path)) {
                    // The saved file is put in TimestampedCache, and the key this returns is what
                    // the gallery receives.
                    GalleryActivity.start(this.activity, "photo.detail.directly",
                            TimestampedCache.getInstance().put(new File(path)));
                }
                return true;
            }
        }
        return false;
    }

    private void refreshResolutionState() {
        CameraInfo cameraInfo = this.controller.getCameraInfo();
        // Without a resolution list the capacity query is started and this method stops. The
        // query's success handler calls back in once the items are stored.
        if (cameraInfo.getItems() == null) {
            this.requestDeviceCapacity(cameraInfo);
            return;
        }
        // The list is filled only while the view has none. The controller's list is cleared and
        // refilled and then handed to the view, so both share one list, with the first entry
        // selected until the device property says otherwise.
        if (this.resolutionView.getResolutions() == null || this.resolutionView.getResolutions().isEmpty()) {
            List<Resolution> list = cameraInfo.getItems();
            this.controller.getResolutions().clear();
            this.controller.getResolutions().addAll(list);
            this.resolutionView.setResolutions(this.controller.getResolutions());
            this.resolutionView.setSelectedPosition(0);
        }
        DeviceProperty properties = cameraInfo.getIpcState();
        if (null == properties) {
            Logger.error(TAG, "refreshResolutionUIState propertyValue: null");
            return;
        }
        // Only a settings-type property carries the stream quality, so any other property type is
        // logged and ignored.
        if (!DeviceTypeChecker.isSettingsDevice(properties)) {
            DeviceLogger.logUnexpected(TAG, properties, "refreshResolutionUIState");
            return;
        }

        CameraSettingsDevice settingsDevice = (CameraSettingsDevice) properties;
        if (settingsDevice.getStreamVideoQuality() != null) {
            // The device's stream quality value is used as an index. The view is then set from the
            // controller's index rather than from this raw value, so it shows whatever the
            // controller accepted.
            int index = settingsDevice.getStreamVideoQuality().getIntValue();
            this.controller.selectResolution(index);
            this.resolutionView.setSelectedPosition(this.controller.getResolutionIndex());
        }
    }

    private void refreshRecordState() {
        // Called on each resume so the record toggle and clock match a recording that may have
        // started or ended while paused.
        if (this.controller.isStreamRecording()) {
            this.showRecordClock();
            this.recordControlState.setChecked(true);
            this.recordTimeText.setText(this.controller.getRecordingDurationText());
        } else {
            this.hideRecordClock();
            this.recordControlState.setChecked(false);
        }
    }

    private void hidePlayerControls() {
        // Registers the start button, the bottom sub-content and each child of the right guide
        // layout as controller views of the player layout. hideGuideViews unregisters exactly the
        // same set on pause.
        this.playerLayout.registerControllerView(this.startPlayView);
        this.playerLayout.registerControllerView(this.rootView.findViewById(R.id.layout_player_bottom_sub_content));
        ViewGroup guides = (ViewGroup) this.rootView.findViewById(R.id.view_right_layout_guide);
        int count = guides.getChildCount();
        for (int i = 0; i < count; i++) {
            this.playerLayout.registerControllerView(guides.getChildAt(i));
        }
    }

    private void resizeRecordViews() {
        // Fixes the clock label sizes to the width of "00:00:00" at the label's text size, so the
        // changing time text never resizes the layout.
        Paint paint = new Paint();
        TextView textView = (TextView) this.rootView.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        String text = "00:00:00";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Width is the measured text width plus a dimension resource; height is the distance from
        // the font's top to its bottom. For example, 150 px of text plus 20 px gives 170.
        params.width = bounds.width() + this.activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        textView.setLayoutParams(params);

        // The call timer is measured the same way, at the txsize_50 dimension, with a fixed 4 px
        // of padding instead of a resource.
        paint.setTextSize(this.activity.getResources().getDimensionPixelSize(R.dimen.txsize_50));
        fontMetrics = paint.getFontMetrics();
        View view2 = this.rootView.findViewById(R.id.view_phonecall_timer);
        params = view2.getLayoutParams();
        paint.getTextBounds(text, 0, text.length(), bounds);
        params.width = bounds.width() + 4;
        params.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        view2.setLayoutParams(params);
    }

    private void resizeTextureView() {
        this.activity.getResources().getDisplayMetrics();
        TextureView container = this.activity.getPlayerView();
        // Assumes the player view has margin layout params. It drops any top margin and makes the
        // view fill its parent for landscape.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
    }

    private void hideRecordClock() {
        // INVISIBLE rather than GONE keeps the clock's space, so nearby views do not shift when
        // recording starts or stops.
        this.recordClockView.setVisibility(View.INVISIBLE);
    }

    /**
     * If the device is offline, its power state is queried. An online device that is already
     * playing just gets its controls back. Otherwise playback is restarted and speak mode is left.
     */
    private void handleFailedViewClick() {
        CameraInfo cameraInfo = this.controller.getCameraInfo();
        if (!cameraInfo.isStatusOnline()) {
            this.requestDeviceState();
        } else if (this.controller.isPlaying()) {
            this.onStartPreview();
        } else {
            this.controller.start();
            this.leaveSpeakMode();
        }
    }

    private void requestDeviceCapacity(final CameraInfo cameraInfo) {
        // The check runs on an IO thread and its result is delivered on the main thread. The
        // Disposable is handed to the activity.
        Disposable d = CapacityChecker.check(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean suc) throws Exception {
                        if (!suc) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        // A result that arrives after onPause is dropped without updating views.
                        if (!resumed) {
                            return;
                        }
                        if (suc) {
                            // On success the device object is read as a CommonDeviceCapacity and
                            // its video quality list is stored on the CameraInfo.
                            // refreshResolutionState then reads that stored list.
                            CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
                            List<Resolution> items = capacity.getVideoQualityList();
                            cameraInfo.setItems(items);

                            if (resumed) {
                                refreshResolutionState();
                            }
                        } else {
                            Logger.error(TAG, "request capacity error");
                        }
                    }
                });
        activity.addDisposable(d);
    }

    /**
     * Both callbacks are ignored after onStop, so a late reply does not touch the layout. On
     * success the power state is stored first. An online device then starts playback unless it is
     * already playing; any other device shows the disconnected state.
     */
    private void requestDeviceState() {
        final CameraInfo cameraInfo = this.controller.getCameraInfo();
        // The created device is cast to CameraSettings. A null result is logged and the layout is
        // left unchanged.
        CameraSettings settings = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        if (null == settings) {
            Logger.warn(TAG, "requestDeviceState createDevice returned null");
            return;
        }
        CameraSettings.ExtendedSettingsCallback callback = new CameraSettings.ExtendedSettingsCallback() {
            @Override
            public void onFailed() {
                if (!started) {
                    return;
                }
                playerLayout.onShowMenu();
            }

            @Override
            public void onSuccess(int state) {
                if (!started) {
                    return;
                }
                // The reported state is written to the device info before isStatusOnline is read,
                // so the branch below sees the new value.
                cameraInfo.getDeviceInfo()
                        .setStatus(state);
                if (cameraInfo.isStatusOnline()) {
                    if (!controller.isPlaying()) {
                        controller.start();
                    }
                } else {
                    playerLayout.onLoadStart();
                }
            }
        };
        // The reply may arrive after this method returns, which is why each callback checks
        // started.
        settings.queryDeviceStatus(callback);
    }

    private void showRecordClock() {
        this.recordClockView.setVisibility(View.VISIBLE);
    }

    private boolean handleMuteTouch(MotionEvent event) {
        // Only the finger-up toggles mute. The new value is the opposite of the toggle's current
        // selection and is written to the stored setting, the player and CallStateHelper, in that
        // order.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean enabled = !this.muteState.isSelected();
            this.muteState.updateSelected(enabled);
            this.activity.getDeviceInfo().setEnabled(this.activity, enabled);
            controller.setMute(enabled);
            CallStateHelper.setMuted(this.activity, enabled);
        }
        // Always true so the mute view receives the whole gesture, including the ACTION_UP it acts
        // on.
        return true;
    }

    private void startRecordPermissionCheck() {
        // The result is compared with PERMISSION_GRANTED. Any other value is stored on the
        // controller as a session id and no recording starts.
        int sessionId = PermissionUtils.requestPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (sessionId != PackageManager.PERMISSION_GRANTED) {
            this.controller.setSessionId(sessionId);
        } else if (this.controller.startRecord(this.activity)) {
            this.callPresenterListener.onRecordStart();
        } else {
            ToastUtil.show(this.activity.getString(R.string.record_failed));
        }
    }

    private void saveRecording() {
        // The file returned by stopRecord is passed on to onFileSaved, which unchecks the toggle,
        // hides the clock and tells the player layout about the file.
        File file = this.controller.stopRecord();
        this.callPresenterListener.onFileSaved(file);
    }

    private void hideGuideViews() {
        // Counterpart of hidePlayerControls, called from onPause so the player layout stops
        // managing these views while paused.
        this.playerLayout.unregisterControllerView(this.startPlayView);
        this.playerLayout.unregisterControllerView(this.rootView.findViewById(R.id.layout_player_bottom_sub_content));
        ViewGroup guides = (ViewGroup) this.rootView.findViewById(R.id.view_right_layout_guide);
        int count = guides.getChildCount();
        for (int i = 0; i < count; i++) {
            this.playerLayout.unregisterControllerView(guides.getChildAt(i));
        }
    }

    private void bindPlayAndResolutionViews() {
        this.startPlayView = (ImageView) this.rootView.findViewById(R.id.view_start_play);
        this.networkSpeedView = (TextView) this.rootView.findViewById(R.id.view_network_speed);
        this.startPlayView.setOnTouchListener(this);

        this.resolutionView = (CameraResolutionView) this.rootView.findViewById(R.id.view_resolution);
        // The view is given the controller's own resolution list and index, so it starts from what
        // the controller already holds.
        this.resolutionView.setResolutions(this.controller.getResolutions());
        this.resolutionView.setSelectedPosition(this.controller.getResolutionIndex());
        this.resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(Resolution item) {
                Logger.debug(TAG, "resolutionName: " + item.toString());
                // Switching resolution during a stream recording is refused, and the view is reset
                // to the controller's current index so the tapped item does not stay selected.
                if (controller.isStreamRecording()) {
                    ToastUtil.show(activity.getString(
                            R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(controller.getResolutionIndex());
                } else {
                    controller.changeResolution(item);
                    CallStateHelper.notifyResolutionChanged(activity);
                }
            }
        });
    }

    private void refreshDeviceInfo() {
        CameraInfo cameraInfo = this.controller.getCameraInfo();
        // The capacity is null until requestDeviceCapacity has filled it, and then both states
        // keep their current values.
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
        if (null == capacity) {
            return;
        }
        // The lens cover and PTZ flags from the device capacity are passed to setMuted on their
        // states.
        this.lensCoverState.setMuted(capacity.hasLenscover());
        this.rockerState.setMuted(capacity.hasPtzType());
    }

    private void bindScreenshotView() {
        this.snapAnimationView = (TextureView) this.rootView.findViewById(R.id.view_snap_picture_animation);
        // Touches on the animation view go through onTouch to handleScreenshotTouch, which can
        // open the saved picture.
        this.snapAnimationView.setOnTouchListener(this);
    }

    private void setFullscreenWindow() {
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Hides the status bar both through the window flag and through the system UI flags below.
        // Immersive sticky lets the bars reappear briefly on a swipe and then hide again.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        this.activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        // The action bar is hidden only when the activity has one, and the player view is then
        // switched to full screen.
        this.activity.getPlayerView().setFullScreen();
    }

    /**
     * All controls are shown only for an online device.
     */
    private void refreshRecordPrivilege() {
        boolean enabled = this.controller.getCameraInfo().isStatusOnline();
        ControllerListUtils.setVisible(this.controlList, enabled);
    }

    private void refreshPrivilegeViews() {
        // All controls are enabled only for a single-channel device. Because onResume calls this
        // after refreshListState, this value decides the final enabled state there.
        boolean enabled = this.controller.getCameraInfo().isSingleChannel();
        ControllerListUtils.setEnabled(this.controlList, enabled);
    }

    private void bindClockViews() {
        // Runs before the clock fields are assigned because it looks up its views through rootView
        // directly.
        this.resizeRecordViews();
        this.recordClockView = this.rootView.findViewById(R.id.layout_record_clock);
        this.recordTimeText = (TextView) this.rootView.findViewById(R.id.view_phone_record_time_text);
        this.recordClockView.setOnClickListener(this);
    }

    private void bindPlayerLayout() {
        this.playerLayout = (CameraLandscapePlayerLayout) this.rootView.findViewById(R.id.layout_landscape_player);
        this.playerLayout.setTitleView(this.rootView.findViewById(R.id.layout_title));
        this.playerLayout.setPlayerLayerOnTouchListener(this.activity.getTouchListener());
        this.playerLayout.setCameraInfo(this.controller.getCameraInfo());
        this.playerLayout.getFailedView().setOnClickListener(this);
        // The offline help link opens a help screen for the current camera.
        this.playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onOfflineLookHelpClick(CameraDeviceStatusView view) {
                CameraOfflineHelpActivity.start(activity, controller.getCameraInfo());
            }
        });
        this.playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onStartUpClick(CameraDeviceStatusView view) {
                // Powering on is allowed only for a single-channel device or when the current user
                // owns the camera. Any other user sees a permission toast and no request is sent.
                CameraSettings settings = (CameraSettings) IotDeviceFactory.createDevice(controller.getCameraInfo());
                if (settings != null) {
                    FriendInfo friend = FriendManager.getInstance().getFriendInfo(controller.getCameraInfo().getIotId());
                    if (controller.getCameraInfo().isSingleChannel() || friend.isOwner()) {
                        settings.setPowerControl(1, 0, new DeviceCallback() {
                            @Override
                            public boolean shouldNotify() {
                                return true;
                            }

                            @Override
                            public void onResponse(@NonNull DeviceResponse response) {
                                // On success the layout is moved out of the starting-up state, and
                                // the device log records the event with the camera's display name
                                // filled into a string resource.
                                if (response.isSuccess()) {
                                    ToastUtil.show(activity.getString(R.string.startup_success));
                                    playerLayout.onLoadEnd();
                                    // 开机事件日志上报
                                    DeviceLogUtils.log(String.format(activity.getString(R.string.log_device_on),controller.getCameraInfo().getDisplayName()));
                                } else {
                                    ToastUtil.show(activity.getString(R.string.startup_failed));
                                }
                            }
                        });
                    } else {
                        ToastUtil.show(activity.getString(R.string.no_operation_permission));
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.startup_failed));
                }
            }
        });
        edgeEffectView = (EdgeEffectView) this.rootView.findViewById(R.id.view_edge_effect);
    }

    private void refreshPrivilege() {
        String iotId = this.controller.getCameraInfo().getIotId();
        FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(iotId);
        // The rocker depends on PTZ privilege, mute on ownership and the layout controls on
        // control permission. The layout controls are also force-hidden for a sub-device whatever
        // the permission.
        this.rockerState.setFocused(friendInfo.hasPtzPrivilege());
        this.muteState.setFocused(friendInfo.isOwner());
        boolean enabled = friendInfo.hasControlPermission();
        this.playerLayoutState.setFocused(enabled);
        this.playerLayoutState.setFocused(enabled);
        this.playerLayoutState.setForceHide(
                this.controller.getCameraInfo().isSubDevice());
    }

    private void bindControlViews() {
        this.lensCoverView = (ImageView) this.rootView.findViewById(R.id.view_lens_cover);
        this.muteView = (ImageView) this.rootView.findViewById(R.id.view_sound_mute);
        this.recordControlView = (ImageView) this.rootView.findViewById(R.id.view_control_phone_video_record);
        this.snapPictureView = (ImageView) this.rootView.findViewById(R.id.view_control_snap_picture);
        // Mute is wired as a touch listener so it can act on ACTION_UP. Record and snapshot use
        // click listeners and are dispatched in onClick.
        this.muteView.setOnTouchListener(this);
        this.recordControlView.setOnClickListener(this);
        this.snapPictureView.setOnClickListener(this);
        // The lens cover view starts disabled; its LensCoverState is the only code here that can
        // change it.
        this.lensCoverView.setEnabled(false);
    }

    private void bindRockerView() {
        this.rockerView = (RockerView) this.rootView.findViewById(R.id.view_rocker);
        CameraDelegate ptzController = this.activity.getPtzDelegate();
        if (null != ptzController) {
            // The rocker is bound only when the activity has a PTZ delegate; without one the
            // rocker view stays unbound.
            ptzController.bindRockerView(this.rockerView);
            ptzController.setDirectionCallback(this);
        }
    }

    private void bindTitleView() {
        this.titleView = (LandscapeTitleView) this.rootView.findViewById(R.id.layout_title);
        this.titleView.setOnClickListener(this);
        CameraInfo cameraInfo = this.controller.getCameraInfo();
        this.titleView.setText(cameraInfo.getDisplayName());
        // A sub-device shows its parent's name, replacing the text set just above.
        if (cameraInfo.isSubDevice()) {
            this.titleView.setText(cameraInfo.getParent().getDisplayName());
        }
    }

    private void createControls() {
        // Must run after the bind methods, because each state wraps a view or the player layout
        // found there. The list order is the order of list-wide calls.
        this.playerStartedState = new PlayerStartedViewState(this.snapPictureView);
        this.recordControlState = new RecordControlState(this.recordControlView);
        this.controlList.add(this.playerStartedState);
        this.controlList.add(this.recordControlState);

        this.playerLayoutState = new PlayerLayoutForceHideState(this.playerLayout,
                this.resolutionView);
        this.muteState = new PlayerLayoutSelectState(this.playerLayout, this.muteView);
        this.lensCoverState = new LensCoverState(this.lensCoverView);
        this.controlList.add(this.playerLayoutState);
        this.controlList.add(this.muteState);
        this.controlList.add(this.lensCoverState);

        this.rockerState = new LandscapeRockerState(this.rootView);
        this.controlList.add(this.rockerState);

        this.startPlayState = new StartPlayState(this.startPlayView);
        this.controlList.add(startPlayState);

        // all controls start disabled
        ControllerListUtils.setEnabled(controlList, false);
    }

    @Override
    public void onDisconnect() {
        // Every control is hidden and the layout is shown in the loading state used for a
        // disconnected device.
        ControllerListUtils.setVisible(this.controlList, false);
        this.playerLayout.onLoadStart();
    }

    @Override
    public void onOpen() {
        this.playerLayout.onRefresh();
    }

    @Override
    public void onActive() {
        this.playerLayout.onSwipe();
        // Toggle states are reset and then feature flags are applied again, so flag-driven
        // visibility survives the reset.
        ControllerListUtils.reset(this.controlList);
        applyFeatureFlags();
    }

    @Override
    public void notifyDevicePropertyUpdate() {
    }

    @Override
    public void notifyDevicePropertyValueUpdate() {
        Logger.debug(TAG, "notifyDevicePropertyValueUpdate");
        this.refreshResolutionState();
    }

    public void updatePrivilege() {
        Logger.debug(TAG, "updatePrivilege");
        this.refreshPrivilege();
    }

    @Override
    public void onStartPreview() {
        // Shows and enables every control and marks playback active, whatever the device status
        // is.
        ControllerListUtils.setVisible(controlList, true);
        ControllerListUtils.setEnabled(controlList, true);
        this.startPlayState.setActive(true);
    }

    @Override
    public void onStopPreview() {
        // Stops the stream first, then disables every control and lets the layout show its failure
        // alternative.
        this.controller.stop();
        ControllerListUtils.setEnabled(controlList, false);
        playerLayout.notifyFailedAlternate();
    }

    @Override
    public void onStopRecord() {
        this.playerLayout.notifyFailedAlternate();
        ControllerListUtils.setEnabled(this.controlList, false);
        // Controls are disabled, yet the start-play toggle stays active.
        this.startPlayState.setActive(true);
    }

    @Override
    public RecordCallback getPresenterListener() {
        return this.callPresenterListener;
    }

    /**
     * Receives recording events from the controller through getPresenterListener and from this
     * class directly. Only onRecordStart shows the clock; onRecordSaved updates its text, and
     * every other event hides it and reports the recording as stopped.
     */
    private RecordCallback callPresenterListener = new RecordCallback() {
        @Override
        public void onRecordStart() {
            recordControlState.setChecked(true);
            recordTimeText.setText(controller.getRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onFileSaved(File file) {
            recordControlState.setChecked(false);
            hideRecordClock();
            // Only this path passes a file and true to the layout; the error, pause, resume and
            // stop paths pass null and false.
            playerLayout.onRecordStop(controller.getCameraInfo(), file, true);
        }

        @Override
        public void onError() {
            recordControlState.setChecked(false);
            hideRecordClock();
            playerLayout.onRecordStop(controller.getCameraInfo(), null, false);
        }

        @Override
        public void onRecordSaved(long duration, String durationStr) {
            // Called with the elapsed recording time, so the clock text follows the recording as
            // it runs.
            recordTimeText.setText(durationStr);
        }

        @Override
        public void onPauseRecord() {
            recordControlState.setChecked(false);
            hideRecordClock();
            playerLayout.onRecordStop(controller.getCameraInfo(), null, false);
        }

        @Override
        public void onResumeRecord() {
            recordControlState.setChecked(false);
            hideRecordClock();
            playerLayout.onRecordStop(controller.getCameraInfo(), null, false);
        }

        @Override
        public void onStopRecord() {
            recordControlState.setChecked(false);
            hideRecordClock();
            playerLayout.onRecordStop(controller.getCameraInfo(), null, false);
        }
    };

    private void onEmptyHook() {

    }

    @Override
    public void notifyDurationTicked(long duration) {
    }

    private void refreshRecordStateAgain() {
        this.refreshRecordState();
    }

    @Override
    public void onStartingUp() {
        this.playerLayout.onLoadEnd();
    }

    @Override
    public void leaveSpeakMode() {
        this.playerLayout.onErrorDismiss();
    }

    public void applyFeatureFlags() {
        // Visibility of every control and the PTZ delegate's checked state both follow the flag.
        // The checked state is set only when the delegate is a PtzControlDelegate.
        boolean enabled = FeatureFlags.isActive();
        ControllerListUtils.setVisible(this.controlList, enabled);
        CameraDelegate ptzController = this.activity.getPtzDelegate();
        if (ptzController instanceof PtzControlDelegate) {
            PtzControlDelegate delegate = (PtzControlDelegate) ptzController;
            delegate.setChecked(enabled);
        }
    }

    @Override
    public void onInit() {
        // All lookups below search inside this root, so it must be assigned first. The bind order
        // matters because createControls needs every view and the refresh calls need the controls.
        this.rootView = (ViewGroup) this.activity.findViewById(R.id.layout_landscape_presenter_root);
        this.bindTitleView();
        this.bindClockViews();
        this.bindPlayerLayout();
        this.bindControlViews();
        this.bindRockerView();
        this.bindPlayAndResolutionViews();
        this.bindScreenshotView();
        this.createControls();

        // Sets the first enabled, privilege, capacity and visibility state so the overlay is
        // correct before the first onResume.
        this.refreshPrivilegeViews();
        this.refreshPrivilege();
        this.refreshDeviceInfo();
        this.refreshRecordPrivilege();
    }

    public void resizeSurfaceView() {
        // Fixes the preview surface at 600 by 450 pixels, a 4:3 size, whatever the screen size.
        SurfaceView surfaceView = this.activity.getPreviewSurface();
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = 600;
        layoutParams.height = 450;
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onEnter() {
        // Goes full screen, shows the overlay, runs start and resume, and then attaches the
        // overlay to the player view; onHide undoes these steps.
        this.setFullscreenWindow();
        this.rootView.setVisibility(View.VISIBLE);
        this.resizeTextureView();
        this.onStart();
        this.onResume();
        this.activity.getPlayerView().addOverlay(this.rootView);
        // Applied only when the flag is active, so an inactive flag keeps the visibility that
        // onResume set from the online status.
        if (FeatureFlags.isActive()) {
            this.applyFeatureFlags();
        }
    }

    @Override
    public void onDeviceInfoUpdate() {
        this.refreshDeviceInfo();
    }

    /**
     * Shows offline, with controls visible only for an online device, and resets every toggle
     * state.
     */
    @Override
    public void onDisable() {
        this.playerLayout.onShowMenu();
        // Visibility is set before reset; reset's effect on visibility depends on
        // ControllerListUtils.
        ControllerListUtils.setVisible(this.controlList, this.controller.getCameraInfo().isStatusOnline());
        ControllerListUtils.reset(this.controlList);
    }

    @Override
    public void onConnected() {
        // Shows and enables every control and restores the mute toggle from the stored setting.
        this.playerLayout.onSwipe();
        ControllerListUtils.setVisible(this.controlList, true);
        ControllerListUtils.setEnabled(this.controlList, true);
        BooleanSetting deviceInfo = this.activity.getDeviceInfo();
        this.muteState.updateSelected(deviceInfo.isEnabled());
        // A pending control request from the activity is acted on once: the menu is hidden and the
        // activity's flag is cleared so it is not handled again.
        if (this.activity.isControlEnabled()) {
            this.playerLayout.onHideMenu();
            this.activity.setControlEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        this.playerLayout.onShowMenu();
        ControllerListUtils.setVisible(this.controlList, this.controller.getCameraInfo().isStatusOnline());
        ControllerListUtils.reset(this.controlList);
    }

    @Override
    public void onRefreshProperty() {
        BooleanSetting deviceInfo = this.activity.getDeviceInfo();
        // Applies the stored mute setting to both the player and the toggle so they cannot
        // disagree.
        this.controller.setMute(deviceInfo.isEnabled());
        this.muteState.updateSelected(deviceInfo.isEnabled());
    }

    @Override
    public void showControls() {
        ControllerListUtils.setVisible(this.controlList, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same window and overlay setup as onEnter, without running onStart or onResume.
        this.setFullscreenWindow();
        this.rootView.setVisibility(View.VISIBLE);
        this.resizeTextureView();
        this.activity.getPlayerView().addOverlay(this.rootView);
    }

    @Override
    public void onDestroy() {
        this.activity.getPlayerView().removeOverlay(this.rootView);
    }

    @Override
    public void onPause() {
        // The guard makes a repeated pause, such as onHide after an earlier onPause, a no-op, so
        // the guide views are unregistered only once.
        if (!this.resumed) {
            return;
        }
        this.resumed = false;
        this.hideGuideViews();
        if (null != this.screenshotTask) {
            this.screenshotTask.cancel();
            // A cancelled screenshot leaves its animation view invisible so no stale image stays
            // on the overlay.
            this.snapAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        this.resumed = true;
        // Refresh order matters. refreshPlayerState may show and enable every control;
        // refreshListState and refreshPrivilegeViews then reset enabled, and
        // refreshRecordPrivilege makes visibility follow the online status last.
        this.hidePlayerControls();
        this.refreshRecordState();
        this.refreshPlayerState();
        this.bindRocker();
        this.refreshResolutionState();
        this.refreshListState();
        this.onEmptyHook();
        this.refreshRecordStateAgain();

        this.refreshPrivilegeViews();
        this.refreshPrivilege();
        this.refreshDeviceInfo();
        this.refreshRecordPrivilege();
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        // Returns early when not started; otherwise clears the flag that the device-status
        // callbacks check.
        if (!started) {
            return;
        }
        started = false;
    }

    @Override
    public void onClick(View view) {
        // Clicks on hidden views are dropped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        // The failed view is handled first, before the player layout sees the click.
        if (this.playerLayout.getFailedView() == view) {
            this.handleFailedViewClick();
            return;
        }

        // The player layout is told about every other visible click, along with the resolution,
        // phone-call and speak view ids.
        this.playerLayout.onViewClick(view, R.id.view_resolution, R.id.view_phonecall_mode,
                R.id.view_speak_mode);

        int viewId = view.getId();
        switch (viewId) {
            case R.id.view_control_snap_picture:
                this.takeScreenshot();
                break;
            case R.id.view_control_phone_video_record:
                this.handleRecordClick();
                break;
            case R.id.layout_title:
                this.activity.onBackPressedAction();
                break;
            // A tap on the running clock stops and saves the recording, just as the record button
            // does while recording.
            case R.id.layout_record_clock:
                this.saveRecording();
                break;
            case R.id.view_control_open_pvr:
                PVRActivity.launch(this.activity, controller.getCameraInfo());
                break;
            default:
                // Unknown ids are logged with their field name looked up from R.id, which makes
                // the log readable.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(
                        R.id.class, viewId));
                break;
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Returning false for a hidden view leaves the event unconsumed.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.playerLayout.onViewClick(view, R.id.view_resolution, R.id.view_phonecall_mode,
                R.id.view_speak_mode);
        if (view == this.snapAnimationView) {
            return this.handleScreenshotTouch(event);
        } else if (view == this.startPlayView) {
            return this.handleRecordTouch(event);
        } else if (view == this.muteView) {
            return this.handleMuteTouch(event);
        }
        return false;
    }

    private boolean handleRecordTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A tap on the start-play view toggles playback. If a stream recording is running it
            // is stopped first, and its file is dropped through onError, so no saved file is
            // reported.
            if (this.controller.isPlaying()) {
                if (this.controller.isStreamRecording()) {
                    this.controller.stopRecord();
                    this.callPresenterListener.onError();
                }
                this.controller.stop();
                this.startPlayState.setActive(false);
                // After stopping, every control is disabled and CallStateHelper records that
                // playback ended. Starting only marks the toggle active; controls come back
                // through onConnected once the stream plays.
                ControllerListUtils.setEnabled(this.controlList, false);
                CallStateHelper.setPlaying(this.activity, false);
            } else {
                this.controller.start();
                this.startPlayState.setActive(true);
                CallStateHelper.setPlaying(this.activity, true);
            }
        }
        // Always true so the view keeps receiving the gesture up to ACTION_UP.
        return true;
    }

    private void takeScreenshot() {
        // Without permission the request is made and the screenshot is skipped; the user must tap
        // again after granting it.
        int permRet = PermissionUtils.requestPermission(this.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permRet != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (null != this.screenshotTask) {
            if (this.screenshotTask.isCapturing()) {
                this.screenshotTask.cancel();
            }
        }
        this.screenshotTask = new PictureCaptureTask(this.snapAnimationView);
        this.screenshotTask.setCallback(this.screenshotCallback);
        // The picture shrinks from the full player size to a third of it. For example, 1920 by
        // 1080 ends at 640 by 360, starting from the top-left corner.
        this.screenshotTask.setStartRect(0, 0,
                this.playerLayout.getWidth(),
                this.playerLayout.getHeight());
        this.screenshotTask.setFinishRect(0, 0,
                this.playerLayout.getWidth() / 3,
                this.playerLayout.getHeight() / 3);
        this.snapAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().play(R.raw.screenshot);
        // The task runs on its own named thread, so the capture animation does not run on the main
        // thread.
        Thread moveThread = new Thread(this.screenshotTask);
        moveThread.setName("CapturePictureTask");
        moveThread.start();
    }

    private void handleRecordClick() {
        // Decides by the controller's recording state rather than by the toggle's checked state.
        if (this.controller.isStreamRecording()) {
            this.saveRecording();
        } else {
            this.startRecordPermissionCheck();
        }
    }

    @Override
    public void onDirection(int direction) {
        if (this.edgeEffectView == null) {
            return;
        }
        // Direction 0 shows the top edge, 1 the bottom, 2 the left and 3 the right; any other
        // value shows nothing.
        switch (direction) {
            case 0:
                this.edgeEffectView.showTopEdge();
                break;
            case 1:
                this.edgeEffectView.showBottomEdge();
                break;
            case 2:
                this.edgeEffectView.showLeftEdge();
                break;
            case 3:
                this.edgeEffectView.showRightEdge();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHide() {
        // Reverses onEnter: pause and stop first so late async results are dropped, then hide the
        // overlay and detach it from the player view.
        this.onPause();
        this.onStop();
        this.rootView.setVisibility(View.INVISIBLE);
        this.activity.getPlayerView().removeOverlay(this.rootView);
    }
}
