/*
 * Shows and changes a camera's local (LAN) access setting, and offers its initial password and a
 * link to a password-change screen. The flow runs from launch, which passes only the iot id;
 * getData then resolves the CameraInfo and builds the device that sends every request. Next,
 * loadDeviceCapacity checks capability off the main thread, and on success startSession requests
 * the current setting, whose reply drives refreshLocalAccessViews. Turning the switch opens a
 * password check; once it passes, saveLocalAccess sends the new value and rolls the switch and
 * localAccessSetting back if the device does not confirm it. The views must be bound by initViews
 * before loadData runs, because each step touches loadingView.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.LocalAccess;
import com.zennetra.picamera.bean.response.PasswordConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.dialog.OriginPasswordDialog;
import com.zennetra.picamera.dialog.PasswordValidateDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for its own three setting rows and as the holder of the per-device
 * session and the last setting read from the device.
 */
public class SettingLocalAccessActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    /**
     * Holds the last setting read from the device, or the value a save just confirmed. It stays
     * null until a read succeeds, and a failed later read does not clear it.
     * refreshLocalAccessViews disables the switch whenever a read yields nothing, and
     * saveLocalAccess reads this field without a null check.
     */
    private LocalAccess localAccessSetting;
    private TurnOnOffSettingItemView lanSwitcher = null;
    private CommonSettingItemView2 originPasswordItem = null;
    private CommonSettingItemView2 setNewPasswordItem = null;
    private CameraInfo cameraInfo;
    private LoadingView loadingView;
    private PasswordValidateDialog passwordValidateDialog;
    private OriginPasswordDialog originPasswordDialog;

    /**
     * Assigned only by startSession, after a successful capacity check. initDeviceProperties calls
     * refresh on it, so that method needs startSession to have run first.
     */
    private DeviceSession session = null;

    private BaseIOTDevice iotDevice;

    /**
     * Ties the activity to the capacity object of the current camera. start is called from
     * startSession, refresh when device properties finish loading, and stop from onDestroy.
     */
    private class DeviceSession implements ConfirmListener, View.OnClickListener {
        protected SettingLocalAccessActivity owner;
        private CommonDeviceCapacity device;

        final SettingLocalAccessActivity activity;

        public DeviceSession(CommonDeviceCapacity device){
            this.activity = SettingLocalAccessActivity.this;
            this.owner = SettingLocalAccessActivity.this;
            this.device = device;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void start() {
        }

        @Override
        public void refresh() {
        }

        public void stop(boolean clear) {
        }
    }

    private DeviceSession createSession(CommonDeviceCapacity device) {
        return new DeviceSession(device);
    }

    /**
     * The session is assigned and started before the first request goes out, so any later use of
     * session finds it set.
     */
    private void startSession(CommonDeviceCapacity device) {
        session = createSession(device);
        session.start();
        requestLocalAccessInfo();
    }

    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The capability check runs on the io scheduler and its result is delivered on the main
        // thread, because the callback updates views.
        CapacityChecker.checkCapacity(cameraInfo).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if(!result) {
                        LogUtil.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }
                        // Skip all UI work if the activity has been destroyed. The failure
                        // warning above is logged either way.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                    if(result) {
                        // The cast expects the camera's iot device to be a CommonDeviceCapacity
                        // once the check has passed; any other type would throw ClassCastException
                        // here.
                        startSession((CommonDeviceCapacity) cameraInfo.getIotDevice());
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                }
            });

    }

    private void initDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);

        // Wraps the callback-based property loader in a Completable so a timeout can apply. If
        // neither onLoaded nor onFailed fires within 10000 ms, a TimeoutException reaches onError
        // and the same error toast is shown.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                DevicePropertyLoader.getInstance().loadProperties(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onLoaded(@NonNull DeviceProperty property) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.warn(TAG, "initDevicePropertyValue() onFailed");
                        emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                    }
                });
            }
        }).timeout(10000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the activity's disposable container,
                        // when there is one, so it can be disposed together with the others held
                        // there.
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onComplete() {
                        session.refresh();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void requestLocalAccessInfo() {
        loadingView.setVisibility(View.VISIBLE);
        String cmd = ProtocolUtils.buildGetRequest("SK_SETTING_GET_LOCALACCESS");
        // The callback is single-shot, and getResponseClass names LocalAccess as the type the
        // reply is expected to carry.
        iotDevice.invokeSkService(cmd, new ResponseCallback<LocalAccess>() {
            @Override
            public void onResponse(Response2<LocalAccess> response) {
                LogUtil.debug(TAG, "requestImageSettingInfo:" + response);
                // Replies can arrive after the activity is gone. Returning here keeps the callback
                // from touching views or showing toasts on a destroyed screen.
                if(isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                LocalAccess result = null;
                // There are three outcomes. With no reply, a toast is shown and result stays null.
                // With a reply that reports failure, its message is logged, a toast is shown and
                // result is set back to null. With a successful reply, the parsed result is kept,
                // and it may still be null. Every case ends in refreshLocalAccessViews, where null
                // disables the controls.
                if (response.isResponded()) {
                    result = response.getResult();
                    if (response.isSuccess()) {
                    } else {
                        LogUtil.error(TAG,"requestImageSettingInfo failed:" + (result != null ? result.getMsg() : "response is null"));
                        ToastUtil.show(getString(R.string.request_fail));
                        result = null;
                    }
                } else {
                    ToastUtil.show(getString(R.string.request_fail));
                }

                refreshLocalAccessViews(result);
            }

            @Override
            public boolean isSingleShot() {
                return true;
            }

            @Override
            public Class<?> getResponseClass() {
                return LocalAccess.class;
            }
        });
    }

    /**
     * Fetches the device's initial password on demand and shows it in a dialog.
     */
    private void requestOriginPassword() {
        String cmd = ProtocolUtils.buildGetRequest("SK_SETTING_GET_PASSWORD");
        loadingView.setVisibility(View.VISIBLE);
        iotDevice.invokeSkService(cmd, new ResponseCallback<PasswordConfig>() {
            @Override
            public void onResponse(Response2<PasswordConfig> response) {
                if(isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                String password = null;
                // The password is shown only when the transport succeeded and the PasswordConfig
                // body is non-null and reports success. The return then skips the failure toast
                // that every other path reaches.
                if (response.isResponded() && response.isSuccess()) {
                    PasswordConfig result = response.getResult();
                    if(result != null && result.isSuccess()){
                        password = result.getInitialPassword();
                        showOriginPasswordDialog(password);
                        return;
                    }
                }

                ToastUtil.show(getString(R.string.request_fail));
            }

            @Override
            public boolean isSingleShot() {
                return true;
            }

            @Override
            public Class<?> getResponseClass() {
                return PasswordConfig.class;
            }
        });
    }

    /**
     * Passes the device name under the "sn" key and the password under "password". The same dialog
     * instance is reused, and each call replaces its arguments.
     */
    private void showOriginPasswordDialog(String password){
        String sn = cameraInfo.getDeviceName();
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("password", password);
        originPasswordDialog.setArguments(bundle);
        originPasswordDialog.show(getSupportFragmentManager(), R.id.fragment_dialog, "OriginPasswordDialog");
    }

    private void showSecurityDialog() {
        passwordValidateDialog.show(getSupportFragmentManager(), R.id.fragment_dialog, "SecurityDialog");
    }

    /**
     * Only the iot id travels in the intent. The camera must therefore be known to the app's
     * session holder, where getData looks it up.
     */
    public static void launch(Context context, CameraInfo cameraInfo){
        Intent intent = new Intent(context, SettingLocalAccessActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_local_access);        
        getData();
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        lanSwitcher = (TurnOnOffSettingItemView)findViewById(R.id.view_lan_switcher);
        originPasswordItem = (CommonSettingItemView2)findViewById(R.id.view_origin_password);
        setNewPasswordItem = (CommonSettingItemView2)findViewById(R.id.view_set_new_password);
        loadingView = (LoadingView)findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        // With no intent, no camera is resolved and nothing is loaded.
        if(intent!=null){
            String iotId = intent.getStringExtra("extra_iot_id");
            LogUtil.debug(TAG, "iotId: "+iotId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // The device built here sends every get and set request on this screen.
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initValues();

            loadData();
        }
    }

    @Override
    public void loadData() {
        loadDeviceCapacity();
    }

    @Override
    protected void onDestroy() {
        // Stops the session before the base class tears down, passing false for its clear flag.
        if(session != null) {
            session.stop(false);
        }
        super.onDestroy();
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initListeners() {
        lanSwitcher.setOnClickListener(this);
        originPasswordItem.setOnClickListener(this);
        setNewPasswordItem.setOnClickListener(this);

        // The dialogs are created once here and reused on every click.
        passwordValidateDialog = new PasswordValidateDialog();
        // On cancel, the switch goes back to the stored value, because saveLocalAccess treats the
        // switch's checked state as the requested value. On verification, the dialog is dismissed
        // before the save starts.
        passwordValidateDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment securityDialog) {
                if(localAccessSetting != null){
                    boolean localAccess = localAccessSetting.isLocalAccess();
                    lanSwitcher.setChecked(localAccess);
                }

                securityDialog.dismiss();
            }

            @Override
            public void onVerified(BaseDialogFragment securityDialog) {
                securityDialog.dismiss();
                saveLocalAccess();
            }
        });

        originPasswordDialog = new OriginPasswordDialog();
    }

    /**
     * Dispatches by view id. The switch goes through the password check first, the origin-password
     * row fetches from the device, and the new-password row opens a separate screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_lan_switcher) {
            showSecurityDialog();
        } else if (view.getId() == R.id.view_origin_password) {
            requestOriginPassword();
        } else if (view.getId() == R.id.view_set_new_password) {
            SettingAlterLocalPasswordActivity.start(this, cameraInfo);
        }
    }

    /**
     * Applies a setting to the views. For example, a setting with local access false leaves the
     * switch unchecked and enabled and hides both password rows, while true shows them. With null,
     * all three controls are disabled and the rows are hidden, but localAccessSetting keeps its
     * previous value.
     */
    public void refreshLocalAccessViews(LocalAccess setting){
        if(setting!=null){
            localAccessSetting = setting;
            lanSwitcher.setChecked(setting.isLocalAccess());
            lanSwitcher.setEnabled(true);
            originPasswordItem.setEnabled(true);
            setNewPasswordItem.setEnabled(true);

            if(setting.isLocalAccess()){
                originPasswordItem.setVisibility(View.VISIBLE);
                setNewPasswordItem.setVisibility(View.VISIBLE);
            }else{
                originPasswordItem.setVisibility(View.GONE);
                setNewPasswordItem.setVisibility(View.GONE);
            }
        }else {
            lanSwitcher.setEnabled(false);
            originPasswordItem.setEnabled(false);
            setNewPasswordItem.setEnabled(false);
            originPasswordItem.setVisibility(View.GONE);
            setNewPasswordItem.setVisibility(View.GONE);
        }
    }

    /**
     * Updates optimistically. For example, if the stored value is true and the switch now reads
     * false, the object is set to false and sent whole in the set request. If the save fails, both
     * the switch and the object go back to true before the views are refreshed.
     */
    public void saveLocalAccess() {
        final boolean lastData = localAccessSetting.isLocalAccess();
        final boolean newData = lanSwitcher.isChecked();
        localAccessSetting.setLocalAccess(newData);
        String param = ProtocolUtils.buildSetRequest("SK_SETTING_SET_LOCALACCESS", localAccessSetting);
        iotDevice.invokeSkService(param, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(Response2<BaseResponse> response) {
                boolean saved = false;
                if (response.isResponded()) {
                    if (response.isSuccess()) {
                        BaseResponse result = response.getResult();
                        // A save counts only when there is a reply, the transport succeeded and
                        // the BaseResponse body is non-null and reports success.
                        saved = result != null && result.isSuccess();
                    }
                }

                if (!saved) {
                    // roll back to the previous value
                    ToastUtil.show(getString(R.string.setting_failed));
                    lanSwitcher.setChecked(lastData);
                    localAccessSetting.setLocalAccess(lastData);
                }

                // Runs on success and on failure, so the visibility of the password rows always
                // follows the value kept in localAccessSetting.
                refreshLocalAccessViews(localAccessSetting);
            }

            @Override
            public boolean isSingleShot() {
                return true;
            }

            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }
        });
    }
}
