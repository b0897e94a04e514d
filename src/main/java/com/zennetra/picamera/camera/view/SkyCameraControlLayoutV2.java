/*
 * Builds and drives a camera control panel with three tabs: a grid of feature toggles, a
 * pan-tilt-zoom panel with zoom buttons and a rocker, and a list of favorite positions. Each
 * toggle flips its entry view first, sends the change through CameraSettings or IotDeviceControl,
 * and puts the view back when the device rejects it. bindCameraInfo must run before any click
 * handler, because it creates the device and the favorites adapter and then applies capacities and
 * the PTZ style. Cruise and calibration lock their controls and poll the device with
 * CheckPTZModeTask on a shared Timer until the PTZ operation mode changes. onPause stops those
 * pollers and onResume resyncs everything from cached and fetched properties.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.base.toggle.LockToggle;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.CameraFeature;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.PreviewHolder;
import com.zennetra.picamera.bean.aliprotocol.GuardPositionInfo;
import com.zennetra.picamera.bean.aliprotocol.ZoomInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.FavoriteLocationItemAdapter;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.camera.binocular.DisplayStyle;
import com.zennetra.picamera.camera.callback.PlayOperationCallback;
import com.zennetra.picamera.camera.state.CalibrateDelegation;
import com.zennetra.picamera.camera.state.CruiseDelegation;
import com.zennetra.picamera.camera.state.EntryViewDelegation;
import com.zennetra.picamera.camera.state.FavoriteRockerState;
import com.zennetra.picamera.camera.state.ViewEnableState;
import com.zennetra.picamera.camera.state.ZoomDoublingState;
import com.zennetra.picamera.camera.state.ZoomState;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.dialog.SettingDialogs;
import com.zennetra.picamera.iotdevice.xpt20.zoom.ZoomDoublingControl;
import com.zennetra.picamera.iotdevice.xpt20.zoom.ZoomFocalControl;
import com.zennetra.picamera.helper.PanoramaDialog;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.CallPackageInfo;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PresetImageStore;
import com.zennetra.picamera.utils.PropertyRefreshTask;
import com.zennetra.picamera.view.BezierTabLayout;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.ZoomButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * The class implements the click, tab and lifecycle listener interfaces itself. Every entry view,
 * the PTZ buttons and the three tabs therefore report back into onClick and onTabClick on this one
 * object.
 */
public class SkyCameraControlLayoutV2 extends ConstraintLayout implements View.OnClickListener, BezierTabView.OnTabClickListener, ActivityLifecycleListener, BezierTabLayout.NavigationViewListener {
    private static final String TAG = "SkyCameraControlLyV2";
    /**
     * Keyed by CameraFeature view id. Being a LinkedHashMap, it makes the grid in
     * initCommonActionUI follow CameraFeature declaration order. Each PreviewHolder carries that
     * feature's view, its delegation and a visibility flag.
     */
    private Map<Integer, PreviewHolder> entryViewMap;
    private ViewGroup rootView = null;
    private ViewGroup platformControlLayout = null;

    public static final int STYLE_DEFAULT = 0; // 默认
    public static final int STYLE_ZOOM_1 = 1; // 放大样式1
    public static final int STYLE_ZOOM_2 = 2; // 放大样式2
    /**
     * Current PTZ layout style. initPlatformControlUI inflates according to it, and
     * updateControlStyle rebuilds the panel only when a newly computed style differs from this
     * value.
     */
    private int controlStyle = STYLE_DEFAULT;
    //ptz layout
    private View ptzContentLayout = null;
    private ZoomButton focalZoomButton = null;
    private ZoomButton doublingZoomButton = null;
    private RockerView rockerView = null;
    private View ptzCalibrateView = null;
    private View addFavoriteView = null;
    private View commonSettingLayout = null;
    private GridLayout gridLayout = null;

    private View favoriteLocationLayout = null;
    private TextView editFavoritesView = null;
    private TextView guardHintView = null;
    private RecyclerView favoriteListView = null;
    private FavoriteLocationItemAdapter favoriteAdapter = null;

    private View navigationLayout = null;
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;

    private CalibrateDelegation presetDelegation;
    /**
     * Collects every toggle delegation created here: the PTZ ones plus one per entry view.
     * initPtzDelegates and initCommonActionUI add only when a delegation does not exist yet, so
     * rebuilds reuse entries instead of adding duplicates. The list is exposed by
     * getDelegationList and walked by disableAllControls and applyPrivilege.
     */
    private List<ToggleBase> delegationList = new ArrayList<>();
    private ZoomState focalZoomDelegation = null;
    private ZoomDoublingState doublingZoomDelegation = null;
    private FavoriteRockerState ptzPanelDelegation = null;

    /**
     * Pollers created by startCruiseTask and startPresetTask. A TimerTask cannot be scheduled
     * twice, so each start cancels the old task and builds a new instance.
     */
    private TimerTask cruiseTask;
    private TimerTask presetTask;
    /**
     * Local mirror of the device cruise path. refreshFavoriteList fills it, and it grows or
     * shrinks only after the device accepts a change. Its size enforces the limit of eight
     * favorites, and its x/y pairs drive the duplicate check.
     */
    private List<CruisePointInfo> cruisePoints = new ArrayList<>();

    private CameraSettings iotDevice = null;
    private CameraInfo cameraInfo;
    private PlayOperationCallback playOperationCallback;

    private PropertyRefreshTask refreshTask;
    private RockerViewListener rockerViewListener = null;
    private RefreshStatusListener refreshStatusListener = null;

    private ZoomFocalControl jcoZoomControlDelegate;
    private ZoomDoublingControl zoomDoublingDelegate;
    /**
     * Stays set until the first successful property load in refreshPropertyValue. A failed load
     * leaves it set, so the next call tries again.
     */
    private boolean initialRefreshPending = true;
    /**
     * Cleared in onPause and set in onResume. The lens cover, WDR, face mark and tracking
     * callbacks drop any response that arrives while it is false.
     */
    private boolean hasResumed = true;
    private CenterDialog alertDialog;

