/*
 * Settings screen for a TV video call device that lets the user rename it or delete it. initUI
 * reads the device id, monitor IoT id and client type passed by start, looks the camera up in the
 * session holder and decides whether the current user owns it. That ownership flag gates renaming
 * and chooses the delete path. Confirming a delete routes to one of four server calls: an OTT
 * unbind, a plain device unbind, a monitor IoT unbind that chains into the device unbind, or
 * removal from the share list for devices the user doesn't own. Successful deletes return to
 * HomeActivity.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.rename.request.UnbindRequest;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.api.SkyService;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.view.CommonSettingItemView;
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

import retrofit2.Response;

public class TvVideoCallSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TvVideoCallSettingActivity";

    private CommonSettingItemView deviceManagerItem; // 重命名

    /**
     * Filled from the intent in initUI, while deviceName comes from cameraInfo; a non-empty iotId
     * sends an owner's delete through unbindMonitorDevice first.
     */
    private String deviceId, deviceName, iotId, clientType;

    private LoadingView loadingView;
    /**
     * Null when the session holder has no camera for deviceId. isMyDevice then stays false, which
     * is why owner-only code below uses cameraInfo without a null check.
     */
    private CameraInfo cameraInfo;
    private boolean isMyDevice = false;

    /**
     * The extra keys here must match the ones initUI reads back; clientType is later handed on to
     * the rename screen.
     */
    public static void start(Context context, String deviceId, String clientType, String iotId) {
        Intent intent = new Intent(context, TvVideoCallSettingActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_client_type", clientType);
        intent.putExtra("extra_iot_id", iotId);
        context.startActivity(intent);
    }

    //解绑ott业务
    private void unbindOttBox() {
        // Returns without sending a request or showing the loading view when no camera was found.
        if (cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }
        //解绑
        loadingView.setVisibility(View.VISIBLE);
        SkyService service = ApiClient.getSkyService();
        JsonObject objBody = new JsonObject();
        // The client type is taken from the camera's room info, not from the clientType extra.
        objBody.addProperty("clientType", cameraInfo.getRoomInfo().getClientType());
        objBody.addProperty("deviceId", deviceId);
        objBody.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        // The request runs on an IO thread and results come back on the main thread, so the
        // callbacks can touch views.
        service.unbindUserFromDevice(RequestBodies.create(objBody))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        // The response may arrive after the screen has closed; the view updates
                        // and navigation are skipped in that case.
                        if (isDestroyed()) return;

                        loadingView.setVisibility(View.GONE);
                        // Both the success flag and a 200 code are required; if either fails, the
                        // failure toast is shown.
                        if (baseResponse.isSuccess() && baseResponse.getCode() == 200) {
                            ToastUtil.show(getString(R.string.unbind_success));
                            // Drops the camera from the session so the home list no longer holds
                            // it.
                            App.getInstance().getSessionHolder().removeCamera(cameraInfo);
                            HomeActivity.startWithBannerDefault(TvVideoCallSettingActivity.this, true);
                        } else {
                            ToastUtil.show(getString(R.string.unbind_failure));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logged before the destroyed check, so failures are recorded even when
                        // the screen is gone.
                        Logger.error(TAG, "unbindOttBox error:" + throwable);
                        throwable.printStackTrace();
                        if (isDestroyed()) return;

                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.unbind_failure));
                    }
                });
    }

    /**
     * Unbinds deviceId through the device service. It is called directly for owned non-OTT devices
     * with no iotId, and as the second step after a successful unbindMonitorDevice.
     */
    private void unbindDevice() {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                // execute() is a blocking Retrofit call, so this emitter must run on the IO
                // scheduler set just below; it emits a single value.
                emitter.onNext(ApiClient.getDeviceService().unbindDevice(deviceId).execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<BaseResponse> response) {
                        if (isDestroyed()) return;

                        loadingView.setVisibility(View.GONE);
                        //解绑成功
                        if (response != null && response.body() != null && response.body().isSuccess()) {
                            // When a monitor id is present, that camera is removed from the
                            // session too, and setParentCamera(null) is called on the object its
                            // getParent() returns, unlinking the two in memory.
                            if (!TextUtils.isEmpty(iotId)) {
                                CameraInfo monitorCamera = App.getInstance().getSessionHolder().getCameraById(iotId);
                                if (monitorCamera != null) {
                                    App.getInstance().getSessionHolder().removeCamera(monitorCamera);
                                    monitorCamera.getParent().setParentCamera(null);
                                }
                            }
                            HomeActivity.startWithBannerDefault(TvVideoCallSettingActivity.this, true);
                        } else {
                            ToastUtil.show(getString(R.string.unbind_failure));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns a cold Observable, so nothing is sent until it is subscribed. The blocking execute()
     * runs on whatever thread subscribes, so callers must add subscribeOn.
     */
    public Observable<Response<BaseResponse>> createDeleteRequest() {

        return Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                emitter.onNext(ApiClient.getShareService().removeFriend(deviceId).execute());
            }
        });
    }

    /**
     * 删除提示弹窗
     */
    public void showDeleteConfirmDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setTitleText(getString(R.string.reminder)).setHintText(getString(R.string.confirm_delete))
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.confirm), false)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();

                        //解绑
                        if (isMyDevice) {
                            //主设备
                            if (TextUtils.isEmpty(iotId)) {
                                // The OTT case is detected by comparing the room title with the
                                // OTT channel value, not by clientType.
                                if (TextUtils.equals(cameraInfo.getRoomTitle(), AppConstants.CallChannelType.OTT.getValue())) {
                                    //解绑ott业务
                                    unbindOttBox();
                                } else {
                                    unbindDevice();
                                }
                            } else {
                                //监视设备，先发解绑监视IOT
                                unbindMonitorDevice(iotId);
                            }
                        } else {
                            //删除共享列表中的设备
                            createDeleteRequest().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Response<BaseResponse>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Response<BaseResponse> response) {
                                            if (response != null && response.body() != null && response.body().isSuccess()) {
                                                HomeActivity.startWithBannerDefault(TvVideoCallSettingActivity.this, true);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            ToastUtil.show(getString(R.string.unbind_failure));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                });
        DialogUtils.show(getSupportFragmentManager(), dialog, "tv_delete_confirm");
    }

    /**
     * Wires the click handlers and loads state from the intent and the session. It must run before
     * any click, since onClick and the dialog read the fields set here.
     */
    @Override
    protected void initUI() {
        deviceManagerItem = findViewById(R.id.view_device_manager);
        deviceManagerItem.setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_delete_button).setOnClickListener(this);
        deviceId = getIntent().getStringExtra("extra_device_id");
        iotId = getIntent().getStringExtra("extra_iot_id");
        clientType = getIntent().getStringExtra("extra_client_type");
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
        Logger.info(TAG, "cameraInfo:" + cameraInfo);
        if (cameraInfo != null) {
            deviceName = cameraInfo.getDisplayName();
            Logger.debug(TAG, "deviceName=" + deviceName + "deviceId=" + deviceId + ","
                    + "monitorDeviceIotId=" + iotId);
            deviceManagerItem.setValueText(deviceName);
            // Ownership is a string comparison of the room owner id with the logged-in user id;
            // TextUtils.equals treats two nulls as equal.
            isMyDevice = TextUtils.equals(cameraInfo.getRoomInfo().getOwnerUserId(), App.getInstance().getUserInfo().getUserId());
            Logger.info(TAG, "isMyDevices:" + isMyDevice);
        }
    }

    /**
     * First step of deleting an owned device that has a monitor. It unbinds the monitor's IoT id,
     * then calls unbindDevice on a 200 code, so the loading view stays up across both requests.
     */
    public void unbindMonitorDevice(String monitorIotId) {
        loadingView.setVisibility(View.VISIBLE);
        RequestBuilder2<UnbindRequest, Object> builder = new RequestBuilder2<>();
        UnbindRequest req = new UnbindRequest();
        req.setIotId(monitorIotId);
        // Uses a 10000 ms timeout. callbackOnMainThread returning true lets the callbacks below
        // touch views directly.
        builder.setRequest(req).setTimeout(10000L)
                .execute(new RequestCallback<UnbindRequest, Object>() {
                    @Override
                    public void onConnectFailed(RequestTask<UnbindRequest> task) {
                        ToastUtil.show(getString(R.string.connect_failed));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(RequestTask<UnbindRequest> task, Exception exception) {
                        ToastUtil.show(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(RequestTask<UnbindRequest> task, ApiResponse<Object> response) {
                        // Any code other than 200 stops the chain, so the device itself stays
                        // bound.
                        if (response.getCode() == 200) {
                            unbindDevice();
                        } else {
                            ToastUtil.show(getString(R.string.unbind_failure));
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_device_manager://重命名
                if (isMyDevice) {
                    // Reached only when isMyDevice is true, so cameraInfo is non-null here.
                    TvNamedDeviceActivity.start(TvVideoCallSettingActivity.this, deviceId, clientType,cameraInfo.getDisplayName());
                } else {
                    ToastUtil.show(getResources().getString(R.string.rename_failed_1));
                }
                break;
            case R.id.view_delete_button: {
                showDeleteConfirmDialog();
            }
            break;
            default:
                // Looks up the clicked id's field name in R.id so the log is readable.
                Logger.info(TAG, "onClick unhandle view: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_call_settings);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重命名生效
        if (cameraInfo != null) {
            deviceManagerItem.setValueText(cameraInfo.getDisplayName());
        }
    }
}
