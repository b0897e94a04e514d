/*
 * Drives the portrait camera screen. It binds the portrait views, builds one device-specific
 * control panel, and keeps the toggles, entries and overlays in step with the live player, the
 * device's online state and the viewer's permissions. The host activity drives it through the
 * PlayerBase callbacks. initPortraitUi wires the views and state objects, and onStart must run
 * before onResume because onStart fetches the speaker helper that onResume registers on. The
 * controlDelegates list is the shared state that receives every enabled, playing, owner and mute
 * broadcast. The started and resumed flags make late asynchronous replies return early.
 */
package com.zennetra.picamera.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.base.toggle.LockToggle;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.callback.PlayOperationCallback;
import com.zennetra.picamera.camera.action.PvrOpenAction;
import com.zennetra.picamera.camera.action.PvrOpenCallback;
import com.zennetra.picamera.camera.pvrimpl.AliIotPvrOpenAction;
import com.zennetra.picamera.camera.pvrimpl.JcpPvrOpenAction;
import com.zennetra.picamera.camera.state.CloudVideoPresenter;
import com.zennetra.picamera.camera.state.IntercomPresenter;
import com.zennetra.picamera.camera.state.LensCoverState;
import com.zennetra.picamera.camera.state.PanoramaButtonState;
import com.zennetra.picamera.camera.state.PlayStartController;
import com.zennetra.picamera.camera.state.PlaybackPresenter;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.state.PlayerLayoutSelectState;
import com.zennetra.picamera.camera.state.PlayerStartedViewState;
import com.zennetra.picamera.camera.state.RecordEntryState;
import com.zennetra.picamera.camera.state.TitleShareState;
import com.zennetra.picamera.camera.videocall.VideoCallActivity;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraRecommendView;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.JCOCameraControlLayout;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.camera.view.SkyCameraControlLayout;
import com.zennetra.picamera.camera.view.SkyCameraControlLayoutV2;
import com.zennetra.picamera.camera.view.SkyOttControlLayout;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.dialog.CenterChoicesDialog;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.feature.FeatureFlags;
import com.zennetra.picamera.helper.PanoramaDialog;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.skyhttp.model.PopupDisplayConfig;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.stat.StatReporter;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.utils.CloudVideoRecordManager.RecordFlagListener;
import com.zennetra.picamera.view.BezierTabLayout;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.SoundCloseHintView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Routes touches and clicks for its own views through onTouch and onClick, and receives PTZ edge
 * hits through onDirection once it is set as the camera delegate's direction callback.
 */