    /**
     * Shared by the cruise and preset pollers. onDestroy cancels it, and after that Timer.schedule
     * throws IllegalStateException, so no poller may start after destruction.
     */
    private Timer timer = new Timer();
    /**
     * Posted for 5000 ms after a successful manual alarm request. View.postDelayed runs it on the
     * main thread, where it clears the alarm entry's selection.
     */
    private Runnable manualAlarmTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "timer");
            setEntryViewSelected(CameraFeature.MANUAL_ALARM, false);
        }
    };
    /**
     * Created once and reused. showGuardPositionDialog replaces its hint text and listener on
     * every call, so the confirm button always acts on the most recently long-clicked point.
     */
    private CenterDialog guardPositionDialog;

    /**
     * Builds the whole view hierarchy at once by calling onBackground, so the views exist before
     * bindCameraInfo or any lifecycle callback. initEntryViews must come first because
     * initCommonActionUI reads entryViewMap.
     */
    public SkyCameraControlLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEntryViews(context);
        onBackground();
    }

    /**
     * Runs once at construction and again after each PTZ layout rebuild. Existing delegations are
     * rebound to the freshly found views rather than replaced. This keeps delegationList free of
     * duplicates and keeps whatever state the delegations already hold.
     */
    private void initPtzDelegates() {
        if (focalZoomDelegation != null) {
            focalZoomDelegation.setZoomButton(focalZoomButton);
        } else {
            focalZoomDelegation = new ZoomState(focalZoomButton);
            delegationList.add(focalZoomDelegation);
        }

        if (doublingZoomDelegation != null) {
            doublingZoomDelegation.setZoomButton(doublingZoomButton);
        } else {
            doublingZoomDelegation = new ZoomDoublingState(doublingZoomButton);
            delegationList.add(doublingZoomDelegation);
        }

        if (ptzPanelDelegation != null) {
            ptzPanelDelegation.bindViews(rootView);
        } else {
            ptzPanelDelegation = new FavoriteRockerState(rootView);
            delegationList.add(ptzPanelDelegation);
        }

        if (presetDelegation != null) {
            presetDelegation.bindView(this.ptzCalibrateView);
        } else {
            presetDelegation = new CalibrateDelegation(this.ptzCalibrateView);
            delegationList.add(presetDelegation);
        }
    }

    /**
     * Returns true when a stored point has exactly the same x and y; an empty list returns false
     * at once. Example: stored (120, 40) and new (120, 40) match, while (120, 41) does not.
     */
    private boolean isFavoriteDuplicate(CruisePointInfo pointInfo) {
        if (cruisePoints.isEmpty()) {
            return false;
        } else {
            for (CruisePointInfo point : cruisePoints) {
                if (point.getX() == pointInfo.getX() && point.getY() == pointInfo.getY()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Toggles area detection. onClick passes true. The reminder dialog's confirm path re-enters
     * with false, so the storage check is not repeated. Nothing changes when the device is not an
     * IotDeviceControl or the rect detect property is missing.
     */
    private void onAreaDetectClick(boolean removeStorage) {
        if (!(iotDevice instanceof IotDeviceControl)) {
            Logger.debug(TAG, "onAreaDetectClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) cameraInfo.getIpcState();
        if (property == null || property.getVGRectDetect() == null) {
            Logger.warn(TAG, "sky property is null, return");
            return;
        }

        DetectInfo detectInfo = property.getVGRectDetect().getValue();

        boolean isSelected = isEntrySelected(CameraFeature.AREA_DETECT);
        // A missing storage record property reads as -1, which never equals 1, so the reminder is
        // skipped.
        int storageMode = property.getStorageRecordMode() != null ? property.getStorageRecordMode().getValue() : -1;
        // This probe runs only when storage record mode is 1 and the switch is currently on. The
        // shared config is set to off for a moment, property.hasDetectionEnabled() is asked, and
        // the flag goes back to 1. If that reports nothing enabled, the reminder dialog is shown
        // instead and no request is sent yet.
        if (removeStorage && isSelected && storageMode == 1) {
            boolean willDisableStorage = false;
            detectInfo.setEnable(0);
            willDisableStorage = !property.hasDetectionEnabled();
            detectInfo.setEnable(1);

            if (willDisableStorage) {
                showCloseAlarmReminder(new Runnable() {
                    @Override
                    public void run() {
                        onAreaDetectClick(false);
                    }
                });
                return;
            }
        }

        // Selected maps to 0 and unselected to 1, so position is the new state. The view flips
        // before the request so the click shows at once; the callback flips it back on failure.
        int position = isEntrySelected(CameraFeature.AREA_DETECT) ? 0 : 1;
        setEntryViewSelected(CameraFeature.AREA_DETECT, position == 1);

        detectInfo.setEnable(position);
        ((IotDeviceControl) iotDevice).setAreaDetect(detectInfo, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.info(TAG, "onAreaDetectClick:" + response);
                // Success needs both isSuccess and code 200. On failure the view returns to its
                // old state. The enable flag is inverted back too, because the shared config was
                // already written before the request.
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtil.show(detectInfo.getEnable() == 1 ? getResources().getString(R.string.area_detect_on) : getResources().getString(R.string.area_detect_off));
                    // Starts a PropertyRefreshTask with this refresh count, so
                    // refreshCommonSettingUIState runs again after each successful reload.
                    startRefreshTask(4);
                } else {
                    setEntryViewSelected(CameraFeature.AREA_DETECT, position != 1);
                    detectInfo.setEnable(detectInfo.getEnable() == 1 ? 0 : 1);
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Follows the same flow as onAreaDetectClick, applied to the line detect config and
     * setCrossBorderDetectConfig, with the same temporary switch-off probe before disabling.
     */
    private void onCrossBorderDetectClick(boolean deleteStorage) {
        if (!(iotDevice instanceof IotDeviceControl)) {
            Logger.debug(TAG, "onCrossBorderDetectClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null || property.getVGLineDetect() == null) {
            Logger.warn(TAG, "sky property is null, return");
            return;
        }

        AreaDetectConfig areaDetectConfig = property.getVGLineDetect().getValue();

        boolean isSelected = isEntrySelected(CameraFeature.CROSS_DETECT);
        int storageMode = property.getStorageRecordMode() != null ? property.getStorageRecordMode().getValue() : -1;
        if (deleteStorage && isSelected && storageMode == 1) {
            boolean willDisabled = false;
            areaDetectConfig.setEnable(0);
            willDisabled = !property.hasDetectionEnabled();
            areaDetectConfig.setEnable(1);
            if (willDisabled) {
                showCloseAlarmReminder(new Runnable() {
                    @Override
                    public void run() {
                        onCrossBorderDetectClick(false);
                    }
                });
                return;
            }
        }

        int position = isEntrySelected(CameraFeature.CROSS_DETECT) ? 0 : 1;
        setEntryViewSelected(CameraFeature.CROSS_DETECT, position == 1);
        areaDetectConfig.setEnable(position);
        ((IotDeviceControl) iotDevice).setCrossBorderDetectConfig(areaDetectConfig, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.info(TAG, "onCrossBorderDetectClick:" + response);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtil.show(areaDetectConfig.getEnable() == 1 ? getResources().getString(R.string.cross_border_detect_on) : getResources().getString(R.string.cross_border_detect_off));
                    startRefreshTask(5);
                } else {
                    setEntryViewSelected(CameraFeature.CROSS_DETECT, position != 1);
                    areaDetectConfig.setEnable(areaDetectConfig.getEnable() == 1 ? 0 : 1);
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Only starts a cruise. While the cruise entry is selected, a click just logs and leaves the
     * cruise running.
     */
    private void onCruiseClick() {
        boolean isSelected = isEntrySelected(CameraFeature.CRUISE);

        if (isSelected) {
            Logger.info(TAG, "onCruiseClick, on cruising");
        } else {
            startCruise();
        }

    }

    /**
     * Toggles face framing. The report call runs before the property check, so it is counted even
     * when the click ends without a change.
     */
    private void onFaceMarkSwitchClick() {
        CallStateHelper.reportMarkHuman(getContext());

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        final int position = isEntrySelected(CameraFeature.MARK_HUMAN) ? 0 : 1;
        setEntryViewSelected(CameraFeature.MARK_HUMAN, position == 1);

        DeviceCallback callback = new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.debug(TAG, "onFaceFrameSwitchClick:" + deviceResponse + "," + "hasResumed:" + hasResumed);
                if (!hasResumed) {
                    return;
                }

                // On code 200 the cached property takes the new value, so later refreshes keep it,
                // and only turning the feature on starts a refresh. On any other code the view is
                // rebuilt from the cached value, which is still the old one.
                if (200 == deviceResponse.getCode()) {
                    property.getFaceFrameSwitch().setValue(position);
                    if (position == 1) {
                        ToastUtil.show(getResources().getString(R.string.mark_face_on));
                        startRefreshTask(3);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.mark_face_off));
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                    refreshMarkHumanUI();
                }
            }
        };

        // The dialog's buttons route through this listener. Left and cancel restore the entry from
        // the stored property. Right dismisses the dialog and calls SettingDialogs.apply with the
        // same position, human detect property and callback.
        SettingDialogs.showConfirmIfNeeded(this.getContext(), SettingDialogs.SettingType.HUMAN_MARK, position, property.getHumanDetect(), this.iotDevice, callback,
                new CenterDialog.CancelListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        refreshMarkHumanUI();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        SettingDialogs.apply(SettingDialogs.SettingType.HUMAN_MARK, position, property.getHumanDetect(), iotDevice, callback);
                    }

                    @Override
                    public void onCancel() {
                        refreshMarkHumanUI();
                    }
                });
    }

    /**
     * Toggles the lens cover with the same early flip. Success writes the new value into the
     * cached property; failure restores the view from that cache.
     */
    private void onLensCoverClick() {

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "onLensCoverClick, property not init");
            return;
        }

        final int position = isEntrySelected(CameraFeature.LENS_COVER) ? 0 : 1;
        setEntryViewSelected(CameraFeature.LENS_COVER, position == 1);

        this.iotDevice.setLensCover(position, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.debug(TAG, "onLensCoverClick:" + deviceResponse + "，hasResumed：" + hasResumed);

                if (!hasResumed) {
                    return;
                }

                if (200 == deviceResponse.getCode()) {
                    property.getLensCover().setValue(position);
                    ToastUtil.show(position == 1 ? getResources().getString(R.string.masking_on) : getContext().getString(R.string.masking_off));
                } else {
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                    refreshLensCoverUI();
                }
            }
        });
    }

    /**
     * A click while selected clears the entry locally and sends no device request. Otherwise the
     * entry is selected and the alarm is sent on channel 5. Success schedules
     * manualAlarmTimeoutTask to clear the entry after 5 seconds; failure flips it back and shows
     * an error.
     */
    private void onManualAlarmClick() {
        if (isEntrySelected(CameraFeature.MANUAL_ALARM)) {
            setEntryViewSelected(CameraFeature.MANUAL_ALARM, false);
            return;
        }

        setEntryViewSelected(CameraFeature.MANUAL_ALARM, true);

        int channel = 5;
        this.iotDevice.activateAlarm(channel, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                    if (channel == 5) {
                        postDelayed(manualAlarmTimeoutTask, 5000L);
                    } else {
                        removeCallbacks(manualAlarmTimeoutTask);
                    }
                } else {
                    setEntryViewSelected(CameraFeature.MANUAL_ALARM, !isEntrySelected(CameraFeature.MANUAL_ALARM));
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * The calibrate view's selected state marks a calibration in progress, so a second click only
     * logs. Inside CameraActivity a PanoramaDialog is shown first, and calibration starts only
     * from its onNext; other hosts start at once.
     */
    private void onPtzCalibrateClick() {
        if (this.ptzCalibrateView.isSelected()) {
            Logger.info(TAG, "onPtzCalibrateClick, on ptz calibrating");
        } else {
            if (getContext() instanceof CameraActivity) {
                CameraActivity activity = (CameraActivity) getContext();
                PanoramaDialog panoramaHandler = new PanoramaDialog(activity);
                panoramaHandler.show(new PanoramaDialog.Callback() {
                    @Override
                    public void onNext() {
                        startPtzCalibration();
                    }
                });
            } else {
                startPtzCalibration();
            }
        }
    }

    /**
     * Does not switch the voice mode itself. It only relabels the entry from
     * playOperationCallback.getVoiceMode(): mode 0 shows the switch-to-phone-call text and icon,
     * and any other mode shows the switch-to-talkback pair.
     */
    private void onTalkbackHandoffClick() {
        CallStateHelper.reportTalkbackHandoff(getContext());
        if (playOperationCallback != null) {
            int mode = playOperationCallback.getVoiceMode();
            if (mode == 0) {
                updateEntryIcon(CameraFeature.TALKBACK_HANDOFF, R.string.switch_to_phone_call, R.drawable.camera_icon_switch_to_phonecall_selector);
            } else {
                updateEntryIcon(CameraFeature.TALKBACK_HANDOFF, R.string.switch_to_talkback, R.drawable.camera_icon_switch_to_talkback_selector);
            }
        } else {
            Logger.error(TAG, "intercomModeChangeListener is null");
        }
    }

    /**
     * Toggles WDR the same way as the lens cover; the report call runs only after the property
     * check passes.
     */
    private void onWdrSwitchClick() {
        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "onWDRSwitchClick, property not init");
            return;
        }

        final int position = isEntrySelected(CameraFeature.WDR) ? 0 : 1;
        setEntryViewSelected(CameraFeature.WDR, position == 1);

        CallStateHelper.reportWdr(getContext());
        this.iotDevice.setWdrSwitch(position, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.debug(TAG, "onWDRSwitchClick:" + deviceResponse + "，hasResumed：" + hasResumed);
                if (!hasResumed) {
                    return;
                }

                if (200 == deviceResponse.getCode()) {
                    property.getWdrSwitch().setValue(position);
                    ToastUtil.show(position == 1 ? getResources().getString(R.string.black_lighting_on) : getContext().getString(R.string.black_lighting_off));
                } else {
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                    refreshWdrUI();
                }
            }
        });
    }

    /**
     * Reloads properties from the device and then rebuilds the favorites from them. A failed load
     * leaves the list as it was.
     */
    private void fetchPropertiesAndRefresh() {
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty property) {
                refreshFavoriteList();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Syncs the four detection entries from the cached properties. A missing property leaves its
     * entry unselected instead of keeping the previous state.
     */
    private void refreshDetectionSwitchesUI() {
        if (!(iotDevice instanceof IotDeviceControl)) {
            Logger.debug(TAG, "togglePeopleDetectionSwitch() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.info(TAG, "skyProperty is null, return");
            return;
        }

        if (property.getHumanDetect() != null) {
            DetectHumanConfig humanDetect = property.getHumanDetect().getValue();
            setEntryViewSelected(CameraFeature.HUMAN_DETECT, humanDetect.getEnable() == 1);
        } else {
            setEntryViewSelected(CameraFeature.HUMAN_DETECT, false);
        }

        if (property.getMotionDetect() != null) {
            DetectMotionConfig detectDto = property.getMotionDetect().getValue();
            setEntryViewSelected(CameraFeature.MOTION_DETECT, detectDto.getEnable() == 1);
        } else {
            setEntryViewSelected(CameraFeature.MOTION_DETECT, false);
        }

        if (property.getVGRectDetect() != null) {
            DetectInfo detectDto = property.getVGRectDetect().getValue();
            setEntryViewSelected(CameraFeature.AREA_DETECT, detectDto.getEnable() == 1);
        } else {
            setEntryViewSelected(CameraFeature.AREA_DETECT, false);
        }

        if (property.getVGLineDetect() != null) {
            AreaDetectConfig detectDto = property.getVGLineDetect().getValue();
            setEntryViewSelected(CameraFeature.CROSS_DETECT, detectDto.getEnable() == 1);
        } else {
            setEntryViewSelected(CameraFeature.CROSS_DETECT, false);
        }
    }

    /**
     * At most one refresh task runs, because the old one is cancelled before a new one starts.
     * After each successful refresh the whole grid is resynced and disableHumanDetectAndMark
     * checks the human detect state.
     */
    private void startRefreshTask(int refreshTimes) {
        if (refreshTask != null) {
            Logger.info(TAG, "cancel old refresh task");
            refreshTask.cancel();
            refreshTask = null;
        }

        // iotDevice must already be set, since the task is keyed by its device id.
        refreshTask = new PropertyRefreshTask(iotDevice.getDeviceId(), refreshTimes, new PropertyRefreshTask.Callback() {
            @Override
            public void onRefreshed(boolean isSuccess) {
                Logger.debug(TAG, "refresh:" + isSuccess);
                if (isSuccess) {
                    refreshCommonSettingUIState();
                    disableHumanDetectAndMark();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Logger.debug(TAG, "onError:" + errorMsg);
            }

            @Override
            public void onFinish() {
                Logger.debug(TAG, "onFinish:");
            }
        });
        refreshTask.start();
    }


    /**
     * Shared by the mark toggle's failure and cancel paths and by refreshCommonSettingUIState. A
     * missing face frame property leaves the entry unchanged.
     */
    private void refreshMarkHumanUI() {
        DeviceProperties property = (DeviceProperties) cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }

        if (property.getFaceFrameSwitch() != null) {
            boolean isFaceFrameSwitchEnabled = property.getFaceFrameSwitch().getValue() == 1;
            setEntryViewSelected(CameraFeature.MARK_HUMAN, isFaceFrameSwitchEnabled);
        }
    }

    /**
     * Returns true when PTZ is unsupported, after hiding the edit button, the guard hint and the
     * list. Returns false after showing the list. showLocationTab reloads properties when it gets
     * true.
     */
    private boolean updatePtzVisibility(){
        if (!isPtzSupported()) {
            Logger.warn(TAG, "has not ptz privilege or capacity");
            this.editFavoritesView.setVisibility(View.INVISIBLE);
            this.guardHintView.setVisibility(View.INVISIBLE);
            this.favoriteListView.setVisibility(View.GONE);
            return true;
        } else {
            this.favoriteListView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private void refreshLensCoverUI() {
        DeviceProperties property = (DeviceProperties) cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshLensCover, SkyIPCPropertyValue is null");
            return;
        }

        if (property.getLensCover() != null) {
            boolean isLenscoverOpen = property.getLensCover().getValue() == 1;
            setEntryViewSelected(CameraFeature.LENS_COVER, isLenscoverOpen);
        }
    }


    private void refreshHumanTrackUI() {
        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }

        if (property.getMovingObjectTracking() != null) {
            boolean isMovingObjectTrackingEnabled = property.getMovingObjectTracking().getValue() == 1;
            setEntryViewSelected(CameraFeature.HUMAN_TRACK, isMovingObjectTrackingEnabled);
        }
    }

    /**
     * For a non-zoom product, the first call loads properties before choosing a style, because the
     * style depends on the zoom limits in those properties. requestCompleted=true then lets
     * updateControlStyle pick a zoom style from the fresh data. Zoom products, and every call
     * after a successful load, skip the load and pass false.
     */
    private void refreshPropertyValue(DisplayStyle displayStyle) {
        if (initialRefreshPending && !DeviceUtils.isZoomDevice(cameraInfo.getProductKey())) {
            Logger.info(TAG, "refreshPropertyValue");
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onLoaded(@NonNull DeviceProperty deviceProperty) {
                    updateControlStyle(displayStyle, true);
                    initialRefreshPending = false;
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            updateControlStyle(displayStyle, false);
        }
    }

    private void refreshWdrUI() {
        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshWideDynamicUIState, SkyIPCPropertyValue is null");
            return;
        }

        if (property.getWdrSwitch() != null) {
            boolean isWideDynamicEnabled = property.getWdrSwitch().getValue() == 1;
            setEntryViewSelected(CameraFeature.WDR, isWideDynamicEnabled);
        }
    }

    /**
     * Sends the new reminder status for the root camera to the server. The blocking Retrofit
     * execute runs on the io scheduler and the result is handled on the main thread. The entry's
     * selection changes only after the server replies with code 200.
     */
    private void requestUnattendedMode(final boolean status) {
        JsonObject map = new JsonObject();
        map.addProperty("reminderStatus", status);
        map.addProperty("deviceKey", this.cameraInfo.getRootCamera().getDeviceName());
        map.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        final RequestBody body = RequestBodies.create(map);

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                Call<BaseResponse> listCall = ApiClient.getApi().updateUnattendedDevice(body, "");
                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse response;
                // An IOException becomes a null response. A null response is then replaced by a
                // fresh BaseResponse, so onNext always receives an object.
                try {
                    response = listCall.execute().body();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    response = null;
                }

                // Nothing is emitted once the observer is disposed, so no result reaches a
                // subscriber that has gone away.
                if (e.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }

                if (response == null) {
                    e.onNext(defaultResponse);
                } else {
                    e.onNext(response);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.info(TAG, "requestChangePhone: " + JsonUtils.toJson(response));
                        if (200 == response.getCode()) {
                            setEntryViewSelected(CameraFeature.UNATTENDED, status);
                            ToastUtil.showRes(status ? R.string.open_unattended : R.string.close_unattended);
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    // Errors thrown inside subscribe land here and show a generic failure; the
                    // entry keeps its state.
                    @Override
                    public void onError(Throwable e) {
                        Logger.warn(TAG, "requestUnattendedMode onError: " + e.getMessage());
                        ToastUtil.show(getResources().getString(R.string.setting_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Saves the current PTZ position as a favorite. At eight stored points it stops with a toast.
     * The snapshot is taken from playOperationCallback before the position query starts, and it is
     * null when no callback has been set.
     */
    private void addFavoriteLocation() {
        CallStateHelper.reportAddFavorite(this.getContext());
        if (cruisePoints.size() >= 8) {
            ToastUtil.show(this.getResources().getString(R.string.favorite_number_limit));
            return;
        }

        Bitmap localBitmap = null;
        if (playOperationCallback != null) {
            localBitmap = playOperationCallback.getSnapshot();
        }

        if (iotDevice != null) {
            String iotId = iotDevice.getDeviceId();
            final Bitmap finalLocalBitmap = localBitmap;
            iotDevice.queryPtzLocation(new ResponseCallback<CruisePointInfo>() {
                @Override
                public Class<?> getResultClass() {
                    return CruisePointInfo.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<CruisePointInfo> response) {
                    // A non-200 reply is dropped without a message. On success the image file name
                    // is built from the device id and the point's x and y. deleteFavoriteLocation
                    // builds the same key, so the image can be found again from the point alone.
                    if (200 == response.getCode()) {
                        Log.i(TAG, "queryPtzLocation success");
                        CruisePointInfo pointInfo = response.getResult();
                        String fileName = PresetImageStore.getFileName(iotId, pointInfo.getX(), pointInfo.getY());
                        if (isFavoriteDuplicate(pointInfo)) {
                            ToastUtil.show(getResources().getString(R.string.favorite_repeat));
                        } else {
                            // The bitmap is written on a plain background thread to keep disk work
                            // off the main thread. saveFavoriteLocation proceeds without waiting
                            // for the write.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PresetImageStore.save(finalLocalBitmap, fileName);
                                }
                            }).start();
                            saveFavoriteLocation(pointInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies a capacity flag: the holder's visibility is set, and the same flag is passed to its
     * delegation's setMuted. Unknown ids are ignored, and a holder without a delegation only logs.
     * Visibility changes reach the grid only after initCommonActionUI rebuilds it.
     */
    private void setDelegationEnabled(CameraFeature feature, boolean enabled) {
        if (this.entryViewMap.get(feature.getViewId()) != null) {
            entryViewMap.get(feature.getViewId()).setVisible(enabled);
            if (entryViewMap.get(feature.getViewId()).getStreamInfo() != null) {
                entryViewMap.get(feature.getViewId()).getStreamInfo().setMuted(enabled);
            } else {
                Logger.debug(TAG, feature.getLabel() + " Delegation is null");
            }
        }
    }

    /**
     * 获取当前能力
     *
     * @return CommonDeviceCapacity
     */
    private CommonDeviceCapacity getCapacity() {
        // The capacity object is returned only when a device has been created and cameraInfo is
        // set; the cast expects cameraInfo.getIotDevice() to be a CommonDeviceCapacity.
        if (iotDevice == null) {
            Logger.error(TAG, "getCapacity, device is null");
        } else if (cameraInfo != null) {
            return (CommonDeviceCapacity) this.cameraInfo.getIotDevice();
        } else {
            Logger.error(TAG, "getCapacity, cameraInfo is null");
        }
        return null;
    }

    /**
     * Relies on initCommonActionUI having given the CRUISE holder a CruiseDelegation; before that
     * the stored delegation is null.
     */
    private CruiseDelegation getCruiseViewStateDelegation() {
        return (CruiseDelegation) this.entryViewMap.get(CameraFeature.CRUISE.getViewId()).getStreamInfo();
    }

    /**
     * Queried only for single-channel cameras. Errors are printed and ignored, and a non-200 reply
     * or empty data changes nothing.
     */
    private void getUnattendedDeviceInfo() {
        if (this.cameraInfo != null && cameraInfo.isSingleChannel()) {
            ApiClient.getApi().getUnattendedDeviceDetail(this.cameraInfo.getRootCamera().getDeviceName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResponse<CallPackageInfo>>() {
                        @Override
                        public void accept(ApiResponse<CallPackageInfo> response) throws Exception {
                            if (response.getCode() == 200 && response.getData() != null) {
                                applyUnattendedInfo(response.getData());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * A missing holder or view is logged rather than thrown, so toggles for features without a
     * view do nothing.
     */
    private void setEntryViewSelected(CameraFeature feature, boolean selected) {
        if (this.entryViewMap.get(feature.getViewId()) != null && this.entryViewMap.get(feature.getViewId()).getView() != null) {
            this.entryViewMap.get(feature.getViewId()).getView().setSelected(selected);
        } else {
            Logger.error(TAG, "setEntryViewSelected error:" + selected);
        }
    }

    /**
     * Dismisses any earlier alertDialog first, so only one is open from this field. Confirming
     * sends requestUnattendedMode(false); cancel leaves the entry selected.
     */
    private void showCloseUnattendedDialog() {
        if (alertDialog != null)
            alertDialog.dismiss();
        alertDialog = null;

        alertDialog = new CenterDialog().
                setTitleText(getContext().getString(R.string.alert))
                .setHintText(getContext().getString(R.string.close_unattended_call))
                .setLeftText(getContext().getString(R.string.close_cancel), true)
                .setRightText(getContext().getString(R.string.close_anyway), false);
        alertDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                requestUnattendedMode(false);
            }
        });

        Context context = getContext();
        // Shown only when the context is a FragmentActivity, since DialogUtils needs its fragment
        // manager.
        if (context != null && context instanceof FragmentActivity) {
            DialogUtils.show(((FragmentActivity) context).getSupportFragmentManager(), alertDialog, "close_unattended");
        }
    }

    /**
     * The device receives a copy with the new point appended; cruisePoints and the adapter change
     * only after success. The index is the list size before the append. Example: with three points
     * stored, the new one gets index 3, giving indices 0 to 3.
     */
    private void saveFavoriteLocation(final CruisePointInfo pointInfo) {
        List<CruisePointInfo> newList = new ArrayList<>(cruisePoints);
        newList.add(pointInfo);

        if (iotDevice != null) {
            iotDevice.setCruisePath(newList, new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(TAG, "response:" + response);
                    if (response.isSuccess()) {
                        pointInfo.setIndex(cruisePoints.size());
                        cruisePoints.add(pointInfo);
                        favoriteAdapter.addItem(pointInfo);
                        ToastUtil.show(getResources().getString(R.string.location_collect_success));
                    } else {
                        ToastUtil.show(getResources().getString(R.string.location_collect_failed));
                    }
                }
            });
        } else {
            Logger.warn(TAG, "updateCruisePath iotDevice is null");
        }
    }

    private void showCommonTab() {
        if (platformControlLayout.getVisibility() != View.VISIBLE) {
            favoriteLocationLayout.setVisibility(View.INVISIBLE);
            platformControlLayout.setVisibility(View.VISIBLE);
        }
        if (commonSettingLayout.getVisibility() != View.VISIBLE) {
            ptzContentLayout.setVisibility(View.INVISIBLE);
            commonSettingLayout.setVisibility(View.VISIBLE);
        }

        navigationLayout.setVisibility(VISIBLE);
        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * Inflated without a parent so the grid can supply its own layout params. The holder's
     * getDeviceHeight value becomes the view id, which onClick and initCommonActionUI compare with
     * CameraFeature view ids.
     */
    private EntryView createEntryView(PreviewHolder previewHolder) {
        EntryView entryView = (EntryView) LayoutInflater.from(this.getContext()).inflate(R.layout.item_common_action, null);
        entryView.setTitle(previewHolder.getDeviceName());
        entryView.setIcon(previewHolder.getDeviceWidth());
        entryView.setId(previewHolder.getDeviceHeight());
        return entryView;
    }

    /**
     * Creates a fresh alertDialog on every call and sets its listener, so confirm runs this call's
     * runnable.
     */
    private void showCloseAlarmReminder(Runnable runnable) {
        alertDialog = new CenterDialog().setHintText(getResources().getString(R.string.close_alarm_switch_reminder))
                .setLeftText(getResources().getString(R.string.cancel), true)
                .setRightText(getResources().getString(R.string.confirm), false);
        alertDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                runnable.run();
            }
        });

        // When the context is not a FragmentActivity the dialog is never shown and the runnable
        // never runs, so the switch stays as it was.
        Context context = getContext();
        if (context != null && context instanceof FragmentActivity) {
            DialogUtils.show(((FragmentActivity) context).getSupportFragmentManager(), alertDialog, "close_intelligent_prompt");
        }

    }

    private void deleteFavoriteLocation(final GuardPositionInfo guardPositionInfo, final CruisePointInfo pointInfo) {
        // A copy without the point is sent; cruisePoints loses the point only after success.
        List<CruisePointInfo> remainingPoints = new ArrayList<>(cruisePoints);
        boolean result = remainingPoints.remove(pointInfo);
        Logger.info(TAG, "deleteLocation:" + result);

        if (iotDevice != null) {
            // isGuardPosition is true only when a guard exists and sits on this exact point.
            final boolean isGuardPosition = guardPositionInfo != null ? guardPositionInfo.isSamePoint(pointInfo) : false;
            DeviceCallback deviceCallback = new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(TAG, "response:" + response.toString());
                    if (response.isSuccess()) {
                        ToastUtil.show(getResources().getString(R.string.delete_success));
                        cruisePoints.remove(pointInfo);
                        PresetImageStore.delete(PresetImageStore.getFileName(iotDevice.getDeviceId(), pointInfo.getX(), pointInfo.getY()));
                        favoriteAdapter.removeItem(pointInfo);
                        // Edit mode is switched off once the adapter's item count drops to 1.
                        if (favoriteAdapter.getItemCount() == 1) {
                            setFavoriteAdapterEditable(false);
                        }
                    } else {
                        ToastUtil.show(getResources().getString(R.string.delete_failed));
                        // The adapter already shows the disabled guard from before the request, so
                        // on failure it is set back to the original guard.
                        if (isGuardPosition) {
                            favoriteAdapter.setGuardPosition(guardPositionInfo);
                        }
                    }
                }
            };

            // Deleting the guard point sends the remaining path and a disabled copy of the guard
            // in one request, and shows the guard as disabled right away.
            if (isGuardPosition) {
                //删除守护点
                GuardPositionInfo newGuardPositionInfo = new GuardPositionInfo(guardPositionInfo);
                newGuardPositionInfo.setEnabled(0);
                Gson gson = new Gson();
                iotDevice.setCruisePathWithGuard(remainingPoints, gson.toJsonTree(newGuardPositionInfo), deviceCallback);
                favoriteAdapter.setGuardPosition(newGuardPositionInfo);
            } else {
                iotDevice.setCruisePath(remainingPoints, deviceCallback);
            }
        } else {
            Logger.warn(TAG, "deleteLocation iotDevice is null");
        }
    }

    /**
     * Confirm deletes the point and reports the action; cancel only dismisses.
     */
    private void showDeleteFavoriteDialog(final GuardPositionInfo guardPositionInfo, final CruisePointInfo item) {
        Logger.info(TAG, "showDeleteDialog, jcpPreset:" + item.getIndex());
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(this.getResources().getString(R.string.make_sure_to_delete_preset))
                .setLeftText(this.getResources().getString(R.string.cancel), false)
                .setRightText(this.getResources().getString(R.string.delete), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog source) {
                        source.dismiss();
                        deleteFavoriteLocation(guardPositionInfo, item);
                        CallStateHelper.reportDeleteFavorite(getContext());
                    }
                });
        DialogUtils.show(((FragmentActivity) getContext()).getSupportFragmentManager(), dialog, "preset_delete");
    }

    /**
     * Runs after each successful property refresh. When human detection is supported but off, the
     * device is told to disable face framing and tracking. The callback zeroes both cached values
     * and resyncs their entries whatever the response says.
     */
    private void disableHumanDetectAndMark() {
        if (!(iotDevice instanceof IotDeviceControl)) {
            Logger.debug(TAG, "disableHumanMovingAndFaceMark() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null || property.getHumanDetect() == null || property.getHumanDetect().getValue() == null) {
            Logger.warn(TAG, "sky property is null, return");
            return;
        }

        Logger.debug(TAG, "property.getHumanDetect():" + property.getHumanDetect());
        // Only a supported, explicitly disabled human detection sends the request; any other
        // enable value does nothing.
        if (property.getHumanDetect().isSupported() && property.getHumanDetect().getValue().getEnable() == 0) {
            this.iotDevice.disableFaceAndTracking(new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "disableHumanMovingAndFaceMark:" + response);
                    property.getFaceFrameSwitch().setValue(0);
                    property.getMovingObjectTracking().setValue(0);
                    refreshMarkHumanUI();
                    refreshHumanTrackUI();
                }
            });
        }
    }

    /**
     * Entering the tab turns off edit mode and rechecks PTZ support; when PTZ is unsupported,
     * properties are reloaded and the favorites rebuilt. Clicking the tab while it is already
     * visible only updates the tab selection.
     */
    private void showLocationTab() {
        CallStateHelper.reportLocationTab(getContext());
        if (favoriteLocationLayout.getVisibility() != View.VISIBLE) {
            platformControlLayout.setVisibility(View.INVISIBLE);
            commonSettingLayout.setVisibility(View.INVISIBLE);
            favoriteLocationLayout.setVisibility(View.VISIBLE);
            setFavoriteAdapterEditable(false);

            boolean result = updatePtzVisibility();
            if(result) {
                fetchPropertiesAndRefresh();
            }
        }
        navigationLayout.setVisibility(VISIBLE);
        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setSelected(false);
    }

    /**
     * 是否有云台操作权限.
     *
     * @return true hasPrivilege
     */
    private boolean hasPtzPrivilege() {
        // Single-channel cameras always have the privilege. Otherwise the friend record is looked
        // up by the iot id of the parent camera, or of this camera when there is no parent. No
        // record, or no cameraInfo, means false.
        if (this.cameraInfo != null) {
            if (this.cameraInfo.isSingleChannel()) {
                return true;
            } else {
                String productKey = (this.cameraInfo.getParent() != null ? this.cameraInfo.getParent() : this.cameraInfo).getIotId();
                FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(productKey);
                if (friendInfo != null) {
                    return friendInfo.hasPtzPrivilege();
                }
            }
        }

        return false;
    }

    /**
     * The platform and favorites layouts exclude each other, and inside the platform layout the
     * PTZ content and common settings do too. Each pair is switched only when its target is not
     * already visible.
     */
    private void showControlTab() {
        if (platformControlLayout.getVisibility() != View.VISIBLE) {
            favoriteLocationLayout.setVisibility(View.INVISIBLE);
            platformControlLayout.setVisibility(View.VISIBLE);
        }
        if (ptzContentLayout.getVisibility() != View.VISIBLE) {
            ptzContentLayout.setVisibility(View.VISIBLE);
            commonSettingLayout.setVisibility(View.INVISIBLE);
        }

        navigationLayout.setVisibility(VISIBLE);

        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);
    }

    /**
     * Needs both the PTZ capacity and the privilege. getCapacity is called twice, so the null
     * check protects the second call.
     */
    private boolean isPtzSupported() {
        if (getCapacity() == null || !getCapacity().hasPtzType()) {
            Logger.warn(TAG, "has not ptz capacity, don't request preset");
            return false;
        }

        if (!hasPtzPrivilege()) {
            Logger.warn(TAG, "has not ptz privilege, don't request preset");
            return false;
        }
        return true;

    }

    private void showGuardPositionDialog(final GuardPositionInfo guardPositionInfo, final CruisePointInfo
            pointInfo) {
        // Long-clicking the current guard point offers to cancel it; any other point offers to
        // make it the guard.
        final boolean isGuardPosition = guardPositionInfo != null ? guardPositionInfo.isSamePoint(pointInfo) : false;
        if (guardPositionDialog == null) {
            guardPositionDialog = new CenterDialog().setHintText(getResources().getString(R.string.guard_position_reminder))
                    .setLeftText(getResources().getString(R.string.cancel), true)
                    .setRightText(getResources().getString(R.string.confirm), false);
        }
        guardPositionDialog.setHintText(getResources().getString(isGuardPosition ? R.string.cancel_guard_position : R.string.guard_position_reminder));

        guardPositionDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                GuardPositionInfo newGuardPositionInfo;
                // Cancelling keeps the existing guard data with enabled 0. A new guard is built
                // from the point with enabled 1 and a name from its index; for example, index 2
                // gives Position2.
                if (isGuardPosition) {
                    newGuardPositionInfo = new GuardPositionInfo(guardPositionInfo);
                    newGuardPositionInfo.setEnabled(0);
                } else {
                    newGuardPositionInfo = new GuardPositionInfo(pointInfo);
                    newGuardPositionInfo.setEnabled(1);
                    newGuardPositionInfo.setName("Position" + pointInfo.getIndex());
                }

                setGuardPosition(newGuardPositionInfo);
            }
        });

        Context context = getContext();
        if (context != null && context instanceof FragmentActivity) {
            DialogUtils.show(((FragmentActivity) context).getSupportFragmentManager(), guardPositionDialog, "guardPositionDialog");
        }

    }

    /**
     * The common tab is marked selected first, but showControlTab at the end overrides that, so
     * the panel starts on the control tab.
     */
    private void initTabs() {
        navigationLayout = rootView.findViewById(R.id.layout_camera_navigation);
        commonTab = rootView.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = rootView.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = rootView.findViewById(R.id.view_camera_detail_tab_location);

        commonTab.setSelected(true);
        controlTab.setSelected(false);
        locationTab.setSelected(false);

        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);
        showControlTab();
    }

    /**
     * Nothing happens without a device. On code 200 the cruise entry is locked and polled until
     * the device reports a mode other than 3.
     */
    private void startCruise() {
        if (iotDevice != null) {
            CallStateHelper.reportCruise(getContext());
            iotDevice.startCruise(new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(TAG, "onCruiseClick response:" + response.toString());
                    if (response.getCode() == 200) {
                        getCruiseViewStateDelegation().setLocked(true);
                        startCruiseTask();
                    } else {
                        ToastUtil.show(getResources().getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Expects mode 3, the value syncPtzOperationMode also treats as cruise. The first check runs
     * after 1 s, then every 1.5 s.
     */
    private void startCruiseTask() {
        cancelTask(cruiseTask);
        cruiseTask = new CheckPTZModeTask(getCruiseViewStateDelegation(), 3);
        timer.schedule(cruiseTask, 1000, 1500);
    }

    /**
     * Creates one holder per CameraFeature in enum order. UNATTENDED and TALKBACK_HANDOFF use the
     * two-argument constructor with false. UNATTENDED is switched later by applyUnattendedInfo,
     * and initCapacityUI sets TALKBACK_HANDOFF to false again.
     */
    private void initEntryViews(Context context) {
        this.entryViewMap = new LinkedHashMap<>();
        for (CameraFeature feature : CameraFeature.values()) {
            if (feature == CameraFeature.UNATTENDED || feature == CameraFeature.TALKBACK_HANDOFF) {
                entryViewMap.put(feature.getViewId(), new PreviewHolder(feature, false));
            } else {
                entryViewMap.put(feature.getViewId(), new PreviewHolder(feature));
            }
        }
    }

    /**
     * On code 200 the calibrate control is locked and polled until the device leaves mode 1; other
     * codes show a failure toast.
     */
    private void startPtzCalibration() {
        this.iotDevice.calibratePtz(0, new ResponseCallback<Integer>() {
            @Override
            public Class<?> getResultClass() {
                return Integer.class;
            }

            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<Integer> response) {
                Logger.debug(TAG, "onPtzCalibrateClick response:" + response);
                if (response.getCode() == 200) {
                    presetDelegation.setLocked(true);
                    startPresetTask();
                } else {
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * The edit button reads cancel while editing and edit otherwise.
     */
    private void setFavoriteAdapterEditable(boolean editable) {
        favoriteAdapter.setEditable(editable);
        editFavoritesView.setText(editable ? R.string.cancel : R.string.edit);
    }

    /**
     * The guard is serialised with Gson into a JSON tree. The adapter shows the new guard only
     * after the device accepts it.
     */
    private void setGuardPosition(GuardPositionInfo guardPositionInfo) {
        if (iotDevice != null) {
            Gson gson = new Gson();
            iotDevice.setGuardPosition(gson.toJsonTree(guardPositionInfo), new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setGuardPosition:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getResources().getString(R.string.setting_success));
                        favoriteAdapter.setGuardPosition(guardPositionInfo);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Uses the same polling schedule as the cruise task, but expects mode 1.
     */
    private void startPresetTask() {
        cancelTask(presetTask);
        presetTask = new CheckPTZModeTask(presetDelegation, 1);
        timer.schedule(presetTask, 1000, 1500);
    }

    /**
     * Rebuilds the feature grid from entryViewMap. It runs at construction, from initCapacityUI
     * and from applyUnattendedInfo, so it clears the grid first and must tolerate repeated runs.
     */
    private void initCommonActionUI() {
        Logger.debug(TAG, "initCommonActionUI");
        commonSettingLayout = rootView.findViewById(R.id.layout_common_setting);
        this.gridLayout = rootView.findViewById(R.id.layout_grid);
        this.gridLayout.removeAllViews();
        int count = 0;
        EntryViewDelegation streamInfoDelegation = null;
        for (Map.Entry<Integer, PreviewHolder> entry : this.entryViewMap.entrySet()) {
            PreviewHolder previewHolder = entry.getValue();

            // A delegation is created once per holder, hidden holders included, so
            // setDelegationEnabled and applyPrivilege can reach every feature. TALKBACK_HANDOFF
            // gets a ViewEnableState, CRUISE a CruiseDelegation, and the rest an
            // EntryViewDelegation.
            if (previewHolder.getStreamInfo() == null) {
                if (previewHolder.getDeviceHeight() == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
                    streamInfoDelegation = new ViewEnableState(previewHolder.getView());
                } else if (previewHolder.getDeviceHeight() == CameraFeature.CRUISE.getViewId()) {
                    streamInfoDelegation = new CruiseDelegation(previewHolder.getView());
                } else {
                    streamInfoDelegation = new EntryViewDelegation(previewHolder.getView());
                }
                previewHolder.setStreamInfo(streamInfoDelegation);
                delegationList.add(streamInfoDelegation);
            }


            if (!previewHolder.isVisible()) {
                Logger.debug(TAG, previewHolder.getDeviceName() + " has not capacity");
                continue;
            }

            // Views are created lazily and then kept, so selection state survives rebuilds; this
            // object is their click listener.
            if (previewHolder.getView() == null) {
                View view = createEntryView(previewHolder);
                view.setOnClickListener(this);
                previewHolder.setView(view);
            }


            // Rebinding is needed because the holder's view may have been created after its
            // delegation.
            previewHolder.getStreamInfo().bindView(previewHolder.getView());

            // The row is count / columns + 1, leaving row 0 free, and the column is count %
            // columns with weight 1. With 4 columns, the sixth visible entry (count 5) goes to row
            // 2, column 1. Every row after the first used one gets the extra top margin.
            GridLayout.Spec rowSpec = GridLayout.spec(count / gridLayout.getColumnCount() + 1, 1);
            GridLayout.Spec columnSpec = GridLayout.spec(count % gridLayout.getColumnCount(), 1, 1);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            if (count / gridLayout.getColumnCount() + 1 > 1) {
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_90);
            }
            this.gridLayout.addView(previewHolder.getView(), layoutParams);
            ++count;
        }
        // Selection is resynced from properties after the rebuild.
        refreshCommonSettingUIState();
    }

    /**
     * Rebuilds cruisePoints from the cached cruise path and pushes it to the adapter. Without
     * cameraInfo or properties the list is emptied, so no points from an earlier camera remain.
     */
    private void refreshFavoriteList() {
        if (this.cameraInfo == null) {
            cruisePoints.clear();
            if (this.favoriteAdapter != null) {
                favoriteAdapter.setItems(cruisePoints);
            }
            return;
        }

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "skyProperty is null");
            cruisePoints.clear();
            if (this.favoriteAdapter != null) {
                favoriteAdapter.setItems(cruisePoints);
            }
            return;
        }

        cruisePoints.clear();
        DataHolder<CruisePointInfo[]> cruisePath = property.getCruisePath();
        if (cruisePath != null) {
            CruisePointInfo[] list = cruisePath.getValue();
            // Points are appended one by one into the mirror list; a null or empty array leaves it
            // empty.
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    CruisePointInfo data = list[i];
                    cruisePoints.add(data);
                }
            } else {
                Logger.debug(TAG, "cruisePath is null");
            }
        } else {
            Logger.debug(TAG, "refreshCruisePath, cruisePath is null");
        }

        if (favoriteAdapter != null) {
            favoriteAdapter.setItems(cruisePoints);
        }

        // The guard position is passed on every refresh. The guard flag and the hint visibility
        // change only when support differs from what the adapter currently shows.
        DataHolder<GuardPositionInfo> guardPosition = property.getGuardPosition();
        Logger.debug(TAG, "guardPosition:" + guardPosition);
        if (guardPosition != null) {
            if (favoriteAdapter != null) {
                favoriteAdapter.setGuardPosition(guardPosition.getValue());
                if (!favoriteAdapter.getShowGuard().equals(guardPosition.isSupported())) {
                    favoriteAdapter.setShowGuard(guardPosition.isSupported());
                    guardHintView.setVisibility(guardPosition.isSupported() == true ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Only EntryView views are relabelled; a feature whose view has not been created yet is
     * skipped.
     */
    private void updateEntryIcon(CameraFeature feature, int hintId, int iconId) {
        View convertView = entryViewMap.get(feature.getViewId()).getView();
        if (convertView != null && convertView instanceof EntryView) {
            EntryView entryView = (EntryView) convertView;
            entryView.setIcon(iconId);
            entryView.setTitle(hintId);
        }
    }

    /**
     * Needs iotDevice, so it runs from bindCameraInfo after the device is created; each call
     * replaces the adapter and its listener. Item click moves the PTZ and ignores the reply. Long
     * click opens the guard dialog, delete opens the confirm dialog, and add saves the current
     * position.
     */
    private void initFavoriteList() {
        String iotId = iotDevice.getDeviceId();
        favoriteAdapter = new FavoriteLocationItemAdapter(iotId);
        favoriteAdapter.setOnItemActionListener(new FavoriteLocationItemAdapter.OnItemActionListener() {

            @Override
            public void onDeleteClick(View view, GuardPositionInfo guardPositionInfo, CruisePointInfo item) {
                showDeleteFavoriteDialog(guardPositionInfo, item);
            }

            @Override
            public void onItemClick(View view, CruisePointInfo item) {
                iotDevice.moveToPtzLocation(item.getX(), item.getY(), new DeviceCallback() {
                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                    }
                });

                CallStateHelper.reportMoveToFavorite(getContext());
            }

            @Override
            public boolean onItemLongClick(View view, GuardPositionInfo guardPositionInfo, CruisePointInfo item) {
                showGuardPositionDialog(guardPositionInfo, item);
                return true;
            }

            @Override
            public void onAddClick(View view, CruisePointInfo item) {
                addFavoriteLocation();
            }
        });

        favoriteListView.setAdapter(favoriteAdapter);
    }

    /**
     * Lays the favorites out in two columns, with spacing taken from two dimension resources.
     */
    private void initFavoriteView() {
        favoriteLocationLayout = rootView.findViewById(R.id.layout_favorite_location);
        editFavoritesView = rootView.findViewById(R.id.view_edit_favorites);
        guardHintView = rootView.findViewById(R.id.view_guard_hint);
        favoriteListView = rootView.findViewById(R.id.view_favorite_location_list);

        editFavoritesView.setOnClickListener(this);
        favoriteListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        favoriteListView.addItemDecoration(new GridItemDecoration(getResources().getDimensionPixelOffset(R.dimen.lazydimen_7),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_13)));
    }

    /**
     * Reinflates the PTZ panel for controlStyle into the platform container, replacing any
     * previous child. Field lookups go through rootView after the new layout is added, so they
     * point at the new views. The rocker listener is told about the new rocker each time.
     */
    private void initPlatformControlUI() {
        Logger.info(TAG, "initPlatformControlUI, controlStyle : " + controlStyle);
        if (this.platformControlLayout != null) {
            this.platformControlLayout.removeAllViews();
        } else {
            this.platformControlLayout = rootView.findViewById(R.id.layout_platform_control);
        }

        View layoutView = null;
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        switch (controlStyle) {
            case STYLE_DEFAULT:
                layoutView = inflater.inflate(R.layout.layout_ptz_style_default, null);
                break;
            case STYLE_ZOOM_1:
                layoutView = inflater.inflate(R.layout.layout_ptz_style_new_zoom_style1, null);
                // Style 1 sets both zoom buttons to the lazydimen_150 height.
                ZoomButton doublingZoomButton = layoutView.findViewById(R.id.view_zoom_doubling);
                doublingZoomButton.setZoomButtonHeight((int) getResources().getDimension(R.dimen.lazydimen_150));
                ZoomButton focalZoomButton = layoutView.findViewById(R.id.view_zoom_focal);
                focalZoomButton.setZoomButtonHeight((int) getResources().getDimension(R.dimen.lazydimen_150));
                break;
            case STYLE_ZOOM_2:
                layoutView = inflater.inflate(R.layout.layout_ptz_style_new_zoom_style2, null);
                break;
        }

        layoutView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        platformControlLayout.addView(layoutView);

        this.ptzContentLayout = rootView.findViewById(R.id.layout_ptz_content);
        this.focalZoomButton = rootView.findViewById(R.id.view_zoom_focal);
        this.doublingZoomButton = rootView.findViewById(R.id.view_zoom_doubling);
        this.rockerView = rootView.findViewById(R.id.view_rocker);
        if (rockerViewListener != null) {
            rockerViewListener.bindRockerView(this.rockerView);
        }
        this.ptzCalibrateView = rootView.findViewById(R.id.view_ptz_calibrate);
        this.addFavoriteView = rootView.findViewById(R.id.view_add_favorite_position);
        this.ptzCalibrateView.setOnClickListener(this);
        this.addFavoriteView.setOnClickListener(this);

        // Each rebuild makes new zoom controls; updateControlStyle gives them the device
        // afterwards.
        jcoZoomControlDelegate = new ZoomFocalControl();
        focalZoomButton.setOnZoomClickListener(jcoZoomControlDelegate);
        zoomDoublingDelegate = new ZoomDoublingControl();
        doublingZoomButton.setOnZoomClickListener(zoomDoublingDelegate);
    }

    public void refreshBinocularState(DisplayStyle displayStyle) {
        refreshPropertyValue(displayStyle);
    }

    /**
     * A missing holder or view counts as not selected, so toggles read as off before the grid is
     * built.
     */
    public boolean isEntrySelected(CameraFeature feature) {
        if (this.entryViewMap.get(feature.getViewId()) != null && this.entryViewMap.get(feature.getViewId()).getView() != null) {
            return this.entryViewMap.get(feature.getViewId()).getView().isSelected();
        }
        return false;
    }

    /**
     * Performs the full build: inflate, grid, PTZ panel, favorites, then tabs. The PTZ delegations
     * come last because they need the views found in the earlier steps.
     */
    @Override
    public void onBackground() {
        rootView = (ViewGroup) inflate(getContext(), R.layout.layout_sky_camera_control_v2, this);
        initCommonActionUI();
        initPlatformControlUI();
        initFavoriteView();
        initTabs();
        initPtzDelegates();
    }

    /**
     * Follows the same flow as onAreaDetectClick, applied to human detection, including the
     * storage probe; success refreshes with count 3.
     */
    protected void onHumanShapeClick(boolean deleteStorage) {
        if (!(iotDevice instanceof IotDeviceControl)) {
            Logger.debug(TAG, "onHumanShapeClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null || property.getHumanDetect() == null) {
            Logger.warn(TAG, "sky property is null, return");
            return;
        }

        boolean isSelected = isEntrySelected(CameraFeature.HUMAN_DETECT);

        int storageMode = property.getStorageRecordMode() != null ? property.getStorageRecordMode().getValue() : -1;
        DetectHumanConfig detectHumanDto = property.getHumanDetect().getValue();
        if (deleteStorage && isSelected && storageMode == 1) {
            boolean willDisabled = false;
            detectHumanDto.setEnable(0);
            willDisabled = !property.hasDetectionEnabled();
            detectHumanDto.setEnable(1);

            if (willDisabled) {
                showCloseAlarmReminder(new Runnable() {
                    @Override
                    public void run() {
                        onHumanShapeClick(false);
                    }
                });
                return;
            }
        }

        int position = isEntrySelected(CameraFeature.HUMAN_DETECT) ? 0 : 1;
        setEntryViewSelected(CameraFeature.HUMAN_DETECT, position == 1);

        detectHumanDto.setEnable(position);
        ((IotDeviceControl) iotDevice).setHumanDetect(detectHumanDto, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.info(TAG, "onHumanShapeClick:" + response);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtil.show(detectHumanDto.getEnable() == 1 ? getResources().getString(R.string.human_detection_on_v2) : getResources().getString(R.string.human_detection_off_v2));
                    startRefreshTask(3);
                } else {
                    setEntryViewSelected(CameraFeature.HUMAN_DETECT, position != 1);
                    detectHumanDto.setEnable(detectHumanDto.getEnable() == 1 ? 0 : 1);
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Follows the same flow again for motion detection. The storage check is written nested but
     * has the same three conditions; success refreshes with count 2.
     */
    protected void onMotionDetectClick(boolean deleteStorage) {
        if (!(iotDevice instanceof IotDeviceControl)) {
            Logger.debug(TAG, "onMotionDetectClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if ((property == null || property.getMotionDetect() == null)) {
            Logger.warn(TAG, "sky property is null, return");
            return;
        }
        DetectMotionConfig detectMotionConfig = property.getMotionDetect().getValue();

        boolean isSelected = isEntrySelected(CameraFeature.MOTION_DETECT);
        int storageMode = property.getStorageRecordMode() != null ? property.getStorageRecordMode().getValue() : -1;
        if (deleteStorage && isSelected) {
            if (storageMode == 1) {
                boolean willDisable = false;
                detectMotionConfig.setEnable(0);
                willDisable = !property.hasDetectionEnabled();
                detectMotionConfig.setEnable(1);
                if (willDisable) {
                    showCloseAlarmReminder(new Runnable() {
                        @Override
                        public void run() {
                            onMotionDetectClick(false);
                        }
                    });
                    return;
                }
            }
        }

        int position = isEntrySelected(CameraFeature.MOTION_DETECT) ? 0 : 1;
        setEntryViewSelected(CameraFeature.MOTION_DETECT, position == 1);
        detectMotionConfig.setEnable(position);
        ((IotDeviceControl) iotDevice).setMotionDetect(detectMotionConfig, new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.info(TAG, "onMotionDetectClick:" + response);

                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtil.show(detectMotionConfig.getEnable() == 1 ? getResources().getString(R.string.motion_detect_on) : getResources().getString(R.string.motion_detect_off));
                    startRefreshTask(2);
                } else {
                    setEntryViewSelected(CameraFeature.MOTION_DETECT, position != 1);
                    detectMotionConfig.setEnable(detectMotionConfig.getEnable() == 1 ? 0 : 1);
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    @Override
    public void onForeground() {

    }

    /**
     * Follows the face-marking flow and SettingDialogs path for moving object tracking. Left and
     * cancel resync from the cached tracking value, and only enabling starts a refresh.
     */
    public void onMovingTrackingClick() {
        DeviceProperties property = (DeviceProperties) this.cameraInfo.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        final int position = isEntrySelected(CameraFeature.HUMAN_TRACK) ? 0 : 1;
        setEntryViewSelected(CameraFeature.HUMAN_TRACK, position == 1);

        CallStateHelper.reportHumanTrack(getContext());
        DeviceCallback callback = new DeviceCallback() {
            @Override
            public boolean runOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.debug(TAG, "movingTrackingViewOnClick, response:" + deviceResponse + "," + "hasResumed:" + hasResumed);
                if (!hasResumed) {
                    return;
                }

                if (200 == deviceResponse.getCode()) {
                    property.getMovingObjectTracking().setValue(position);
                    if (position == 1) {
                        ToastUtil.show(getResources().getString(R.string.people_track_on));
                        startRefreshTask(3);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.people_track_off));
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.setting_failed));
                    refreshHumanTrackUI();
                }
            }
        };
        SettingDialogs.showConfirmIfNeeded(this.getContext(), SettingDialogs.SettingType.HUMAN_TRACK, position, property.getHumanDetect(), this.iotDevice, callback,
                new CenterDialog.CancelListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        refreshHumanTrackUI();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        SettingDialogs.apply(SettingDialogs.SettingType.HUMAN_TRACK, position, property.getHumanDetect(), iotDevice, callback);
                    }

                    @Override
                    public void onCancel() {
                        refreshHumanTrackUI();
                    }
                });
    }

    /**
     * Does nothing until a camera is bound. Resyncs every entry, the PTZ visibility and the
     * favorites list from cached properties, without querying the device.
     */
    public void refreshCommonSettingUIState() {
        Logger.info(TAG, "refreshCommonSettingUIState:" + (cameraInfo != null));
        if (cameraInfo == null) {
            return;
        }

        refreshHumanTrackUI();
        refreshMarkHumanUI();
        refreshWdrUI();
        refreshDetectionSwitchesUI();
        updatePtzVisibility();
        refreshLensCoverUI();
        refreshFavoriteList();
    }

    /**
     * Reads properties synchronously on the io scheduler and acts on the main thread. Mode 3
     * relocks cruise and restarts its poller; mode 1 does the same for calibration. Locks released
     * in onPause therefore return while the device is still in those modes.
     */
    public void syncPtzOperationMode() {
        Observable.create(new ObservableOnSubscribe<DeviceProperties>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceProperties> e) throws Exception {
                DeviceProperties properties = (DeviceProperties) iotDevice.getPropertiesSync();
                if (!e.isDisposed()) {
                    e.onNext(properties);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceProperties>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DeviceProperties properties) {
                        IntProperty ptzOperationMode = properties.getPtzOperationMode();
                        Logger.debug(TAG, "ptzOperationMode:" + ptzOperationMode);
                        if (ptzOperationMode != null) {
                            int mode = ptzOperationMode.getValue();
                            if (mode == 3) {
                                getCruiseViewStateDelegation().setLocked(true);
                                startCruiseTask();
                            } else if (mode == 1) {
                                presetDelegation.setLocked(true);
                                startPresetTask();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A null package changes nothing. When the package is available, the grid is rebuilt so the
     * newly visible entry gets a view, and only then is its selection set; setEntryViewSelected
     * before the rebuild would find no view.
     */
    public void applyUnattendedInfo(CallPackageInfo packageInfo) {
        if (packageInfo != null) {
            if (packageInfo.isAvailable()) {
                setDelegationEnabled(CameraFeature.UNATTENDED, true);
                initCommonActionUI();
                setEntryViewSelected(CameraFeature.UNATTENDED, packageInfo.isReminderStatus());
            } else {
                setDelegationEnabled(CameraFeature.UNATTENDED, false);
            }
        }
    }

    /**
     * Order matters. The device is created from cameraInfo first, because initFavoriteList reads
     * its id and getCapacity needs it; the style is chosen last.
     */
    public void bindCameraInfo(CameraInfo cameraInfo, DisplayStyle displayStyle) {
        this.cameraInfo = cameraInfo;
        this.iotDevice = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        initFavoriteList();
        initCapacityUI();
        refreshBinocularState(displayStyle);
    }

    /**
     * Passes false to setMuted on the PTZ, calibrate, cruise and focal zoom delegations and on
     * every entry delegation, then hides the favorites edit button and list.
     */
    public void disableAllControls() {
        this.ptzPanelDelegation.setMuted(false);
        this.presetDelegation.setMuted(false);
        this.getCruiseViewStateDelegation().setMuted(false);
        this.focalZoomDelegation.setMuted(false);

        for (ToggleBase delegation : this.delegationList) {
            if (null != delegation && delegation instanceof EntryViewDelegation) {
                ((EntryViewDelegation) delegation).setMuted(false);
            }
        }

        this.editFavoritesView.setVisibility(View.GONE);
        this.favoriteListView.setVisibility(View.GONE);
    }

    public List<ToggleBase> getDelegationList() {
        return this.delegationList;
    }

    /**
     * True shows only the PTZ panel and hides the navigation bar. False returns to the normal
     * control tab with navigation shown.
     */
    public void setPlatformVisible(boolean isVisible) {
        if (isVisible) {
            platformControlLayout.setVisibility(View.VISIBLE);
            ptzContentLayout.setVisibility(View.VISIBLE);
            commonSettingLayout.setVisibility(View.INVISIBLE);
            favoriteLocationLayout.setVisibility(View.INVISIBLE);
            navigationLayout.setVisibility(View.GONE);
        } else {
            showControlTab();
        }
    }

    /**
     * Dispatches by view id. Entry views carry CameraFeature view ids, while the PTZ and favorites
     * buttons carry their layout ids. Detection toggles start with the storage check enabled.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == CameraFeature.CRUISE.getViewId()) {
            onCruiseClick();
        } else if (viewId == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
            this.onTalkbackHandoffClick();
        } else if (viewId == CameraFeature.HUMAN_TRACK.getViewId()) {
            this.onMovingTrackingClick();
        } else if (viewId == CameraFeature.MARK_HUMAN.getViewId()) {
            this.onFaceMarkSwitchClick();
        } else if (viewId == CameraFeature.HUMAN_DETECT.getViewId()) {
            this.onHumanShapeClick(true);
        } else if (viewId == CameraFeature.MOTION_DETECT.getViewId()) {
            this.onMotionDetectClick(true);
        } else if (viewId == CameraFeature.AREA_DETECT.getViewId()) {
            this.onAreaDetectClick(true);
        } else if (viewId == CameraFeature.CROSS_DETECT.getViewId()) {
            this.onCrossBorderDetectClick(true);
        } else if (viewId == CameraFeature.FACE_ENHANCE.getViewId()) {
            ToastUtil.show(this.getContext().getString(R.string.setting_no_support_device));
        } else if (viewId == CameraFeature.WDR.getViewId()) {
            this.onWdrSwitchClick();
        } else if (viewId == CameraFeature.MANUAL_ALARM.getViewId()) {
            this.onManualAlarmClick();
        } else if (viewId == CameraFeature.UNATTENDED.getViewId()) {
            // Turning unattended off asks for confirmation first; turning it on is sent directly.
            if (this.isEntrySelected(CameraFeature.UNATTENDED)) {
                showCloseUnattendedDialog();
            } else {
                this.requestUnattendedMode(true);
            }
        } else if (viewId == CameraFeature.LENS_COVER.getViewId()) {
            this.onLensCoverClick();
        } else if (viewId == R.id.view_ptz_calibrate) {
            CallStateHelper.reportPtzCalibrate(this.getContext());
            this.onPtzCalibrateClick();
        } else if (v.getId() == R.id.view_add_favorite_position) {
            addFavoriteLocation();
        } else if (viewId == R.id.view_edit_favorites) {
            CallStateHelper.reportEditFavorites(this.getContext());
            setFavoriteAdapterEditable(!favoriteAdapter.isEditable());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        timer.cancel();
    }

    /**
     * Stops both pollers and unlocks cruise and calibration; onResume relocks them through
     * syncPtzOperationMode if the device is still in those modes.
     */
    @Override
    public void onPause() {
        hasResumed = false;
        this.cancelTask(this.cruiseTask);
        this.cancelTask(this.presetTask);
        getCruiseViewStateDelegation().setLocked(false);
        this.presetDelegation.setLocked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Re-enables response handling, resyncs from cached properties, restores PTZ locks from the
     * device and refetches unattended info.
     */
    @Override
    public void onResume() {
        hasResumed = true;
        refreshCommonSettingUIState();
        syncPtzOperationMode();
        refreshFavoriteList();
        getUnattendedDeviceInfo();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.view_camera_detail_tab_common:
                this.showCommonTab();
                break;
            case R.id.view_camera_detail_tab_control:
                this.showControlTab();
                break;
            case R.id.view_camera_detail_tab_location:
                this.showLocationTab();
                break;
            default:
                Logger.warn(TAG, "invalid view id,check it please!");
                break;
        }
    }

    @Override
    public void release() {

    }

    /**
     * Without a capacity, every control is disabled. Otherwise each entry's visibility follows one
     * capacity flag and TALKBACK_HANDOFF is always hidden. The favorites follow PTZ capacity plus
     * privilege, and the grid is rebuilt to apply the result.
     */
    public void initCapacityUI() {
        CommonDeviceCapacity deviceCapacity = this.getCapacity();
        Logger.debug(TAG, "initCapacityUI:" + deviceCapacity);
        if (deviceCapacity == null) {
            Logger.info(TAG, "initCapacityUI, camera or capacityInterface is null");
            disableAllControls();
            return;
        }

        if (ptzPanelDelegation != null) {
            Logger.info(TAG, "isSupportPTZControl:" + deviceCapacity.hasPtzType());
            ptzPanelDelegation.setMuted(deviceCapacity.hasPtzType());
            presetDelegation.setMuted(deviceCapacity.hasPtzType());
            // Example: PTZ capacity without the privilege gives INVISIBLE, which hides the views
            // but keeps their space in the layout.
            int visibility = deviceCapacity.hasPtzType() && this.hasPtzPrivilege() ? View.VISIBLE : View.INVISIBLE;
            this.editFavoritesView.setVisibility(visibility);
            this.favoriteListView.setVisibility(visibility);
        }

        setDelegationEnabled(CameraFeature.CRUISE, deviceCapacity.hasPtzType());
        setDelegationEnabled(CameraFeature.MARK_HUMAN, deviceCapacity.hasMarkFace());
        setDelegationEnabled(CameraFeature.HUMAN_DETECT, deviceCapacity.hasPd());
        setDelegationEnabled(CameraFeature.MOTION_DETECT, deviceCapacity.hasMd());
        setDelegationEnabled(CameraFeature.AREA_DETECT, deviceCapacity.hasVgrect());
        setDelegationEnabled(CameraFeature.CROSS_DETECT, deviceCapacity.hasVgline());
        setDelegationEnabled(CameraFeature.FACE_ENHANCE, deviceCapacity.hasFaceEnhancement());
        setDelegationEnabled(CameraFeature.WDR, deviceCapacity.hasWdr());
        setDelegationEnabled(CameraFeature.MANUAL_ALARM, deviceCapacity.hasSpeaker());
        setDelegationEnabled(CameraFeature.TALKBACK_HANDOFF, false);
        setDelegationEnabled(CameraFeature.HUMAN_TRACK, deviceCapacity.hasMoveTrack());
        setDelegationEnabled(CameraFeature.LENS_COVER, deviceCapacity.hasLenscover());
        initCommonActionUI();
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        bindCameraInfo(cameraInfo, null);
    }

    @Override
    public void setNavigationViewVisibility(int visible) {
        if (navigationLayout != null) {
            navigationLayout.setVisibility(visible);
        }
    }

    public void setPlayOperationCallBack(PlayOperationCallback playOperationCallback) {
        this.playOperationCallback = playOperationCallback;
    }

    public void setPositionSwapClickListener(OnClickListener listener) {

    }

    /**
     * Binds the current rocker only once. After a style rebuild, only the listener from
     * setUpdateRockViewListener is told about the new rocker.
     */
    public void setPtzControlDelegate(CameraDelegate ptzControlDelegate) {
        ptzControlDelegate.bindRockerView(this.rockerView);
    }

    public void setRefreshViewStatusListener(RefreshStatusListener listener) {
        this.refreshStatusListener = listener;
    }

    public void setUpdateRockViewListener(RockerViewListener rockerViewListener) {
        this.rockerViewListener = rockerViewListener;
    }

    /**
     * Chooses the PTZ layout style from zoom support and display style, rebuilds the panel when
     * the style changes, and hands the device to the zoom controls.
     */
    public void updateControlStyle(DisplayStyle displayStyle, boolean requestCompleted) {
        Logger.debug(TAG, "refreshControlStyle, controlStyle : " + controlStyle);

        boolean isSupportedDigital = false;
        boolean isSupportedOptical = false;

        int newStyle = STYLE_DEFAULT;
        // Zoom products always use style 1 and count as supporting both zoom kinds.
        if (DeviceUtils.isZoomDevice(cameraInfo.getProductKey())) {
            isSupportedDigital = true;
            isSupportedOptical = true;
            newStyle = STYLE_ZOOM_1;
        } else {
            DeviceProperty deviceProperty = cameraInfo.getIpcState();
            if ((deviceProperty instanceof DeviceProperties)) {
                DeviceProperties skyPropertyValue = (DeviceProperties) deviceProperty;
                if (skyPropertyValue != null && skyPropertyValue.getZoom() != null) {
                    ZoomInfo zoomInfo = skyPropertyValue.getZoom().getValue();
                    isSupportedDigital = zoomInfo.getDigitalMax() > 0;
                    isSupportedOptical = zoomInfo.getOpticalMax() > 0;
                    // With fresh data, any zoom support picks style 2 for a LIST display and style
                    // 1 otherwise. For example, digitalMax 4 and opticalMax 0 with a null display
                    // style gives style 1. Without fresh data, a default style stays default and
                    // an existing zoom style is re-picked only for the display style.
                    if (requestCompleted) {
                        if (isSupportedDigital || isSupportedOptical) {
                            newStyle = (displayStyle != null && displayStyle.getStyle() == DisplayStyle.Style.LIST) ? STYLE_ZOOM_2 : STYLE_ZOOM_1;
                        }
                    } else {
                        if (controlStyle <= STYLE_DEFAULT) {
                            newStyle = STYLE_DEFAULT;
                        } else {
                            newStyle = (displayStyle != null && displayStyle.getStyle() == DisplayStyle.Style.LIST) ? STYLE_ZOOM_2 : STYLE_ZOOM_1;
                        }
                    }
                }
            }
        }

        // A rebuild recreates the PTZ views, so the delegations must be rebound right after it.
        if (newStyle != controlStyle) {
            controlStyle = newStyle;
            initPlatformControlUI();
            initPtzDelegates();
        }

        if (jcoZoomControlDelegate != null) {
            jcoZoomControlDelegate.setDevice(iotDevice);
        } else {
            Logger.warn(TAG, "setDevice: but jcoZoomControlDelegate is null.");
        }

        if (zoomDoublingDelegate != null) {
            zoomDoublingDelegate.setDevice(iotDevice);
        } else {
            Logger.warn(TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }

        // Zoom styles set force-hide on both zoom delegations; the muted calls below still receive
        // the support flags.
        if (controlStyle > STYLE_DEFAULT) {
            this.focalZoomDelegation.setForceHide(true);
            this.doublingZoomDelegation.setForceHide(true);
        }

        this.focalZoomDelegation.setMuted(isSupportedOptical);
        this.doublingZoomDelegation.setMuted(isSupportedDigital);

    }

    /**
     * Safe with null. Cancelling stops future runs only; the field keeps the cancelled task until
     * a new one replaces it.
     */
    public void cancelTask(TimerTask timerTask) {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public void onRestart() {

    }

    /**
     * Passes the PTZ privilege to setFocused of the PTZ, calibrate, cruise and both zoom
     * delegations, and the operation permission to every entry delegation.
     */
    public void applyPrivilege(String productKey) {
        FriendInfo privilegeInfo = FriendManager.getInstance().getFriendInfo(productKey);
        Logger.info(TAG, "privilegeInfo:" + privilegeInfo);
        this.ptzPanelDelegation.setFocused(privilegeInfo.hasPtzPrivilege());
        this.presetDelegation.setFocused(privilegeInfo.hasPtzPrivilege());
        this.getCruiseViewStateDelegation().setFocused(privilegeInfo.hasPtzPrivilege());
        this.focalZoomDelegation.setFocused(privilegeInfo.hasPtzPrivilege());
        this.doublingZoomDelegation.setFocused(privilegeInfo.hasPtzPrivilege());
        boolean hasPrivilege = privilegeInfo.hasOperationPermission();

        for (ToggleBase delegation : this.delegationList) {
            if (null != delegation && delegation instanceof EntryViewDelegation) {
                ((EntryViewDelegation) delegation).setFocused(hasPrivilege);
            }
        }
    }

    /**
     * Told about the rocker after every PTZ panel rebuild.
     */
    public interface RockerViewListener {
        void bindRockerView(RockerView rockerView);
    }

    public interface RefreshStatusListener {
        void onRefreshStatus(boolean refreshing);
    }

    /**
     * Polls the device's PTZ operation mode from the timer thread. Once the mode differs from
     * expectedMode, it unlocks its control and cancels itself, so the lock lasts exactly as long
     * as the device stays in that mode.
     */
    private class CheckPTZModeTask extends TimerTask {
        private LockToggle delegation;
        private int expectedMode;

        public CheckPTZModeTask(LockToggle delegation, int expectedMode) {
            this.delegation = delegation;
            this.expectedMode = expectedMode;
        }

        @Override
        public void run() {
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onLoaded(@NonNull DeviceProperty deviceProperty) {
                    DeviceProperties properties = (DeviceProperties) deviceProperty;
                    Logger.debug(TAG, "CheckPTZOperationModeTask ptzOperationMode:" + properties.getPtzOperationMode());
                    // Any value other than the expected one ends the lock; for example, 0 while
                    // expecting 3.
                    if (properties.getPtzOperationMode().getValue() != expectedMode) {
                        CheckPTZModeTask.this.delegation.setLocked(false);
                        CheckPTZModeTask.this.cancel();
                    }
                }

                @Override
                public void onFailed() {

                }
            });

        }
    }
}
