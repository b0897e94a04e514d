/*
 * Shows a single camera's device-info settings screen and runs its actions: rename, unbind, reboot
 * and firmware upgrade. getData resolves the CameraInfo from the intent's iot id and builds the
 * CommonDevice before the layout is set, and every later step reads those two fields. initUI fills
 * the views and starts a capacity check; only when that check succeeds is a JcoDeviceController
 * created. Once device properties have loaded, the controller's refresh queries the device for its
 * IP address and firmware status and fills the matching rows. onResume rebinds the views, checks
 * for a firmware update and refreshes the controller again if one exists.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.rename.request.UnbindRequest;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.codec.alarm.DeviceSerialInfo;
import com.zennetra.picamera.alarm.DnsIpConfig;
import com.zennetra.picamera.alarm.NetworkConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is the click listener for its own buttons and the firmware row, and the listener of
 * the delete dialog, so onClick and onConfirm both route through this one instance.
 */
public class JSettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerEventListener, BaseDialogFragment.DialogListener {

    private static final String TAG = JSettingDeviceInfoActivity.class.getSimpleName();

    /**
     * Opened by the view_button click; bindData replaces it with a new instance on each call,
     * including every onResume.
     */
    private DeleteDialogFragment deleteDialog;
    /**
     * Opened by the view_confirm click; its confirm handler passes the reboot to deviceController.
     */
    private ConfirmDialog rebootDialog;
    private CommonSettingItemView2 nameItem;
    private CommonSettingItemView3 settingItem, deviceSnItem;
    private TextView confirmButton;
    private TextView rebootButton;
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 insideModelItem;
    /**
     * Resolved in getData before setContentView, and read by nearly every method after that, so
     * getData has to run first.
     */
    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo by IotDeviceFactory and cast to CommonDevice; JcoDeviceController
     * reuses this same instance for its queries.
     */
    private CommonDevice device;

    /**
     * Stays null until loadDeviceCapacity reports success, which is why the reboot handler and
     * onResume check it before use.
     */
    private DeviceController deviceController = null;

    private CommonSettingItemView3 ipAddressItem;

    private CommonSettingItemView3 firmwareItem;
    private LoadingView loadingView = null;