public class PortraitCameraPresenter implements PlayerBase, View.OnClickListener,
        View.OnTouchListener, RockerView.DirectionCallback {
    private static final String LOG_TAG = PortraitCameraPresenter.class.getSimpleName();
    private ViewGroup rootView = null;
    private CameraPortraitTitleLayout titleLayout = null;
    private SoundCloseHintView soundCloseHintView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView soundMuteView = null;
    private ImageView lensCoverView = null;
    private ImageView playerStartView = null;
    private ImageView fullscreenView = null;
    private CameraResolutionView resolutionView = null;
    private EdgeEffectView edgeEffectView = null;
    private View pauseStateLayout = null;
    private View pauseStateView = null;
    private TextView networkSpeedView = null;
    private TextView messageView;
    private ImageView recordTimeIconView = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;
    private EntryView phoneRecordEntry = null;
    private EntryView cloudVideoEntry = null;
    private PortraitPhoneTalkLayout speakPanelLayout = null;
    private PortraitPhoneCallView phoneCallView;
    private PortraitSpeakingView speakingView;
    private EntryView openPvrEntry = null;
    private EntryView snapPictureEntry = null;
    private TextureView snapAnimationView = null;
    private SpreadLayout controlPanel;
    /**
     * Points at whichever control panel initControlPanel built, and stays null when the device
     * matched no panel; the visibility calls on it are guarded for that case.
     */
    private BezierTabLayout.NavigationViewListener navigationView = null;
    private JCOCameraControlLayout jcoControlLayout = null;
    private SkyCameraControlLayout skyControlLayout = null;
    private SkyCameraControlLayoutV2 skyControlLayoutV2 = null;
    private SkyOttControlLayout ottControlLayout = null;
    /**
     * Filled in two steps: initControlPanel appends the panel's delegation list, then
     * initStateObjects appends the entry and overlay state objects. Every ControllerListUtils call
     * in this class acts on this whole list, so a new toggle must be added here to follow online,
     * playing, owner and mute changes.
     */
    private List<ToggleBase> controlDelegates = new ArrayList<>();
    private PanoramaButtonState snapshotState = null;
    private PlayerLayoutForceHideState playerState = null;
    private TitleShareState titleViewState = null;
    private PlayerLayoutSelectState soundMuteState = null;
    private CloudVideoPresenter cloudVideoState = null;
    private PlaybackPresenter pvrState = null;
    private IntercomPresenter phoneTalkState = null;
    private PlayerStartedViewState snapState = null;
    private RecordEntryState phoneRecordState = null;
    private LensCoverState lensCoverState = null;
    private PlayStartController playerStartState = null;
    private CameraActivity cameraActivity = null;
    private CameraLivePlayerHelper cameraPlayer = null;
    /**
     * Set in onStart and cleared in onStop; both callbacks of queryDeviceOnlineState check it, so
     * a status reply that arrives after onStop leaves the views untouched.
     */
    private boolean started = false;
    /**
     * Set in onResume and cleared in onPause; the VIP-info and capacity callbacks return early
     * while it is false, and onPause checks it so a second pause does nothing.
     */
    private boolean resumed = false;
    /**
     * Holds the latest capture task; takeSnapshot cancels one still capturing before replacing it,
     * onPause cancels it, and onPreviewTouch reads its hit area and saved path.
     */
    private PictureCaptureTask screenshotTask = null;
    /**
     * Null from the constructor until onStart and again after onStop; methods that call it without
     * a null check, such as refreshSpeakState, togglePhoneCall and getVoiceMode, depend on running
     * between onStart and onStop.
     */
    private SpeakerHelper speakingController = null;
    /**
     * Holds only the VIP-info subscriptions from openCloudVideo and checkStorageCard; onPause
     * clears it, which disposes them while keeping the container usable after the next resume.
     * Banner and capacity requests are added to the activity instead.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private List<CruisePointInfo> deviceUsers = new ArrayList<>();
    private NetworkMonitor2 networkMonitor = null;
    /**
     * First banner returned by retrieveBanner; once it is set, later retrieveBanner calls return
     * early and initCapacityUi keeps the loaded icon instead of putting back the default top-up
     * icon.
     */
    private PopupDisplayConfig bannerInfo;
    private static final long BANNER_DELAY_MS = 4000L;

    /**
     * The network monitor comes from the application's device manager; this presenter only listens
     * to it between onResume and onPause.
     */
    public PortraitCameraPresenter(CameraActivity activity, CameraLivePlayerHelper player) {
        cameraActivity = activity;
        cameraPlayer = player;
        networkMonitor = App.getInstance().getDeviceManager();
    }

    /**
     * Asks the device for its status again, used by onPlayerStartClick when the cached status says
     * offline. When IotDeviceFactory yields no device for this camera, nothing is queried and no
     * callback runs.
     */
    private void queryDeviceOnlineState() {
        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
        BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            return;
        }
        device.queryDeviceStatus(new CameraSettings.SettingsCallback() {
            // On failure the cached online flag still decides whether the delegates are enabled,
            // and the state views are hidden; playback is neither started nor stopped.
            @Override
            public void onFailed() {
                if (!started) {
                    return;
                }
                boolean isOnline = cameraInfo.isStatusOnline();
                ControllerListUtils.setEnabled(controlDelegates, isOnline);
                playerLayout.hideStateViews();
            }

            // On success the reported status is written into the device info before isStatusOnline
            // is read, so this check and every later refresh see the new value.
            @Override
            public void onSuccess(int deviceStatus) {
                if (!started) {
                    return;
                }
                //更新在线状态
                cameraInfo.getDeviceInfo().setStatus(deviceStatus);
                boolean isOnline = cameraInfo.isStatusOnline();
                ControllerListUtils.setEnabled(controlDelegates, isOnline);

                // On the online path, playback starts only if it is not already running.
                // The other path shows the offline or expired view.
                if (isOnline) {
                    if (!cameraPlayer.isPlaying()) {
                        cameraPlayer.start();
                        playerLayout.onSwipe();
                    }
                } else {
                    onPlayerNotReady();
                }
            }

        });
    }

    /**
     * Warns that sound may not be heard by choosing one of three messages: mic and speaker volume
     * both at 0, only the mic at 0, or only the speaker at 0. When neither is 0 or the IPC state
     * is missing, the hint keeps whatever visibility it already had; a property that is not an IPC
     * state is logged and skipped.
     */
    private void showSoundCloseHint() {
        DeviceProperty property = cameraPlayer.getCameraInfo().getIpcState();
        if (property != null) {
            if (!DeviceTypeChecker.isIpcState(property)) {
                DeviceLogger.logUnsupportedProperty(LOG_TAG, property, "checkCameraSoundSetting");
                return;
            }

            DeviceProperties ipcState = (DeviceProperties) property;
            IntProperty micVolumeStatus = ipcState.getMicVolume();
            IntProperty speakVolumeStatus = ipcState.getSpeakerVolume();
            // The combined case must be tested first; otherwise a device with both volumes at 0
            // would match the mic-only branch and show only the mic message.
            if (micVolumeStatus != null && speakVolumeStatus != null && micVolumeStatus.getValue() == 0 && speakVolumeStatus.getValue() == 0) {
                String message = cameraActivity.getString(R.string.camera_mic_and_speak_close_hint);
                soundCloseHintView.setText(highlightHintText(message));
                soundCloseHintView.setVisibility(View.VISIBLE);
            } else if (micVolumeStatus != null && micVolumeStatus.getValue() == 0) {
                String message = cameraActivity.getString(R.string.camera_mic_close_hint);
                soundCloseHintView.setText(highlightHintText(message));
                soundCloseHintView.setVisibility(View.VISIBLE);
            } else if (speakVolumeStatus != null && speakVolumeStatus.getValue() == 0) {
                String message = cameraActivity.getString(R.string.camera_speak_close_hint);
                soundCloseHintView.setText(highlightHintText(message));
                soundCloseHintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the pay banner for the cloud entry at most once per presenter: a cached banner or a
     * disabled cloud entry ends the call. payType is 2 in data top-up mode and 1 otherwise; the
     * request runs on the IO scheduler and its results arrive on the main thread.
     */
    private void retrieveBanner() {
        if (bannerInfo != null) {
            Logger.debug(LOG_TAG, "retrieveBanner, bannerInfo is not null");
            return;
        }

        if (!cloudVideoEntry.isEnabled()) {
            Logger.debug(LOG_TAG, "retrieveBanner, openCloudVideoView enable state is false");
            return;
        }

        String devId = cameraPlayer.getCameraInfo().getIotId();
        int payType = isDataTopUpMode() ? 2 : 1;
        ApiClient.getInstance().getBannerConfig(devId, "detailPagePayIcon", payType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<BannerList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is registered with the activity rather than this
                        // presenter's disposables, so onPause does not cancel it.
                        cameraActivity.addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse<BannerList> bannerListApiResponse) {
                        Logger.info(LOG_TAG, "retrieveBanner onNext");
                        if (bannerListApiResponse != null && bannerListApiResponse.isSuccess()) {
                            BannerList bannerList = bannerListApiResponse.getData();
                            // Only the first banner is kept. An unsuccessful response, a null list
                            // or an empty list leaves bannerInfo null, so the next onDeviceReady
                            // requests it again.
                            if (bannerList != null && bannerList.getBanners() != null && !bannerList.getBanners().isEmpty()) {
                                bannerInfo = (PopupDisplayConfig) bannerList.getBanners().get(0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(LOG_TAG, "onError: " + e.getMessage());
                    }

                    // The icon is loaded only on completion; RxJava never calls onComplete after
                    // onError, so a failed request keeps the entry's current icon. A banner with
                    // an empty image URL is also skipped.
                    @Override
                    public void onComplete() {
                        Logger.info(LOG_TAG, "retrieveBanner onComplete");
                        if (bannerInfo != null) {
                            String imgUrl = bannerInfo.getImageUrl();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                Glide.with(cameraActivity)
                                        .load(imgUrl)
                                        .into(cloudVideoEntry.getIconView());
                            }
                        }
                    }
                });
    }

    /**
     * Fixes the record timer's size to its widest expected text so the clock does not resize as
     * the digits change. Width is the measured bounds of "00:00:00" at the view's text size plus
     * the lazydimen_20 padding; height is the font metrics' bottom minus top. The view is found
     * through rootView, which is why initPlayerViews can call this before assigning
     * recordTimeText.
     */
    private void adjustRecordTimeWidth() {
        View timeTextView = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        TextView textView = (TextView) timeTextView;
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = timeTextView.getLayoutParams();
        Rect bounds = new Rect();
        String maxText = "00:00:00";
        paint.getTextBounds(maxText, 0, maxText.length(), bounds);
        layoutParams.width = bounds.width() + cameraActivity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        timeTextView.setLayoutParams(layoutParams);
    }

    @Deprecated
    private void onDeprecatedToggle(boolean enable) {
    }

    /**
     * Renewal prompt with the expiry date formatted into the title; "later" only dismisses. The
     * renew button opens the cloud market only when isSingleChannel() is true, the same value
     * refreshRecordPermission passes as the owner flag; any other camera gets a toast instead.
     */
    private void showCloudStorageExpireDialog(String expireDate) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setTitleText(String.format(cameraActivity.getString(R.string.tip_cloud_video_expire), expireDate))
                .setLeftText(cameraActivity.getString(R.string.later), false)
                .setRightText(cameraActivity.getString(R.string.renew), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
                        if (cameraInfo.isSingleChannel()) {
                            CloudMarketActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                        } else {
                            ToastUtil.show(cameraActivity.getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        // Each dialog in this class is shown under its own fragment tag, which keeps these prompts
        // apart in the fragment manager.
        DialogUtils.show(cameraActivity.getSupportFragmentManager(), centerDialog, "cloud_storage_expire_fragment");
    }

    /**
     * Colours the text after the first full-width comma with colorPrimary. Example: for a
     * 12-character message with the comma at index 5, the span covers indexes 6 to 12. When there
     * is no such comma, indexOf returns -1, the span starts at 0 and the whole message is
     * coloured.
     */
    private SpannableStringBuilder highlightHintText(String hintText) {
        int index = hintText.indexOf("，");
        SpannableStringBuilder text = new SpannableStringBuilder(hintText);
        ForegroundColorSpan span = new ForegroundColorSpan(cameraActivity.getResources().getColor(R.color.colorPrimary));
        text.setSpan(span, index + 1, hintText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return text;
    }

    /**
     * Prompt for a camera whose cloud service was never opened, reached from
     * processOpenCloudVideo; its confirm button follows the same single-channel rule as the
     * renewal dialog.
     */
    private void showOpenCloudVideoDialog() {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setTitleText(cameraActivity.getString(R.string.tip_open_cloud_video))
                .setLeftText(cameraActivity.getString(R.string.later), false)
                .setRightText(cameraActivity.getString(R.string.goto_open_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
                        if (cameraInfo.isSingleChannel()) {
                            CloudMarketActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                        } else {
                            ToastUtil.show(cameraActivity.getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        DialogUtils.show(cameraActivity.getSupportFragmentManager(), centerDialog, "no_cloud_storage_fragment");
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the dialog shown when the playback action reports no usable storage: a VipInfo whose
     * isExpired() is false leads to showVipExpiredDialog, which offers the cloud video page, and
     * any other VipInfo leads to showNoPluginDialog, which offers the cloud market.
     */
    private void handleVipExpireInfo(VipInfo info) {
        if (!info.isExpired()) {
            showVipExpiredDialog();
        } else {
            showNoPluginDialog();
        }
    }

    private void initPlaceholderUi() {
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void initSpacerUi() {
    }

    /**
     * Offers the cloud market when there is no card to play back from; like the other purchase
     * prompts, only a single-channel camera may go on to the market.
     */
    private void showNoPluginDialog() {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setTitleText(cameraActivity.getString(R.string.tfcard_no_plugin))
                .setLeftText(cameraActivity.getString(R.string.know_it), false)
                .setRightText(cameraActivity.getString(R.string.goto_open_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
                        if (cameraInfo.isSingleChannel()) {
                            CloudMarketActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                        } else {
                            ToastUtil.show(cameraActivity.getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        DialogUtils.show(cameraActivity.getSupportFragmentManager(), centerDialog, "not_plugin_not_cloud_storage_fragment");
    }

    /**
     * Applies what the device reports it can do to the entry states and panels. It runs from
     * initPortraitUi, every onResume and onDeviceReady, so each step must be safe to repeat. While
     * the device object is not loaded it returns early and earlier settings stay in place.
     */
    private void initCapacityUi() {
        CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) cameraPlayer.getCameraInfo().getIotDevice();
        if (capacityInterface == null) {
            Logger.warn(LOG_TAG, "initCapacityUI, capacityInterface is null");
            return;
        }

        Logger.debug(LOG_TAG, "capacityInterface.hasIntercom(): " + capacityInterface.hasIntercom());
        boolean isCloudEnabled = CloudServiceUtil.isCloudServiceEnabled();
        cloudVideoState.setMuted(isCloudEnabled && capacityInterface.hasCloudRecording());
        // TV products never show the cloud entry, even when the cloud service is enabled.
        if (CloudServiceUtil.isCloudServiceEnabled() && !DeviceUtils.isTvDevice(cameraPlayer.getCameraInfo().getProductInfo())) {
            cloudVideoState.setMuted(capacityInterface.hasCloudRecording());
            cloudVideoEntry.setVisibility(View.VISIBLE);
        } else {
            cloudVideoEntry.setVisibility(View.GONE);
        }
        pvrState.setMuted(capacityInterface.hasSd());
        phoneTalkState.setMuted(capacityInterface.hasIntercom());
        lensCoverState.setMuted(false);

        // TV products also force-hide the title state, and every other product clears that flag,
        // so a repeated call always matches the product type.
        if (DeviceUtils.isTvDevice(cameraPlayer.getCameraInfo().getProductInfo())) {
            titleViewState.setForceHide(true);
        } else {
            titleViewState.setForceHide(false);
        }

        if (skyControlLayout != null) {
            skyControlLayout.refreshCapacity();
        }

        if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.initCapacityUI();
        }

        if (jcoControlLayout != null) {
            jcoControlLayout.initCapacityUI();
        }

        // 数据充值模式下入口显示为收费样式，还没有获取到banner时使用默认图标
        if (isDataTopUpMode()) {
            cloudVideoEntry.setTitle(cameraActivity.getString(R.string.charge_flow));
            if (bannerInfo == null) {
                cloudVideoEntry.setIcon(R.drawable.portrait_topup_selector);
            }
            cloudVideoState.setMuted(true);
        }
    }

    /**
     * Unlike the other purchase prompts, its confirm button opens the cloud video page directly,
     * without the single-channel check.
     */
    private void showVipExpiredDialog() {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setTitleText(cameraActivity.getString(R.string.tfcard_no_plugin_cloud_vip_valid))
                .setLeftText(cameraActivity.getString(R.string.know_it), false)
                .setRightText(cameraActivity.getString(R.string.goto_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        CloudVideoActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                    }
                });
        DialogUtils.show(cameraActivity.getSupportFragmentManager(), centerDialog, "not_plugin_fragment");
    }

    /**
     * Builds exactly one panel: TV products get the OTT panel, Sky devices get the V1 or V2 panel
     * by product key, and JCO devices get the JCO panel; an unknown device gets none and
     * navigationView stays null. Each panel is inflated from a ViewStub, which can be inflated
     * only once, so this must run once per view hierarchy.
     */
    private void initControlPanel() {
        BaseIOTDevice device;
        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
        if (DeviceUtils.isTvDevice(cameraInfo.getProductInfo())) {
            initOttControlPanel();
            navigationView = (BezierTabLayout.NavigationViewListener) ottControlLayout;
            return;
        }

        device = cameraActivity.getIotDevice();
        if (DeviceModelChecker.isSkyDevice(device)) {
            if (DeviceUtils.isSkyV1Product(cameraInfo.getProductKey())) {
                initSkyControlPanel();
                navigationView = skyControlLayout;
            } else {
                initSkyControlPanelV2();
                navigationView = skyControlLayoutV2;
            }
        } else if (DeviceModelChecker.isJcoDevice(device)) {
            initJcoControlPanel();
            navigationView = jcoControlLayout;
        } else {
            DeviceLogger.logUnsupportedDevice(LOG_TAG, device, "initControlPanelUI");
        }
    }

    /**
     * Without storage permission it returns and leaves the rest to the permission flow. Otherwise
     * it cancels a capture still running, then animates the frame on the TextureView from the full
     * player size down to a third of it; for a 1080x608 player the finish rect is 0,0,360,202. The
     * capture runs on its own thread and reads the frame through bitmapSupplier while the shutter
     * sound plays.
     */
    private void takeSnapshot() {
        if (PermissionUtils.requestPermission(cameraActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        playerLayout.hideStateViews();
        if (screenshotTask != null && screenshotTask.isCapturing()) {
            screenshotTask.cancel();
        }

        screenshotTask = new PictureCaptureTask(snapAnimationView);
        screenshotTask.setCallback(bitmapSupplier);
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        screenshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().play(R.raw.screenshot);
        Thread thread = new Thread(screenshotTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * Looks up the snapshot animation view, the sound hint and the message view; it must run
     * before any touch reaches onPreviewTouch and before togglePhoneCall shows a message.
     */
    private void bindViews() {
        snapAnimationView = (TextureView) rootView.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);
        soundCloseHintView = (SoundCloseHintView) rootView.findViewById(R.id.view_sound_setting_hint);
        soundCloseHintView.setOnClickListener(this);
        messageView = (TextView) rootView.findViewById(R.id.view_message);
    }

    /**
     * Toggles mute on finger-up only. Every event is consumed, even while nothing is playing, so
     * the gesture never reaches other listeners. In speaking mode the toggle is refused with a
     * toast. The new value is the inverse of the player's silent state and goes to the stored
     * setting, the mute state, the player and the statistics, in that order.
     */
    private boolean onSoundMuteTouch(MotionEvent event) {
        if (!cameraPlayer.isPlaying()) {
            return true;
        }

        BooleanSetting muteSetting = cameraActivity.getMuteSetting();
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean isOnSpeakingMode = cameraActivity.isOnSpeakingMode();
            if (isOnSpeakingMode) {
                Logger.info(LOG_TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: " + isOnSpeakingMode);
                ToastUtil.show(cameraActivity.getString(R.string.can_not_set_mute_on_speaking_mode));
            } else {
                boolean isMute = !cameraPlayer.isSilent();
                muteSetting.setEnabled(cameraActivity, isMute);
                soundMuteState.updateSelected(isMute);
                cameraPlayer.setMute(isMute);
                StatReporter.reportMuteClick(cameraActivity, isMute);
            }
        }
        Logger.debug(LOG_TAG, "##mute: " + muteSetting.isEnabled());
        return true;
    }

    /**
     * Lets the JCO panel take snapshots from the live player and switch the voice mode through
     * getVoiceMode; the two Sky panels get equivalent anonymous callbacks.
     */
    private PlayOperationCallback buildJcoPlayOperationCallback() {
        PlayOperationCallback callback;
        callback = new PlayOperationCallback() {

            @Override
            public Bitmap getSnapshot() {
                return cameraPlayer.snapshot();
            }

            @Override
            public int getVoiceMode() {
                return PortraitCameraPresenter.this.getVoiceMode();
            }
        };
        return callback;
    }

    /**
     * Inflates the JCO panel, gives it the device, the PTZ delegate and the play callback, and
     * appends its delegates to controlDelegates so they take part in the shared broadcasts.
     */
    private void initJcoControlPanel() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.view_stub_jco_camera_control);
        View view = viewStub.inflate();
        jcoControlLayout = (JCOCameraControlLayout) view.findViewById(R.id.view_jco_control_panel);
        jcoControlLayout.setDevice((CommonDevice) cameraActivity.getIotDevice());
        jcoControlLayout.setPtzControlDelegate(cameraActivity.getCameraDelegate());
        jcoControlLayout.setPlayOperationCallBack(buildJcoPlayOperationCallback());

        controlDelegates.addAll(jcoControlLayout.getDelegationList());
    }

    /**
     * Push-to-talk: finger-down requests the microphone permission and starts talking when it is
     * granted, showing the sound hint first. Finger-up or cancel always resets the view and stops
     * talking, even when talking never started. A click is reported on every finger-down, granted
     * or not, and returning true keeps the whole gesture for this view.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logger.debug(LOG_TAG, "speakView selected: " + speakingView.isSelected() + ", press: " + speakingView.isPressed());
                Logger.debug(LOG_TAG, "audioPermission: " + PermissionUtils.hasPermission(cameraActivity, Manifest.permission.RECORD_AUDIO));
                int requestCode = PermissionUtils.requestPermission(cameraActivity, Manifest.permission.RECORD_AUDIO);
                if (requestCode == PackageManager.PERMISSION_GRANTED) {
                    showSoundCloseHint();
                    speakingView.setState(1);
                    speakingController.startSpeaking();
                } else {
                    cameraActivity.onAudioPermissionDenied(requestCode);
                }
                StatReporter.reportSpeakClick(cameraActivity);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                speakingView.setPressed(false);
                speakingView.setState(0);
                speakingController.stopSpeaking();
                break;
            }
        }
        return true;
    }

    /**
     * Undoes full-screen mode: clears the full-screen and no-limits window flags, makes the system
     * bars visible, shows the action bar and lets the player view reset its layout. It runs on
     * create and when the portrait screen is restored, always before relayoutPlayer sizes the
     * player again.
     */
    private void restoreSystemUi() {
        Window window = cameraActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        View decorView = cameraActivity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);

        ActionBar supportActionBar = cameraActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }

        cameraActivity.getPlayerView().resetLayout();
    }

    /**
     * The click is reported before the permission check. Without storage permission the player
     * handles the denied request code; when startRecord returns false a toast is shown and the
     * record UI stays idle; on success recordCallback.onRecordStart shows the clock.
     */
    private void startRecording() {
        StatReporter.reportRecordClick(cameraActivity);
        int requestCode = PermissionUtils.requestPermission(cameraActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestCode != PackageManager.PERMISSION_GRANTED) {
            cameraPlayer.onPermissionDenied(requestCode);
            return;
        }

        boolean isRecording = cameraPlayer.startRecord(cameraActivity);
        if (isRecording) {
            recordCallback.onRecordStart();
        } else {
            ToastUtil.show(cameraActivity.getString(R.string.record_failed));
        }
    }

    /**
     * Only re-applies the cached online flag as the enabled state of the delegate list;
     * initPortraitUi and onResume call it as their last step.
     */
    private void refreshSoundState() {
        boolean isOnline = cameraPlayer.getCameraInfo().isStatusOnline();
        ControllerListUtils.setEnabled(controlDelegates, isOnline);
    }

    /**
     * Ends an active call and stops the talk timer; called when playback stops, whether from the
     * start button or from onPlayerStopped.
     */
    private void stopSpeaking() {
        if (speakingController.isActive()) {
            speakingController.stopPhoneCall();
            phoneCallView.setState(0);
            countDownTimer.stop();
        }
    }

    /**
     * The OTT panel only receives the phone-call camera; unlike the other panels, it adds nothing
     * to controlDelegates.
     */
    private void initOttControlPanel() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.view_stub_ott_camera_control);
        View view = viewStub.inflate();
        ottControlLayout = (SkyOttControlLayout) view.findViewById(R.id.view_ott_control_panel);
        ottControlLayout.setPhoneCallCamera(cameraPlayer.getCameraInfo().getPhoneCallCamera());
    }

    /**
     * Stops the stream recording and hands the returned file to recordCallback.onFileSaved, which
     * resets the record entry, hides the clock and passes the file to playerLayout.onRecordStop
     * with success true.
     */
    private void stopRecording() {
        File file = cameraPlayer.stopRecord();
        recordCallback.onFileSaved(file);
    }

    /**
     * Passes isSingleChannel() to the delegate list as the owner flag.
     */
    private void refreshRecordPermission() {
        boolean isOwner = cameraPlayer.getCameraInfo().isSingleChannel();
        ControllerListUtils.setOwner(controlDelegates, isOwner);
    }

    private void unregisterNetworkListener() {
        networkMonitor.removeListener(networkStateListener);
    }

    /**
     * Finds the player overlay views and wires their listeners; every touch listener here points
     * at onTouch, which dispatches by view identity. It must run before initStateObjects, which
     * wraps playerLayout, resolutionView, soundMuteView, lensCoverView and playerStartView.
     */
    private void initPlayerViews() {
        adjustRecordTimeWidth();
        playerLayout = (CameraPortraitPlayerLayout) rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIconView = (ImageView) rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = (TextView) rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        soundMuteView = (ImageView) rootView.findViewById(R.id.view_sound_mute);
        lensCoverView = (ImageView) rootView.findViewById(R.id.view_lens_cover);
        resolutionView = (CameraResolutionView) rootView.findViewById(R.id.view_resolution);
        fullscreenView = (ImageView) rootView.findViewById(R.id.view_open_fullscreen);
        playerStartView = (ImageView) rootView.findViewById(R.id.view_player_start);
        networkSpeedView = (TextView) rootView.findViewById(R.id.view_network_speed);
        playerLayout.setPlayerLayerOnTouchListener(cameraActivity.getPlayerTouchListener());
        playerLayout.setCameraInfo(cameraPlayer.getCameraInfo());
        CameraRecommendView recommendView = (CameraRecommendView) rootView.findViewById(R.id.view_camera_recommend);
        recommendView.bind(cameraPlayer.getCameraInfo(), false);

        playerStartView.setOnTouchListener(this);
        soundMuteView.setOnTouchListener(this);
        fullscreenView.setOnTouchListener(this);
        lensCoverView.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            // With an expired service the offline help link opens the market for this device;
            // otherwise it opens the offline help page.
            @Override
            public void onOfflineLookHelpClick(CameraDeviceStatusView v) {
                if (cameraActivity.isServiceExpired()) {
                    CloudMarketActivity.startForDevice(cameraActivity, cameraPlayer.getCameraInfo().getDeviceName(), cameraPlayer.getCameraInfo().getIotId());
                } else {
                    CameraOfflineHelpActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                }
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            // Power-on request from the status view. It needs a device that implements
            // CameraSettings, and a camera that is not single-channel also needs the friend's
            // control permission. The reply arrives on the main thread; success shows the same
            // loading view as showPlayerLoading and logs the power-on with the display name.
            @Override
            public void onStartUpClick(CameraDeviceStatusView v) {
                CameraSettings cameraSettings = (CameraSettings) cameraActivity.getIotDevice();
                if (cameraSettings == null) {
                    ToastUtil.show(cameraActivity.getString(R.string.startup_failed));
                    return;
                }

                FriendInfo inviteeUser = FriendManager.getInstance().getFriendInfo(cameraPlayer.getCameraInfo().getDeviceName());
                if (!cameraPlayer.getCameraInfo().isSingleChannel() && !inviteeUser.hasControlPermission()) {
                    ToastUtil.show(cameraActivity.getString(R.string.no_operation_permission));
                    return;
                }

                cameraSettings.setPowerControl(1, 0, new DeviceCallback() {
                    @Override
                    public boolean isMainThreadCallback() {
                        return true;
                    }

                    @Override
                    public void onResult(@NonNull DeviceResponse rsp) {
                        if (rsp.isSuccess()) {
                            ToastUtil.show(cameraActivity.getString(R.string.startup_success));
                            playerLayout.onEditEnd();
                            DeviceLogUtils.log(String.format(cameraActivity.getString(R.string.log_device_on), cameraPlayer.getCameraInfo().getDisplayName()));
                        } else {
                            ToastUtil.show(cameraActivity.getString(R.string.startup_failed));
                        }
                    }
                });
            }
        });

        recordClockLayout.setOnClickListener(this);
        resolutionView.setResolutions(cameraPlayer.getResolutions());
        resolutionView.setSelectedPosition(cameraPlayer.getResolutionIndex());
        resolutionView.notifyChanged();
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(Resolution resolution) {
                // Resolution changes are refused during stream recording, and the selector is
                // moved back to the player's current index so it does not keep showing the
                // rejected choice.
                if (cameraPlayer.isStreamRecording()) {
                    ToastUtil.show(cameraActivity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(cameraPlayer.getResolutionIndex());
                    return;
                }

                cameraPlayer.changeResolution(resolution);
                StatReporter.reportResolutionChange(cameraActivity);
            }
        });
        edgeEffectView = (EdgeEffectView) rootView.findViewById(R.id.view_edge_effect);
    }

    /**
     * Detaches this presenter from the shared speaker helper on pause, so talk events are not
     * delivered while hidden; it tolerates the helper being null after onStop.
     */
    private void clearSpeakCallbacks() {
        if (speakingController != null) {
            speakingController.setVolumeCallback(null);
            speakingController.setSpeakerCallback(null);
        }
    }

    /**
     * Its center view resumes playback the same way onPlayerStartTouch does: start the player,
     * mark the start state active, report the play click and hide the overlay.
     */
    private void initPauseViews() {
        pauseStateLayout = rootView.findViewById(R.id.layout_player_pause_state);
        pauseStateView = rootView.findViewById(R.id.view_player_pause_state);
        // 拦截暂停遮罩上的触摸事件
        pauseStateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pauseStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPlayer.start();
                playerStartState.setActive(true);
                StatReporter.reportPlayClick(cameraActivity, true);
                pauseStateLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * On/off switch for the voice call. A call that is active and prepared is hung up and its
     * timer stopped. Otherwise the microphone permission is requested; when granted and no talk is
     * active a call starts, while an active but unprepared call is left alone. The ringtone
     * preference is written as soon as its hint is shown, and the hint hides after 10 * 1000 =
     * 10000 ms.
     */
    private void togglePhoneCall() {
        Logger.debug(LOG_TAG, "isSpeaking:" + speakingController.isActive() + ",isSpeakPrepared:" + speakingController.isSpeakPrepared());
        boolean isSpeaking = speakingController.isActive();
        boolean isSpeakPrepared = speakingController.isSpeakPrepared();
        if (isSpeaking && isSpeakPrepared) {
            speakingController.stopPhoneCall();
            phoneCallView.setState(0);
            countDownTimer.stop();
        } else {
            int requestCode = PermissionUtils.requestPermission(cameraActivity, Manifest.permission.RECORD_AUDIO);
            if (requestCode == PackageManager.PERMISSION_GRANTED) {
                if (!speakingController.isActive()) {
                    showSoundCloseHint();
                    phoneCallView.setState(1);
                    speakingController.startPhoneCall();
                    StatReporter.reportPhoneCallClick(cameraActivity);
                    if (cameraActivity.shouldPromptVoiceCallRingtone()) {
                        PreferenceHelper.setVoiceCallRingtonePrompt(cameraActivity, true);
                        messageView.setText(R.string.prompt_open_voice_call_ringstone);
                        messageView.setVisibility(View.VISIBLE);
                        messageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messageView.setVisibility(View.GONE);
                            }
                        }, 10 * 1000);
                    }
                } else {
                    Logger.debug(LOG_TAG, "onPhoneCallClick, do nothing");
                }
            } else {
                speakingController.onPermissionDenied(requestCode);
            }
        }
    }

    /**
     * Finds the entries under the player and routes their clicks to onClick; the speaking view
     * gets a touch listener instead because push-to-talk needs both finger-down and finger-up. TV
     * products hide the cloud, playback and talk entries and re-lay out the panel with
     * setItemLayout(3, 75). The sound player is initialised here so the shutter sound is ready
     * before the first snapshot.
     */
    private void initControlEntries() {
        controlPanel = (SpreadLayout) rootView.findViewById(R.id.layout_control_panel);
        snapPictureEntry = (EntryView) rootView.findViewById(R.id.view_control_snap_picture);
        openPvrEntry = (EntryView) rootView.findViewById(R.id.view_control_open_pvr);
        phoneRecordEntry = (EntryView) rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = (EntryView) rootView.findViewById(R.id.view_control_open_cloud_video);
        speakPanelLayout = (PortraitPhoneTalkLayout) rootView.findViewById(R.id.view_open_speak_panel);
        phoneCallView = speakPanelLayout.getPhoneCallView();
        speakingView = speakPanelLayout.getSpeakingView();

        cloudVideoEntry.setOnClickListener(this);
        speakPanelLayout.setOnClickListener(this);
        phoneRecordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
        phoneCallView.setOnClickListener(this);
        speakingView.setOnTouchListener(this);

        if (DeviceUtils.isTvDevice(cameraPlayer.getCameraInfo().getProductInfo())) {
            cloudVideoEntry.setVisibility(View.GONE);
            openPvrEntry.setVisibility(View.GONE);
            speakPanelLayout.setVisibility(View.GONE);
            controlPanel.setItemLayout(3, 75);
        } else {
            cloudVideoEntry.setVisibility(View.VISIBLE);
            openPvrEntry.setVisibility(View.VISIBLE);
            speakPanelLayout.setVisibility(View.VISIBLE);
        }

        SoundPlayer.getInstance().init(cameraActivity);
    }

    /**
     * Sets up the first-generation Sky panel. When the activity has a camera delegate, it becomes
     * the panel's PTZ delegate and reports edge hits back to onDirection.
     */
    private void initSkyControlPanel() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.view_stub_sky_camera_control);
        View view = viewStub.inflate();
        skyControlLayout = (SkyCameraControlLayout) view.findViewById(R.id.view_sky_control_panel);

        BaseIOTDevice device = cameraActivity.getIotDevice();
        skyControlLayout.setDevice((CameraSettings) device);
        skyControlLayout.setPlayer(cameraPlayer);

        CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
        if (cameraDelegate != null) {
            skyControlLayout.setPtzControlDelegate(cameraDelegate);
            cameraDelegate.setDirectionCallback(PortraitCameraPresenter.this);
        }
        skyControlLayout.setPlayOperationCallBack(new PlayOperationCallback() {
            @Override
            public Bitmap getSnapshot() {
                return cameraPlayer.snapshot();
            }

            @Override
            public int getVoiceMode() {
                return PortraitCameraPresenter.this.getVoiceMode();
            }
        });

        skyControlLayout.setRefreshViewStatusListener(new SkyCameraControlLayout.RefreshViewStatusListener() {
            // After the panel changes a setting, the activity and mute states are refreshed.
            // refreshSoundMute first sets the PTZ delegate's checked state from FeatureFlags, and
            // the following lines overwrite it with the mute value passed in.
            @Override
            public void onRefresh(boolean mute) {
                cameraActivity.refreshViewStatus();
                refreshSoundMute();
                CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
                if (cameraDelegate instanceof PtzControlDelegate) {
                    ((PtzControlDelegate) cameraDelegate).setChecked(mute);
                }
            }

        });

        controlDelegates.addAll(skyControlLayout.getDelegationList());
    }

    /**
     * Same wiring as the first-generation panel, plus a hook that hands each rocker view the panel
     * creates to the camera delegate.
     */
    private void initSkyControlPanelV2() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.view_stub_sky_camera_control_v2);
        View view = viewStub.inflate();
        skyControlLayoutV2 = (SkyCameraControlLayoutV2) view.findViewById(R.id.view_sky_control_panel);
        skyControlLayoutV2.setCameraInfo(cameraPlayer.getCameraInfo());

        CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
        if (cameraDelegate != null) {
            skyControlLayoutV2.setPtzControlDelegate(cameraDelegate);
            cameraDelegate.setDirectionCallback(PortraitCameraPresenter.this);
        }

        skyControlLayoutV2.setUpdateRockViewListener(new SkyCameraControlLayoutV2.RockerViewListener() {
            @Override
            public void bindRockerView(RockerView rockerView) {
                CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
                if (cameraDelegate != null) {
                    cameraDelegate.bindRockerView(rockerView);
                }
            }
        });

        skyControlLayoutV2.setPlayOperationCallBack(new PlayOperationCallback() {
            @Override
            public Bitmap getSnapshot() {
                return cameraPlayer.snapshot();
            }

            @Override
            public int getVoiceMode() {
                return PortraitCameraPresenter.this.getVoiceMode();
            }
        });

        skyControlLayoutV2.setRefreshViewStatusListener(new SkyCameraControlLayoutV2.RefreshStatusListener() {
            @Override
            public void onRefreshStatus(boolean mute) {
                cameraActivity.refreshViewStatus();
                refreshSoundMute();
                CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
                if (cameraDelegate instanceof PtzControlDelegate) {
                    ((PtzControlDelegate) cameraDelegate).setChecked(mute);
                }
            }
        });

        controlDelegates.addAll(skyControlLayoutV2.getDelegationList());
    }

    /**
     * Sets the title and routes the title bar buttons; share and settings run their action from
     * PanoramaDialog's onConfirm callback rather than directly.
     */
    private void initTitleBar() {
        titleLayout = (CameraPortraitTitleLayout) rootView.findViewById(R.id.layout_title);
        refreshTitle();
        CameraInfo info = cameraPlayer.getCameraInfo();
        CameraPortraitTitleLayout.TitleClickListener titleClickListener = new CameraPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onShareClick() {
                Logger.debug(LOG_TAG, "onShareClickListener: ");
                StatReporter.reportShareClick(cameraActivity);
                new PanoramaDialog(cameraActivity).run(new PanoramaDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        FriendShareActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                    }
                });
            }

            @Override
            public void onBackClick() {
                cameraActivity.goBack();
            }

            // TV products open the TV video-call settings for the phone-call camera's room, or
            // show an invalid-parameter toast when there is no such camera; other products report
            // the click and open the device settings.
            @Override
            public void onSettingClick() {
                if (DeviceUtils.isTvDevice(info.getProductInfo())) {
                    CameraInfo childInfo = info.getPhoneCallCamera();
                    if (childInfo != null) {
                        TvVideoCallSettingActivity.start(cameraActivity, childInfo.getRoomInfo().getId(), info.getRoomInfo().getClientType(), info.getDeviceName());
                    } else {
                        ToastUtil.show(cameraActivity.getString(R.string.param_invalid));
                    }
                } else {
                    StatReporter.reportSettingClick(cameraActivity);
                    new PanoramaDialog(cameraActivity).run(new PanoramaDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            DeviceUtils.openDeviceSetting(cameraActivity, info.getIotId());
                        }
                    });
                }
            }
        };

        titleLayout.setOnClickListener(titleClickListener);
    }

    /**
     * Wraps each entry and overlay view in a state object and appends it to controlDelegates after
     * the panel delegates. The fields are kept because other methods also address single states,
     * such as soundMuteState in the mute and talk handlers. Everything starts in the not-playing
     * state until a player callback says otherwise.
     */
    private void initStateObjects() {
        titleViewState = new TitleShareState(titleLayout);
        controlDelegates.add(titleViewState);

        cloudVideoState = new CloudVideoPresenter(cloudVideoEntry);
        pvrState = new PlaybackPresenter(openPvrEntry);
        phoneTalkState = new IntercomPresenter(speakPanelLayout);
        snapState = new PlayerStartedViewState(snapPictureEntry);
        phoneRecordState = new RecordEntryState(phoneRecordEntry);

        controlDelegates.add(cloudVideoState);
        controlDelegates.add(pvrState);
        controlDelegates.add(phoneTalkState);
        controlDelegates.add(snapState);
        controlDelegates.add(phoneRecordState);

        snapshotState = new PanoramaButtonState(cameraActivity.getPlayerView());
        playerState = new PlayerLayoutForceHideState(playerLayout, resolutionView);
        soundMuteState = new PlayerLayoutSelectState(playerLayout, soundMuteView);
        lensCoverState = new LensCoverState(lensCoverView);

        controlDelegates.add(playerState);
        controlDelegates.add(soundMuteState);
        controlDelegates.add(lensCoverState);
        controlDelegates.add(snapshotState);

        playerStartState = new PlayStartController(playerStartView);
        controlDelegates.add(playerStartState);

        ControllerListUtils.setPlaying(controlDelegates, false);
    }

    // 是否为流量充值模式
    private boolean isDataTopUpMode() {
        // True only for a device with a cellular capability and no cloud recording; such devices
        // get the charge entry in initCapacityUi, payType 2 in retrieveBanner, the market in
        // checkCloudVipExpire and the no-card toast in checkStorageCard. False while the device
        // object is not loaded.
        CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) cameraPlayer.getCameraInfo().getIotDevice();
        return capacityInterface != null && !capacityInterface.hasCloudRecording() && capacityInterface.hasCell();
    }

    /**
     * Sends the flag as 1 or 0 to the device; the checked state changes only after a successful
     * reply, so a failed request leaves the view as it was. When the activity has no device,
     * nothing is sent.
     */
    private void setLensCoverEnabled(final boolean enable) {
        CameraSettings cameraSettings = (CameraSettings) cameraActivity.getIotDevice();
        if (cameraSettings != null) {
            cameraSettings.setLensCover(enable ? 1 : 0, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    // true keeps the result on the main thread, because the handler updates the
                    // lens cover state and its view.
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse rsp) {
                    if (rsp.isSuccess()) {
                        lensCoverState.setChecked(enable);
                    }
                }

            });
        }
    }

    /**
     * On finger-up asks for the opposite of the current checked state; the view is updated later
     * by setLensCoverEnabled's callback, not here.
     */
    private boolean onLensCoverTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean isOpenCover = !lensCoverState.isChecked();
            setLensCoverEnabled(isOpenCover);
        }
        return true;
    }

    private SpeakerHelper.VolumeCallback speakVolumeListener = new SpeakerHelper.VolumeCallback() {

        @Override
        public void onVolumeChanged(double newVolume) {
        }

    };

    /**
     * When no talk is active and the device supports video calls, the user picks video call, voice
     * call or cancel; otherwise the click goes straight to togglePhoneCall, which also hangs up an
     * active call.
     */
    private void onPhoneCallClick() {
        IotDevice device = cameraPlayer.getCameraInfo().getIotDevice();
        if (!speakingController.isActive() && device instanceof CommonDeviceCapacity
                && ((CommonDeviceCapacity) device).hasVideoCall()) {
            CenterChoicesDialog centerChoicesDialog = new CenterChoicesDialog();
            centerChoicesDialog.setChoice0Text(cameraActivity.getString(R.string.video_call))
                    .setChoice0Drawable(cameraActivity.getDrawable(R.drawable.icon_video_call))
                    .setChoice1Text(cameraActivity.getString(R.string.voice_call))
                    .setChoice1Drawable(cameraActivity.getDrawable(R.drawable.icon_voice_call))
                    .setChoice2Text(cameraActivity.getString(R.string.cancel))
                    .setChoiceListener(new CenterChoicesDialog.ChoiceListener() {
                        @Override
                        public void onChoice0() {
                            VideoCallActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                        }

                        @Override
                        public void onChoice1() {
                            togglePhoneCall();
                        }

                        @Override
                        public void onChoice2() {
                        }
                    });
            DialogUtils.show(cameraActivity.getSupportFragmentManager(), centerChoicesDialog, "change_password_dialog");
        } else {
            togglePhoneCall();
        }
    }

    /**
     * One entry both starts and stops recording, chosen by the player's current recording flag.
     */
    private void onRecordClick() {
        boolean isRecording = cameraPlayer.isStreamRecording();
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Uses the VIP info cached on the activity when present. Otherwise it loads the info, caches
     * it on the activity even while paused so the next click skips the load, and acts on it only
     * while still resumed. A failed load shows a request-failed toast.
     */
    private void openCloudVideo() {
        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();

        VipInfo vipExpireInfo = cameraActivity.getCloudVipExpireInfo();
        if (vipExpireInfo != null) {
            processOpenCloudVideo(vipExpireInfo);
            return;
        }
        DeviceInfoLoader.loadDeviceInfo(cameraInfo, new ResultCallback() {
            @Override
            public void onResult(VipInfo vipInfo) {
                Logger.debug(LOG_TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + vipInfo.toString());
                cameraActivity.setCloudVipExpireInfo(vipInfo);

                if (!resumed) {
                    return;
                }

                processOpenCloudVideo(vipInfo);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtil.show(cameraActivity.getString(R.string.request_fail));
                Logger.debug(LOG_TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + message);
            }
        });
    }

    /**
     * Data top-up devices go straight to the market for this device; others go through the VIP
     * check in openCloudVideo.
     */
    private void checkCloudVipExpire() {
        new PanoramaDialog(cameraActivity).run(new PanoramaDialog.Callback() {
            @Override
            public void onConfirm() {
                if (isDataTopUpMode()) {
                    CloudMarketActivity.startForDevice(cameraActivity, cameraPlayer.getCameraInfo().getDeviceName(), cameraPlayer.getCameraInfo().getIotId());
                } else {
                    openCloudVideo();
                }
            }
        });
    }

    private boolean onFullscreenTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            StatReporter.reportFullscreenClick(cameraActivity);
            cameraActivity.openFullscreen();
        }
        return true;
    }

    /**
     * Created on first use in openPvr and reused for later clicks, so the device type is checked
     * only once per presenter.
     */
    private PvrOpenAction openPvrAction = null;
    /**
     * Lets the playback action report back: missing storage leads into the cloud prompts of
     * checkStorageCard, and loading toggles the activity's loading indicator.
     */
    private PvrOpenCallback openPvrCallback = new PvrOpenCallback() {
        @Override
        public void onStorageUnavailable() {
            checkStorageCard();
        }

        @Override
        public void onLoading() {
            cameraActivity.showLoading();
        }

        @Override
        public void onLoaded() {
            cameraActivity.hideLoading();
        }
    };

    /**
     * CommonDevice devices get the Jcp action; every other device, including a null one, gets the
     * AliIot action.
     */
    private void openPvr() {
        if (openPvrAction == null) {
            if (cameraActivity.getIotDevice() instanceof CommonDevice) {
                Logger.debug(LOG_TAG, "JCPOpenPvrOnClickAction");
                openPvrAction = new JcpPvrOpenAction(cameraActivity, cameraPlayer.getCameraInfo(), openPvrCallback);
            } else {
                Logger.debug(LOG_TAG, "AliIotOpenPvrOnClickAction");
                openPvrAction = new AliIotPvrOpenAction(cameraActivity, cameraPlayer.getCameraInfo(), openPvrCallback);
            }
        }

        openPvrAction.execute();
    }

    private void onOpenPvrClick() {
        new PanoramaDialog(cameraActivity).run(new PanoramaDialog.Callback() {
            @Override
            public void onConfirm() {
                openPvr();
            }
        });
    }

    /**
     * Play or pause on finger-up. Pausing first stops an active stream recording and reports it
     * through recordCallback.onError so the record UI resets, then stops the player, marks the
     * delegates not playing, ends any call and shows the pause overlay. Resuming starts the player
     * and hides the overlay.
     */
    private boolean onPlayerStartTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (cameraPlayer.isPlaying()) {
                if (cameraPlayer.isStreamRecording()) {
                    cameraPlayer.stopRecord();
                    recordCallback.onError();
                }
                cameraPlayer.stop();
                ControllerListUtils.setPlaying(controlDelegates, false);
                stopSpeaking();
                StatReporter.reportPlayClick(cameraActivity, false);
                pauseStateLayout.setVisibility(View.VISIBLE);
                playerLayout.hideStateViews();
            } else {
                cameraPlayer.start();
                playerStartState.setActive(true);
                StatReporter.reportPlayClick(cameraActivity, true);
                pauseStateLayout.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Three outcomes: info that is not expired opens cloud video. Expired info that was opened
     * before checks for recent recordings and opens cloud video if any exist, otherwise shows the
     * renewal dialog with the expiry date as yyyy-MM-dd. Info that was never opened shows the
     * open-service dialog.
     */
    private void processOpenCloudVideo(final VipInfo info) {
        Logger.debug(LOG_TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + info.toString());
        if (!info.isExpired()) {
            CloudVideoActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
        } else if (info.hasOpened()) {
            cameraActivity.getCloudRecordManager().queryLast2MonthRecordFlag(cameraPlayer.getCameraInfo().getDeviceName(), new RecordFlagListener() {

                @Override
                public void onResult(boolean hasRecord) {
                    Logger.info(LOG_TAG, "queryLast2MonthRecordFlag finish:" + hasRecord);
                    if (hasRecord) {
                        CloudVideoActivity.start(cameraActivity, cameraPlayer.getCameraInfo());
                    } else {
                        showCloudStorageExpireDialog(DateFormatUtils.format(info.getExpireDate(), "yyyy-MM-dd"));
                    }
                }

            });
        } else {
            showOpenCloudVideoDialog();
        }
    }

    /**
     * Reached when the playback action reports no storage. With cloud features off or in data
     * top-up mode only the no-card toast is shown; otherwise the VIP info, cached or freshly
     * loaded, picks the dialog through handleVipExpireInfo.
     */
    private void checkStorageCard() {
        if (DeviceUtils.isCloudFeatureDisabled() || !CloudServiceUtil.isCloudServiceEnabled()) {
            ToastUtil.show(cameraActivity.getString(R.string.hint_not_insert_sdcard));
            return;
        }

        if (isDataTopUpMode()) {
            ToastUtil.show(cameraActivity.getString(R.string.hint_not_insert_sdcard));
            return;
        }

        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();

        VipInfo vipExpireInfo = cameraActivity.getCloudVipExpireInfo();
        if (vipExpireInfo != null) {
            handleVipExpireInfo(vipExpireInfo);
            return;
        }
        DeviceInfoLoader.loadDeviceInfo(cameraInfo, new ResultCallback() {
            @Override
            public void onResult(VipInfo vipInfo) {
                Logger.debug(LOG_TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + vipInfo.toString());
                cameraActivity.setCloudVipExpireInfo(vipInfo);

                if (!resumed) {
                    return;
                }

                handleVipExpireInfo(vipInfo);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtil.show(cameraActivity.getString(R.string.request_fail));
                Logger.debug(LOG_TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + message);
            }
        });
    }

    /**
     * When a phone-call camera is linked, its name replaces the camera's own name in the title.
     */
    private void refreshTitle() {
        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
        if (cameraInfo != null) {
            titleLayout.setTitle(cameraInfo.getDisplayName());
            if (cameraInfo.getPhoneCallCamera() != null) {
                cameraInfo = cameraInfo.getPhoneCallCamera();
                titleLayout.setTitle(cameraInfo.getDisplayName());
            }
        } else {
            Logger.error(LOG_TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
    }


    /**
     * Re-syncs the clock and the record entry with the player's recording flag on each resume, and
     * puts the current duration text on the clock when recording.
     */
    private void refreshRecordState() {
        if (cameraPlayer.isStreamRecording()) {
            showRecordClock();
            phoneRecordState.setRecording(true);
            recordTimeText.setText(cameraPlayer.getRecordingDurationText());
        } else {
            hideRecordClock();
            phoneRecordState.setRecording(false);
        }
    }

    /**
     * Online devices: status 2 shows switch-off, status 3 shows loading, other values except 1 are
     * only logged. Playing or buffering restores the live controls. A player that was never
     * started shows the pause overlay. Otherwise the overlay is hidden.
     */
    private void refreshPlayerState() {
        playerLayout.hideStateViews();
        if (!networkMonitor.isMobileNetwork()) {
            playerLayout.onScrollEnd();
        }

        boolean isOnline = cameraPlayer.getCameraInfo().isStatusOnline();
        if (isOnline) {
            int deviceStatus = cameraPlayer.getCameraInfo().getIpcStatus();
            if (1 != deviceStatus) {
                if (2 == deviceStatus) {
                    playerLayout.onRefresh();
                } else if (3 == deviceStatus) {
                    playerLayout.onEditEnd();
                } else {
                    Logger.warn(LOG_TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
                }
            }

            // The live branch returns early so the pause overlay stays hidden; a playing stream
            // gets the full onPlayerStarted setup, while a buffering one only gets the video view.
            if (cameraPlayer.isPlaying() || cameraPlayer.isBuffering()) {
                soundMuteState.updateSelected(cameraPlayer.isSilent());
                playerStartState.setActive(true);
                if (cameraPlayer.isPlaying()) {
                    onPlayerStarted();
                } else {
                    showVideoPlayer();
                }
                pauseStateLayout.setVisibility(View.INVISIBLE);
                ControllerListUtils.setPlaying(controlDelegates, true);
                return;
            }
            ControllerListUtils.setPlaying(controlDelegates, false);
            // An online player that is neither playing nor buffering and was never started shows
            // the pause overlay; one that was started falls through, and the overlay is hidden.
            if (!cameraPlayer.isStarted()) {
                pauseStateLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            playerStartState.setActive(false);
            ControllerListUtils.setPlaying(controlDelegates, false);
            if (!cameraPlayer.getCameraInfo().isStatusOnline()) {
                onPlayerNotReady();
            }
        }

        pauseStateLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-attaches this presenter as the camera delegate's direction callback on each resume, in
     * addition to the attachment made when the Sky panels are built.
     */
    private void bindRockerListener() {
        CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
        if (cameraDelegate != null) {
            cameraDelegate.setDirectionCallback(this);
        }
    }

    /**
     * Talk, record, snapshot and start states become active only while the player is playing; a
     * buffering player counts as not playing here.
     */
    private void refreshPlaybackControls() {
        boolean playing = cameraPlayer.isPlaying();
        phoneTalkState.setActive(playing);
        phoneRecordState.setActive(playing);
        snapState.setActive(playing);
        playerStartState.setActive(playing);
    }

    /**
     * When the camera has no resolution list yet, requestCapacity loads it asynchronously and
     * calls back into this method. Otherwise an empty selector is filled from the camera's list,
     * refilling the player's list in place and selecting the first entry. Then, when the IPC state
     * carries a stream video quality, the player selects that value and the selector follows the
     * player's index; an IPC state of another kind is logged.
     */
    private void refreshResolution() {
        CameraInfo cameraInfo = cameraPlayer.getCameraInfo();
        if (cameraInfo.getItems() == null) {
            requestCapacity(cameraInfo);
        } else {
            if (resolutionView.getResolutions() == null || resolutionView.getResolutions().isEmpty()) {
                List<Resolution> resolutions = cameraInfo.getItems();
                cameraPlayer.getResolutions().clear();
                cameraPlayer.getResolutions().addAll(resolutions);
                resolutionView.setResolutions(cameraPlayer.getResolutions());
                resolutionView.setSelectedPosition(0);
            }

            if (DeviceTypeChecker.isCameraSettingsState(cameraInfo.getIpcState())) {
                CameraSettingsDevice device = (CameraSettingsDevice) cameraInfo.getIpcState();
                if (device.getStreamVideoQuality() != null) {
                    int resolutionValue = device.getStreamVideoQuality().getValue();
                    Logger.debug(LOG_TAG, "resolutionValue: " + resolutionValue);
                    cameraPlayer.selectResolution(resolutionValue);
                    resolutionView.setSelectedPosition(cameraPlayer.getResolutionIndex());
                }
            } else if (cameraInfo.getIpcState() != null) {
                DeviceLogger.logUnsupportedProperty(LOG_TAG, cameraInfo.getIpcState(), "refreshResolutionUIState()");
            }
        }
    }

    /**
     * Speaker state 2 is handled as an ongoing call: the mute toggle is disabled and the player
     * unmuted, and the call view shows 2 once prepared or 1 while preparing. Any other state
     * resets the call view, stops the timer, enables the toggle and restores the stored mute
     * setting.
     */
    private void refreshSpeakState() {
        int talkState = speakingController.getState();
        if (2 == talkState) {
            soundMuteState.setEnable(false);
            cameraPlayer.setMute(false);
            if (speakingController.isSpeakPrepared()) {
                phoneCallView.setState(2);
                // The timer was built with a 1000 ms tick, and each tick advances the talk time
                // shown on the call view.
                countDownTimer.start(Integer.MAX_VALUE);
            } else {
                phoneCallView.setState(1);
            }
        } else {
            phoneCallView.setState(0);
            countDownTimer.stop();
            soundMuteState.setEnable(true);
            cameraPlayer.setMute(cameraActivity.getMuteSetting().isEnabled());
        }
    }

    private void refreshStorageStatus() {
        BaseIOTDevice device = cameraActivity.getIotDevice();
        if (!DeviceModelChecker.isSkyDevice(device)) {
            DeviceLogger.logUnsupportedDevice(LOG_TAG, device, "refreshStorageStatus()");
            return;
        }

        // Only Sky devices report storage here. A card state of 1 marks storage ready with the
        // isStatusOnline() value. Other values leave the state unchanged.
        DeviceProperties ipcState = (DeviceProperties) cameraPlayer.getCameraInfo().getIpcState();
        if (ipcState != null && ipcState.getStorageStatus() != null && ipcState.getStorageStatus().getValue() == 1) {
            pvrState.setStorageReady(cameraPlayer.getCameraInfo().isStatusOnline());
        }
    }

    private void registerNetworkListener() {
        networkMonitor.addListener(networkStateListener);
    }

    /**
     * Touches on the snapshot animation. Finger-down is consumed only inside the capture's hit
     * area; finger-up opens the saved picture in the gallery through TimestampedCache and does
     * nothing when no path has been saved yet. Without a capture task no event is consumed.
     */
    private boolean onPreviewTouch(MotionEvent event) {
        Logger.debug(LOG_TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (screenshotTask != null) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                return screenshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String imagePath = screenshotTask.getSavedPath();
                if (!TextUtils.isEmpty(imagePath)) {
                    GalleryActivity.start(cameraActivity, "photo.detail.directly", TimestampedCache.getInstance().put(new File(imagePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Needs the speaker helper fetched in onStart; onResume calls this before refreshSpeakState so
     * talk events from then on reach this presenter.
     */
    private void registerSpeakCallbacks() {
        speakingController.setVolumeCallback(speakVolumeListener);
        speakingController.setSpeakerCallback(speakingListener);
    }

    /**
     * Called by the control panels to flip the talk panel between push-to-talk and phone-call
     * mode. While talking the mode is kept and 1 is returned; otherwise the panel switches,
     * returning 0 after switching to speak and 1 after switching to phone call, each with a toast.
     */
    private int getVoiceMode() {
        if (speakingController.isActive()) {
            Logger.info(LOG_TAG, "speaking, not allow change voice mode");
            return 1;
        } else if (speakPanelLayout.isPhoneCallMode()) {
            speakPanelLayout.switchToSpeak();
            ToastUtil.show(cameraActivity.getString(R.string.had_switch_to_speak));
            return 0;
        } else {
            speakPanelLayout.switchToPhoneCall();
            ToastUtil.show(cameraActivity.getString(R.string.had_switch_to_phone_call));
            return 1;
        }
    }

    /**
     * Mode 1 is handled as push-to-talk, driving the speaking dialog and speakingView, and mode 2
     * as a call, driving phoneCallView and the timer. Start disables the mute toggle; stop and
     * error enable it again and restore the stored mute setting.
     */
    private SpeakerHelper.SpeakerCallback speakingListener = new SpeakerHelper.SpeakerCallback() {

        @Override
        public void onReady(int mode) {
            // The talk timer starts only when a call becomes ready, matching the prepared branch
            // of refreshSpeakState.
            if (2 == mode) {
                phoneCallView.setState(2);
                countDownTimer.start(Integer.MAX_VALUE);
            }
        }

        @Override
        public void onError(int mode, int errorDefineId, int errorStringId) {
            Logger.info(LOG_TAG, "onError:" + mode + ", what:" + errorDefineId + ",extra:" + errorStringId);
            ToastUtil.show(cameraActivity.getResources().getString(errorStringId));
            soundMuteState.setEnable(true);
            cameraPlayer.setMute(cameraActivity.getMuteSetting().isEnabled());
            // Any error mode other than 1 is treated as a call error, whereas onStop ignores modes
            // other than 1 and 2.
            if (1 == mode) {
                cameraActivity.hideSpeakingDialog();
                speakingView.setState(0);
            } else {
                phoneCallView.setState(0);
                countDownTimer.stop();
            }
        }

        @Override
        public void onStop(int mode) {
            soundMuteState.setEnable(true);
            cameraPlayer.setMute(cameraActivity.getMuteSetting().isEnabled());
            if (1 == mode) {
                cameraActivity.hideSpeakingDialog();
                speakingView.setState(0);
            } else if (2 == mode) {
                phoneCallView.setState(0);
                countDownTimer.stop();
            }
        }

        @Override
        public void onStart(int mode) {
            if (1 == mode) {
                cameraActivity.showSpeakingDialog();
            } else if (2 == mode) {
                cameraPlayer.setMute(false);
            }
            soundMuteState.setEnable(false);
        }

    };

    /**
     * Talk time is read from and advanced on the activity's speaker helper; the remaining-time
     * argument is not used. The timer is stopped on hang-up, call error or stop, a speaker state
     * other than 2, and onPause.
     */
    private CountdownTimer countDownTimer = new CountdownTimer(1000L, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onTick(CountdownTimer countdownTimer, long millisUntilStart) {
            SpeakerHelper speakingHelper = cameraActivity.getSpeakerHelper();
            speakingHelper.incrementTalkTime();
            phoneCallView.setDuration(DeviceUtils.formatDuration(speakingHelper.getTalkTime()));
        }

        @Override
        public void onFinish(CountdownTimer countdownTimer) {
        }
    });
    /**
     * Gives the capture task the activity's current frame; it is called from the capture thread
     * started in takeSnapshot.
     */
    private PictureCaptureTask.BitmapProvider bitmapSupplier = new PictureCaptureTask.BitmapProvider() {

        @Override
        public Bitmap getBitmap() {
            return cameraActivity.getCurrentFrame();
        }

    };

    /**
     * Sizes the player view from the player layout's "H,w:h" dimension ratio. Height is screen
     * width × h / w; 16:9 fills the width, and any other ratio keeps that height with a 16:9 width
     * centred by equal side margins. Example on a 1080 px screen with 21:9: height = 1080 × 9 / 21
     * = 462, width = 462 × 16 / 9 = 821, margins = (1080 − 821) / 2 = 129. The top margin equals
     * the title bar's layout height.
     */
    private void relayoutPlayer() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String dimensionRatio = layoutParams.dimensionRatio;
        if (!TextUtils.isEmpty(dimensionRatio) && dimensionRatio.contains("H,")) {
            String[] ratios = dimensionRatio.replace("H,", "").trim().split(":");
            // A ratio without exactly two parts, or with a zero part, is logged and the layout is
            // left unchanged; both parts must be integers for parseInt.
            if (ratios == null || 2 != ratios.length) {
                Log.e(LOG_TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
                return;
            }

            int ratioWidth = Integer.parseInt(ratios[0]);
            int ratioHeight = Integer.parseInt(ratios[1]);
            if (ratioWidth == 0 || ratioHeight == 0) {
                Log.e(LOG_TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
                return;
            }

            DisplayMetrics displayMetrics = cameraActivity.getResources().getDisplayMetrics();
            int playerLayoutWidth = displayMetrics.widthPixels;
            int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;
            TextureView playerView = cameraActivity.getPlayerView();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
            params.topMargin = titleLayout.getLayoutParams().height;
            if (16 == ratioWidth && 9 == ratioHeight) {
                params.width = playerLayoutWidth;
                params.height = playerLayoutHeight;
                params.rightMargin = 0;
                params.leftMargin = 0;
            } else {
                // 非 16:9 时按 16:9 宽度居中显示
                params.height = playerLayoutHeight;
                params.width = playerLayoutHeight * 16 / 9;
                int horizontalMargin = (playerLayoutWidth - params.width) / 2;
                params.rightMargin = horizontalMargin;
                params.leftMargin = horizontalMargin;
            }

            Logger.debug(LOG_TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight + ", params.width: " + params.width + ", params.height: " + params.height);

            playerView.setLayoutParams(params);
            // The overlay layout takes the player view's margins so its controls line up with the
            // video.
            playerLayout.alignMargins(playerView);
        } else {
            Log.e(LOG_TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
        }
    }

    /**
     * When isStatusOnline() is false, the device state is queried again instead of starting
     * playback. A stream that is already playing is just re-shown as prepared.
     */
    private void onPlayerStartClick() {
        if (!cameraPlayer.getCameraInfo().isStatusOnline()) {
            queryDeviceOnlineState();
            return;
        }
        if (cameraPlayer.isPlaying()) {
            onPlayerPrepared();
        } else {
            cameraPlayer.start();
            showVideoPlayer();
        }
    }

    /**
     * While playing, a connected change to network type 1 calls onEditStart on the player layout;
     * loss of connectivity is ignored here.
     */
    private NetworkStateListener networkStateListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int networkType, boolean isConnected) {
            if (isConnected && networkType == 1 && cameraPlayer.isPlaying()) {
                playerLayout.onEditStart();
            }
        }

        @Override
        public void onNoConnectivity() {
        }

    };

    /**
     * Shared with the player through getRecordCallback. Only onFileSaved passes a file and success
     * to onRecordStop; error, pause, resume and stop all reset the entry and hide the clock with
     * no file. onRecordSaved only updates the clock text.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onFileSaved(File file) {
            phoneRecordState.setRecording(false);
            hideRecordClock();
            playerLayout.onRecordStop(cameraPlayer.getCameraInfo(), file, true);
        }

        @Override
        public void onError() {
            phoneRecordState.setRecording(false);
            hideRecordClock();
            playerLayout.onRecordStop(cameraPlayer.getCameraInfo(), null, false);
        }

        @Override
        public void onPauseRecord() {
            phoneRecordState.setRecording(false);
            hideRecordClock();
            playerLayout.onRecordStop(cameraPlayer.getCameraInfo(), null, false);
        }

        @Override
        public void onResumeRecord() {
            phoneRecordState.setRecording(false);
            hideRecordClock();
            playerLayout.onRecordStop(cameraPlayer.getCameraInfo(), null, false);
        }

        @Override
        public void onRecordStart() {
            phoneRecordState.setRecording(true);
            recordTimeText.setText(cameraPlayer.getRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordSaved(long durationMillis, String durationText) {
            recordTimeText.setText(durationText);
        }

        @Override
        public void onStopRecord() {
            phoneRecordState.setRecording(false);
            hideRecordClock();
            playerLayout.onRecordStop(cameraPlayer.getCameraInfo(), null, false);
        }
    };

    /**
     * Null unless the first-generation Sky panel was built.
     */
    public SkyCameraControlLayout getControlPanel() {
        return skyControlLayout;
    }

    /**
     * Queries capabilities off the main thread. On success, and only while resumed, the device's
     * video quality list becomes the camera's items and refreshResolution runs again, now taking
     * its non-null branch. A failure is logged and the items stay null, so the next
     * refreshResolution asks again.
     */
    private void requestCapacity(final CameraInfo cameraInfo) {
        Disposable disposable = CapacityChecker.queryCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(LOG_TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!resumed) {
                            return;
                        }

                        if (result) {
                            CommonDeviceCapacity tmpCapacityInterface = (CommonDeviceCapacity) cameraInfo.getIotDevice();
                            List<Resolution> resolutions = tmpCapacityInterface.getVideoQualityList();
                            cameraInfo.setItems(resolutions);
                            if (resumed) {
                                refreshResolution();
                            }
                        } else {
                            Logger.info(LOG_TAG, "request capacity error");
                        }
                    }
                });
        cameraActivity.addDisposable(disposable);
    }

    /**
     * Order matters: the title bar, player views, entries and control panel must exist before
     * initStateObjects wraps them, and the state objects must exist before the permission,
     * capacity and sound refreshes use them. On the first call navigationView is still null, so
     * only later calls make it visible here.
     */
    @Override
    public void initPortraitUi() {
        rootView = (ViewGroup) cameraActivity.findViewById(R.id.layout_portrait_presenter_root);
        rootView.setVisibility(View.VISIBLE);
        if (navigationView != null) {
            navigationView.setNavigationViewVisibility(View.VISIBLE);
        }

        initPlaceholderUi();
        initTitleBar();
        initPlayerViews();
        initPauseViews();
        initControlEntries();
        initSpacerUi();
        bindViews();
        initControlPanel();
        initStateObjects();
        refreshRecordPermission();
        refreshOperationPermission();
        initCapacityUi();
        refreshSoundState();
    }

    /**
     * Brings the portrait screen back after a configuration change: window flags are restored
     * before the player is re-measured, then onStart and onResume run in that order to fetch the
     * speaker helper and refresh every state.
     */
    @Override
    public void onConfigurationChangedForInit() {
        Logger.debug(LOG_TAG, "onConfigurationChangedForInit()");
        restoreSystemUi();
        rootView.setVisibility(View.VISIBLE);
        if (navigationView != null) {
            navigationView.setNavigationViewVisibility(View.VISIBLE);
        }
        relayoutPlayer();
        onStart();
        onResume();
        if (FeatureFlags.isActive()) {
            refreshSoundMute();
        }
    }

    /**
     * Fetches the shared speaker helper, which onResume's speaker calls depend on, and starts the
     * first-generation Sky panel if it was built.
     */
    @Override
    public void onStart() {
        started = true;
        speakingController = cameraActivity.getSpeakerHelper();
        if (skyControlLayout != null) {
            skyControlLayout.onStart();
        }
    }

    /**
     * Guarded so repeated stops are harmless; clearing started makes late status replies in
     * queryDeviceOnlineState return early.
     */
    @Override
    public void onStop() {
        if (!started) {
            return;
        }

        started = false;
        speakingController = null;
    }

    /**
     * Pause runs before stop because onPause detaches callbacks from the speaker helper that
     * onStop then drops.
     */
    @Override
    public void onPauseAndHide() {
        onPause();
        onStop();
        if (navigationView != null) {
            navigationView.setNavigationViewVisibility(View.INVISIBLE);
        }
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers the speaker and network listeners, then re-reads every state from the player,
     * camera info and permissions, since player events may have been missed while paused. Only one
     * control panel is resumed, checked in the order Sky V1, Sky V2, JCO.
     */
    @Override
    public void onResume() {
        resumed = true;
        registerSpeakCallbacks();
        registerNetworkListener();
        refreshSpeakState();
        refreshRecordState();
        refreshPlayerState();
        refreshResolution();
        bindRockerListener();
        refreshPlaybackControls();
        refreshTitle();
        refreshStorageStatus();
        refreshOperationPermission();
        initCapacityUi();
        refreshSoundState();

        if (skyControlLayout != null) {
            skyControlLayout.onResume();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.onResume();
        } else if (jcoControlLayout != null) {
            jcoControlLayout.refreshCommonSettingState();
        }
    }

    /**
     * Returns when already paused. Otherwise it cancels the snapshot animation, stops the talk
     * timer, removes the listeners and cancels the VIP-info requests, then pauses whichever Sky
     * panel exists.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }

        resumed = false;
        if (screenshotTask != null) {
            screenshotTask.cancel();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }

        if (!countDownTimer.isStopped()) {
            countDownTimer.stop();
        }

        unregisterNetworkListener();
        clearSpeakCallbacks();
        disposables.clear();

        if (skyControlLayout != null) {
            skyControlLayout.onPause();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.onPause();
        }
    }

    /**
     * Both Sky panel fields are checked independently, though initControlPanel builds at most one
     * of them.
     */
    @Override
    public void onDestroy() {
        if (skyControlLayout != null) {
            skyControlLayout.onDestroy();
        }
        if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.onDestroy();
        }
    }

    @Override
    public void onEmptyEvent() {
    }

    /**
     * The failed view is matched by identity before the id switch and retries through
     * onPlayerStartClick. Other views are matched by id; an unknown id is logged with its resource
     * field name.
     */
    @Override
    public void onClick(View view) {
        if (view == playerLayout.getFailedView()) {
            onPlayerStartClick();
            return;
        }

        int viewId = view.getId();
        switch (viewId) {
            case R.id.view_phone_call: {
                onPhoneCallClick();
                break;
            }

            case R.id.view_sound_setting_hint: {
                SettingSoundActivity.launch(cameraActivity, cameraPlayer.getCameraInfo());
                break;
            }

            // Tapping the record clock stops recording, the same as tapping the record entry while
            // recording.
            case R.id.layout_record_clock: {
                stopRecording();
                break;
            }

            case R.id.view_control_snap_picture: {
                StatReporter.reportSnapClick(cameraActivity);
                takeSnapshot();
                break;
            }

            case R.id.view_control_phone_video_record: {
                onRecordClick();
                break;
            }

            case R.id.view_control_open_cloud_video: {
                checkCloudVipExpire();
                StatReporter.reportCloudVideoClick(cameraActivity);
                break;
            }

            case R.id.view_control_open_pvr: {
                StatReporter.reportPvrClick(cameraActivity);
                onOpenPvrClick();
                break;
            }

            default: {
                Log.w(LOG_TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, viewId));
                break;
            }
        }
    }

    /**
     * Resets the window to portrait mode and sizes the player once when the activity is created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        restoreSystemUi();
        relayoutPlayer();
    }

    /**
     * Re-applies capabilities now that the device object is loaded, then tries to load the banner.
     */
    @Override
    public void onDeviceReady() {
        initCapacityUi();
        retrieveBanner();
    }

    @Override
    public void onPlayerReady() {
        playerLayout.hideStateViews();
        boolean isOnline = cameraPlayer.getCameraInfo().isStatusOnline();
        // The online flag passed to the delegates is isStatusOnline(), followed by a refresh of
        // all delegates.
        ControllerListUtils.setEnabled(controlDelegates, isOnline);
        ControllerListUtils.reset(controlDelegates);
    }

    @Override
    public void onPlayerNotReady() {
        ControllerListUtils.setEnabled(controlDelegates, false);
        if (cameraActivity.isServiceExpired()) {
            playerLayout.notifyBuy4GData();
        } else {
            playerLayout.onShowMenu();
        }
    }

    @Override
    public void showPlayerError() {
        playerLayout.onRefresh();
    }

    /**
     * Shows the video and resets the delegates, hides the activity's FeatureFlags helper when
     * there is one, then re-applies the mute flag.
     */
    @Override
    public void onPlayerResumed() {
        playerLayout.onSwipe();
        ControllerListUtils.reset(controlDelegates);

        FeatureFlags launchHelper = cameraActivity.getFeatureFlags();
        if (launchHelper != null) {
            launchHelper.hide();
        }
        refreshSoundMute();
    }

    @Override
    public void showVideoPlayer() {
        playerLayout.onSwipe();
    }

    @Override
    public void showPlayerLoading() {
        playerLayout.onEditEnd();
    }

    /**
     * Same steps as onPlayerReady: hide the state views, apply the cached online flag, then reset
     * the delegates.
     */
    @Override
    public void onPlayerRetry() {
        playerLayout.hideStateViews();
        boolean isOnline = cameraPlayer.getCameraInfo().isStatusOnline();
        ControllerListUtils.setEnabled(controlDelegates, isOnline);
        ControllerListUtils.reset(controlDelegates);
    }

    /**
     * Full setup for a stream that has started: refreshes the resolution, enables the delegates
     * and marks them playing, selects the mute toggle from the stored setting, and calls
     * onEditStart on mobile networks. Auto full screen happens once, because the flag is cleared
     * right after opening it.
     */
    @Override
    public void onPlayerStarted() {
        playerLayout.onSwipe();
        refreshResolution();
        ControllerListUtils.setEnabled(controlDelegates, true);
        ControllerListUtils.setPlaying(controlDelegates, true);
        BooleanSetting muteSetting = cameraActivity.getMuteSetting();
        soundMuteState.updateSelected(muteSetting.isEnabled());
        soundMuteState.setActive(true);
        Logger.debug(LOG_TAG, "mobileNetwork: " + networkMonitor.isMobileNetwork());
        if (networkMonitor.isMobileNetwork()) {
            playerLayout.onEditStart();
        }

        if (cameraActivity.isAutoFullscreen()) {
            // 播放成功直接进入全屏
            cameraActivity.openFullscreen();
            cameraActivity.setAutoFullscreen(false);
        }
    }

    /**
     * Unlike onPlayerStarted, the mute toggle follows the player's silent state, and neither the
     * resolution nor auto full screen is touched.
     */
    @Override
    public void onPlayerPrepared() {
        Logger.debug(LOG_TAG, "notifyPlayerPrepared");
        playerLayout.onSwipe();
        ControllerListUtils.setEnabled(controlDelegates, true);
        ControllerListUtils.setPlaying(controlDelegates, true);

        soundMuteState.updateSelected(cameraPlayer.isSilent());
        Logger.debug(LOG_TAG, "mobileNetwork: " + networkMonitor.isMobileNetwork());
        if (networkMonitor.isMobileNetwork()) {
            playerLayout.onEditStart();
        }
    }

    /**
     * Stops the player, marks the delegates not playing, ends any active call and shows the failed
     * alternate view.
     */
    @Override
    public void onPlayerStopped() {
        cameraPlayer.stop();
        ControllerListUtils.setPlaying(controlDelegates, false);
        stopSpeaking();
        playerLayout.notifyFailedAlternate();
    }

    @Override
    public void onDevicePropertyUpdate() {
        Logger.debug(LOG_TAG, "notifyDevicePropertyValueUpdate");
        refreshResolution();
        refreshStorageStatus();
        if (skyControlLayout != null) {
            skyControlLayout.refreshProperty();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.refreshCommonSettingUIState();
        }
    }

    /**
     * Zero or negative speeds hide the label instead of showing 0.
     */
    @Override
    public void onNetworkSpeedUpdate(int kilobytesPerSecond) {
        if (kilobytesPerSecond > 0) {
            networkSpeedView.setVisibility(View.VISIBLE);
            networkSpeedView.setText(DeviceUtils.formatNetworkSpeed(kilobytesPerSecond));
        } else {
            networkSpeedView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayerAttached() {
        ControllerListUtils.setEnabled(controlDelegates, true);
    }

    @Override
    public void onRecordTimeUpdate(long timeMillis) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Only the toggle's selection follows the stored setting; the player itself is not muted or
     * unmuted here.
     */
    @Override
    public void onMuteChanged() {
        BooleanSetting setting = cameraActivity.getMuteSetting();
        boolean isMute = setting.isEnabled();
        Logger.debug(LOG_TAG, "mute: " + isMute);
        soundMuteState.updateSelected(isMute);
    }

    @Override
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    /**
     * Public entry for callers outside this class to re-apply the friend permissions.
     */
    public void refreshPermissionState() {
        refreshOperationPermission();
    }

    /**
     * Maps the friend permissions for this device onto the states: view-record focuses the cloud
     * and playback entries, control permission focuses mute and talk, and isEnabled focuses the
     * resolution state. The resolution state is force-hidden whenever a phone-call camera is
     * linked. Each built panel then applies the permissions by device name.
     */
    private void refreshOperationPermission() {
        String deviceName = cameraPlayer.getCameraInfo().getDeviceName();
        FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(deviceName);
        boolean canViewRecord = friendInfo.canViewRecord();
        cloudVideoState.setFocused(canViewRecord);
        pvrState.setFocused(canViewRecord);
        boolean canControl = friendInfo.hasControlPermission();
        soundMuteState.setFocused(canControl);
        phoneTalkState.setFocused(canControl);
        boolean canSetResolution = friendInfo.isEnabled();
        playerState.setFocused(canSetResolution);
        playerState.setForceHide((cameraPlayer.getCameraInfo().getPhoneCallCamera() != null));
        if (skyControlLayout != null) {
            skyControlLayout.refreshPermission(cameraPlayer.getCameraInfo().getDeviceName());
        }
        if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.applyPrivilege(cameraPlayer.getCameraInfo().getDeviceName());
        }
        if (jcoControlLayout != null) {
            jcoControlLayout.setCurrentFriend(cameraPlayer.getCameraInfo().getDeviceName());
        }
    }

    /**
     * Shows the failed alternate view and marks the delegates not playing, while the start state
     * is kept active.
     */
    @Override
    public void pausePlayback() {
        playerLayout.notifyFailedAlternate();
        playerStartState.setActive(true);
        ControllerListUtils.setPlaying(controlDelegates, false);
    }

    /**
     * Touches on invisible views are not handled. For visible ones the player layout is told about
     * the touched view first, then the event goes to that view's handler; a view with no handler
     * is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int viewVisibility = view.getVisibility();
        if (View.VISIBLE != viewVisibility) {
            return false;
        }

        playerLayout.onViewClick(view, R.id.view_resolution);
        if (view == soundMuteView) {
            return onSoundMuteTouch(event);
        } else if (view == lensCoverView) {
            return onLensCoverTouch(event);
        } else if (view == playerStartView) {
            return onPlayerStartTouch(event);
        } else if (view == snapAnimationView) {
            return onPreviewTouch(event);
        } else if (view == speakingView) {
            return onSpeakTouch(event);
        } else if (view == fullscreenView) {
            return onFullscreenTouch(event);
        }

        return false;
    }

    /**
     * The mute flag comes from FeatureFlags.isActive(), not from the stored mute setting; it is
     * applied to the delegate list and to the PTZ delegate's checked state.
     */
    public void refreshSoundMute() {
        boolean isMute = FeatureFlags.isActive();
        ControllerListUtils.setMuted(controlDelegates, isMute);
        CameraDelegate cameraDelegate = cameraActivity.getCameraDelegate();
        if (cameraDelegate instanceof PtzControlDelegate) {
            ((PtzControlDelegate) cameraDelegate).setChecked(isMute);
        }
    }

    /**
     * Edge feedback from the PTZ delegate: 0 shows the left edge, 1 the right, 2 the top and 3 the
     * bottom. Other values, and calls before initPlayerViews, do nothing.
     */
    @Override
    public void onDirection(int direction) {
        Logger.debug(LOG_TAG, "onArrivedEdge: " + direction);
        if (edgeEffectView == null) {
            return;
        }

        switch (direction) {
            case 0:
                edgeEffectView.showLeftEdge();
                break;
            case 1:
                edgeEffectView.showRightEdge();
                break;
            case 2:
                edgeEffectView.showTopEdge();
                break;
            case 3:
                edgeEffectView.showBottomEdge();
                break;
        }
    }

    /**
     * Timer task that polls the device's PTZ operation mode. Once the mode differs from
     * expectedMode it unlocks the toggle and cancels itself, which stops later timer runs. A
     * matching mode, a failed load or a property that is not an IPC state leaves the toggle locked
     * and the task scheduled.
     */
    private class CheckPtzModeTask extends TimerTask {

        private LockToggle lockToggle;
        private int expectedMode;

        public CheckPtzModeTask(LockToggle lockToggle, int expectedMode) {
            this.lockToggle = lockToggle;
            this.expectedMode = expectedMode;
        }

        @Override
        public void run() {
            DevicePropertyLoader.getInstance().loadProperty(cameraPlayer.getCameraInfo(), new DevicePropertyLoader.PropertyCallback() {

                @Override
                public void onLoaded(@NonNull DeviceProperty deviceProperty) {
                    if (!DeviceTypeChecker.isIpcState(deviceProperty)) {
                        DeviceLogger.logPropertyError(LOG_TAG, deviceProperty, "");
                        return;
                    }

                    DeviceProperties ipcState = (DeviceProperties) deviceProperty;
                    Logger.info(LOG_TAG, "CheckPTZOperationModeTask ptzOperationMode:" + ipcState.getPtzOperationMode());
                    if (ipcState.getPtzOperationMode().getValue() != expectedMode) {
                        lockToggle.setLocked(false);
                        CheckPtzModeTask.this.cancel();
                    }
                }

                @Override
                public void onFailed() {
                }

            });
        }

    }

}
