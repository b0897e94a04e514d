/*
 * Shows the two live streams of a binocular camera. Each stream is driven by a
 * BinocularPlayerController bound to one ControlPlayerView, and the screen switches between a
 * portrait presenter and a landscape layout handler as the device rotates. onCreate finds the
 * CameraInfo by the iot id extra, then builds the two controllers, the PTZ delegate for the "_02"
 * lens and both presenters. It then starts the privilege, OTA, capability and device-property
 * requests; the OTA and property results lead into the SD card reminder dialogs. Accelerometer
 * readings become orientation requests unless auto rotation is off or a talk session is active,
 * and onConfigurationChanged then swaps the active presenter. A shared DisplayStyle holds the
 * style, float flag, focus index and pager index that the layout, pager and focus getters all
 * read.
 */
package com.zennetra.picamera.camera.binocular;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.base.PipModeListener;
import com.zennetra.picamera.base.PlayerCore;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.NeverRemindManager;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.camera.view.ControlPlayerView;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.devicesetting.sky.SettingUpgradeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingUpgradeNoBurnActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.response.PrivilegeResponse;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.nvr.NvrPtzControlDelegate;
import com.zennetra.picamera.nvr.NvrSubDeviceAdapter;
import com.zennetra.picamera.nvr.TouchDispatchHelper;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.skyhttp.device.SubscriptionHelper;
import com.zennetra.picamera.utils.CloudVideoRecordManager;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.UpgradeRequestUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Implements the handler, orientation, player-control and PlayerCore callbacks so that the
 * activity itself can be passed as both listeners to each BinocularPlayerController. Many of the
 * overridden player callbacks do nothing or return a fixed value; the ones with bodies act on both
 * controllers or on the portrait presenter.
 */
