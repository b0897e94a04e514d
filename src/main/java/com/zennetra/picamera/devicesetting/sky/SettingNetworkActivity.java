/*
 * Lets the user move a camera to a different Wi-Fi network and waits until the camera reports that
 * it has joined it. The phone's current SSID fills the form after location permission is granted.
 * A capability request decides whether a 5 GHz warning is needed. On confirm, changeWifi sends the
 * SSID and password to the device and then starts startCheckTask, which polls the device's
 * properties into cameraInfo until the reported SSID matches. The connecting dialog and the
 * polling subscription are linked: dismissing the dialog in any way disposes the poll.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityResultListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.PromptDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Screen for changing a camera's Wi-Fi. Two fields hold the shared state: currentSsid, set from
 * the form on confirm and read when the poll completes, and cameraInfo's stored ipc state, written
 * by each poll and read by isSsidOfDevice.
 */
public class SettingNetworkActivity extends BaseActivity implements View.OnClickListener, ActivityResultListener,
        PlayerEventListener, MessageHandler.HandlerCallback{

    private static final String TAG = "CameraSettingNetworkAct";

    private static final int PERMISSION_REQUEST_CODE = 1001;
    private TextView ssidView;
    private EditText passwordEdit;
    private ImageView showPasswordView;
    private TextView changeNetworkView;
    private TextView confirmView;
    private BaseIOTDevice iotDevice;

    private PromptDialog connectingDialog;
    private Disposable checkDisposable;
    /**
     * Assigned in initViews; initDeviceCapacity shows it while the capability request runs.
     */
    private LoadingView loadingView = null;
    private TextView hintView;
    /**
     * Stays false until the capability request succeeds and reports 5 GHz support, so until then a
     * 5 GHz-looking SSID triggers the warning dialog.
     */
    private boolean hasFiveGCapability = false;

    private String currentSsid;
    private String password;
    private boolean isPasswordVisible;
    private CameraInfo cameraInfo;
    /**
     * Only used to post the delayed finish after a successful change; handleMessage does nothing.
     */
    private MessageHandler handler = new MessageHandler(this);

    private void showConnectingDialog() {
        Logger.info(TAG, "showConnectingDialog: ");
        connectingDialog = new PromptDialog();
        connectingDialog.setCancelableOnTouchOutside(false);
        connectingDialog.setGravity(Gravity.CENTER);
        // Closing the dialog for any reason also cancels the polling task, so
        // dismissConnectingDialog doubles as the way to stop polling.
        connectingDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug(TAG, "onDismiss");
                //job取消
                disposeCheckTask();
            }
        });
        connectingDialog.setMessage(String.format(getString(R.string.wifi_change_hint), cameraInfo.getDisplayName()));
        connectingDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Only the IoT id travels in the intent; getData looks the CameraInfo up again from the
     * session holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingNetworkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    private void startCheckTask(final String ssid) {
        Logger.debug(TAG, "startCheckTask:" + ssid);
        // Cancels any earlier poll, so a repeated confirm never leaves two polls writing
        // cameraInfo at once.
        disposeCheckTask();
        //每5s请求一次，共24次，2min后仍请求不到判定为失败
        Observable.intervalRange(1, 24, 5 * 1000, 5 * 1000, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Long aLong) throws Exception {
                        Logger.debug(TAG, "getPropertiesSync:" + aLong);
                        // Blocking call, which is why the chain subscribes on the io scheduler. A
                        // null result leaves the stored state unchanged and counts as not finished
                        // for this tick.
                        DeviceProperty ipcState = iotDevice.getPropertiesSync();
                        boolean finished = false;
                        if (ipcState != null) {
                            //保存
                            cameraInfo.setIpcState(ipcState);
                            finished = isSsidMatchDevice(ssid, (DeviceProperties) ipcState);
                        }
                        return Observable.just(finished);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        //saved disposable
                        checkDisposable = d;
                        // Registered with the activity's disposables so the poll also ends when
                        // the activity tears them down.
                        addDisposable(checkDisposable);
                    }


                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        if (aBoolean) {
                            disposeCheckTask();
                            ToastUtil.show(getString(R.string.wifi_change_success));
                            dismissConnectingDialog();
                            // The activity closes 3000 ms after the success toast, leaving the
                            // message on screen until then.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 3000);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.error(TAG, "check task error: " + e);
                        dismissConnectingDialog();
                        ToastUtil.show(getString(R.string.wifi_connect_failed));
                    }


                    // Runs after the 24th tick, at about 120 s, only if no tick matched; a match
                    // disposes the chain first. The last stored device state is checked once more
                    // against currentSsid before failure is reported.
                    @Override
                    public void onComplete() {
                        //WIFI配网失败
                        if (!isSsidMatchDevice(currentSsid, (DeviceProperties) cameraInfo.getIpcState())) {
                            //如果SSID一直是原来的WIFI
                            dismissConnectingDialog();
                            ToastUtil.show(getString(R.string.wifi_connect_failed));
                        }
                    }
                });
    }

    private void dismissConnectingDialog() {
        // Only a dialog that is still showing is dismissed, so calling this twice or before the
        // dialog exists is harmless.
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismiss();
        }
    }

    private void disposeCheckTask() {
        // Guarded so repeated calls are no-ops. The dismiss listener, onNext and a new
        // startCheckTask can all reach this method.
        if (checkDisposable != null && !checkDisposable.isDisposed()) {
            checkDisposable.dispose();
        }
    }


    /**
     * Shows the phone's current SSID. Android returns the name wrapped in double quotes, so that
     * pair is stripped before display; quotes inside the name stay.
     */
    private void fillCurrentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            String curr = NetworkUtils2.unquoteSsid(ssid);
            ssidView.setText(curr);
            // The password is cleared only when a previous SSID is known and differs. For example,
            // with currentSsid "HomeA" and the phone now on "HomeB", the field is emptied and
            // currentSsid becomes "HomeB". While currentSsid is still null, it stays null until
            // confirm.
            if (currentSsid != null && !TextUtils.equals(currentSsid, curr)) {
                //if ssid changed, clear password's text.
                passwordEdit.setText("");
                currentSsid = curr;
            }
            passwordEdit.requestFocus();
        }
    }


    /**
     * Returns "" when the properties or their SSID entry are missing, so a missing state never
     * matches any non-empty SSID.
     */
    private String getSsidFromDevice(DeviceProperties deviceProperties) {
        if (deviceProperties != null && deviceProperties.getWifiSsid() != null) {
            return deviceProperties.getWifiSsid().getValue();
        }
        return "";
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void initDeviceCapacity() {

        loadingView.setVisibility(View.VISIBLE);
        // The result is delivered on the main thread. Because the callback can arrive after the
        // screen is gone, it checks isDestroyed before touching views.
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (isDestroyed()) {
                            //页面已经被销毁
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (result) {
                            // The capability data is read from cameraInfo's IoT device object
                            // after a successful request. The hint stays visible unless 5 GHz is
                            // supported.
                            CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
                            hasFiveGCapability = capacity.hasWifi5G();
                            if (hasFiveGCapability) {
                                hintView.setVisibility(View.GONE);
                            }
                        } else {
                            Logger.error(TAG, "initDeviceCapacityInfo: false");
                        }
                    }
                });

        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Compares the SSID typed on the form with the last device state held in cameraInfo. It
     * returns false when no state has been stored yet.
     */
    private boolean isSsidOfDevice() {
        DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        if (deviceProperties == null || deviceProperties.getWifiSsid() == null) {
            return false;
        }
        return TextUtils.equals(currentSsid, (CharSequence) deviceProperties.getWifiSsid().getValue());
    }

    /**
     * Only the substrings "5g" and "5G" count. For example, "Home_5G" and "office5g" match, but
     * "Home 5 G" does not.
     */
    private boolean is5GhzSsid(String ssid) {
        return ssid.contains("5g") || ssid.contains("5G");
    }

    private boolean isSsidMatchDevice(String ssid, DeviceProperties deviceProperties) {
        return TextUtils.equals(ssid, getSsidFromDevice(deviceProperties));
    }

    private void checkLocationPermission() {
        // On API 24 and up both location permissions must already be held; on API 23 only the
        // coarse one is checked, though both are requested. Below API 23 neither branch reads the
        // SSID. A granted request later fills the SSID through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 24) { //Android7 // 6.0添加了运行时权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermissionsWithCode(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                fillCurrentSsid();
            }
        } else if (Build.VERSION.SDK_INT < 23) { //Android6以下

        } else { //Android6
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermissionsWithCode(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                fillCurrentSsid();
            }
        }
    }

    private void showFiveGWarningDialog(final String ssid, final String password) {
        CenterDialog centerDialog = new CenterDialog();
        // The left button sends the user to the system Wi-Fi settings to pick another network. The
        // right button sends the 5 GHz-looking SSID to the device anyway.
        centerDialog.setHintText(getString(R.string.hint_wifi_frequency))
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        openWifiSettings();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        changeWifi(ssid, password);
                    }
                });

        DialogUtils.show(getSupportFragmentManager(), centerDialog, "not_support_5g_fragment");
    }

    @Override
    public void initViews() {
        ssidView = findViewById(R.id.view_input_wifi);
        changeNetworkView = findViewById(R.id.view_change_network);
        passwordEdit = findViewById(R.id.view_input_password);
        showPasswordView = findViewById(R.id.view_show_password);
        confirmView = findViewById(R.id.view_confirm);
        loadingView = findViewById(R.id.view_loading);
        hintView = findViewById(R.id.view_text1);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("extra_iot_id");
            // The camera is looked up by the id put in by start, and a device object is built from
            // it; changeWifi returns early when that object is null.
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        }

        initDeviceCapacity();
    }

    @Override
    public void initListeners() {
        changeNetworkView.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initObservers() {

    }


    /**
     * Only devices implementing CameraSettings can change Wi-Fi; any other device leaves the
     * screen unchanged. The connecting dialog is shown before the request is sent.
     */
    public void changeWifi(final String ssid, final String password) {
        if (iotDevice == null) {
            return;
        }

        if (!(iotDevice instanceof CameraSettings)) {
            Logger.debug(TAG, "changeWifi() device not skyworth");
            return;
        }

        showConnectingDialog();
        ((CameraSettings) iotDevice).changeWifi(ssid, password, new DeviceCallback() {
            @Override
            public boolean isMainThreadCallback() {
                // Asks for the response on the main thread, so the dialog and toast calls below
                // need no thread switch.
                return true;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
                // The request counts as accepted only when it succeeds and its code is 200.
                // Acceptance means polling starts; it does not yet mean the camera has joined the
                // network.
                if (response.isSuccess() && response.getCode() == 200) {
                    //wait
                    startCheckTask(ssid);
                } else {
                    dismissConnectingDialog();
                    ToastUtil.show(getString(R.string.change_wifi_fail));
                    Logger.info(TAG, "onResponse: " + response.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any result that carries data fills the SSID field from its "ssid" extra, whatever the
        // request or result code.
        if (data != null) {
            String ssid = data.getStringExtra("ssid");
            Logger.info(TAG, "onActivityResult: " + requestCode + "," + resultCode);
            ssidView.setText(ssid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_show_password:
                isPasswordVisible = !isPasswordVisible;
                togglePasswordVisibility();
                break;
            case R.id.view_confirm:
                // The form values are copied into fields here; onComplete later reads currentSsid.
                password = passwordEdit.getText().toString();
                currentSsid = ssidView.getText().toString();

                int msgId;
                if (!TextUtils.isEmpty(currentSsid)) {

                    //检查是否已经成功连接到指定WIFI，连接成功直接返回成功
                    if (isSsidOfDevice()) {
                        msgId = R.string.wifi_change_success;
                    } else if (!hasFiveGCapability && is5GhzSsid(currentSsid)) {
                        //设备不支持5G，尝试连接5G WIFI，弹出错误提示框
                        showFiveGWarningDialog(currentSsid, password);
                        return;
                    } else {//开始执行配网
                        changeWifi(currentSsid, password);
                        return;
                    }
                } else {
                    msgId = R.string.wifi_ssid_not_allow_null;
                }

                ToastUtil.show(getString(msgId));

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_setting_network);

        // Looks up the camera and starts the capability request.
        getData();

        registerOnActivityResultListener(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // fillCurrentSsid runs only when every requested permission was granted.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                fillCurrentSsid();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the Wi-Fi settings screen refreshes the SSID
        // field.
        checkLocationPermission();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    public void togglePasswordVisibility() {
        if (isPasswordVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyes);

        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyesclose);

        }
        // Keeps the cursor at the end of the text after the input type changes.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

}