    /**
     * Passes only the iot id; getData uses it to look up the full CameraInfo from the session
     * holder, so the camera must already be known to that holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void loadData() {
        // Starts the capacity check whose success creates the controller; the controller then
        // fills the device detail rows.
        loadDeviceCapacity();
    }

    @Override
    public void onCancelClick(BaseDialogFragment dialogFragment) {
    }

    @Override
    public void findViews() {
        // Uses cameraInfo, so getData has to run before this call.
        nameItem = (CommonSettingItemView2) findViewById(R.id.view_setting_name);
        modelItem = (CommonSettingItemView3) findViewById(R.id.view_model);
        insideModelItem = (CommonSettingItemView3) findViewById(R.id.view_inside_model);
        firmwareItem = (CommonSettingItemView3) findViewById(R.id.view_firmware_version);
        ipAddressItem = (CommonSettingItemView3) findViewById(R.id.view_ip_address);
        deviceSnItem = (CommonSettingItemView3) findViewById(R.id.view_device_sn);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
        rebootButton = (TextView) findViewById(R.id.view_button);
        rebootButton.setOnClickListener(this);

        // Looks up the friend record for this camera; its owner flag decides whether view_button,
        // the button that opens the delete dialog, is shown.
        FriendInfo f = FriendManager.getInstance().getFriendInfo(cameraInfo.getIotId());
        // Example: a camera that is not single-channel and is owned by this user shows the button,
        // while a single-channel camera hides it whoever owns it.
        if (!cameraInfo.isSingleChannel() && f.isOwner()) {
            rebootButton.setVisibility(View.VISIBLE);
        } else {
            rebootButton.setVisibility(View.GONE);
        }

        //点击编辑设备名称
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rename screen with the current name; the new name shows when onResume
                // calls bindData again, because bindData rereads getDisplayName.
                RenamedDeviceActivity.startSingleRename(
                        JSettingDeviceInfoActivity.this,
                        cameraInfo.getIotId(),
                        cameraInfo.getDisplayName()
                );
            }
        });
        // view_confirm opens the reboot dialog in onClick.
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);

        // The reboot button shows only for single-channel cameras. bindData later makes it
        // INVISIBLE when the camera is offline.
        if (cameraInfo.isSingleChannel()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getData() {
        // The key must match the one written by start().
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
    }

    @Override
    public void onConfirm(BaseDialogFragment dialogFragment) {
        // Unbinds the camera by its identity id; only a response with code 200 shows the success
        // toast and returns to the home screen.
        String identifier = cameraInfo.getDeviceInfo().getIdentityId();
        RequestBuilder2<UnbindRequest, Object> builder = new RequestBuilder2<>();
        UnbindRequest request = new UnbindRequest();
        request.setIdentityId(identifier);
        builder.setRequest(request)
                .setTimeout(10000L)
                .execute(new RequestCallback<UnbindRequest, Object>() {
                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onNetworkError(RequestTask<UnbindRequest> requestTask) {
                        ToastUtil.show(getString(R.string.connect_failed));
                    }

                    @Override
                    public void onFailure(RequestTask<UnbindRequest> requestTask, Exception e) {
                        ToastUtil.show(getString(R.string.unbind_failure));
                    }

                    @Override
                    public void onResponse(RequestTask<UnbindRequest> requestTask, ApiResponse<Object> apiResponse) {
                        // A reply with any other code leaves the screen unchanged and shows no
                        // message.
                        if (apiResponse.getCode() == 200) {
                            ToastUtil.show(getString(R.string.unbind_success));
                            // 跳转到首页
                            HomeActivity.startWithBannerDefault(JSettingDeviceInfoActivity.this, true);
                        }
                    }

                    @Override
                    public Class<Object> getDataClass() {
                        return Object.class;
                    }
                });
    }

    @Override
    protected void initUI() {
        // Order matters: findViews assigns the views that bindData writes to, and loadData needs
        // loadingView.
        findViews();
        bindData();
        initListeners();
        loadData();
    }

    @Override
    public void initListeners() {
    }

    /**
     * Every controller this screen creates is a JcoDeviceController, so its overrides of refresh
     * and rebootDevice are the ones that run.
     */
    private DeviceController createController(CommonDeviceCapacity deviceInfo) {
        return new JcoDeviceController(deviceInfo);
    }

    @Override
    public void bindData() {
        // Runs from initUI and again from each onResume, so everything here has to stay safe to
        // repeat.
        String deviceName = cameraInfo.getDisplayName();
        nameItem.setOptionText(deviceName);

        // The activity is registered as the delete dialog's listener, which ties the dialog to the
        // unbind flow in onConfirm.
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        rebootDialog = new ConfirmDialog();
        rebootDialog.setTitleText(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setHintGravity(Gravity.CENTER);

        // Confirming calls rebootDevice only when a controller exists; before the capacity check
        // succeeds, confirming just closes the dialog.
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancelClick(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onConfirmClick(BaseDialogFragment dialogFragment) {
                if (deviceController != null) {
                    deviceController.rebootDevice();
                }
                dialogFragment.dismiss();
            }
        });
        // When the camera is offline, the reboot button is made INVISIBLE, so it still takes up
        // its space in the layout.
        if (!cameraInfo.isStatusOnline()) {
            confirmButton.setVisibility(View.INVISIBLE);
        }

        initModelView();
    }

