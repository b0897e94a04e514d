/*
 * Shows the settings and info page for one camera or NVR, and runs its reboot, unbind and
 * network-diagnose actions. start() passes only the iot id, and getData() resolves it to a
 * CameraInfo from the app's session holder; every later step reads that shared cameraInfo.
 * initUI() runs initViews(), initListeners(), initObservers() and initData() in that order, so the
 * dialogs and the diagnose view exist only after initListeners(). Rows are filled from cached
 * product data and then updated by asynchronous queries. Unbinding an NVR first unbinds its
 * sub-devices on a worker thread, waits on a CountDownLatch, then unbinds the NVR itself.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aliyun.aiot.lv.netdetect.DevNetDetectManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.config.device.ota.OtaInfo;
import com.zennetra.picamera.config.sub.SystemInfo;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.device.SubDeviceInfo;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.Xpt20Device;
import com.zennetra.picamera.ota.OtaService;
import com.zennetra.picamera.ota.OtaServiceFactory;
import com.zennetra.picamera.ota.model.ApiResponse;
import com.zennetra.picamera.ota.model.UpgradeInfo;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.rename.request.UnbindRequest;
import com.zennetra.picamera.request.HttpResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.UpgradeRequestUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 设置－设备信息页面
 */
public class NvrSettingDeviceInfoActivity extends BaseActivity
        implements View.OnClickListener, PlayerEventListener, BaseDialogFragment.DialogListener {
    private static final String TAG = NvrSettingDeviceInfoActivity.class.getSimpleName();
    /**
     * Request code checked in onActivityResult(); both upgrade pages opened from onClick() are
     * started with the same value 1.
     */
    private static final int REQUEST_REFRESH = 1;

    private CommonSettingItemView2 nameItem;
    private CommonSettingItemView3 groupItem;
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 insideModelItem;
    private CommonSettingItemView3 firmwareItem;
    private CommonSettingItemView3 snItem;
    private CameraInfo cameraInfo;
    private TextView unbindButton; // 解绑按钮
    private TextView confirmButton; // 确认按钮
    private DeleteDialogFragment deleteDialog; // 解绑提示弹窗
    private ConfirmDialog rebootDialog; // 重启对话框
    private LoadingView loadingView = null; // 等待弹窗
    /**
     * Source of the query parameters for queryUpgradeInfo(); while it is null, that method returns
     * without sending a request.
     */
    private SystemInfo requestParams;
    private TextView netDiagnoseView;

    /**
     * Only the iot id goes into the intent, so the page shows whatever CameraInfo the session
     * holder has for that id when getData() runs.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        // cameraInfo is null when the session holder has no camera for the id;
        // checkNetDetectSupport() guards against that, and the init methods dereference it
        // directly.
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
    }

    @Override
    public void onConfirm(BaseDialogFragment baseDialogFragment) {
        baseDialogFragment.dismiss();
        if (cameraInfo.isSingleChannel()) {
            unbindDevice();
        } else {
            unbindAllDevices();
        }
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {

    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the unbind button, firmware row, reboot button and diagnose entry;
        // the firmware row only reaches here while an upgrade indicator has been enabled for it.
        if (view.getId() == R.id.view_button) {
            if (deleteDialog != null) {
                deleteDialog.show(getSupportFragmentManager(), R.id.fragment_delete_dialog, "deleteDialog");
            }
        } else if (view.getId() == R.id.view_firmware_version) {
            DeviceProductInfo productInfo = cameraInfo.getProductInfo();
            // Product type "03" opens the Sky upgrade page; any other type, or missing product
            // info, opens the generic NVR upgrade page.
            if (productInfo != null && "03".equals(productInfo.getProductType())) {
                SkyNvrSettingUpgradeActivity.start(this, cameraInfo, 1);
            } else {
                NvrSettingUpgradeActivity.start(this, cameraInfo, 1);
            }
        } else if (view.getId() == R.id.view_confirm) {
            showRebootDialog();
        } else if (view.getId() == R.id.view_net_diagnose) {
            // The iot id is appended to a deep link, and setPackage() limits resolution to this
            // app's own package so no other app can handle the link.
            Uri uri = Uri.parse("lv://aliyun.iot.linkvisual/page/detect/dev?deviceSupport=true&iotId=" + cameraInfo.getIotId());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }

    private void showRebootDialog() {
        rebootDialog.show(getSupportFragmentManager(), R.id.dialog_fragment, "rebootDialog");
    }

    /**
     * Per-sub-device callback used by unbindAllDevices(). Each of the three outcomes counts the
     * shared latch down once, so latch.await() returns after every request has succeeded, failed
     * or timed out.
     */
    private class UnbindCallback implements RequestCallback<UnbindRequest, Object> {
        private CountDownLatch latch;
        private String subDeviceId;

        public UnbindCallback(String subDeviceId, CountDownLatch latch) {
            this.subDeviceId = subDeviceId;
            this.latch = latch;
        }

        @Override
        public boolean isToastEnabled() {
            // Toasts are off here so a batch of sub-device unbinds does not show one message per
            // device; outcomes are only logged.
            return false;
        }

        @Override
        public void onTimeout(RequestTask<UnbindRequest> task) {
            Logger.warn(TAG, "unbind time out:" + subDeviceId);
            latch.countDown();
        }

        @Override
        public void onFailure2(RequestTask<UnbindRequest> task, Exception e) {
            Logger.warn(TAG, "unbind failure:" + subDeviceId);
            latch.countDown();
        }

        @Override
        public void onSuccess(RequestTask<UnbindRequest> task, HttpResponse<Object> response) {
            // Success counts down whatever the response code is; a non-200 answer is not treated
            // as a failure for the latch.
            Logger.info(TAG, "response:" + response);
            latch.countDown();
        }

        @Override
        public Class<Object> getResponseClass() {
            return Object.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData() must run before anything reads cameraInfo, including checkNetDetectSupport()
        // below.
        getData();
        setContentView(R.layout.activity_nvr_setting_info);
        checkNetDetectSupport();
    }

    private void checkNetDetectSupport() {
        if (cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }
        // The support check is asynchronous; onSuccess touches netDiagnoseView, which is assigned
        // in initListeners(), and the result arrives off the UI thread, hence runOnUiThread.
        DevNetDetectManager.getInstance().checkDevNetDetectSupport(cameraInfo.getIotId(), new DevNetDetectManager.DevSupportCallback() {
            @Override
            public void onFail(int code, String message) {
                // On failure the diagnose entry keeps its initial visibility from the layout.
                Logger.error(TAG,"checkDevNetDetectSupport faile:"+message + ", i:" + code);
            }

            @Override
            public void onSuccess(boolean supported) {
                Logger.info(TAG,"checkDevNetDetectSupport:"+supported + ", camera is online:" + cameraInfo.isStatusOnline());
                // The diagnose entry appears only when detection is supported and isStatusOnline()
                // is true. The view change is posted to the UI thread.
                if (supported && cameraInfo.isStatusOnline()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netDiagnoseView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initViews() {
        nameItem = findViewById(R.id.view_setting_name);
        groupItem = findViewById(R.id.view_group);
        modelItem = findViewById(R.id.view_model);
        insideModelItem = findViewById(R.id.view_inside_model);
        firmwareItem = findViewById(R.id.view_firmware_version);
        snItem = findViewById(R.id.view_device_sn);
        loadingView = findViewById(R.id.view_loading);

        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击重命名，进入修改昵称页面。
                RenamedDeviceActivity.startSingleRename(NvrSettingDeviceInfoActivity.this, cameraInfo.getIotId(), cameraInfo.getDisplayName());
            }
        });

        // The unbind button shows only for a multi-channel device whose FriendInfo marks the user
        // as owner; shared or single-channel devices get no unbind entry here.
        unbindButton = (TextView) findViewById(R.id.view_button);
        unbindButton.setOnClickListener(this);
        FriendManager instance = FriendManager.getInstance();
        // The FriendInfo lookup is by the device's iot id; isOwner() is called on the result
        // without a null check.
        FriendInfo friendInfo = instance.getFriendInfo(cameraInfo.getIotId());
        if (cameraInfo.isSingleChannel() || !friendInfo.isOwner()) {
            unbindButton.setVisibility(View.GONE);
        } else {
            unbindButton.setVisibility(View.VISIBLE);
        }

        confirmButton = (TextView) findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);
        // This visibility is final only in part: initListeners() runs afterwards and makes the
        // button INVISIBLE when isStatusOnline() is false.
        if (cameraInfo.isSingleChannel()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

    }

    /**
     * Queries OTA info with requestParams. Gson serialises the SystemInfo to JSON and reads it
     * back as a Map<String, String>, which gives the flat key/value form queryOtaInfo() takes.
     */
    private void queryUpgradeInfo() {
        if (requestParams == null) {
            return;
        }
        OtaService upgradeService = OtaServiceFactory.create();
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(gson.toJson(requestParams),
                new TypeToken<Map<String, String>>() {
                }.getType());
        upgradeService.queryOtaInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<UpgradeInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is added to the inherited compositeDisposable when it
                        // exists, so it can be disposed together with the activity's other work.
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<UpgradeInfo> upgradeInfoApiResponse) {
                        // Only code 200 changes the firmware row; a non-empty upgrade URL makes it
                        // clickable with an indicator, and an empty one removes both. Any other
                        // code leaves the row as it was.
                        if (upgradeInfoApiResponse.getCode() == 200) {
                            if (!TextUtils.isEmpty(upgradeInfoApiResponse.getData().getUpgradeUrl())) {
                                firmwareItem.setIndicatorVisible(true);
                                firmwareItem.setOnClickListener(NvrSettingDeviceInfoActivity.this);
                            } else {
                                firmwareItem.setIndicatorVisible(false);
                                firmwareItem.setOnClickListener(null);
                            }
                        }
                    }

                    // Errors are swallowed; the firmware row keeps its previous state.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                });
    }

    @Override
    public void initData() {
        // The serial number row is filled with the device name from CameraInfo; requestOtaInfo()
        // can later replace it with the serial number the device reports.
        snItem.setRightTitle(cameraInfo.getDeviceName());
        refreshFirmwareVersion();
    }

    @Override
    public void initObservers() {

    }

    @Override
    public void initListeners() {
        // Both dialogs are built here and not in initViews(); onClick() checks deleteDialog for
        // null, but showRebootDialog() assumes rebootDialog already exists.
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        rebootDialog = new ConfirmDialog();
        rebootDialog.setTitleText(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setHintGravity(Gravity.CENTER);
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment baseDialogFragment) {
                // The reboot starts before the dialog is dismissed; resetDevice() returns at once
                // since its work runs asynchronously.
                resetDevice();
                baseDialogFragment.dismiss();
            }

            @Override
            public void onCancel(BaseDialogFragment baseDialogFragment) {
                baseDialogFragment.dismiss();
            }
        });
        netDiagnoseView = findViewById(R.id.view_net_diagnose);
        netDiagnoseView.setOnClickListener( this::onClick);
        // INVISIBLE, not GONE, so an offline device keeps the button's space in the layout; this
        // runs after initViews() and overrides the VISIBLE set there for single-channel devices.
        if(!cameraInfo.isStatusOnline()){
            confirmButton.setVisibility(View.INVISIBLE);
        }
        initModelView();
    }

    /**
     * Model and inside-model rows are first filled from cached product info, then the model row
     * may be replaced by the model name from the device info query.
     */
    private void initModelView() {
        modelItem.setRightTitle(cameraInfo.getProductInfo().getModel());
        insideModelItem.setRightTitle(cameraInfo.getProductInfo().getInsideModel());
        final AliDeviceInfo aliDeviceInfo = cameraInfo.getDeviceInfo();
        // The query runs on an io thread and is delivered on the main thread; no error consumer is
        // passed, so only non-success responses reach the logging below.
        CapacityChecker.queryDeviceInfo(aliDeviceInfo.getProductKey(), aliDeviceInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxResponse<DeviceInfo2>>() {
                    @Override
                    public void accept(RxResponse<DeviceInfo2> response) throws Exception {
                        if (!response.isSuccess()) {
                            Logger.warn(TAG, "initModelView. request skyworth device info failed. code: "
                                    + response.getCode()
                                    + ", message: " + response.getMessage()
                                    + ", pk: " + aliDeviceInfo.getProductKey()
                                    + ", dn: " + aliDeviceInfo.getDeviceName());
                        }
                        // Failures are logged even when the page is not resumed, but views are
                        // only updated while it is in the resumed state.
                        if (!isResumedState()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            DeviceInfo2 info2 = response.getData();
                            modelItem.setRightTitle(info2.getModelName());
                        }
                    }
                });
    }

    /**
     * Asks the device itself for OTA info and, when the response parses, overwrites the serial
     * number and model rows with the device's own values.
     */
    private void requestOtaInfo() {
        // The factory result is cast straight to Xpt20Device; a null result is logged and nothing
        // is requested.
        Xpt20Device xpt20Device = (Xpt20Device) IotDeviceFactory.createDevice(cameraInfo);
        if (xpt20Device == null) {
            Log.d(TAG, "queryOtaInfo: iotDevice is null");
            return;
        }
        xpt20Device.queryOtaInfo(new ResponseCallback<OtaInfo>() {
            @Override
            public Class<?> getResponseClass() {
                return OtaInfo.class;
            }

            @Override
            public boolean onMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<OtaInfo> response) {
                // A response that fails to parse only logs and leaves both rows unchanged.
                if (response.isParsed()) {
                    OtaInfo otaInfo = response.getData();
                    Log.d(TAG, "onResponse: " + otaInfo);
                    snItem.setRightTitle(otaInfo.getSerialNumber());
                    modelItem.setRightTitle(otaInfo.getModel());
                } else {
                    Logger.debug(TAG, "onResponse: parse failed");
                }
            }
        });
    }

    /**
     * Reboots the device by one of two paths: X-series products send a reboot request through
     * Xpt20Device, and all others go through unbindWithAliyun(), which calls
     * BaseIOTDevice.reboot().
     */
    private void resetDevice() {
        DeviceProductInfo productInfo = cameraInfo.getProductInfo();
        if (DeviceUtils.isXSeries(productInfo)) {
            Xpt20Device xpt20Device = (Xpt20Device) IotDeviceFactory.createDevice(cameraInfo);
            if (xpt20Device == null) {
                ToastUtil.show(getString(R.string.setting_failed));
                return;
            }
            xpt20Device.requestReboot(new SettingCallback() {
                @Override
                public boolean onMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // All three checks must hold: the transport succeeded, a body is present, and
                    // the body reports success. Anything else shows the failure toast and the page
                    // stays open.
                    if (response.isSuccess()
                            && response.hasData() && response.getData().isSuccess()) {
                        // 设置成功
                        ToastUtil.show(getString(R.string.setting_success));
                        // After a successful reboot the user is sent to the home page and this
                        // page is closed, since the device goes offline while it restarts.
                        HomeActivity.startWithBannerDefault(NvrSettingDeviceInfoActivity.this, false);
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else {
            unbindWithAliyun();
        }
    }

    /**
     * Runs a blocking reboot on an io thread and reports a Boolean on the main thread. Every path
     * in subscribe() emits exactly one value: the reboot result, or false when cameraInfo, its
     * device info or the created device is missing.
     */
    protected void unbindWithAliyun() {
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                if (cameraInfo != null) {
                    AliDeviceInfo aliDeviceInfo = cameraInfo.getDeviceInfo();
                    Logger.debug(TAG, "subscribe : " + aliDeviceInfo);
                    if (aliDeviceInfo != null) {
                        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
                        if (iotDevice != null) {
                            boolean success = iotDevice.reboot();
                            emitter.onSuccess(success);
                        } else {
                            emitter.onSuccess(false);
                        }
                        // Returns here so the trailing onSuccess(false) is not emitted a second
                        // time after a result has already been sent.
                        return;
                    } else {
                        Logger.debug(TAG, "subscribe: aliDeviceInfo = null");
                    }
                } else {
                    Logger.debug(TAG, "subscribe: cameraInfo = null");
                }
                emitter.onSuccess(false);
            }
        });
        // The subscription goes through addDisposable() so it is tracked with the activity's other
        // disposables; an exception thrown by reboot() reaches the error consumer and shows the
        // failure toast.
        addDisposable(
                single.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                Logger.debug(TAG, "success:" + success);
                                if (success) {
                                    // 设置成功
                                    ToastUtil.show(getString(R.string.setting_success));
                                    HomeActivity.startWithBannerDefault(NvrSettingDeviceInfoActivity.this, false);
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                } else {
                                    ToastUtil.show(getString(R.string.setting_failed));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtil.show(getString(R.string.setting_failed));
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    /**
     * 解绑设备
     */
    private void unbindDevice() {
        // Unbinds the device whose iot id comes from cameraInfo's device info, with a 10 s
        // timeout. The loading view is shown here and hidden in all three outcomes.
        loadingView.setVisibility(View.VISIBLE);
        String nodeId = cameraInfo.getDeviceInfo().getIotId();
        RequestBuilder2 builder2 = new RequestBuilder2<>();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setIotId(nodeId);
        builder2.setRequest(unbindRequest)
                .setTimeout(10000L)
                .execute(new RequestCallback<UnbindRequest, Object>() {

                    @Override
                    public boolean isToastEnabled() {
                        return true;
                    }

                    @Override
                    public void onTimeout(RequestTask<UnbindRequest> task) {
                        ToastUtil.show(getString(R.string.connect_failed));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure2(RequestTask<UnbindRequest> task, Exception e) {
                        ToastUtil.show(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(RequestTask<UnbindRequest> task, HttpResponse<Object> response) {
                        // Only code 200 counts as unbound: it shows the success toast, goes home
                        // and finishes. Any other code just hides the loading view, with no toast
                        // from this callback.
                        if (response.getCode() == 200) {
                            ToastUtil.show(getString(R.string.unbind_success));
                            // getBaseContext() is used for the home navigation, unlike the reboot
                            // paths, which pass the activity.
                            HomeActivity.startWithBannerDefault(getBaseContext(), true);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }
                });
    }

    /**
     * 解绑所有设备（主设备与所有子设备）
     */
    private void unbindAllDevices() {
        // Unbinds every sub-device first, then the NVR itself. The work runs on a new Thread
        // because latch.await() blocks until all sub-device requests have finished.
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CountDownLatch latch;
                List<String> subDeviceList = new ArrayList<>();
                // Sub-device ids come from the cached child cameras; only when that SparseArray is
                // null or empty are they fetched through DeviceApi.getSubDevices(), whose null or
                // empty result yields no ids.
                if (cameraInfo.getChildCameras() == null
                        || cameraInfo.getChildCameras().size() == 0) {
                    List<DeviceInfo2> devices = DeviceApi.getSubDevices(cameraInfo.getIotId(), 64);
                    if (devices != null && !devices.isEmpty()) {
                        for (DeviceInfo2 info : devices) {
                            subDeviceList.add(info.getIotId());
                        }
                    }
                } else {
                    SparseArray<CameraInfo> children = cameraInfo.getChildCameras();
                    for (int i = 0; i < children.size(); i++) {
                        // Children are walked by index through keyAt(), since SparseArray keys can
                        // be sparse; null entries are skipped and do not count toward the latch.
                        CameraInfo subCamera = children.get(children.keyAt(i));
                        if (subCamera != null) {
                            subDeviceList.add(subCamera.getIotId());
                        }
                    }
                }
                if (subDeviceList.isEmpty() == false) {
                    // The latch count equals the number of requests sent, so await() ends only
                    // after each UnbindCallback has counted down once. With three sub-devices the
                    // count starts at 3 and reaches 0 after three outcomes.
                    latch = new CountDownLatch(subDeviceList.size());
                    for (int i = 0; i < subDeviceList.size(); i++) {
                        unbindSubDevice(subDeviceList.get(i), latch);
                    }
                    try {
                        latch.await();
                        Logger.info(TAG, "unbind sub device finish, unbind NVR device");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "unbindSubDevice:" + e.toString());
                    }
                }
                // Reached with or without sub-devices, so the NVR is unbound even when none were
                // found or some sub-device unbinds failed.
                unbindDevice();
            }
        }).start();
    }

    /**
     * Each sub-device request uses a 5 s timeout, half that of the NVR unbind; the outcome is
     * reported only through the latch-counting callback.
     */
    private void unbindSubDevice(String deviceId, CountDownLatch latch) {
        Logger.info(TAG, "unbindSubDevice:" + deviceId);
        RequestBuilder2 builder2 = new RequestBuilder2<>();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setIotId(deviceId);
        builder2.setRequest(unbindRequest)
                .setTimeout(5000L)
                .execute(new UnbindCallback(deviceId, latch));
    }

    @Override
    public void destroyViews() {

    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
        initObservers();
        initData();
    }

    /**
     * Inserts a dot after every character at an even index except the last. Null, and any string
     * of four characters or fewer, are returned unchanged. "ABCDEF" becomes "A.BC.DE.F", and
     * "ABCDE" becomes "A.BC.DE" because index 4 is the last character.
     */
    protected String formatSerialNumber(String serialNumber) {
        StringBuilder sb = new StringBuilder();
        if (serialNumber == null) {
            return serialNumber;
        }
        int length = serialNumber.length();
        if (length <= 4) {
            return serialNumber;
        }
        for (int i = 0; i < length; i++) {
            sb.append(serialNumber.charAt(i));
            if (i % 2 == 0) {
                if (i != (length - 1)) {
                    sb.append(".");
                }
            }
        }
        return sb.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The display name is read again on every resume, so the row shows the cached CameraInfo's
        // current name when the user returns from the rename page.
        String displayName = cameraInfo.getDisplayName();
        nameItem.setOptionText(displayName); // 修改昵称
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only REQUEST_REFRESH triggers a reload of the firmware version; other request codes are
        // ignored.
        if (requestCode == REQUEST_REFRESH) {
            refreshFirmwareVersion();
        }
    }

    /**
     * Fetches the firmware version and upgrade state through UpgradeRequestUtils. onVersionGot
     * fills the version text, and onResult decides whether the firmware row opens the upgrade
     * page.
     */
    private void refreshFirmwareVersion() {
        UpgradeRequestUtils.requestUpgradeSoftwareInfo(cameraInfo, new UpgradeRequestUtils.UpgradeCallback() {
            @Override
            public void onVersionGot(String version) {
                DeviceProductInfo productInfo = cameraInfo.getProductInfo();
                DeviceUtils.isXSeries(productInfo);
                firmwareItem.setRightTitle(version);
            }

            @Override
            public void onResult(boolean isNeedUpgrade, FirmwareInfo firmwareInfo, com.zennetra.picamera.skyhttp.model.UpgradeInfo skyInfo, UpgradeInfo otaInfo) {
                DeviceProductInfo productInfo = cameraInfo.getProductInfo();
                // X-series devices never get an indicator or click here; other devices get both
                // only when single-channel and isNeedUpgrade is true, otherwise both are removed.
                if (DeviceUtils.isXSeries(productInfo)) {
                    firmwareItem.setIndicatorVisible(false);
                    firmwareItem.setOnClickListener(null); // 点击响应取消，但是不影响其他
                } else {
                    if (cameraInfo.isSingleChannel() && isNeedUpgrade) {
                        firmwareItem.setIndicatorVisible(true);
                        firmwareItem.setOnClickListener(NvrSettingDeviceInfoActivity.this);
                    } else {
                        firmwareItem.setIndicatorVisible(false);
                        firmwareItem.setOnClickListener(null); // 点击响应取消，但是不影响其他
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
