/*
 * Shows a camera's details screen and its device actions. The details are name, model, firmware
 * version, IP, serial, SIM identifiers and live signal strength, and the actions are rename,
 * unbind, reboot, network diagnosis and firmware upgrade. onCreate resolves cameraInfo and
 * iotDevice from the iot id extra before anything reads them; initUI then binds views, fills
 * static data and calls requestDeviceCapacity. A successful capacity check creates the inner
 * DeviceInfoHelper, which shows or hides the SIM rows; the property load that follows lets the
 * helper fill property rows, start signal polling and refresh the firmware version. onResume
 * repeats initData, the upgrade check and, once the helper exists, the property rows, and reruns
 * the capacity check if its result arrived while the screen was not started.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.aliyun.aiot.lv.netdetect.DevNetDetectManager;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.bean.SignalQuality;
import com.zennetra.picamera.bean.SimCardInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.rename.request.UnbindRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SignalItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the delete, firmware, reboot and diagnose rows, and as the
 * delete dialog's listener, so its onConfirm performs the unbind.
 */
public class SettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerEventListener, BaseDialogFragment.DialogListener {

    private static final String TAG = SettingDeviceInfoActivity.class.getSimpleName();

    /**
     * Looked up in getData from the session holder by the "extra_iot_id" intent extra; initView,
     * initData and the request methods dereference it, so getData has to run before them.
     */
    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo by IotDeviceFactory; DeviceInfoHelper casts it to CameraSettings, and
     * onClick checks for IotDeviceControl to pick which upgrade screen to open.
     */
    private BaseIOTDevice iotDevice;

    //设备名称
    private CommonSettingItemView2 settingNameView;

    private CommonSettingItemView3 deviceModelView;
    private CommonSettingItemView3 modelView;
    private CommonSettingItemView3 insideModelView;
    private CommonSettingItemView3 firmwareVersionView;
    private CommonSettingItemView3 ipAddressView;
    private CommonSettingItemView3 deviceSnView;
    private CommonSettingItemView3 iccidView;
    private CommonSettingItemView3 imeiView;
    private SignalItemView wifiSignalView;
    private SignalItemView cellularSignalView;

    private TextView deleteButton;
    private TextView netDiagnoseView;
    private TextView confirmButton;
    /**
     * Stays null until a capacity check succeeds while the screen is started; onResume and the
     * reboot confirm test it before use.
     */
    private SettingDeviceInfoActivity.DeviceInfoHelper deviceInfoHelper = null;
    /**
     * Set when the capacity result arrives while the screen is not started, so that onResume
     * issues the request again and the UI is built with a fresh result.
     */
    private boolean capacityPending = false;
    private LoadingView loadingView = null;


    /**
     * Both dialogs are rebuilt on every initData call, and initData runs on each resume, so a
     * click always shows the newest instance.
     */
    private ConfirmDialog rebootDialog;
    private DeleteDialogFragment deleteDialog;

