/*
 * Shows a camera's advanced settings and runs its device-level actions: status light, factory
 * reset, delete, and links to other setting screens. getData looks the camera up by the iot id in
 * the intent and builds a device handle. It then asks CapacityChecker whether the capability set
 * is supported; if so, a DevicePresenter shows or hides rows by capability, and the device
 * properties are loaded. Deleting a multi-child device unbinds each child on a worker thread and
 * waits on a CountDownLatch before unbinding the parent. After the parent is unbound, device
 * privileges are disabled with retries and the home screen opens. capacityPending hands a capacity
 * result that arrived while the activity was not started over to onResume.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CapacityInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.rename.request.UnbindRequest;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.SkyService;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.BaseDialogFragment.DialogListener;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own DialogListener, so the delete dialog's confirm and cancel arrive at
 * onConfirm and onCancel below; the restore dialog uses a separate listener.
 */
public class AdvanceSettingsActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener,
        DialogListener {
    /**
     * Timeout in milliseconds for the upgrade-info request and the parent unbind request; child
     * unbinds use 5000 instead.
     */
    public static final int TIMEOUT_MS = 10000;
    private static final String TAG = AdvanceSettingsActivity.class.getSimpleName();
    private TextView deleteDeviceView;
    private TextView restoreFactoryView;
    private CommonSettingItemView2 checkNewVersion;
    private CommonSettingItemView2 shareDevice;
    private CommonSettingItemView2 coverSetting;
    private CommonSettingItemView2 soundVolume;
    private CommonSettingItemView2 timingSetting;
    private CommonSettingItemView2 deviceTransferSetting;
    private CommonSettingItemView2 lanSetting;
    private CommonSettingItemView2 mtuSetting;
    /**
     * Rebuilt on every showRestoreDialog call; restoreFactorySettings dismisses it when the reset
     * result arrives, which works because the reset is only reachable from this dialog.
     */
    private BottomDialog restoreDialog;
    /**
     * Kept so onKeyDown can dismiss the delete dialog on the back key.
     */
    private DeleteDialogFragment deleteDialog;
    private TurnOnOffSettingItemView statusLight;
    private CameraInfo cameraInfo;
    /**
     * Built in getData from cameraInfo; instanceof checks on it decide which actions apply:
     * CameraSettings for reset and status light, IotDeviceControl for which upgrade screen opens.
     */
    private BaseIOTDevice device = null;
    private LoadingView loadingView = null;

    /**
     * Stays null until a capacity check reports support, which is why onDestroy checks it before
     * use.
     */
    private DevicePresenter devicePresenter = null;
    /**
     * Set when a capacity result arrives while the activity is not started; onResume clears it and
     * repeats the request.
     */
    private boolean capacityPending = false;

    /**
     * Runs on every onResume, and only for single-channel cameras, which matches
     * initViewVisibility hiding the upgrade row otherwise.
     */
    private void requestUpgradeInfo() {
        if (!cameraInfo.isSingleChannel()) {
            return;
        }

        Logger.debug(TAG, "requestUpgradeSoftwareInfo: ");
        UpgradeInfoRequest request = new UpgradeInfoRequest();
        request.setIotId(cameraInfo.getIotId());
        new RequestBuilder2<UpgradeInfoRequest, FirmwareInfo>()
                .setRequest(request)
                .setTimeout(TIMEOUT_MS)
                .execute(new RequestCallback<UpgradeInfoRequest, FirmwareInfo>() {
                    @Override
                    public boolean isSilent() {
                        // Marked silent; this callback only logs timeouts and failures, and the
                        // red dot keeps whatever state it had.
                        return true;
                    }

                    @Override
                    public void onTimeout(RequestTask<UpgradeInfoRequest> task) {
                        Logger.info(TAG, "request upgrade info timeout");
                    }

                    @Override
                    public void onFailure(RequestTask<UpgradeInfoRequest> task, Exception e) {
                        Logger.info(TAG, "request upgrade info failed");
                    }

                    @Override
                    public void onResponse(RequestTask<UpgradeInfoRequest> task, ApiResponse<FirmwareInfo> response) {
                        if (response.getCode() == 200) {
                            FirmwareInfo firmwareInfo = response.getData();
                            String currentVersion = firmwareInfo.getCurrentVersion();
                            String targetVersion = firmwareInfo.getVersion();
                            // TextUtils.equals accepts nulls, so two null versions count as equal
                            // and hide the dot. Example: current "1.0.2" and target "1.0.3" show
                            // it.
                            checkNewVersion.setRedDotVisible(!TextUtils.equals(currentVersion, targetVersion));
                        } else {
                            Logger.info(TAG, "request upgrade info failed,code = "
                                    + response.getCode() + ", msg = " + response.getLocalizedMsg());
                        }
                    }

                    @Override
                    public Class<FirmwareInfo> getResponseClass() {
                        return FirmwareInfo.class;
                    }
                });
    }

    /**
     * Does nothing for devices that are not CameraSettings; in that case no result arrives and no
     * toast is shown.
     */
    private void restoreFactorySettings() {
        if (device instanceof CameraSettings) {
            ((CameraSettings) device).resetDevice(new DeviceCallback() {

                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse result) {
                    // The reset result can come back after the activity has stopped, so the dialog
                    // and toasts are skipped then.
                    if (!isStartedState()) {
                        return;
                    }
                    restoreDialog.dismiss();
                    if (result.isSuccess()) {
                        ToastUtil.show(getString(R.string.restore_factory_success));
                        // On success the home screen opens with false, whereas a successful delete
                        // passes true.
                        HomeActivity.startWithBannerDefault(AdvanceSettingsActivity.this, false);
                    } else {
                        ToastUtil.show(getString(R.string.restore_factory_failed));
                    }
                }

            });
        }
    }

    /**
     * A new fragment is made on each click; its confirm goes to onConfirm, which starts the
     * delete.
     */
    private void showDeleteDialog() {
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        deleteDialog.show(getSupportFragmentManager(), R.id.fragment_dialog, "deleteDialog");
    }

    private void showRestoreDialog() {
        restoreDialog = new BottomDialog()
                .setTitleText(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContentText(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel));
        // Uses its own listener so that confirming a reset never reaches the activity's onConfirm,
        // which would delete the device.
        restoreDialog.setListener(new DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                Logger.debug(TAG, "restoreDialog onCancel");
            }

            @Override
            public void onConfirmClick(BaseDialogFragment dialog) {
                dialog.dismiss();
                restoreFactorySettings();
                Logger.debug(TAG, "restoreDialog onSubmit");
            }
        });
        restoreDialog.show(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * Only the iot id travels in the intent; getData looks the camera up again in the session
     * holder, so the camera must already be there.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, AdvanceSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Called from the main thread by onConfirm, or from the worker thread in unbindSubDevices once
     * every child has finished. Each failure path resets the loader hint to the loading text,
     * because onConfirm changed it to the deleting text, and then hides the loader.
     */
    private void unbindDevice() {
        final String iotId = cameraInfo.getDeviceInfo().getIotId();
        UnbindRequest request = new UnbindRequest();
        request.setIotId(iotId);
        new RequestBuilder2<UnbindRequest, Object>()
                .setRequest(request)
                .setTimeout(TIMEOUT_MS)
                .execute(new RequestCallback<UnbindRequest, Object>() {
                    @Override
                    public boolean isSilent() {
                        return true;
                    }

                    @Override
                    public void onTimeout(RequestTask<UnbindRequest> task) {
                        ToastUtil.show(getString(R.string.connect_failed));
                        loadingView.setHint(getString(R.string.loading));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(RequestTask<UnbindRequest> task, Exception e) {
                        ToastUtil.show(getString(R.string.unbind_failure));
                        loadingView.setHint(getString(R.string.loading));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(RequestTask<UnbindRequest> task, ApiResponse<Object> response) {
                        if (response.getCode() == 200) {
                            ToastUtil.show(getString(R.string.unbind_success));
                            // Local state is cleared right after the server confirms the unbind,
                            // before privileges are recycled. The home screen opens whether or not
                            // that later step succeeds.
                            App.getInstance().getSessionHolder().removeCamera(cameraInfo);
                            MessageUnreadCounter.getInstance().removeCount(cameraInfo.getIotId());
                            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(
                                    new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"));
                            DeviceLogUtils.log(String.format(getString(R.string.log_device_delete),
                                    cameraInfo.getDisplayName()));
                            // retry(3) resubscribes after an error up to three more times, so the
                            // blocking request in recyclePrivilege runs at most four times. Each
                            // run happens on the io scheduler, and the result is handled on the
                            // main thread.
                            recyclePrivilege(iotId)
                                    .retry(3)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // Tracked in the activity's compositeDisposable along
                                            // with the other subscriptions here.
                                            compositeDisposable.add(d);
                                        }

                                        @Override
                                        public void onComplete() {
                                            loadingView.setHint(getString(R.string.loading));
                                            loadingView.setVisibility(View.GONE);
                                            Logger.info(TAG, "onComplete: recycle privilege success");
                                            HomeActivity.startWithBannerDefault(AdvanceSettingsActivity.this, true);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            loadingView.setHint(getString(R.string.loading));
                                            loadingView.setVisibility(View.GONE);
                                            Logger.info(TAG, "onError: recycle privilege failed");
                                            HomeActivity.startWithBannerDefault(AdvanceSettingsActivity.this, true);
                                        }
                                    });
                        } else {
                            ToastUtil.show(getString(R.string.unbind_failure));
                            loadingView.setHint(getString(R.string.loading));
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }
                });
    }

    /**
     * The loader is shown on the calling thread. Collecting ids, waiting and the parent unbind
     * then run on a new thread, because listSubDevices and latch.await block.
     */
    private void unbindSubDevices() {
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> subIoTIds = new ArrayList<>();
                SparseArray<CameraInfo> children = cameraInfo.getChildCameras();
                // If no children are cached, the ids come from the server through listSubDevices;
                // a null or empty result leaves the list empty, and only the parent is unbound.
                if (children == null || cameraInfo.getChildCameras().size() == 0) {
                    List<DeviceInfo2> subDevices = DeviceApi.listSubDevices(cameraInfo.getIotId(),
                            64);
                    if (subDevices != null && !subDevices.isEmpty()) {
                        for (DeviceInfo2 subInfo : subDevices) {
                            subIoTIds.add(subInfo.getIotId());
                        }
                    }
                } else {
                    SparseArray<CameraInfo> subCameras = cameraInfo.getChildCameras();
                    // A SparseArray is walked by index, and keyAt turns each index into the key
                    // for get; null entries are skipped.
                    for (int i = 0; i < subCameras.size(); i++) {
                        CameraInfo subCamera = subCameras.get(subCameras.keyAt(i));
                        if (subCamera != null) {
                            subIoTIds.add(subCamera.getIotId());
                        }
                    }
                }
                if (!subIoTIds.isEmpty()) {
                    // One count per child request. Example: three ids give a latch of 3, and await
                    // returns after the third UnbindCallback outcome, whichever kind each one was.
                    CountDownLatch latch = new CountDownLatch(subIoTIds.size());
                    for (int i = 0; i < subIoTIds.size(); i++) {
                        unbindSubDevice(subIoTIds.get(i), latch);
                    }
                    try {
                        latch.await();
                        Logger.debug(TAG, "unbind sub device finish, unbind device");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "unbindSubDevice:" + e.toString());
                    }
                }
                // The parent is unbound once every child request has reported back, whether those
                // requests succeeded or not.
                unbindDevice();
            }
        }).start();
    }

    /**
     * Sends one child unbind with a 5000 ms timeout; UnbindCallback counts the shared latch down
     * for this request.
     */
    private void unbindSubDevice(final String iotId, final CountDownLatch latch) {
        Logger.debug(TAG, "unbindSubDevice:" + iotId);
        UnbindRequest request = new UnbindRequest();
        request.setIotId(iotId);
        new RequestBuilder2<UnbindRequest, Object>()
                .setRequest(request)
                .setTimeout(5000)
                .execute(new UnbindCallback(iotId, latch));
    }

    /**
     * The presenter must exist before initDevicePropertyValue, because that method's completion
     * calls devicePresenter.onPropertyLoaded. Capacity-based row visibility is applied first, and
     * timing visibility is applied again once the properties arrive.
     */
    private void initDevicePresenter(CommonDeviceCapacity deviceCapacity) {
        devicePresenter = createPresenter(deviceCapacity);
        devicePresenter.onCapacityLoaded();
        initDevicePropertyValue();
    }

    private DevicePresenter createPresenter(CommonDeviceCapacity deviceCapacity) {
        return new DevicePresenter(deviceCapacity);
    }

    /**
     * The check runs on io and its result is handled on the main thread. A supported result relies
     * on cameraInfo.getIotDevice() being a CommonDeviceCapacity by then.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean supported) throws Exception {
                        if (!supported) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // When not started, the loader is left visible and capacityPending is set.
                        // onResume then repeats the whole check instead of using this result.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (supported) {
                            initDevicePresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Wraps the callback-based DevicePropertyLoader in a Completable. The load starts on the
     * subscribing thread, since there is no subscribeOn. If neither onLoaded nor onFailed fires
     * within 10 seconds, the timeout raises an error. Both outcomes are delivered on the main
     * thread, and both hide the loader.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onLoaded(@NonNull DeviceProperty property) {
                        e.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        Logger.warn(TAG, "initDevicePropertyValue() onFailed");
                        // The exception's message is never displayed; onError below shows the
                        // error_request_device_info string itself.
                        e.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                    }
                });
            }
        })
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Guarded because compositeDisposable comes from BaseActivity and could be
                        // null when this is subscribed.
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onComplete() {
                        devicePresenter.onPropertyLoaded();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Requires more than one child, so a camera with exactly one cached child counts as having
     * none. In onConfirm it is then unbound directly, without a child pass.
     */
    private boolean hasSubDevices(CameraInfo cameraInfo) {
        return cameraInfo.getChildCameras() != null
                && cameraInfo.getChildCameras().size() > 1;
    }

    /**
     * Sends the status light switch value taken from the row's checked state: 1 when checked, 0
     * otherwise. Only CameraSettings devices support it.
     */
    private void onImageFlipClick() {
        if (!(device instanceof CameraSettings)) {
            Logger.debug(TAG, "onImageFlipClick() device not brightcam");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int valueToSet = (statusLight.isChecked() ? 1 : 0);
        ((CameraSettings) device).setStatusLightSwitch(valueToSet, new DeviceCallback() {
            @Override
            public boolean isSilent() {
                return true;
            }

            @Override
            public void onResult(@NonNull DeviceResponse deviceResponse) {
                loadingView.setVisibility(View.INVISIBLE);
                // Both the success flag and code 200 are required before the cached property is
                // updated.
                if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                    DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
                    if (properties == null) {
                        // With no cached properties, this returns before refreshUI, so the row
                        // keeps whatever checked state it has.
                        return;
                    }
                    if (properties.getStatusLightSwitch() != null) {
                        properties.getStatusLightSwitch().setValue(valueToSet);
                    } else {
                        // If the switch property was never loaded, a new IntProperty holding the
                        // sent value is stored, so later refreshUI calls reflect it.
                        IntProperty p = new IntProperty();
                        p.setValue(valueToSet);
                        properties.setStatusLightSwitch(p);
                    }
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                }
                // Re-syncs the row from the cache. After a failure the cached value is unchanged,
                // so the switch returns to its last known state whenever a switch property is
                // cached.
                refreshUI();
            }
        });
    }

    /**
     * Runs from getData, every onResume and after each status light result, so changes made on
     * other screens show up when this one returns.
     */
    private void refreshUI() {
        DeviceConfig deviceConfig = cameraInfo.getCover();
        if (null != deviceConfig) {
            // Cover type 1 shows the custom label; types 0, 2 and 3 show the default label, and
            // any other type leaves the text unchanged.
            switch (deviceConfig.getCoverType()) {
                case 0:
                    coverSetting.setOptionText(getString(R.string.default_cover));
                    break;
                case 1:
                    coverSetting.setOptionText(getString(R.string.custom_cover));
                    break;
                case 2:
                case 3:
                    coverSetting.setOptionText(getString(R.string.default_cover));
                    break;
                default:
                    break;
            }
        }

        DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
        if (properties == null) {
            Logger.debug(TAG, "refreshUI property is null, return");
            return;
        }
        IntProperty statusLightSwitch = properties.getStatusLightSwitch();
        if (statusLightSwitch != null) {
            // Only the value 1 checks the switch; 0 or any other value, for example 2, unchecks
            // it.
            if (statusLightSwitch.getValue() == 1) {
                statusLight.setChecked(true);
            } else {
                statusLight.setChecked(false);
            }
        }
        // An offline camera disables the options container; this method never re-enables it.
        if (!cameraInfo.isStatusOnline()) {
            findViewById(R.id.layout_options).setEnabled(false);
        }
    }

    /**
     * Cancelling the delete dialog only closes it, and no request is sent.
     */
    @Override
    public void onCancel(BaseDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * These view fields are used elsewhere in this class without null checks, so this must run
     * before getData and the click handlers.
     */
    @Override
    public void initViews() {
        coverSetting = findViewById(R.id.view_setting_cover_picture);
        statusLight = findViewById(R.id.view_status_light);
        checkNewVersion = findViewById(R.id.view_check_new_version);
        shareDevice = findViewById(R.id.view_share_device);
        soundVolume = findViewById(R.id.view_sound_volume);
        timingSetting = findViewById(R.id.view_timing_setting);
        lanSetting = findViewById(R.id.view_lan_setting);
        mtuSetting = findViewById(R.id.view_mtu_setting);
        deleteDeviceView = findViewById(R.id.view_delete_device);
        restoreFactoryView = findViewById(R.id.view_restore_factory);
        deviceTransferSetting = findViewById(R.id.view_device_transfer_setting);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        // Nothing is looked up or requested without an intent. cameraInfo is used unchecked in the
        // calls that follow, so the session holder must know this iot id.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.info(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // The device handle is created before any UI step, because the click and capacity
            // paths test its type.
            device = IotDeviceFactory.createDevice(cameraInfo);
            initViewVisibility();
            initOthers();
            requestData();
            refreshUI();
        }
    }

    @Override
    public void requestData() {
        requestDeviceCapacity();
    }

    /**
     * Shows the loader with the deleting text before any request is sent. A single-channel camera,
     * or one with at most one cached child, is unbound directly; otherwise its children are
     * unbound first.
     */
    @Override
    public void onConfirm(BaseDialogFragment dialog) {
        EventTracker.trackDeleteDevice(this);
        loadingView.setHint(getString(R.string.deleting));
        dialog.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        if (cameraInfo.isSingleChannel() || !hasSubDevices(cameraInfo)) {
            unbindDevice();
        } else {
            unbindSubDevices();
        }
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    /**
     * Multi-channel cameras lose the transfer, share and upgrade rows. MTU is hidden for excluded
     * product keys. Other rows are adjusted later by the presenter.
     */
    @Override
    public void initViewVisibility() {
        if (!cameraInfo.isSingleChannel()) {
            deviceTransferSetting.setVisibility(View.GONE);
            shareDevice.setVisibility(View.GONE);
            checkNewVersion.setVisibility(View.GONE);
        }
        if (DeviceUtils.isExcludedProduct(cameraInfo.getProductKey())) {
            mtuSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Every row sends its clicks to onClick; rows whose ids are not listed there only log a
     * warning.
     */
    @Override
    public void initListeners() {
        coverSetting.setOnClickListener(this);
        statusLight.setOnClickListener(this);
        checkNewVersion.setOnClickListener(this);
        shareDevice.setOnClickListener(this);
        timingSetting.setOnClickListener(this);
        deleteDeviceView.setOnClickListener(this);
        mtuSetting.setOnClickListener(this);
        soundVolume.setOnClickListener(this);
        restoreFactoryView.setOnClickListener(this);
        lanSetting.setOnClickListener(this);
        deviceTransferSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_check_new_version:
                // IotDeviceControl devices open the no-burn upgrade screen, and all other devices
                // open the standard one; false is passed to both.
                if (device instanceof IotDeviceControl) {
                    SettingUpgradeNoBurnActivity.launch(this, cameraInfo, false);
                } else {
                    SettingUpgradeActivity.start(this, cameraInfo, false);
                }
                break;
            case R.id.view_share_device:
                EventTracker.trackShareDevice(this);
                FriendShareActivity.start(this, cameraInfo);
                break;
            case R.id.view_status_light:
                onImageFlipClick();
                break;
            case R.id.view_setting_cover_picture:
                EventTracker.trackCoverSetting(this);
                SettingCoverActivity.start(this, cameraInfo);
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            case R.id.view_lan_setting:
                SettingLocalAccessActivity.launch(this, cameraInfo);
                break;
            case R.id.view_timing_setting:
                SettingTimingActivity.launch(this, cameraInfo);
                break;
            case R.id.view_mtu_setting:
                MtuSettingActivity.launch(this, cameraInfo);
                break;
            case R.id.view_device_transfer_setting:
                SettingDeviceTransferActivity.startSingleMode(this, cameraInfo);
                break;
            case R.id.view_sound_volume:
                EventTracker.trackSoundVolume(this);
                SettingSoundActivity.launch(this, cameraInfo);
                break;
            case R.id.view_restore_factory:
                showRestoreDialog();
                break;
            default:
                Logger.warn(TAG, "unhandle event,please check.");
                break;
        }
    }

    /**
     * The layout must be set before getData, because getData reads the views through
     * initViewVisibility and refreshUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_advance);
        getData();
    }

    /**
     * The presenter is told it is inactive only if a capacity check created one.
     */
    @Override
    protected void onDestroy() {
        if (devicePresenter != null) {
            devicePresenter.setActive(false);
        }
        super.onDestroy();
    }

    /**
     * 接收返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A visible delete dialog consumes the back key and closes; otherwise the key gets the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (null != deleteDialog && deleteDialog.isAdded() && deleteDialog.isVisible()) {
                deleteDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A deferred capacity check is restarted first. Upgrade info and the row states are then
     * refreshed on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (capacityPending) {
            capacityPending = false;
            requestDeviceCapacity();
        }
        requestUpgradeInfo();
        refreshUI();
    }

    /**
     * Lazy: nothing is sent until subscription, and each resubscription, such as those from retry,
     * sends the request again. execute() blocks, so callers subscribe on a background scheduler.
     * Success needs an HTTP success, a non-null body and body.isSuccess(); any other outcome
     * becomes an IOException carrying the response text. Exceptions thrown by execute() also reach
     * onError through Completable.create.
     */
    Completable recyclePrivilege(final String iotId) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SkyService apiService = ApiClient.getService();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("iotId", iotId);
                retrofit2.Response<BaseResponse> response = apiService.disableDevicePrivileges(
                        RequestBodies.create(jsonObject)).execute();
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    e.onComplete();
                } else {
                    e.onError(new IOException(response.toString()));
                }
            }

        });
    }

    /**
     * No additional setup is done here, though getData calls it.
     */
    @Override
    public void initOthers() {

    }

    /**
     * Counts the shared latch down once for each request outcome: timeout, failure or response. If
     * none of these callbacks runs for a request, latch.await in unbindSubDevices never returns.
     */
    private class UnbindCallback implements RequestCallback<UnbindRequest, Object> {
        private String iotId;
        private CountDownLatch latch;

        public UnbindCallback(String iotId, CountDownLatch latch) {
            this.iotId = iotId;
            this.latch = latch;
        }

        @Override
        public boolean isSilent() {
            // Not silent, unlike the other request callbacks in this class.
            return false;
        }

        @Override
        public void onTimeout(RequestTask<UnbindRequest> task) {
            Logger.warn(TAG, "unbind time out:" + iotId);
            latch.countDown();
        }

        @Override
        public void onFailure(RequestTask<UnbindRequest> task, Exception e) {
            Logger.warn(TAG, "unbind failure:" + iotId);
            latch.countDown();
        }

        @Override
        public void onResponse(RequestTask<UnbindRequest> task, ApiResponse<Object> response) {
            // The response code is not checked; any response counts as that child being finished.
            Logger.debug(TAG, "response:" + response);
            latch.countDown();
        }

        @Override
        public Class<Object> getResponseClass() {

            return Object.class;
        }
    }

    /**
     * Asks the device for its capacity list over the SK service. The LAN row is shown only when
     * the reply succeeds, carries data and lists local_access_setting; any other reply hides it.
     * It uses the activity's BaseIOTDevice, not the presenter's capacity object.
     */
    void refreshLanVisibility() {
        String request = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_CAPACITY");
        device.invokeSkService(request, new ResponseCallback<CapacityInfo>() {
            @Override
            public boolean isSilent() {
                return true;
            }

            @Override
            public void onResponse(Response2<CapacityInfo> response) {
                if (response.isSuccess() && response.hasData()) {
                    CapacityInfo info = response.getData();
                    if (info.supports("local_access_setting")) {
                        lanSetting.setVisibility(View.VISIBLE);
                    } else {
                        lanSetting.setVisibility(View.GONE);
                    }
                } else {
                    lanSetting.setVisibility(View.GONE);
                }
            }

            @Override
            public Class<?> getResponseClass() {
                return CapacityInfo.class;
            }
        });
    }

    /**
     * Applies the capacity object obtained by the capacity check to the rows. onCapacityLoaded
     * sets row visibility from capability flags, and onPropertyLoaded recomputes only the timing
     * row, which also depends on the loaded properties.
     */
    private class DevicePresenter implements ConfirmListener, View.OnClickListener {
        /**
         * This field and activityRef both hold the enclosing activity; the methods shown go
         * through this field.
         */
        final AdvanceSettingsActivity activity = AdvanceSettingsActivity.this;
        protected AdvanceSettingsActivity activityRef;
        /**
         * Shadows the activity's device field: inside this class, device means the capacity
         * object, not the BaseIOTDevice.
         */
        private CommonDeviceCapacity device;

        public DevicePresenter(CommonDeviceCapacity deviceCapacity) {
            activityRef = AdvanceSettingsActivity.this;
            device = deviceCapacity;
        }

        /**
         * Visibility comes from SettingTimingActivity.isRegularRebootVisible, using capacity, the
         * cached ipc state and channel mode. The first call can run before properties have loaded,
         * so onPropertyLoaded repeats it.
         */
        private void refreshTimingVisibility() {
            if (SettingTimingActivity.isRegularRebootVisible(device,
                    activity.cameraInfo.getIpcState(),
                    activity.cameraInfo.isSingleChannel())) {
                activity.timingSetting.setVisibility(View.VISIBLE);
            } else {
                activity.timingSetting.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCapacityLoaded() {
            // Status light row only when isStatusLedOn reports true.
            if (device.isStatusLedOn()) {
                activity.statusLight.setVisibility(View.VISIBLE);
            } else {
                activity.statusLight.setVisibility(View.GONE);
            }

            // The sound row needs a speaker or a microphone; either one is enough.
            if (device.hasSpeaker() || device.hasMic()) {
                activity.soundVolume.setVisibility(View.VISIBLE);
            } else {
                activity.soundVolume.setVisibility(View.GONE);
            }

            if (device.hasRestoreFactory()) {
                activity.restoreFactoryView.setVisibility(View.VISIBLE);
            } else {
                activity.restoreFactoryView.setVisibility(View.GONE);
            }

            // The LAN row is decided by a separate asynchronous device query, so its visibility
            // can change after this method returns.
            activity.refreshLanVisibility();
            refreshTimingVisibility();
        }

        @Override
        public void onPropertyLoaded() {
            refreshTimingVisibility();
        }

        public void setActive(boolean active) {
        }

        @Override
        public void onClick(View v) {
        }

    }
}