public class BinocularCameraActivity extends BaseActivity implements
        MessageHandler.HandlerCallback,
        ControlPlayerView.OrientationListener,
        PlayerControlListener,
        PlayerCore {

    private static final String TAG = BinocularCameraActivity.class.getSimpleName();

    /**
     * Two slots filled in initUI from the view_player_1 and view_player_2 layout ids. Index i here
     * always pairs with playerPresenters[i].
     */
    private final ControlPlayerView[] playerViews = new ControlPlayerView[2];
    /**
     * After initPlayerPresenters both slots are non-null, and the loops elsewhere in this class
     * dereference them without null checks.
     */
    private final BinocularPlayerController[] playerPresenters = new BinocularPlayerController[2];
    /**
     * Given to the view pager in initUI. onChannelSelectedChanged points it at the focused
     * player's texture view, so pinch zoom follows the selected lens.
     */
    private final TouchDispatchHelper touchHelper = new TouchDispatchHelper();
    private PagerAdapter pagerAdapter;
    private ConstraintLayout subDeviceLayout;
    private BinocularPortraitPresenter portraitPresenter = null;
    private BinocularLayoutHandler landscapePresenter = null;
    /**
     * Set in onCreate to portraitPresenter or landscapePresenter and only replaced by the two
     * switch methods. Lifecycle and permission callbacks are forwarded to whichever presenter is
     * active.
     */
    private ActivityLifecycleListener currentPresenter = null;
    /**
     * Cleared by enterFullScreen and set by exitFullScreen. While false, both the sensor path and
     * onConfigurationChanged leave the layout alone.
     */
    private boolean autoOrientationEnabled = true;
    /**
     * Works together with savedOrientation in enter/exitFullScreenOrientation. savedOrientation
     * stays -1 until the first entry captures the requested orientation.
     */
    private boolean fullScreenActive = false;
    private int savedOrientation = -1;
    // for sensor
    private SensorManager sensorManager = null;
    private Sensor orientationSensor = null;
    private BooleanSetting appSettings = null;
    private CameraDelegate ptzDelegate = null;
    private CameraInfo cameraInfo;
    private VipInfo vipExpireInfo = null;
    private NvrSubDeviceAdapter subDeviceAdapter;
    private NoScrollViewPager viewPager;
    private FrameLayout rootLayout;
    private CloudVideoRecordManager screenHelper;
    private ListView subDeviceListView;
    /**
     * Only used in onStop to drop pending callbacks, because handleMessage does nothing.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Maps a device name to whether child cameras are shown in SparseArray key order. A missing
     * entry counts as false; see isOrderReversed.
     */
    private Map<String, Boolean> reverseOrderMap;

    /**
     * Runs the blocking execute() inside Observable.create. subscribeOn(io) moves that call to an
     * IO thread and observeOn(main) delivers the result on the UI thread. A null response or body
     * emits onError, after which the create emitter ignores the following onComplete.
     */
    private void loadDevicePrivileges() {
        Observable.create(new ObservableOnSubscribe<PrivilegeResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<PrivilegeResponse> emitter) throws Exception {
                        Response<PrivilegeResponse> response = ApiClient.getInstance().getUserPrivileges().execute();
                        if (response == null || response.body() == null) {
                            emitter.onError(new Throwable("request failed:" + response));
                        } else {
                            emitter.onNext(response.body());
                        }
                        emitter.onComplete();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<PrivilegeResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "getDevicePrivileges:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PrivilegeResponse resp) {
                        Logger.debug(TAG, "getDevicePrivileges, resp:" + resp);
                        // Results that arrive after the activity has left the started state are
                        // dropped, so the presenter is not touched.
                        if (!isStartedState()) {
                            return;
                        }

                        // On code 200 the presenter is refreshed even when the privilege list is
                        // null; only a non-200 code skips the refresh.
                        if (resp.getCode() == 200) {
                            List<FriendInfo> list = resp.getPrivileges();
                            if (list != null) {
                                FriendManager.getInstance().setPrivileges(list);
                            } else {
                                Logger.error(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                            }
                            portraitPresenter.onPermissionRefresh();
                        } else {
                            Logger.error(TAG, "getDevicePrivileges, request privileges failed:" + resp);
                        }
                    }
                });
    }

    /**
     * Binds a camera to each slot. For a binocular camera the order comes from reverseOrderMap:
     * reversed gives slot 0 keyAt(0) and slot 1 keyAt(1), otherwise slot 0 gets the last key and
     * slot 1 the first. For example, with keys {3, 7} not reversed, slot 0 shows child 7 and slot
     * 1 shows child 3. With a single child, slot 1 is skipped here and filled below.
     */
    private void initPlayerPresenters(CameraInfo cameraInfo) {
        if (cameraInfo.isBinocular()) {
            SparseArray<CameraInfo> list = cameraInfo.getChildCameras();
            Logger.info(TAG, "list:" + list.size());
            final int count = playerPresenters.length;
            for (int i = 0; i < count; ++i) {
                if (i >= list.size()) {
                    continue;
                }
                CameraInfo info = list.get(isOrderReversed(reverseOrderMap, cameraInfo.getDeviceName()) ? list.keyAt(i) : list.keyAt(list.size() - 1 - i));
                if (info != null) {
                    playerPresenters[i] = new BinocularPlayerController(this, this);
                    playerPresenters[i].setPosition(i);
                    playerPresenters[i].bindPlayerView(playerViews[i]);
                    playerPresenters[i].bindCamera(info);
                }
            }
        }

        // Fallback that guarantees both slots exist. Any empty slot, which is every slot for a
        // non-binocular camera, gets a controller bound to the parent camera itself.
        for (int i = 0; i < playerPresenters.length; ++i) {
            if (playerPresenters[i] == null) {
                Logger.error(TAG, "initPlayerPresenter, sub camera is null, position:" + i);
                playerPresenters[i] = new BinocularPlayerController(this, this);
                playerPresenters[i].bindPlayerView(playerViews[i]);
                playerPresenters[i].bindCamera(cameraInfo);
                playerPresenters[i].setPosition(i);
            }
        }

        // 双目默认静音第二个
        playerPresenters[0].setMute(false);
        playerPresenters[1].setMute(true);
        displayStyle.setFocusIndex(0);
    }

    /**
     * Picks the PTZ delegate by device model; unknown models are logged and fall back to
     * PtzControlDelegate. The delegate is attached only to the "_02" player view, and
     * onStart/onStop start and stop it. getSubPlayerPresenter needs the controllers, so this must
     * run after initPlayerPresenters.
     */
    private void initPtzControlDelegate(CameraInfo cameraInfo) {
        Logger.info(TAG, "initPtzControlDelegate:" + (cameraInfo != null ? cameraInfo.getDeviceName() : "null"));
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (DeviceModelChecker.isSkyDevice(iotDevice)) {
            ptzDelegate = new PtzControlDelegate(this, cameraInfo);
        } else if (DeviceModelChecker.isJcoDevice(iotDevice)) {
            ptzDelegate = new NvrPtzControlDelegate(cameraInfo);
        } else {
            DeviceLogger.logUnexpectedDevice(TAG, iotDevice, "initPtzControlDelegate");
            ptzDelegate = new PtzControlDelegate(this, cameraInfo);
        }

        getSubPlayerPresenter().getPlayerView().setPtzControlDelegate(ptzDelegate);
    }

    /**
     * Must run after portraitPresenter is created in onCreate, because that reference is what gets
     * handed to each player view.
     */
    private void bindPortraitPresenterListeners() {
        for (BinocularPlayerController playerController : playerPresenters) {
            if (playerController.getPlayerView() instanceof ControlPlayerView) {
                playerController.getPlayerView().setPortraitPresenterListener(portraitPresenter);
            }
        }
    }

    /**
     * Tapping the dimmed backdrop or a row hides the list. A row maps to a pager page directly
     * when reversed, otherwise as count-1-position; for example with 2 rows, row 0 opens page 1.
     * syncSubDeviceSelection applies the same mapping in the other direction.
     */
    private void initSubDeviceList() {
        subDeviceLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDeviceLayout.setVisibility(View.GONE);
            }
        });

        subDeviceListView = findViewById(R.id.listview_sub_device);
        subDeviceAdapter = new NvrSubDeviceAdapter(this, cameraInfo.getChildCameras());
        subDeviceListView.setAdapter(subDeviceAdapter);
        subDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subDeviceLayout.setVisibility(View.GONE);
                subDeviceAdapter.setSelectedPosition(position);
                if (isOrderReversed(reverseOrderMap, cameraInfo.getDeviceName())) {
                    viewPager.setCurrentItem(position);
                } else {
                    viewPager.setCurrentItem(subDeviceAdapter.getCount() - 1 - position);
                }
            }
        });
    }

    /**
     * Reads the current configuration rather than the requested orientation. changeLayout uses it
     * to choose between filling the parent and using a 16:9 box.
     */
    private boolean isLandscape() {
        Logger.debug(TAG, "orientation:" + getResources().getConfiguration().orientation);
        return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    /**
     * Must be called after the focus index changes. It tells the portrait presenter and moves the
     * zoom helper to the newly focused texture view.
     */
    private void onChannelSelectedChanged() {
        Logger.info(TAG, "onChannelSelected:" + displayStyle);
        portraitPresenter.onChannelChange();
        touchHelper.setZoomableTextureView(getCurrentPlayerPresenter().getPlayerView().getTextureView());
    }

    /**
     * The last orientation acted on from the sensor. onCreate seeds it so that a first reading
     * matching the current orientation causes no request.
     */
    private int lastOrientation = -1;

    /**
     * Ignored while talking, while auto orientation is off, or when the orientation repeats.
     * lastOrientation is recorded before the system rotation check, so a reading rejected by a
     * rotation lock still counts as the last one.
     */
    private void onSensorOrientationChange(int newOrientation) {
        Logger.debug(TAG, "newOrientation: " + newOrientation + ", time: " + System.currentTimeMillis());
        if (isSpeaking()) {
            return;
        }
        if (!autoOrientationEnabled) {
            return;
        }
        if (lastOrientation == newOrientation) {
            return;
        }
        lastOrientation = newOrientation;
        try {
            // A value of 0 means the system auto-rotate switch is off, and it is respected. A
            // missing setting also aborts the change.
            final int value = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (0 == value) {
                Logger.info(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // 1 竖屏，2 横屏
        switch (newOrientation) {
            // The SENSOR_ variants still let the system flip 180 degrees within the chosen
            // orientation.
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                // do nothing
                break;
        }
    }


    /**
     * Loads the VIP info asynchronously and stores it through the synchronized setter. A failure
     * is only logged, so the previous value is kept.
     */
    private void refreshCloudVipExpireInfo() {
        DeviceInfoLoader.loadDeviceInfo(cameraInfo, new ResultCallback() {
            @Override
            public void onResult(VipInfo info) {
                Logger.debug(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + info.toString());
                setVipExpireInfo(info);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Here `this` is the anonymous ResultCallback, so the disposable is tracked under
                // the callback object and not under the activity.
                SubscriptionHelper.track(this, d);
            }

            @Override
            public void onFailed(int retCode, String msg) {
                Logger.debug(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
            }
        });
    }

    /**
     * Called from onResume and paired with unregisterOrientationSensor in onPause. Both calls use
     * the same listener and sensor objects.
     */
    private void registerOrientationSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * sensorManager is null until registerOrientationSensor has run, so this relies on onResume
     * having run before onPause.
     */
    private void unregisterOrientationSensor() {
        sensorManager.unregisterListener(orientationListener, orientationSensor);
    }

    /**
     * Reads the storage status from the device properties; it stays 0 when none is available,
     * which shows nothing. Statuses 2, 81, 82 and 83 open the not-formatted dialog, 84 opens the
     * damage dialog, and any other value shows nothing. It is reached from the OTA check paths,
     * the OTA dialog's Later button and the property load.
     */
    private void remindFormatSdcard() {
        // An offline device skips the SD card reminder entirely.
        if (null != cameraInfo) {
            if (!cameraInfo.isStatusOnline()) {
                Logger.info(TAG, "device is offline!");
                return;
            }
        }
        DeviceProperty deviceProperty = cameraInfo.getIpcState();
        int sdCardStatus = 0;
        // Only the DeviceProperties kind carries a storage status; any other DeviceProperty leaves
        // the status at 0.
        if (null != deviceProperty && DeviceTypeChecker.isDeviceProperties(deviceProperty)) {
            DeviceProperties deviceProperties = (DeviceProperties) deviceProperty;
            if (null != deviceProperties.getStorageStatus()) {
                sdCardStatus = deviceProperties.getStorageStatus().getIntValue();
            }
        }

        Logger.debug(TAG, "remindFormatSdcard:" + sdCardStatus);
        //判断sd卡状态，显示提醒框
        switch (sdCardStatus) {
            case 2:
            case 81:
            case 82:
            case 83:
                showNotFormatDialog();
                break;

            case 84:
                showSdcardDamageDialog();
                break;
        }
    }

    /**
     * Calls pausePlayback on both controllers. On reconnect, onNetworkStateChange follows this
     * with requestDeviceCapacity, whose success calls onPlayReady on each controller again.
     */
    private void refreshSurfaces() {
        Logger.debug(TAG, "surface is available: ");

        for (BinocularPlayerController playerController : playerPresenters) {
            playerController.pausePlayback();
        }
    }


    /**
     * Quietly does nothing when either view is null.
     */
    private void addViewIfNotNull(ViewGroup parent, View child) {
        if (null != parent && null != child) {
            parent.addView(child);
        }
    }

    /**
     * "Later" dismisses and continues into the SD card reminder, so the two prompts appear one
     * after the other. "Upgrade now" opens the upgrade screen chosen by model, testing no-burn
     * before the sky and jco checks; any other model only logs.
     */
    private void showOtaUpgradeDialog(String content) {
        CenterDialog dialog = new CenterDialog()
                .setTitleText(getString(R.string.hint_ota_upgrade_title))
                .setHintText(content)
                .setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.upgrade_now), true);
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
                remindFormatSdcard();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
                if (DeviceModelChecker.isNoBurnDevice(iotDevice)) {
                    SettingUpgradeNoBurnActivity.launch(
                            BinocularCameraActivity.this, cameraInfo, true);
                } else if (DeviceModelChecker.isSkyDevice(iotDevice)) {
                    SettingUpgradeActivity.start(
                            BinocularCameraActivity.this, cameraInfo, true);
                } else if (DeviceModelChecker.isJcoDevice(iotDevice)) {
                    JSettingUpgradeActivity.start(
                            BinocularCameraActivity.this, cameraInfo, true);
                } else {
                    Logger.warn(TAG, "onRightButtonClick: unexpected device type, please check.");
                }
            }
        });
        DialogUtils.show(getSupportFragmentManager(), dialog, "otaUpgradeDialog");
    }

    /**
     * Asks for the storage write permission and returns false without recording when it is not
     * granted. Otherwise it starts recording on every controller that is playing and has an
     * available texture. |= keeps both attempts from short-circuiting; for example, if only view 0
     * plays, the result is view 0's startRecord value.
     */
    @Override
    public boolean isLoading() {
        // check external storage permission
        if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logger.error(TAG, "has not permission");
            return false;
        }

        boolean ret = false;
        for (BinocularPlayerController controller : playerPresenters) {
            if (controller.isPlayerPlaying() && controller.getPlayerView().getTextureView().isAvailable()) {
                ret |= controller.getPlayerView().startRecord();
            }
        }
        return ret;
    }

    /**
     * Does nothing when landscape is already active. Otherwise the outgoing presenter gets
     * onRestart and the incoming one gets onForeground. currentPresenter must already be set by
     * onCreate.
     */
    private void switchToLandscapePresenter() {
        if (!(currentPresenter instanceof BinocularLayoutHandler)) {
            currentPresenter.onRestart();
            currentPresenter = landscapePresenter;
            currentPresenter.onForeground();
        }
    }

    private void switchToPortraitPresenter() {
        if (!(currentPresenter instanceof BinocularPortraitPresenter)) {
            currentPresenter.onRestart();
            currentPresenter = portraitPresenter;
            currentPresenter.onForeground();
        }
    }

    /**
     * Passes only the iot id; onCreate looks up the full CameraInfo in the session holder under
     * the same extra key.
     */
    public static void startFromDeviceList(Context ctx, CameraInfo cameraInfo) {
        Intent intent = new Intent(ctx, BinocularCameraActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        ctx.startActivity(intent);
    }

    /**
     * Multi-channel, skipped or offline devices go straight to the SD card reminder. Every path
     * ends either in remindFormatSdcard or in the OTA dialog, whose Later button calls it.
     */
    private void checkOtaUpgrade() {
        Logger.info(TAG, "checkOtaUpgrade");
        if (!cameraInfo.isSingleChannel() || DeviceUtils.isOtaCheckSkipped()
                || !cameraInfo.isStatusOnline()) {
            Logger.info(TAG, "checkOtaUpgrade: not owner.");
            remindFormatSdcard();
            return;
        }
        UpgradeRequestUtils.requestUpgradeSoftwareInfo(cameraInfo, new UpgradeRequestUtils.UpgradeCallback() {

            @Override
            public void onVersionGot(String version) {
            }

            // success means a newer version exists; the else branch logs that the firmware is
            // current. Details come from skyUpgradeInfo data first, then upgradeInfo, then
            // firmwareInfo. With none of them, the flow falls through to the SD card reminder.
            @Override
            public void onResult(boolean success,
                                 FirmwareInfo firmwareInfo,
                                 com.zennetra.picamera.skyhttp.model.UpgradeInfo skyUpgradeInfo,
                                 com.zennetra.picamera.ota.model.UpgradeInfo upgradeInfo) {
                if (success) {
                    String upgradeDetail = "";
                    String deviceVersion = "";
                    if (null != skyUpgradeInfo && null != skyUpgradeInfo.getData()) {
                        upgradeDetail = skyUpgradeInfo.getData().getDescription();
                        deviceVersion = skyUpgradeInfo.getData().getVersion();
                    } else if (null != upgradeInfo) {
                        upgradeDetail = upgradeInfo.getUpgradeLog();
                        deviceVersion = upgradeInfo.getUpgradeVersion();
                    } else if (null != firmwareInfo) {
                        upgradeDetail = firmwareInfo.getDescription();
                        deviceVersion = firmwareInfo.getVersion();
                    } else {
                        Logger.warn(TAG, "onSuccess: ota has new version,but have no any available detail info.");
                        remindFormatSdcard();
                        return;
                    }
                    // Builds the version line, then the detail line if there is one, a blank line
                    // and the no-traffic hint. With an empty detail the text is "version\n\nhint".
                    StringBuilder hintBuilder = new StringBuilder();
                    hintBuilder.append(getString(R.string.hint_ota_device_version, deviceVersion));
                    hintBuilder.append("\n");
                    if (!TextUtils.isEmpty(upgradeDetail)) {
                        hintBuilder.append(upgradeDetail);
                        hintBuilder.append("\n");
                    }
                    hintBuilder.append("\n");
                    hintBuilder.append(getString(R.string.hint_ota_upgrade_without_flow));
                    // The never-remind record is keyed by iot id and version. A version the user
                    // muted skips the dialog and continues into the SD card reminder.
                    if (NeverRemindManager.getInstance().shouldRemind(cameraInfo.getIotId(), deviceVersion)) {
                        showOtaUpgradeDialog(hintBuilder.toString());
                    } else {
                        remindFormatSdcard();
                    }
                } else {
                    Logger.info(TAG, "onSuccess: ota is latest.");
                    remindFormatSdcard();
                }
            }

            // A failed check is handled like "no upgrade" and continues into the SD card reminder.
            @Override
            public void onFailure() {
                remindFormatSdcard();
            }
        });
    }

    /**
     * Calls stopPlay, not a pause, on both controllers. onStop runs it before the presenter's
     * onStop.
     */
    private void pauseAllPlayers() {
        for (BinocularPlayerController playerController : playerPresenters) {
            playerController.stopPlay();
        }
    }

    /**
     * Queries capabilities on an IO thread and handles the result on the main thread. The
     * disposable joins compositeDisposable, which onPause clears. It is issued from onCreate,
     * onResume and network reconnection, so every success calls onPlayReady on each controller
     * again.
     */
    private void requestDeviceCapacity() {
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. " +
                                    "cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!isStartedState()) {
                            Logger.warn(TAG, "activity is not started");
                            return;
                        }

                        // A failed query or a missing presenter leaves the players waiting, with
                        // no onPlayReady call.
                        if (!success || currentPresenter == null) {
                            return;
                        }

                        for (BinocularPlayerController playerPresenter : playerPresenters) {
                            if (playerPresenter != null) {
                                playerPresenter.onPlayReady();
                            }
                        }

                        // The portrait presenter is refreshed even when landscape is active.
                        portraitPresenter.refreshCapacity();
                    }
                });
        compositeDisposable.add(disposable);
    }

    public CloudVideoRecordManager getScreenHelper() {
        return screenHelper;
    }

    /**
     * Synchronized together with setVipExpireInfo, which is called from the loader callback.
     */
    public synchronized VipInfo getVipExpireInfo() {
        return vipExpireInfo;
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    /**
     * The order matters here. Controllers are built before the PTZ delegate, which needs
     * getSubPlayerPresenter. The portrait presenter takes slot 0's player. Listeners are bound
     * only after portraitPresenter exists. When the camera is missing, finish() inside onCreate
     * goes straight to onDestroy without onStart or onResume.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        if (null == cameraInfo) {
            final String msg = "onCreate find cameraInfo of iotId[" + iotId + "] failed. may be " +
                    "BinocularCameraActivity is start from app crash. try to report crash log " +
                    "and start LoadingActivity";
            Logger.info(TAG, msg);
            DeviceUtils.restartFromCrash(this);
            finish();
            return;
        }
        // Loaded before initPlayerPresenters, which reads it to order the lenses.
        reverseOrderMap = PreferenceHelper.getBinocularOrder(this);
        appSettings = App.getInstance().getStartupConfig();
        setContentView(R.layout.activity_binocular_content);
        initPlayerPresenters(cameraInfo);
        initPtzControlDelegate(getSubPlayerPresenter().getCameraInfo());

        portraitPresenter = new BinocularPortraitPresenter(
                this, cameraInfo, playerPresenters[0].getPlayer());
        landscapePresenter = new BinocularLayoutHandler(this);

        portraitPresenter.onInit();
        landscapePresenter.onInit();

        // Only portrait sets the LIST style and its overlays; landscape keeps the style from the
        // field initializer. Both branches lock to the sensor variant of the current orientation.
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            setDisplayStyle(DisplayStyle.Style.LIST);
            currentPresenter = portraitPresenter;
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            currentPresenter = landscapePresenter;
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        currentPresenter.onCreate(savedInstanceState);

        screenHelper = new CloudVideoRecordManager();

        // Privileges are loaded only for multi-channel devices.
        if (!cameraInfo.isSingleChannel()) {
            loadDevicePrivileges();
        }

        bindPortraitPresenterListeners();
        // The next three requests run asynchronously and report back through their own callbacks.
        checkOtaUpgrade();
        requestDeviceCapacity();
        ensureDevicePropertyValue();
    }

    /**
     * The null checks cover an early return in onCreate, where no controller or screen helper was
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        for (BinocularPlayerController controller : playerPresenters) {
            if (null != controller) {
                controller.release();
            }
        }
        if (null != screenHelper) {
            screenHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled by onBackClick instead of the default finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChange(int connectedType, boolean isConnected) {
        super.onNetworkStateChange(connectedType, isConnected);
        Logger.debug(TAG, "isConnected: " + isConnected);
        // Only a reconnection restarts the players; a disconnect just returns.
        if (!isConnected) {
            return;
        }
        refreshSurfaces();
        requestDeviceCapacity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Mirrors onResume: the sensor is switched off, pending capability results are dropped, and a
     * snapshot is saved for each controller.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        unregisterOrientationSensor();
        // Pending capacity requests are dropped on pause, and onResume re-issues them.
        compositeDisposable.clear();
        currentPresenter.onPause();

        for (BinocularPlayerController playerPresenter : playerPresenters) {
            playerPresenter.saveSnapshot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        currentPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        registerOrientationSensor();
        refreshCloudVipExpireInfo();
        currentPresenter.onResume();
        requestDeviceCapacity();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stored under the same key as the launch extra, although onCreate reads the id from the
        // intent and not from savedInstanceState.
        outState.putString("extra_iot_id", cameraInfo.getIotId());
    }

    /**
     * Keeps the screen on while the activity is visible; onStop clears the flag. The PTZ delegate
     * starts before the presenter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ptzDelegate.start();
        currentPresenter.onStart();
        refreshSurfaces();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // stop player first
        pauseAllPlayers();
        currentPresenter.onStop();

        ptzDelegate.stop();
        // Clears every pending message and runnable on the activity's handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shared state for the style, float flag, focus index, pager index and the first/second views.
     * It is created at construction, before any lifecycle callback.
     */
    private DisplayStyle displayStyle = new DisplayStyle(DisplayStyle.Style.LIST);
    /**
     * 切换界面大小
     *
     * @param rootView      切换的界面最大的
     * @param fullView      全屏播放的view
     * @param smallView     播放区域较小的view
     * @param isFloatWindow 是否是小窗口形式
     */
    public void changeLayout(final ViewGroup rootView, final View fullView, final View smallView, boolean isFloatWindow) {
        changeView(rootView);
        Logger.info(TAG, "fullView:" + fullView + ", floatView:" + smallView);
        View firstView = fullView;
        View secondView = smallView;
        // With no explicit full view, the focused player becomes the first view and the other
        // becomes the second, whatever smallView holds.
        if (fullView == null) {
            for (int i = 0; i < playerViews.length; i++) {
                if (i == displayStyle.getFocusIndex()) {
                    firstView = playerViews[i];
                } else {
                    secondView = playerViews[i];
                }
            }
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = width * 9 / 16;

        // fullView
        ViewGroup.MarginLayoutParams fullParams = (ViewGroup.MarginLayoutParams) firstView.getLayoutParams();
        fullParams.topMargin = 0;
        if (isLandscape()) {
            fullParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fullParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            fullParams.width = width;
            fullParams.height = height;
        }
        fullParams.rightMargin = 0;
        fullParams.leftMargin = 0;
        firstView.setLayoutParams(fullParams);
        if (firstView instanceof PipModeListener) {
            ((PipModeListener) firstView).setFloatMode(false);
        }
        firstView.setOnClickListener(null);
        viewPager.setVisibility(View.VISIBLE);
        if (secondView instanceof ControlPlayerView) {
            ((ControlPlayerView) secondView).resetTranslation();
        }

        if (firstView instanceof ControlPlayerView) {
            ((ControlPlayerView) firstView).resetTranslation();
        }
        // smallView
        ViewGroup.MarginLayoutParams floatParams = (ViewGroup.MarginLayoutParams) secondView.getLayoutParams();

        // Offsets the overlay from the first view's top margin, which is 0 here, by the same inset
        // that is used on the right.
        floatParams.topMargin = fullParams.topMargin + getResources().getDimensionPixelSize(R.dimen.lazydimen_46);
        floatParams.width = width / 3;
        floatParams.height = height / 3;
        // 小窗口向右对齐
        int mToRightMargin = displayMetrics.widthPixels - floatParams.width - getResources().getDimensionPixelSize(R.dimen.lazydimen_46);
        floatParams.leftMargin = mToRightMargin;
        secondView.setLayoutParams(floatParams);
        secondView.bringToFront();
        if (secondView instanceof PipModeListener) {
            ((PipModeListener) secondView).setFloatMode(isFloatWindow);
        }
        // Outside float mode the second view is hidden completely, not just shrunk.
        secondView.setVisibility(isFloatWindow ? View.VISIBLE : View.GONE);

        // Tapping the overlay swaps the two roles while staying in float mode, moves focus to the
        // tapped view and notifies the channel change. Each relayout installs a fresh listener on
        // the new overlay.
        if (isFloatWindow) {
            final View finalFirstView = firstView;
            final View finalSecondView = secondView;
            secondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks delivered for any view other than the current overlay.
                    if (v != finalSecondView) {
                        return;
                    }
                    if (finalFirstView instanceof ControlPlayerView) {
                        ((ControlPlayerView) finalFirstView).hideControlView();
                    }
                    if (finalSecondView instanceof ControlPlayerView) {
                        ((ControlPlayerView) finalSecondView).hideControlView();
                    }
                    changeLayout(rootView, finalSecondView, finalFirstView, true);
                    if (finalSecondView == playerViews[0]) {
                        displayStyle.setFocusIndex(0);
                    } else {
                        displayStyle.setFocusIndex(1);
                    }
                    onChannelSelectedChanged();
                }
            });
        } else {
            secondView.setOnClickListener(null);
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initUI() {
        rootLayout = findViewById(R.id.layout_activity_root);
        viewPager = findViewById(R.id.view_pager1);
        // The pager forwards touches through the shared helper so that pinch zoom on the focused
        // texture view works inside pages.
        viewPager.setTouchDispatchHelper(touchHelper);
        playerViews[0] = findViewById(R.id.view_player_1);
        playerViews[1] = findViewById(R.id.view_player_2);
        initSubDeviceList();
    }

    /**
     * True when either controller is playing; |= checks both.
     */
    @Override
    public boolean isPlaying() {
        boolean result = false;
        for (BinocularPlayerController playerPresenter : playerPresenters) {
            result |= playerPresenter.isPlayerPlaying();
        }
        return result;
    }

    @Override
    public boolean start(long startTime) {
        // do nothing
        return false;
    }

    /**
     * Detaches both player views from their current parents so that the pager pages can adopt them
     * in onPageSwitched.
     */
    public void changeToViewPager() {
        Logger.info(TAG, "changeToViewPager");
        if (playerViews[0].getParent() != null) {
            ((ViewGroup) playerViews[0].getParent()).removeView(playerViews[0]);
        }
        if (playerViews[1].getParent() != null) {
            ((ViewGroup) playerViews[1].getParent()).removeView(playerViews[1]);
        }
        initViewPager();
    }

    @Override
    public void stop() {
        // do nothing
    }

    public synchronized void setVipExpireInfo(VipInfo vipExpireInfo) {
        this.vipExpireInfo = vipExpireInfo;
    }

    /**
     * Any style other than SINGLE clears the float flag. In LIST the channel label, bullseye and
     * drag are enabled and the PiP toggle is disabled; other styles reverse this.
     */
    public void setDisplayStyle(DisplayStyle.Style style) {
        Logger.debug(TAG, "setDisplayStyle\uff1a" + style);
        displayStyle.setStyle(style);
        if (style != DisplayStyle.Style.SINGLE) {
            displayStyle.setFloat(false);
        }
        setPlayersOverlayEnabled(style == DisplayStyle.Style.LIST);
    }

    @Override
    public void onTimeUpdate(long currentTime) {
        // do nothing
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public void onProgress(int progress) {
        // do nothing
    }

    @Override
    public void onPlayPrepared() {
        // do nothing
    }

    /**
     * Both views hide their controls before the presenter swap. When auto orientation is off, full
     * screen handling has already switched the presenter directly.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "newConfig.orientation: " + newConfig.orientation + ", isAutoOrientationEnable: "
                + autoOrientationEnabled + ", time: " + System.currentTimeMillis());

        if (!autoOrientationEnabled) {
            Logger.info(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        for (ControlPlayerView controlPlayerView : playerViews) {
            controlPlayerView.hideControlView();
        }
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            switchToPortraitPresenter();
        } else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            switchToLandscapePresenter();
        } else {
            Logger.info(TAG, "onConfigurationChanged unhandle orientation: " +
                    newConfig.orientation);
        }
    }

    @Override
    public void onPlayEnded() {
        // do nothing
    }

    private SensorEventListener orientationListener = new SensorEventListener() {
        // Maps an angle in degrees to an orientation. |deg| between 80 and 100 gives portrait,
        // under 10 or over 170 gives landscape, and everything else gives -1 and is ignored. For
        // example 90 gives portrait, 5 and 175 give landscape, and 45 gives -1, which leaves a
        // dead band against flicker.
        private int toOrientation(int degrees) {
            if (Math.abs(degrees) > 80 && Math.abs(degrees) < 100) {
                return Configuration.ORIENTATION_PORTRAIT;
            } else if (Math.abs(degrees) < 10) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else if (Math.abs(degrees) > 170) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return -1;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            // The axes are negated before the angle is computed. Held upright, values[1]≈9.8 gives
            // y=-9.8, and atan2(9.8, 0) is 90 degrees, which is portrait.
            final float x = event.values[0] * -1;
            final float y = event.values[1] * -1;
            final float z = event.values[2] * -1;
            // Skips readings when the device lies nearly flat: the in-plane squared magnitude
            // times 4 must reach z squared, which means the in-plane pull is at least half of |z|.
            if ((x * x + y * y) * 4 >= z * z) {
                double atan2 = Math.atan2(-y, x);
                // Converts radians to degrees (180/pi) and rounds to a whole degree before the int
                // cast.
                atan2 = Math.round(atan2 * 57.29577951308232d);
                final int orientation = toOrientation((int) atan2);
                if (-1 != orientation) {
                    onSensorOrientationChange(orientation);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //do nothing
        }
    };

    @Override
    public void onDeviceReset() {
        // do nothing
    }

    @Override
    public void onReceivedFirstIFrame() {
    }

    @Override
    public void forceShowPlayerState() {

    }

    @Override
    public void showPlayerState() {
        // do nothing
    }

    @Override
    public void setSpeed(float speed) {
        // do nothing
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public void prepare() {
        // do nothing
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public void release() {
        // do nothing
    }

    @Override
    public void onFocusChanged() {
        // Refreshes the portrait presenter's channel-dependent UI even while landscape is active.
        portraitPresenter.onChannelChange();
    }

    @Override
    public void onFirstFrame() {
        // the focused lens plays: the controls (the PTZ panel's too) take it
        portraitPresenter.enableDelegates();
    }

    @Override
    public void onVolumeChanged() {
        // do nothing
    }

    @Override
    public boolean isP2pEnabled() {
        // Reports the DisplayStyle float flag, which onPipToggle toggles.
        return displayStyle.isFloat();
    }

    /**
     * Captures the requested orientation only on the first call and locks to the active
     * presenter's orientation. Repeated calls do nothing until exitFullScreenOrientation. When
     * neither presenter matches, the flag stays set but nothing is locked.
     */
    public void enterFullScreenOrientation() {
        if (!fullScreenActive) {
            fullScreenActive = true;
            savedOrientation = getRequestedOrientation();
            if (currentPresenter instanceof BinocularPortraitPresenter) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (currentPresenter instanceof BinocularLayoutHandler) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                return;
            }
        }
    }

    /**
     * Restores the orientation captured on entry, only when an entry is still pending.
     */
    public void exitFullScreenOrientation() {
        if (fullScreenActive) {
            fullScreenActive = false;
            setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * True when either player is recording a stream; both are checked.
     */
    public boolean isAnyRecording() {
        boolean result = false;
        for (BinocularPlayerController controller : playerPresenters) {
            result |= controller.getPlayer().isStreamRecording();
        }
        return result;
    }

    // 停止录制
    @Override
    public void stopRecord() {
        // Stops only the views whose player is actually recording.
        for (BinocularPlayerController controller : playerPresenters) {
            if (controller.getPlayer().isStreamRecording()) {
                controller.getPlayerView().stopRecord();
            }
        }
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    /**
     * Applies the same toggles to both player views. PiP is the opposite of the overlay flag.
     */
    public void setPlayersOverlayEnabled(boolean enabled) {
        for (ControlPlayerView playerView : playerViews) {
            playerView.setPipEnable(!enabled);
            playerView.setChannelVisible(enabled);
            playerView.setBullseysViewIsEnableShow(enabled);
            playerView.setDragEnable(enabled);
        }
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    /**
     * Auto orientation is disabled first so that the resulting configuration change returns early
     * in onConfigurationChanged. The presenter is then switched here directly.
     */
    public void enterFullScreen() {
        Logger.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscapePresenter();
    }

    /**
     * Refused while talking. Re-enabling auto orientation lets the next configuration change to
     * portrait run switchToPortraitPresenter.
     */
    public void exitFullScreen() {
        Logger.debug(TAG, "exitFullScreen");
        if (isSpeaking()) {
            Log.w(TAG, "onBackClick current is speaking enter full screen.");
            return;
        }

        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public final ControlPlayerView[] getPlayerViews() {
        return playerViews;
    }

    public BinocularPlayerController getCurrentPlayerPresenter() {
        // Valid only while the focus index is 0 or 1, the two slots of playerPresenters.
        return playerPresenters[displayStyle.getFocusIndex()];
    }

    public void onBackClick() {
        // Back first closes the sub device list. While talking it is ignored. In
        // landscape it leaves full screen. In portrait it returns to LIST style before finishing.
        if (subDeviceLayout.getVisibility() == View.VISIBLE) {
            Logger.info(TAG, "sub device list order change:");
            subDeviceLayout.setVisibility(View.GONE);
            return;
        }
        if (isSpeaking()) {
            Logger.warn(TAG, "onBackClick current is speaking ignore back click.");
            return;
        }

        if (currentPresenter instanceof BinocularLayoutHandler) {
            exitFullScreen();
        } else {
            // return to the list style if it is not shown yet, otherwise finish this activity.
            if (currentPresenter instanceof BinocularPortraitPresenter && displayStyle.getStyle() != DisplayStyle.Style.LIST) {
                setDisplayStyle(DisplayStyle.Style.LIST);
                ((BinocularPortraitPresenter) currentPresenter).relayout();
            } else {
                finish();
            }
        }
    }

    /**
     * Each call creates a new adapter. onPageSwitched places the player view for a page inside
     * that page's container, and onPageSelected makes the page index the focus index, so page i
     * always shows controller i. The saved pager index is restored without animation, and the
     * swipe locks from onPipToggle are lifted.
     */
    public void initViewPager() {
        viewPager.setVisibility(View.VISIBLE);
        viewPager.bringToFront();
        pagerAdapter = new PagerAdapter(this);
        pagerAdapter.setPageChangeListener(new PagerAdapter.PageSwitchListener() {
            @Override
            public void onPageSwitched(ViewGroup viewGroup, int position, int index, int dataSourceType) {
                Logger.debug(TAG, "updatePlayerResource,isPlaySourceChange:" + index);
                ControlPlayerView playerView = playerViews[index];
                playerView.resetTranslation();
                // 当playerView没有添加到容器时才添加
                if (playerView.getParent() != viewGroup) {
                    // A view can have only one parent, and addView would throw if the view were
                    // still attached elsewhere, so it is detached first.
                    if (playerView.getParent() != null) {
                        ((ViewGroup) playerView.getParent()).removeView(playerView);
                    }
                    ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    viewGroup.addView(playerView, contentLp);
                } else {
                    Logger.info(TAG, "play view had add:" + index);
                    // A view already in this page may still carry the overlay size and margins
                    // from changeLayout, so they are reset to fill the page.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                    Logger.info(TAG, "params:" + params.width + "," + params.height);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.topMargin = 0;
                    Logger.info(TAG, "params1:" + params.width + "," + params.height);
                    playerView.setLayoutParams(params);
                }
                playerView.setVisibility(View.VISIBLE);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                displayStyle.setViewPagerIndex(position);
                Logger.info(TAG, "onPageSelected:" + position);
                displayStyle.setFocusIndex(position);
                onChannelSelectedChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        Logger.debug(TAG, "setCurrentItem:" + displayStyle.getViewPagerIndex());
        viewPager.setCurrentItem(displayStyle.getViewPagerIndex(), false);
        viewPager.setDisableLeftSlide(false);
        viewPager.setDisableRightSlide(false);
    }

    @Override
    public void startPlay() {
        // do nothing
    }

    /**
     * Forces the SINGLE style and toggles float mode. While floating, swiping between pages is
     * locked and the overlay can be dragged. The tapped view becomes the full view and takes
     * focus, and the focus is updated before changeLayout applies the sizes.
     */
    @Override
    public void onPipToggle(ViewGroup boxView, View view) {
        setDisplayStyle(DisplayStyle.Style.SINGLE);
        displayStyle.setFloat(!displayStyle.isFloat());
        Logger.info(TAG, "is float window:" + displayStyle.isFloat());
        final boolean isFloatWindow = displayStyle.isFloat();
        // 不可滑动到全屏的另外一个
        viewPager.setDisableRightSlide(isFloatWindow);
        viewPager.setDisableLeftSlide(isFloatWindow);
        // 当小窗口的时候可以拖动
        viewPager.setSupportDragFloatView(isFloatWindow);
        if (view == playerViews[0]) {
            Logger.info(TAG, "changeToFloatWindow, position 0");
            displayStyle.setSecondView(playerViews[1]);
            displayStyle.setFirstView(playerViews[0]);
            displayStyle.setFocusIndex(0);
        } else {
            Logger.info(TAG, "changeToFloatWindow, position 1");
            displayStyle.setSecondView(playerViews[0]);
            displayStyle.setFirstView(playerViews[1]);
            displayStyle.setFocusIndex(1);
        }
        portraitPresenter.updateTitleArrow();
        onChannelSelectedChanged();
        changeLayout(boxView, displayStyle.getFirstView(), displayStyle.getSecondView(), isFloatWindow);
    }

    @Override
    public void onPlayErrorBusy() {
        // do nothing
    }

    /**
     * A null-safe lookup: a missing or null entry gives false. The map itself must be non-null.
     */
    public boolean isOrderReversed(Map<String, Boolean> map, String deviceName) {
        return map.get(deviceName) != null ? map.get(deviceName) : false;
    }

    @Override
    public void handleMessage(Message msg) {
        // do nothing
    }

    /**
     * Moves each player view into listBoxView unless it is already there. A null target is logged
     * and ignored.
     */
    public void changeView(ViewGroup listBoxView) {
        Logger.info(TAG, "playerViews[0].getParent():" + playerViews[0].getParent());
        if (listBoxView == null) {
            Logger.info(TAG, "changeView parent is null");
            return;
        }
        for (ControlPlayerView playerView : playerViews) {
            // ControlPlayerView is used here as a ViewGroup so that it can be removed from and
            // added to parents directly.
            ViewGroup viewParent = playerView;
            if (viewParent.getParent() != null) {
                if (viewParent.getParent() == listBoxView) {
                    // do nothing
                    continue;
                }
                ((ViewGroup) viewParent.getParent()).removeView(viewParent);
            }
            addViewIfNotNull(listBoxView, viewParent);
        }
    }

    public BooleanSetting getAppSettings() {
        return appSettings;
    }

    public boolean isSpeaking() {
        // Talking is detected through the speaker state of the controllers, not through a separate
        // flag.
        return getSpeakingChannelIndex() >= 0;
    }

    public CameraDelegate getPtzDelegate() {
        return ptzDelegate;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Returns the position of the first speaking controller in slot order, which equals its slot
     * index from setPosition, or -1 when no controller is speaking.
     */
    public int getSpeakingChannelIndex() {
        for (BinocularPlayerController playPresenter : playerPresenters) {
            if (playPresenter.isSpeaking()) {
                return playPresenter.getPosition();
            }
        }
        return -1;
    }

    @Override
    public void capturePicture() {
        // Takes a snapshot from every view that is playing and has an available texture, so one
        // tap can save two pictures.
        for (BinocularPlayerController controller : playerPresenters) {
            Logger.info(TAG, "texture view isAvailable" + controller.getPlayerView().getTextureView().isAvailable());
            if (controller.isPlayerPlaying() && controller.getPlayerView().getTextureView().isAvailable()) {
                controller.getPlayerView().snapPicture();
            }
        }
    }

    public boolean needShowFeatureHint() {
        DeviceProperty deviceProperty = cameraInfo.getIpcState();
        // True only when the moving-object-tracking property equals 1 and the swap guide
        // preference is false.
        if (deviceProperty instanceof DeviceProperties) {
            DeviceProperties deviceProperties = (DeviceProperties) deviceProperty;
            if (deviceProperty != null && deviceProperties.getMovingObjectTracking().getIntValue() == 1
                    && !PreferenceHelper.isShowSwapGuide(this)) {
                return true;
            }
        }
        return false;
    }

    public SpeakerHelper.SpeakerCallback getPlayerSettings() {
        return portraitPresenter.getTalkListener();
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Returns the speaking controller's talk time, or 0 when no controller is speaking.
     */
    public long getCurrentChannelId() {
        final int index = getSpeakingChannelIndex();
        if (index >= 0 && index < playerPresenters.length) {
            return playerPresenters[index].getSpeaker().getTalkTime();
        }
        else {
            return 0;
        }
    }

    /**
     * Only relays out the portrait presenter; the speaker itself is stopped through
     * stopPhoneCalling.
     */
    public void stopSpeaking() {
        portraitPresenter.relayout();
    }

    public void showSdcardDamageDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setTitle(getString(R.string.sdcard_status_reminder))
                .setHint(getString(R.string.sdcard_damage))
                .setButtonText(getString(R.string.know_it), true);
        // Not cancelable, so the dialog closes only through its button.
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        DialogUtils.show(getSupportFragmentManager(), dialog,
                "sdcard_damage_dialog");
    }

    /**
     * "Later" just dismisses; the other button opens the storage settings screen for this camera.
     */
    public void showNotFormatDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.sdcard_no_format)).
                setLeftText(getString(R.string.later), false).
                setRightText(getString(R.string.goto_format), true).
                setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        SettingStorageActivity.start(BinocularCameraActivity.this, cameraInfo);
                    }
                });
        DialogUtils.show(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    @Override
    public void stopPlaying() {
        // do nothing
    }

    @Override
    public void showPlayerFailState() {
        // do nothing
    }

    /**
     * Starts talking on the first playing controller in slot order and returns its position, or -1
     * when none is playing. With both playing, slot 0 is chosen.
     */
    public int startPhoneCalling() {
        for (BinocularPlayerController playPresenter : playerPresenters) {
            if (playPresenter.getPlayer().isPlaying()) {
                playPresenter.startSpeaker();
                return playPresenter.getPosition();
            }
            Logger.info(TAG, "startPhoneCalling, player " + playPresenter.getPosition() + " not in playing");
        }
        return -1;
    }

    public void stopPhoneCalling(int position) {
        // Only positions 0 and 1 are accepted; any other value, including -1 from a failed start,
        // is logged.
        if (position != 0 && position != 1) {
            Logger.error(TAG, "stopPhoneCalling, invalid param:" + position);
        } else {
            playerPresenters[position].stopSpeaker();
        }
    }

    public Bitmap getNullBitmap() {
        return null;
    }


    /**
     * The view that asked for the change becomes the first view, the pager page and the focus. The
     * requested orientation is applied afterwards, and the configuration change that follows swaps
     * the presenter if auto orientation is on.
     */
    @Override
    public void onActionRequested(View view, int requestOrientation) {
        if (view == playerViews[0]) {
            Logger.info(TAG, "onOrientationChange, position 0");
            displayStyle.setViewPagerIndex(0);
            displayStyle.setFirstView(playerViews[0]);
            displayStyle.setSecondView(playerViews[1]);
            displayStyle.setFocusIndex(0);
        } else {
            Logger.info(TAG, "onOrientationChange, position 1");
            displayStyle.setViewPagerIndex(1);
            displayStyle.setFirstView(playerViews[1]);
            displayStyle.setSecondView(playerViews[0]);
            displayStyle.setFocusIndex(1);
        }

        onChannelSelectedChanged();
        setRequestedOrientation(requestOrientation);
    }


    /**
     * Loads device properties only when none are cached. On success the SD card reminder runs only
     * while resumed; a result that arrives earlier skips it.
     */
    private void ensureDevicePropertyValue() {
        DeviceProperty property = cameraInfo.getIpcState();
        if (property != null) {
            Logger.debug(TAG, "device property not null.");
            return;
        }

        DevicePropertyLoader.PropertyCallback callback = new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                Logger.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");

                if (!isResumedState()) {
                    // skip if not in resumed state
                    return;
                }

                remindFormatSdcard();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
            }
        };
        DevicePropertyLoader.getInstance().loadProperties(
                cameraInfo, callback);
    }

    /**
     * The reverse of the list-click mapping. Unreversed with 2 rows, focus slot 0 selects row 1.
     */
    public void syncSubDeviceSelection() {
        int position = getCurrentPlayerPresenter().getPosition();

        Logger.info(TAG, "");
        if (subDeviceAdapter != null) {
            if (isOrderReversed(reverseOrderMap, cameraInfo.getDeviceName())) {
                subDeviceAdapter.setSelectedPosition(position);
            }
            else {
                subDeviceAdapter.setSelectedPosition(subDeviceAdapter.getCount() - position - 1);
            }
        }
    }

    /**
     * Returns the first controller whose device name ends in "_02", falling back to slot 0. When
     * both slots are bound to the parent camera, the suffix may match neither, and slot 0 is used.
     */
    public BinocularPlayerController getSubPlayerPresenter() {
        for (BinocularPlayerController playerController: playerPresenters) {
            if (playerController.getCameraInfo().getDeviceName().endsWith("_02")) {
                return playerController;
            }
        }
        Logger.error(TAG, "_02 suffix device not found");
        return playerPresenters[0];
    }
}