    /**
     * Asks the net-detect manager whether the device behind getNetDiagnoseIotId supports network
     * diagnosis; a failure is only logged, and the diagnose row keeps its layout visibility.
     */
    private void checkNetDetectSupport() {
        if (cameraInfo == null) {
            Logger.e(TAG, "camera is null");
            return;
        }
        DevNetDetectManager.getInstance().checkDevNetDetectSupport(getNetDiagnoseIotId(), new DevNetDetectManager.DevSupportCallback() {
            @Override
            public void onFail(int code, String message) {
                Logger.e(TAG, "checkDevNetDetectSupport faile:" +message + ", i:" + code);
            }

            @Override
            public void onSuccess(boolean isSuport) {
                Logger.d(TAG, "checkDevNetDetectSupport:"+ isSuport + ", camera is online:"+cameraInfo.isStatusOnline());
                // The row appears only when the feature is supported and isStatusOnline() is true;
                // otherwise it stays in its layout state. The visibility change is posted to the
                // UI thread because this callback is not assumed to arrive on it. cameraInfo was
                // non-null when the check started.
                if (isSuport && cameraInfo.isStatusOnline()) {
                    //有网络诊断功能并且设备在线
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

    private static String formatDisplayValue(String value) {
        final StringBuilder builder = new StringBuilder();
        // A do/while(false) block is used so that break can leave early and return the original
        // value untouched.
        do {
            if (value == null) {
                break;
            }
            final int length = value.length();
            if (length <= 4) {
                break;
            }
            for (int i = 0; i < length; i++) {
                builder.append(value.charAt(i));
                // i % 2 == 0 places dots after indices 0, 2, 4 and so on; the i != length - 1
                // check keeps the result from ending with a dot when the length is odd.
                if (i % 2 == 0 && i != length - 1) {
                    builder.append(".");
                }
            }
            value = builder.toString();

        } while (false);
        return value;
    }

    /**
     * Helpers take their capacity object from this factory; the reboot confirm passes null when no
     * capacity has loaded yet.
     */
    private SettingDeviceInfoActivity.DeviceInfoHelper createHelper(CommonDeviceCapacity deviceInfo) {
        return new SettingDeviceInfoActivity.DeviceInfoHelper(deviceInfo);
    }

    /**
     * Binocular cameras with at least one child use the iot id of the child at index 0, because
     * diagnosis is run against that channel; otherwise the camera's own id is used. Returns an
     * empty string only when cameraInfo is null.
     */
    private String getNetDiagnoseIotId() {
        if (cameraInfo == null) {
            Logger.e(TAG, "getNetDiagnoseIotId, camera is null");
            return "";
        }
        String iotId = cameraInfo.getIotId();

        if (cameraInfo.isBinocular() && cameraInfo.getChildCameras() != null && cameraInfo.getChildCameras().size() > 0) {
            CameraInfo camera = cameraInfo.getChildCameras().valueAt(0);
            iotId = camera.getIotId();
        }
        return iotId;
    }

    /**
     * Holds the capacity object from one successful capacity check and drives the
     * capability-dependent and property-dependent rows; a null capacity is allowed, which hides
     * the SIM rows and still permits a reboot.
     */
    private class DeviceInfoHelper implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity deviceInfo;
        /**
         * Cast from the activity's iotDevice in the constructor, so iotDevice must be a
         * CameraSettings or null, or construction throws ClassCastException.
         */
        private CameraSettings deviceControl = null;

        protected SettingDeviceInfoActivity parentActivity;

        final SettingDeviceInfoActivity activity = SettingDeviceInfoActivity.this;

        public DeviceInfoHelper(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
            parentActivity = SettingDeviceInfoActivity.this;
            deviceControl = (CameraSettings) iotDevice;
        }

        /**
         * Polls wireless quality for signalType 1 (Wi-Fi setter) or any other value (cellular
         * setter) on an io-thread interval whose first tick fires at once, and updates the given
         * row from each answer.
         */
        private void startSignalRefresh(final SignalItemView signalItemView, final int signalType) {

            final ResponseCallback callback = new ResponseCallback<SignalQuality>() {
                @Override
                public Class<?> getResponseClass() {
                    return SignalQuality.class;
                }

                @Override
                public boolean isAsync() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SignalQuality> response) {
                    // Polling keeps running while requests are in flight, so answers that come
                    // back after the activity is destroyed are dropped before touching views.
                    if (activity.isDestroyed()) {
                        return;
                    }

                    Logger.d(TAG, "refreshSignal response:" + response);

                    if (!response.isSuccess()) {
                        return;
                    }

                    if (!response.hasData()) {
                        return;
                    }

                    SignalQuality quality = response.getData();
                    Logger.d(TAG, "quality:" + quality);

                    // Only a response that succeeded, has data and carries a null quality hides
                    // the row; failed or empty responses leave the row as it was.
                    if (quality != null) {
                        if (signalType == 1) {
                            signalItemView.setWifiSignal(quality.getQuality());
                        } else {
                            signalItemView.setCellularSignal(quality.getQuality());
                        }
                        signalItemView.setVisibility(View.VISIBLE);
                    } else {
                        signalItemView.setVisibility(View.GONE);
                    }
                }
            };

            Logger.d(TAG, "refreshSignal start");

            // 每2秒查询一次信号质量
            Disposable disposable = Observable.interval(0, 2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Each tick reads the activity's current iotDevice instead of the
                            // deviceControl captured at construction.
                            CameraSettings settings = (CameraSettings) activity.iotDevice;
                            settings.queryWirelessQuality(signalType, callback);
                        }
                    });

            // The subscription is handed to the activity's disposable tracking. Every
            // initPropertyUI call with network type 1 or 2 starts one more interval, and onResume
            // calls initPropertyUI whenever the helper exists.
            activity.addDisposable(disposable);
        }

        /**
         * ICCID and IMEI rows are visible only when the capacity object is non-null and reports a
         * cellular module; otherwise both are set to GONE.
         */
        @Override
        public void initCapacityUI() {
            int visibility = View.GONE;
            if (deviceInfo != null) {
                if (deviceInfo.hasCell()) {
                    visibility = View.VISIBLE;
                }
            }
            iccidView.setVisibility(visibility);
            imeiView.setVisibility(visibility);
        }

        @Override
        public void initPropertyUI() {
            // The IPC state is cast to DeviceProperties; when it is null the method returns before
            // the signal rows and the firmware refresh are handled.
            final DeviceProperties property = (DeviceProperties) activity.cameraInfo.getIpcState();
            if (property == null) {
                Logger.w(TAG, "initPropertyUI, property is null");
                return;
            }

            DataHolder<String> holder = property.getIpV4();
            if (holder != null) {
                // A missing IP holder shows the unknown string, while a present holder passes its
                // value through even when that value is null.
                activity.ipAddressView.setRightTitle(holder.getValue());
            } else {
                activity.ipAddressView.setRightTitle(activity.getString(R.string.unknown));
            }

            // The IP row is made visible whenever properties exist, regardless of whether the
            // address is known.
            activity.ipAddressView.setVisibility(View.VISIBLE);

            DataHolder<String> opHolder = property.getSn();
            if (opHolder != null) {
                activity.deviceSnView.setRightTitle(opHolder.getValue());
            } else {
                activity.deviceSnView.setRightTitle(activity.getString(R.string.unknown));
            }

            final DataHolder<SimCardInfo> simHolder = property.getSimCard();
            // SIM fields overwrite the row text only when non-null, so a missing ICCID or IMEI
            // keeps the text the row already had.
            if (simHolder != null && simHolder.getValue() != null) {
                SimCardInfo info = simHolder.getValue();
                if (info.getIccid() != null) {
                    activity.iccidView.setRightTitle(info.getIccid());
                }
                if (info.getImei() != null) {
                    activity.imeiView.setRightTitle(info.getImei());
                }
            }

            final IntProperty nwHolder = property.getNetworkType();

            // Signal rows are hidden for devices where isStatusOnline() is false, or when the
            // network type is unknown. Network types other than 1 or 2 start no refresh and leave
            // the rows untouched.
            if (!activity.cameraInfo.isStatusOnline() || nwHolder == null) {
                activity.wifiSignalView.setVisibility(View.GONE);
                activity.cellularSignalView.setVisibility(View.GONE);
            } else {
                // Network type 1 polls the Wi-Fi row and type 2 polls the cellular row; only the
                // matching row is updated, and the other keeps its layout visibility.
                if (nwHolder.getIntValue() == 1) {
                    startSignalRefresh(activity.wifiSignalView, 1);
                } else if (nwHolder.getIntValue() == 2) {
                    startSignalRefresh(activity.cellularSignalView, 2);
                }
            }

            // The firmware refresh runs after the other rows and is skipped when the property
            // object is null.
            fetchFirmwareVersion();
        }

        /**
         * Asks the device for its status and, on success, re-reads the firmware version from
         * cameraInfo's device info rather than from the result integer, formatting it with
         * formatDisplayValue; failure shows a toast.
         */
        public void fetchFirmwareVersion() {
            deviceControl.queryDeviceStatus(new CameraSettings.ExtendedSettingsCallback() {
                @Override
                public void onFailed() {
                    ToastUtil.show(activity.getString(R.string.get_firmware_version_fail));
                }

                @Override
                public void onSuccess(int result) {

                    //设备固件版本
                    activity.firmwareVersionView.setRightTitle(formatDisplayValue(activity.cameraInfo.getDeviceInfo().getFirmwareVersion()));

                }
            });
        }

        @Override
        public void onClick(View view) {



        }

        /**
         * Builds a new device object from cameraInfo on an io thread, calls reboot on it and
         * reports the Boolean on the main thread with a toast. A null cameraInfo or device info
         * emits nothing, so only onComplete runs and no toast appears. A null factory result emits
         * false and shows the failure toast.
         */
        protected void rebootDevice() {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    if (activity.cameraInfo != null) {
                        AliDeviceInfo aliDevice = activity.cameraInfo.getDeviceInfo();
                        Logger.i(TAG, "subscribe : " + aliDevice);
                        if (aliDevice != null) {
                            CameraSettings settings = (CameraSettings) IotDeviceFactory.createDevice(activity.cameraInfo);

                            if (settings != null) {
                                emitter.onNext(settings.reboot()); // 重启该设备, 得到结果
                            } else {
                                emitter.onNext(false);
                            }
                        } else {
                            Logger.i(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    } else {
                        Logger.i(TAG, "subscribe: cameraInfo = null");
                    }
                    // onComplete is emitted on every path, including those that emitted no value.
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()) // 将该事件放到io线程去执行
                    .observeOn(AndroidSchedulers.mainThread()) // 将该回调放到主线程中执行
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            Logger.i(TAG, "success:" + aBoolean);
                            if (aBoolean) {
                                //获取重启结果
                                ToastUtil.show(activity.getString(R.string.reboot_success), Toast.LENGTH_LONG);
                            } else {
                                ToastUtil.show(activity.getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors from the reboot call are only logged, and the user gets no
                            // toast.
                            Logger.i(TAG, "onError = " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            Logger.i(TAG, "onComplete: ");
                        }
                    });
        }
    }

    /**
     * Shows the loading view and runs the capacity check on an io thread, with the result on the
     * main thread. A failure is logged first, and a result that arrives while the screen is not
     * started is parked in capacityPending with the loading view left visible.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // 不可见状态，直接返回
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }

                        // On success the helper is built from cameraInfo.getIotDevice() cast to
                        // CommonDeviceCapacity, not from the activity's iotDevice field.
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            initDeviceInfo((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Product type "4" shows the model-name row and hides the model-code row, and every other type
     * does the reverse; the inside model is always filled. The local product info fills the rows
     * first, and a later remote lookup may replace the model-code row's text.
     */
    private void initModelView() {
        if (TextUtils.equals(cameraInfo.getProductInfo().getProductType(), "4")) {
            //显示型号，隐藏产品
            deviceModelView.setVisibility(View.VISIBLE);
            modelView.setVisibility(View.GONE);
        } else {
            deviceModelView.setVisibility(View.GONE);
            modelView.setVisibility(View.VISIBLE);
        }
        deviceModelView.setRightTitle(cameraInfo.getProductInfo().getModelName());
        modelView.setRightTitle(cameraInfo.getProductInfo().getModelCode());
        insideModelView.setRightTitle(cameraInfo.getProductInfo().getInsideModel());

        //获取产品型号和名称
        AliDeviceInfo aliDeviceInfo = cameraInfo.getDeviceInfo();
        CapacityChecker.fetchDeviceInfo(aliDeviceInfo.getProductKey(), aliDeviceInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxResponse<DeviceInfo2>>() {
                    @Override
                    public void accept(RxResponse<DeviceInfo2> response) throws Exception {
                        if (!response.isSuccess()) {
                            Logger.w(TAG, "initModelView. request skyworth device info failed. code: " + response.getCode()
                                    + ", message: " + response.getMessage() + ", pk: " + aliDeviceInfo.getProductKey()
                                    + ", dn: " + aliDeviceInfo.getDeviceName());
                        }

                        // Activity 不处于前台状态，则不继续处理
                        if (!isResumedState()) {
                            // Responses that arrive while the screen is not resumed are ignored;
                            // the next onResume calls initData again, which repeats the lookup.
                            return;
                        }

                        // On success the model-code row shows the model name from the remote
                        // response, and the model-name row is reset to the local model name.
                        if (response.isSuccess()) {
                            deviceModelView.setRightTitle(cameraInfo.getProductInfo().getModelName());
                            modelView.setRightTitle(response.getData().getModelName());
                        }
                    }
                });
    }

    /**
     * Loads properties through the shared loader; success hides the loading view and lets the
     * helper fill rows, so deviceInfoHelper must already be set, which initDeviceInfo ensures by
     * creating it first. Failure only hides the loading view.
     */
    private void requestDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty deviceProperty) {

                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                deviceInfoHelper.initPropertyUI();
            }

            @Override
            public void onFailed() {

                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Runs only for single-channel cameras. When the reported current version differs from the
     * available version, e.g. "1.2.0" against "1.3.0", the firmware row gets a red dot and a click
     * listener that opens the upgrade screen through onClick; equal versions clear both. Non-200
     * codes, connect failures and errors leave the row unchanged.
     */
    private void requestUpgradeInfo() {
        if (!cameraInfo.isSingleChannel()) {
            return;
        }

        Logger.d(TAG, "requestUpgradeSoftwareInfo: ");
        RequestBuilder2 builder = new RequestBuilder2<>();
        UpgradeInfoRequest request = new UpgradeInfoRequest();
        request.setIotId(cameraInfo.getIotId());
        builder.setRequest(request)
                .execute(new RequestCallback<UpgradeInfoRequest, FirmwareInfo>() {
                    @Override
                    public boolean isAsync() {
                        return true;
                    }

                    @Override
                    public void onConnectFailed(RequestTask<UpgradeInfoRequest> task) {

                    }

                    @Override
                    public void onSuccess(RequestTask<UpgradeInfoRequest> task, ApiResponse<FirmwareInfo> response) {
                        if (response.getCode() == 200) {
                            FirmwareInfo firmwareInfo = response.getData();
                            if (TextUtils.equals(firmwareInfo.getCurrentVersion(), firmwareInfo.getVersion())) {
                                firmwareVersionView.setShowRedDot(false);
                                firmwareVersionView.setOnClickListener(null);
                            } else {
                                firmwareVersionView.setShowRedDot(true);
                                firmwareVersionView.setOnClickListener(SettingDeviceInfoActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(RequestTask<UpgradeInfoRequest> task, Exception e) {

                    }

                    @Override
                    public Class<FirmwareInfo> getResponseClass() {
                        return FirmwareInfo.class;
                    }
                });

    }

    /**
     * Only the iot id travels in the intent, so the camera must be present in the session holder
     * when getData looks it up.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * The helper is assigned before the property request starts because the request's success
     * callback calls deviceInfoHelper.initPropertyUI.
     */
    private void initDeviceInfo(CommonDeviceCapacity deviceInfo) {
        deviceInfoHelper = createHelper(deviceInfo);
        deviceInfoHelper.initCapacityUI();
        requestDeviceProperties();
    }

    /**
     * Order matters: views must be bound before initData writes to them, and startRequest shows
     * the loading view bound by initView.
     */
    @Override
    protected void initUI() {

        initView(); // 初始化view
        initData(); // 设置数据源
        initListener(); // 设置基本监听
        startRequest(); // 开始请求
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before setContentView and checkNetDetectSupport because the latter reads
        // cameraInfo and builds an iot id from it.
        getData();
        setContentView(R.layout.activity_camera_setting_info);
        checkNetDetectSupport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request is repeated, so a second stop-before-result cycle
        // sets it again instead of losing the retry.
        if (capacityPending) {
            capacityPending = false;
            requestDeviceCapacity();
        }
        // Re-reads the display name, firmware version and model info and rebuilds both dialogs on
        // every resume.
        initData();
        requestUpgradeInfo();
        // The helper exists only after a capacity check has succeeded, so the first resume before
        // that skips the property refresh.
        if (deviceInfoHelper != null) {
            deviceInfoHelper.initPropertyUI();
        }
    }

    /**
     * Binds every row, wires click handling to this activity and applies the visibility rules for
     * the delete and reboot buttons that depend on channel count and ownership.
     */
    @Override
    public void initView() {
        settingNameView = (CommonSettingItemView2) findViewById(R.id.view_setting_name);
        deviceModelView = (CommonSettingItemView3) findViewById(R.id.view_device_model);
        modelView = (CommonSettingItemView3) findViewById(R.id.view_model);
        insideModelView = (CommonSettingItemView3) findViewById(R.id.view_inside_model);
        firmwareVersionView = (CommonSettingItemView3) findViewById(R.id.view_firmware_version);
        ipAddressView = (CommonSettingItemView3) findViewById(R.id.view_ip_address);
        deviceSnView = (CommonSettingItemView3) findViewById(R.id.view_device_sn);
        iccidView = (CommonSettingItemView3) findViewById(R.id.view_iccid);
        imeiView = (CommonSettingItemView3) findViewById(R.id.view_imei);
        wifiSignalView = (SignalItemView) findViewById(R.id.view_wifi_signal);
        cellularSignalView = (SignalItemView) findViewById(R.id.view_4g_signal);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        deleteButton = (TextView) findViewById(R.id.view_button);
        deleteButton.setOnClickListener(this);

        //非单通道且非好友分享的设备显示删除按钮
        FriendInfo friend = FriendManager.getInstance().getFriendInfo(cameraInfo.getIotId());
        // The button is visible only when the camera is not single-channel and the friend info
        // marks the user as owner; FriendManager must return friend info for this iot id.
        if (cameraInfo.isSingleChannel() || !friend.isOwner()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // The diagnose row keeps its layout visibility until checkNetDetectSupport finds support
        // on a device where isStatusOnline() is true.
        netDiagnoseView = findViewById(R.id.view_net_diagnose);
        netDiagnoseView.setOnClickListener(this);
        settingNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-device rename screen with the current iot id and display name.
                RenamedDeviceActivity.startSingleRename(SettingDeviceInfoActivity.this, cameraInfo.getIotId(), cameraInfo.getDisplayName());
            }
        });
        confirmButton = findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);

        // initData runs after this and hides the reboot button again when isStatusOnline() is
        // false. The final rule is: visible only for single-channel devices where isStatusOnline()
        // is true.
        if (cameraInfo.isSingleChannel()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the capacity check is started here; properties and signal polling follow from its
     * success.
     */
    @Override
    public void startRequest() {
        requestDeviceCapacity();
    }

    //设备信息显示
    @Override
    public void initData() {
        //设备标签
        String label = cameraInfo.getDisplayName();
        // The display name is re-read on every initData call, so each resume shows the name held
        // in cameraInfo at that moment.
        settingNameView.setOptionText(label);

        // 设置固件版本显示
        AliDeviceInfo device = cameraInfo.getDeviceInfo();
        firmwareVersionView.setRightTitle(formatDisplayValue(device.getFirmwareVersion()));

        // The delete dialog reports to this activity, whose onConfirm unbinds the device and whose
        // onCancel does nothing.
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
            public void onCancel(BaseDialogFragment fragment) {
                fragment.dismiss();
            }

            // Reboot needs no capacity data, so before any capacity check succeeds a helper with a
            // null capacity is built only to run rebootDevice; the dialog is dismissed right after
            // the asynchronous reboot starts.
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                (deviceInfoHelper != null ? deviceInfoHelper : createHelper(null)).rebootDevice();
                fragment.dismiss();
            }
        });

        // Runs after initView, so an offline single-channel camera ends up without the reboot
        // button.
        if (!cameraInfo.isStatusOnline()) {
            confirmButton.setVisibility(View.GONE);
        }
        initModelView();
    }

    @Override
    public void initListener() {

    }
    @Override
    public void release() {
    }

    /**
     * Unbinds using the iot id from the device info with a ten-second timeout. A 200 code shows a
     * toast and returns to the home screen; other codes show nothing, and connect failures and
     * errors show their own toasts. The dialog is not dismissed here.
     */
    @Override
    public void onConfirm(BaseDialogFragment fragment) {//删除设备
        String iotId = cameraInfo.getDeviceInfo().getIotId();
        RequestBuilder2 builder = new RequestBuilder2<>();
        UnbindRequest request = new UnbindRequest();
        request.setIotId(iotId);
        builder.setRequest(request)
                .setTimeout(10 * 1000L)
                .execute(new RequestCallback<UnbindRequest, Object>() {
                    @Override
                    public boolean isAsync() {
                        return true;
                    }

                    @Override
                    public void onConnectFailed(RequestTask<UnbindRequest> task) {
                        ToastUtil.show(getString(R.string.connect_failed));
                    }

                    @Override
                    public void onSuccess(RequestTask<UnbindRequest> task, ApiResponse<Object> response) {
                        if (response.getCode() == 200) {
                            ToastUtil.show(getString(R.string.unbind_success));
                            HomeActivity.startWithBannerDefault(SettingDeviceInfoActivity.this, true);
                        }
                    }

                    @Override
                    public void onError(RequestTask<UnbindRequest> task, Exception e) {
                        ToastUtil.show(getString(R.string.unbind_failure));
                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }
                });
    }

    @Override
    public void onCancel(BaseDialogFragment fragment) {
        //不关闭的，暂无逻辑
    }

    /**
     * Picks a dialog, fragment manager, container id and tag for the delete and reboot buttons and
     * shows it once at the end. The firmware and diagnose branches start an activity and break;
     * unknown ids break without effect.
     */
    @Override
    public void onClick(View view) {
        BaseDialogFragment dialog;
        FragmentManager manager;
        int rid;
        String tag;

        do {
            if (view.getId() == R.id.view_button) {
                dialog = deleteDialog;
                // The delete dialog is null only before the first initData call, and in that case
                // the click does nothing.
                if (dialog == null) {
                    break;
                }
                manager = getSupportFragmentManager();
                rid = R.id.fragment_delete_dialog;
                tag = "deleteDialog";
            } else if (view.getId() == R.id.view_firmware_version) {
                // The click is tracked before the upgrade screen is chosen, so both upgrade paths
                // are counted.
                EventTracker.trackFirmwareVersionClick(this);
                // IotDeviceControl 类型的设备使用 SettingUpgradeNoBurnActivity
                if (iotDevice instanceof IotDeviceControl) {
                    SettingUpgradeNoBurnActivity.launch(this, cameraInfo, false);
                } else {
                    SettingUpgradeActivity.start(this, cameraInfo, false);
                }
                break;
            } else if (view.getId() == R.id.view_confirm) {
                dialog = rebootDialog;
                manager = getSupportFragmentManager();
                rid = R.id.dialog_fragment;
                tag = "rebootDialog";
            } else if (view.getId() == R.id.view_net_diagnose) {
                String deviceId = getNetDiagnoseIotId();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("lv://aliyun.iot.linkvisual/page/detect/dev?deviceSupport=true&iotId=" + deviceId));
                // Limiting the intent to this package makes the lv scheme resolve only to this
                // app's own diagnosis page, which is given the iot id from getNetDiagnoseIotId.
                intent.setPackage(this.getPackageName());
                startActivity(intent);
                break;
            } else {
                break;
            }

            // Reached only from the delete and reboot branches, the only ones that assign dialog,
            // manager, rid and tag.
            dialog.show(manager, rid, tag);

        } while (false);
    }


}