    private void initModelView() {
        // Starts with the locally cached model names, then asks the server for the product model
        // and replaces the model row if that request succeeds.
        modelItem.setRightTitle(cameraInfo.getProductInfo().getModel());
        insideModelItem.setRightTitle(cameraInfo.getProductInfo().getInsideModel());

        // 更新设备型号, 再次拉取设备信息直接显示产品型号
        final AliDeviceInfo aliDeviceInfo = cameraInfo.getDeviceInfo();
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the views can be changed.
        CapacityChecker.requestDeviceInfo(aliDeviceInfo.getProductKey(), aliDeviceInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxResponse<DeviceInfo2>>() {
                    @Override
                    public void accept(RxResponse<DeviceInfo2> rxResponse) throws Exception {
                        if (!rxResponse.isSuccess()) {
                            Logger.w(TAG, "initModelView. request skyworth device info failed. code: "
                                    + rxResponse.getCode() + ", message: " + rxResponse.getMessage() + ", pk: "
                                    + aliDeviceInfo.getProductKey() + ", dn: " + aliDeviceInfo.getDeviceName());
                        }

                        // A failure is logged even if the screen has left the resumed state, but
                        // the view is updated only while the screen is resumed.
                        if (!isResumedState()) {
                            return;
                        }
                        if (rxResponse.isSuccess()) {
                            modelItem.setRightTitle(rxResponse.getData().getProductModel());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Three clickable ids are routed here: view_button opens the delete dialog, the firmware
        // row opens the upgrade screen and view_confirm opens the reboot dialog.
        if (v.getId() == R.id.view_button) {
            if (deleteDialog == null) {
                return;
            }
            // The null check covers a click before bindData has created the dialog.
            deleteDialog.show(getSupportFragmentManager(), R.id.fragment_delete_dialog, "delete");

        } else if (v.getId() == R.id.view_firmware_version) {
            EventTracker.trackFirmwareVersionClick(JSettingDeviceInfoActivity.this);
            // This branch is reachable only after requestUpgradeSoftwareInfo has attached this
            // activity as the firmware row's listener, which it does when the versions differ.
            JSettingUpgradeActivity.start(this, cameraInfo, false);
            return;
        } else if (v.getId() == R.id.view_confirm) {
            // Shown in the dialog_fragment container under the tag "reboot".
            rebootDialog.show(
                    JSettingDeviceInfoActivity.this.getSupportFragmentManager(),
                    R.id.dialog_fragment,
                    "reboot"
            );
        }
    }

    private void loadDeviceCapacity() {
        // The loading view stays up until the capacity result arrives; if the screen has stopped
        // by then, it is not hidden.
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }

                        // When the screen has stopped, it returns without creating a controller,
                        // so a later onResume finds deviceController still null.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // On success the capacity check has stored the device object on
                            // cameraInfo, and it is used as the controller's CommonDeviceCapacity.
                            startController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void startController(CommonDeviceCapacity deviceInfo) {
        // The controller is assigned before requestDeviceStatus, because the property callback
        // calls deviceController.refresh.
        deviceController = createController(deviceInfo);
        deviceController.start();
        requestDeviceStatus();
    }

    private void requestDeviceStatus() {
        loadingView.setVisibility(View.VISIBLE);
        // The first refresh of the controller waits for device properties to load; on failure only
        // the loading view is hidden and the rows keep their old values.
        DevicePropertyLoader.getInstance().loadProperty(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty stateProp) {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                // Fills the IP, serial, model and firmware rows once the properties have loaded.
                deviceController.refresh();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
               loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here picks up a name changed on the rename screen, but it also creates new
        // dialog instances each time.
        bindData();

        // Rechecks firmware on every resume, so returning from the upgrade screen updates the
        // indicator.
        requestUpgradeSoftwareInfo();
        // The null check skips the refresh on the first resume, before the capacity check has
        // created a controller.
        if (deviceController != null) {
            deviceController.refresh();
        }
    }

    private void requestUpgradeSoftwareInfo() {
        // Only single-channel cameras query upgrade info; for others the firmware row keeps
        // whatever click state it already has.
        if (!cameraInfo.isSingleChannel()) {
            return;
        }
        Logger.d(TAG, "requestUpgradeSoftwareInfo: ");
        RequestBuilder2<UpgradeInfoRequest, FirmwareInfo> builder = new RequestBuilder2<>();
        UpgradeInfoRequest request = new UpgradeInfoRequest();
        request.setIotId(cameraInfo.getIotId());
        builder.setRequest(request)
                .execute(new RequestCallback<UpgradeInfoRequest, FirmwareInfo>() {
                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onNetworkError(RequestTask<UpgradeInfoRequest> requestTask) {

                    }

                    @Override
                    public void onFailure(RequestTask<UpgradeInfoRequest> requestTask, Exception e) {

                    }

                    @Override
                    public void onResponse(RequestTask<UpgradeInfoRequest> requestTask, ApiResponse<FirmwareInfo> apiResponse) {
                        if (apiResponse.getCode() == 200) {
                            FirmwareInfo info = apiResponse.getData();

                            // TextUtils.equals counts two null versions as equal, so missing data
                            // also hides the indicator and makes the row not clickable.
                            if (TextUtils.equals(info.getCurrentVersion(), info.getVersion())) {
                                firmwareItem.setIndicatorVisible(false);
                                firmwareItem.setOnClickListener(null);
                            } else {
                                firmwareItem.setIndicatorVisible(true);
                                // A differing version turns the row into a link to the upgrade
                                // screen through onClick.
                                firmwareItem.setOnClickListener(JSettingDeviceInfoActivity.this);
                            }
                        }
                    }

                    @Override
                    public Class<FirmwareInfo> getDataClass() {
                        return FirmwareInfo.class;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getData runs before setContentView so that cameraInfo and device are ready when initUI
        // binds the views.
        getData();
        setContentView(R.layout.activity_jco_camera_setting_info);
    }

    @Override
    public void release() {
    }

    /**
     * Fills the IP, serial, model and firmware rows from live device queries, and reboots through
     * the device's system-control command instead of the base class's factory-based reboot.
     */
    private class JcoDeviceController extends DeviceController {
        private CommonDevice device = null;
        private CommonDeviceCapacity info;

        public JcoDeviceController(CommonDeviceCapacity deviceInfo) {
            super(deviceInfo);
            info = deviceInfo;
            // Uses the activity's device object, so queries from the activity and from the
            // controller go to the same instance.
            device = JSettingDeviceInfoActivity.this.device;
        }

        private void fetchFirmwareVersion() {
            Logger.d(TAG, "getFirmwareVersion");
            // Queries device status and then reads the firmware version from cameraInfo's device
            // info, which the query result is expected to update.
            JSettingDeviceInfoActivity.this.device.queryDeviceStatus(new CameraSettings.ExtendedSettingsCallback() {
                @Override
                public void onSuccess(int request) {
                    // This callback declares no main-thread preference, unlike the other callbacks
                    // here.
                    firmwareItem.setRightTitle(cameraInfo.getDeviceInfo().getFirmwareVersion());
                }

                @Override
                public void onFailed() {
                    ToastUtil.show(getString(R.string.get_firmware_version_fail));
                }
            });
        }

        private void fetchIpAddress() {
            // Makes the row visible before the query, so it shows its previous or empty title
            // until the reply arrives.
            ipAddressItem.setVisibility(View.VISIBLE);
            device.queryDnsIpConfig(new ResponseCallback<DnsIpConfig>() {
                @Override
                public Class<DnsIpConfig> getDataClass() {
                    return DnsIpConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<DnsIpConfig> response) {
                    // A failed reply or one without data falls back to the network config query;
                    // only a DnsIpConfig reply with data sets the ethernet IP.
                    if (!response.isSuccess() || response.getData() == null) {
                        // try to get IP addr by NetworkConfig
                        fetchIpAddressFallback();
                        return;
                    }
                    DnsIpConfig ipInfo = response.getData();
                    if (ipInfo != null) {
                        ipAddressItem.setRightTitle(ipInfo.getEthIp());
                    } else {
                        ipAddressItem.setRightTitle(getString(R.string.unknown));
                    }
                }
            });
        }

        private void fetchDeviceSn() {
            JSettingDeviceInfoActivity.this.device.queryVersionInfo(new ResponseCallback<com.zennetra.picamera.alarm.DeviceInfo2>() {
                @Override
                public Class<com.zennetra.picamera.alarm.DeviceInfo2> getDataClass() {
                    return com.zennetra.picamera.alarm.DeviceInfo2.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<com.zennetra.picamera.alarm.DeviceInfo2> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        deviceSnItem.setRightTitle(response.getData().getDeviceId());
                    } else {
                        Logger.w(TAG, "getDeviceInfo failure onResponse: " + response);
                    }
                }
            });
        }

        /**
         * Second source for the IP row; when this reply also fails or has no data, the row keeps
         * whatever it showed before.
         */
        private void fetchIpAddressFallback() {
            device.queryNetworkConfig(new ResponseCallback<NetworkConfig>() {
                @Override
                public Class<NetworkConfig> getDataClass() {
                    return NetworkConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<NetworkConfig> response) {
                    if (!response.isSuccess() || null == response.getData()) {
                        return;
                    }
                    NetworkConfig networkConfig = response.getData();
                    if (networkConfig != null) {
                        ipAddressItem.setRightTitle(networkConfig.getEthIp());
                    } else {
                        ipAddressItem.setRightTitle(getString(R.string.unknown));
                    }
                }
            });
        }

        @Override
        public void start() {
            super.start();
        }

        @Override
        public void refresh() {
            // Runs both IP queries and the firmware query asynchronously, while the serial and
            // model rows are filled at once from cached product info.
            super.refresh();
            fetchIpAddress();
            // The serial number comes from product info rather than from a device query.
            deviceSnItem.setRightTitle(cameraInfo.getProductInfo().getSerialNumber());
            modelItem.setRightTitle(cameraInfo.getProductInfo().getModel());
            fetchFirmwareVersion();
        }

        @Override
        protected void rebootDevice() {
            // The toast appears only when both the transport reply and the setting response inside
            // it report success; any other outcome is only logged.
            device.runSysCtrlCommandZero(new SettingCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (null == response || !response.isSuccess()
                            || null == response.getData() || !response.getData().isSuccess()) {
                        Logger.w(TAG, "jco device reboot failure.");
                        return;
                    }
                    ToastUtil.show(getString(R.string.reboot_success));
                }
            });
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

    }


    // Base device controller
    private class DeviceController implements ConfirmListener, View.OnClickListener {
        /**
         * Both fields point to the enclosing activity; the base reboot path uses outerActivity to
         * reach cameraInfo and strings.
         */
        final JSettingDeviceInfoActivity outerActivity = JSettingDeviceInfoActivity.this;
        protected JSettingDeviceInfoActivity activity = JSettingDeviceInfoActivity.this;
        private CommonDeviceCapacity deviceInfo;

        /**
         * Stores the capacity object; the base class never reads it, and start, refresh and
         * onClick do nothing until a subclass overrides them.
         */
        public DeviceController(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void start() {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onClick(View view) {

        }

        /**
         * Creates a fresh device from cameraInfo on the io scheduler, calls its blocking reboot,
         * and emits the boolean result to the main thread, where a toast is shown.
         */
        protected void rebootDevice() {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    if (outerActivity.cameraInfo != null) {
                        AliDeviceInfo aliDeviceInfo = outerActivity.cameraInfo.getDeviceInfo();
                        Logger.i(TAG, "subscribe : " + aliDeviceInfo);
                        if (aliDeviceInfo != null) {
                            // A null device emits FALSE, which shows the setting-failed toast.
                            BaseIOTDevice settingDevice = (CameraSettings) IotDeviceFactory.createDevice(outerActivity.cameraInfo);
                            emitter.onNext(settingDevice != null ? Boolean.valueOf(settingDevice.reboot()) : Boolean.FALSE);
                        } else {
                            Logger.i(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    } else {
                        Logger.i(TAG, "subscribe: cameraInfo = null");
                    }
                    // onComplete is always emitted; if cameraInfo or its device info is null, no
                    // value is emitted first, so neither toast appears and only the log lines
                    // record it.
                    emitter.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean value) {
                            Logger.i(TAG, "success:" + value);
                            // Example: a reboot() that returns true shows the success toast for
                            // LENGTH_LONG, while false shows the shorter setting-failed toast.
                            if (value) {
                                ToastUtil.show(outerActivity.getString(R.string.reboot_success), Toast.LENGTH_LONG);
                            } else {
                                ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.i(TAG, "onError = " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            Logger.i(TAG, "onComplete: ");
                        }
                    });
        }
    }
}
