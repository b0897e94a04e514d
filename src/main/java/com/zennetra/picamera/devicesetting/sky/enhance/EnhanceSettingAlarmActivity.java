/*
 * Runs a per-camera alarm settings screen. Each detection feature has a switch row plus option
 * rows, and their text and visibility follow the camera's cached DeviceProperties. getData creates
 * the device controller, fetches the unattended status over HTTP and requests device capacity.
 * When capacity arrives, AlarmPresenter is built: it takes every row's clicks, hides features the
 * capacity lacks and redraws the groups from cameraInfo's properties. A switch tap writes the
 * changed config to the device and rolls the switch back on failure; on success it starts a
 * PropertyRefreshTask that redraws every group again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.MultipleChannelActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.AudioConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.MessageType;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.sky.enhance.area.human.EnhanceHumanVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.vgline.EnhanceVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect.EnhanceVGRectVideoActivity;
import com.zennetra.picamera.devicesetting.sky.unattended.SettingAlarmTimeActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.CallPackageInfo;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.PropertyRefreshTask;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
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

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Holds every row view as a field so the inner presenter and groups can reach them directly. It
 * also holds the per-camera state (cameraInfo, iotDevice, presenter) that getData and
 * onCameraSelected replace. It implements View.OnClickListener only as a fallback: once
 * AlarmPresenter.start runs, rows route their taps to the presenter instead.
 */
public class EnhanceSettingAlarmActivity extends MultipleChannelActivity
        implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceSettingAlarmActivity.class.getSimpleName();


    public static final int DEFAULT_VALUE = 0;
    /**
     * Row views bound by initViews. Each feature has one CheckSettingItemView switch and several
     * CommonSettingItemView2 option rows, and AlarmPresenter bundles them per feature into groups.
     * The fields are declared in mixed order, so look them up by name rather than by position.
     */
    private CommonSettingItemView2 faceDetectMark;
    private CheckSettingItemView fallDownRecognitionSwitch;
    private CommonSettingItemView2 faceRecognitionSensitivity;
    private CommonSettingItemView2 fallDownRecognitionSensitivity;
    private CommonSettingItemView2 faceRecognitionTime;
    private CommonSettingItemView2 fallDownRecognitionTime;
    private CommonSettingItemView2 faceRecognitionArea;
    private CommonSettingItemView2 fallDownRecognitionArea;
    private CommonSettingItemView2 faceRecognitionSound;
    private CommonSettingItemView2 fallDownRecognitionSound;
    private CommonSettingItemView2 faceRecognitionUnattended;
    private CommonSettingItemView2 fallDownUnattended;
    private CommonSettingItemView2 faceRecognitionFlash;
    private CommonSettingItemView2 fallDownDetectFlash;
    private CheckSettingItemView motionDetectSwitch;
    private CheckSettingItemView noiseRecognitionSwitch;
    private CommonSettingItemView2 motionDetectSensitivity;
    private CommonSettingItemView2 noiseRecognitionSensitivity;
    private CommonSettingItemView2 motionDetectTime;
    private CommonSettingItemView2 noiseRecognitionTime;
    private CommonSettingItemView2 motionDetectArea;
    private CommonSettingItemView2 noiseRecognitionArea;
    private CommonSettingItemView2 motionDetectSound;
    private CommonSettingItemView2 noiseRecognitionSound;
    private CommonSettingItemView2 motionUnattended;
    private CommonSettingItemView2 noiseRecognitionUnattended;
    private CommonSettingItemView2 motionDetectFlash;
    private CommonSettingItemView2 noiseDetectFlash;
    private CheckSettingItemView crossBorderDetectSwitch;
    /**
     * The single prompt shown at a time. showUnattendedDialog and confirmCloseAlarm both dismiss
     * whatever is held here before building a new one, and both show it under the same fragment
     * tag, so a newer prompt always replaces an older one.
     */
    private CenterDialog promptDialog;
    private CommonSettingItemView2 crossBorderDetectSensitivity;
    /**
     * Completion entry. It is visible only when the screen was opened from device setup, and
     * loadRemoteData sets its visibility and click handler each time it runs.
     */
    private TextView finishPageText;
    private CommonSettingItemView2 crossBorderDetectTime;
    private CommonSettingItemView2 crossBorderDetectArea;
    private CommonSettingItemView2 crossBorderDetectSoundEnter;
    private CommonSettingItemView2 areaDetectSoundLeave;
    private CommonSettingItemView2 crossBorderDetectSoundLeave;
    private CommonSettingItemView2 areaUnattended;
    private CommonSettingItemView2 crossBorderUnattended;
    private CommonSettingItemView2 areaDetectFlash;
    private CommonSettingItemView2 crossBorderDetectFlash;
    private CheckSettingItemView videoShelterSwitch;
    private CheckSettingItemView areaDetectSwitch;
    private CommonSettingItemView2 videoShelterSensitivity;
    private CommonSettingItemView2 areaDetectSensitivity;
    private CommonSettingItemView2 videoShelterTime;
    private CommonSettingItemView2 areaDetectTime;
    private CommonSettingItemView2 videoShelterSound;
    private CommonSettingItemView2 areaDetectArea;
    private CommonSettingItemView2 videoShelterUnattended;
    private CommonSettingItemView2 videoShelterFlash;
    private CommonSettingItemView2 areaDetectSoundEnter;
    private CheckSettingItemView petDetectSwitch;
    private CommonSettingItemView2 petDetectSensitivity;
    private CommonSettingItemView2 petDetectTime;
    private CommonSettingItemView2 petDetectType;
    private CommonSettingItemView2 petDetectMark;
    private CommonSettingItemView2 petDetectArea;
    private CommonSettingItemView2 petDetectSound;
    private CommonSettingItemView2 petUnattended;
    private CommonSettingItemView2 petDetectFlash;
    private CheckSettingItemView carDetectSwitch;
    private CommonSettingItemView2 carDetectSensitivity;
    private CommonSettingItemView2 carDetectTime;
    private CommonSettingItemView2 carDetectType;
    private CommonSettingItemView2 carDetectMark;
    private CommonSettingItemView2 carDetectArea;
    private CommonSettingItemView2 carDetectSound;
    private CommonSettingItemView2 carUnattended;
    private CommonSettingItemView2 carDetectFlash;
    private CheckSettingItemView fireRecognitionSwitch;
    private CommonSettingItemView2 fireRecognitionSensitivity;
    private CommonSettingItemView2 fireRecognitionTime;
    private CommonSettingItemView2 fireRecognitionArea;
    private CommonSettingItemView2 fireRecognitionSound;
    private CommonSettingItemView2 fireUnattended;
    private CheckSettingItemView faceRecognitionSwitch;
    private CommonSettingItemView2 fireDetectFlash;
    /**
     * Loading indicator shared by the capacity load, the property load, every toggle and every
     * refresh task. Each path hides it on its own completion, so with overlapping requests the
     * first one to finish hides it.
     */
    private LoadingView loadingView = null;
    /**
     * The camera this screen edits. It is replaced by onCameraSelected, and its getIpcState() is
     * cast to DeviceProperties wherever feature configs are read or changed.
     */
    private CameraInfo cameraInfo;
    /**
     * Controller created from cameraInfo in getData. Every toggle acts only when it is an
     * IotDeviceControl.
     */
    private BaseIOTDevice iotDevice;
    /**
     * Null until the first capacity result with hasCapacity true arrives. onResume and
     * cancelRefreshTask check it for null before use.
     */
    private AlarmPresenter presenter = null;
    /**
     * True when a capacity result arrived while the page was not in the started state. onResume
     * clears it and asks again, but only while presenter is still null.
     */
    private boolean capacityDropped = false;

    /**
     * Copied from the extra_setup_info extra in onCreate; false when the extra is absent.
     */
    private boolean setupInfo = false;
    /**
     * Written by loadRemoteData. It stays false until a 200 response with non-null data arrives,
     * and openTimeSettings uses it to choose between the time screen and the unattended prompt.
     */
    private boolean unattendedOpenStatus = false;
    /**
     * Assigned in initPresenter and passed into every updateVisibility call, where it decides
     * whether the unattended rows may show.
     */
    private boolean supportUnattended = false;//是否支持无人值守
    /**
     * Shows loading and runs CapacityChecker on the io scheduler, then handles the Boolean on the
     * main thread. On true it builds the presenter from cameraInfo's device cast to
     * CommonDeviceCapacity; on false it shows a toast and presenter stays null. If the result
     * comes back while the page is stopped, capacityDropped lets onResume repeat this call.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(getDevice())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean hasCapacity) throws Exception {
                                // A false result is only logged here and still goes through the
                                // started-state check below, so a stopped page defers the error
                                // toast too.
                                if (!hasCapacity) {
                                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                                }

                                // Views are no longer touched once the page has left the started
                                // state. Loading then stays as it was until onResume asks again.
                                if (!isStartedState()) {
                                    // Set for false results as well as true ones, so onResume also
                                    // retries a failed request that came back while the page was
                                    // stopped.
                                    capacityDropped = true;
                                    return;
                                }

                                loadingView.setVisibility(View.INVISIBLE);
                                if (hasCapacity) {
                                    // The cast requires the camera's device object to implement
                                    // CommonDeviceCapacity. initPresenter then starts the
                                    // presenter and the property load.
                                    initPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                                } else {
                                    ToastUtil.show(getString(R.string.error_request_device_info));
                                }
                            }
                        }
                );
    }

    /**
     * Reloads the camera's properties through DevicePropertyLoader and, on success, redraws every
     * group. It is called only from initPresenter after presenter is assigned, so
     * presenter.refresh() in the callback has a presenter to use. Both callbacks skip all view
     * work when the page is no longer started, which leaves loading visible until another path
     * hides it.
     */
    private void fetchUnattendedStatus() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance()
                .loadProperty(cameraInfo, new DevicePropertyLoader.PropertyCallback() {

                    @Override
                    public void onSuccess(@NonNull DeviceProperty property) {
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        // The callback's property argument is not read here; refresh goes back to
                        // cameraInfo.getIpcState() for the data it draws.
                        presenter.refresh();
                    }

                    @Override
                    public void onFailed() {
                        if (!isStartedState()) {
                            return;
                        }

                        // On failure only the loading view is hidden, and rows keep whatever the
                        // presenter drew last.
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Sends one integer flag for this device to the unattended-device update endpoint. For
     * example, changeConfigFlag("configFlag", 1) builds a body with "configFlag": 1, "deviceKey"
     * set to the device name, and the tenant field. The blocking Retrofit call runs on the io
     * scheduler. The result reaches the main thread and is surfaced only as a toast when its code
     * is not 200.
     */
    private void changeConfigFlag(String jsonKeyName,int value) {
        // notice 修改无人值守设置信息
        Logger.debug(TAG, "requestTimeInfo:" + value);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(jsonKeyName, value);
        jsonObject.addProperty("deviceKey", getDevice().getDeviceName());
        jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        // The body is built before subscribing, so it captures the device name at the moment of
        // the call.
        final RequestBody requestBody = RequestBodies.create(jsonObject);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                // execute() blocks this io thread until the response arrives or an IOException is
                // thrown.
                final Call<BaseResponse> call = ApiClient.getService().updateUnattendedDevice(requestBody, "");
                // Emitted when the call throws an IOException or returns no body. onNext therefore
                // always receives a non-null object, and an IOException never reaches onError.
                BaseResponse fakeBaseResponse = new BaseResponse();
                BaseResponse baseResponse = null;
                try {
                    baseResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the subscription was disposed while the call was running, neither onNext nor
                // onComplete is emitted.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }
                if (baseResponse == null) {
                    emitter.onNext(fakeBaseResponse);
                } else {
                    emitter.onNext(baseResponse);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                        // compositeDisposable comes from the superclass. Adding the Disposable
                        // lets the host dispose the request, and onError and onComplete remove it
                        // so finished requests don't stay in the set.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        Logger.debug(TAG, "requestChangePhone: " + JsonUtils.toJson(baseResponse));
                        // Example: a body with code 200 shows nothing. Any other code, including
                        // whatever the empty fallback object carries, shows that response's
                        // message as a toast.
                        if(200 != baseResponse.getCode()) {
                            ToastUtil.show(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Passes only the camera's iot id. onCreate looks the CameraInfo up again from the session
     * holder, so the camera must already be registered there. Without the setup extra, setupInfo
     * stays false and the completion entry stays hidden.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }
    /**
     * Same as start, but it also stores formSetupDevice as extra_setup_info. When true, the
     * completion entry is shown; tapping it sends configFlag 1 and opens the cloud market.
     */
    public static void startWithSetup(Context context, CameraInfo cameraInfo, boolean formSetupDevice) {
        Intent intent = new Intent(context, EnhanceSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_setup_info", formSetupDevice);
        context.startActivity(intent);
    }

    /**
     * Runs once capacity is known. The presenter is created and started before
     * fetchUnattendedStatus so that the success callback has a presenter to refresh.
     * supportUnattended is computed last: a single-channel camera with hasPhoneGuard() true gives
     * true, and any multi-channel camera gives false whatever hasPhoneGuard returns.
     */
    private void initPresenter(CommonDeviceCapacity deviceInfo) {
        presenter = new AlarmPresenter(deviceInfo);
        presenter.start();
        fetchUnattendedStatus();
        // 判断设备是否支持无人值守
        supportUnattended = !cameraInfo.isSingleChannel() ? false : deviceInfo.hasPhoneGuard();
        // Groups read supportUnattended on every refresh, so the value set here takes effect from
        // the next refreshAlarmGroups call onward.
        Logger.debug(TAG, "isSupportUnattended = " + supportUnattended);
    }

    @Override
    public void initViews() {
        faceRecognitionSwitch = findViewById(R.id.view_face_recognition);
        motionDetectSwitch = findViewById(R.id.view_motion_detect);
        crossBorderDetectSwitch = findViewById(R.id.view_cross_border_detect);
        areaDetectSwitch = findViewById(R.id.view_area_detect);
        videoShelterSwitch = findViewById(R.id.view_video_shelter);
        petDetectSwitch = findViewById(R.id.view_pet_detect);
        carDetectSwitch = findViewById(R.id.view_car_detect);
        faceDetectMark = findViewById(R.id.view_face_detect_mark);
        faceRecognitionSensitivity = findViewById(R.id.view_face_recognition_sensitivity);
        faceRecognitionTime = findViewById(R.id.view_face_recognition_time);
        faceRecognitionArea = findViewById(R.id.view_face_recognition_area);
        faceRecognitionSound = findViewById(R.id.view_face_recognition_sound);
        faceRecognitionFlash = findViewById(R.id.view_face_recognition_flash);
        faceRecognitionUnattended = findViewById(R.id.view_face_recognition_unattended);

        motionDetectSensitivity = findViewById(R.id.view_motion_detect_sensitivity);
        motionDetectTime = findViewById(R.id.view_motion_detect_time);
        motionDetectArea = findViewById(R.id.view_motion_detect_area);
        motionDetectSound = findViewById(R.id.view_motion_detect_sound);
        motionDetectFlash = findViewById(R.id.view_motion_detect_flash);
        motionUnattended = findViewById(R.id.view_motion_unattended);

        crossBorderDetectSensitivity = findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderDetectTime = findViewById(R.id.view_cross_border_detect_time);
        crossBorderDetectArea = findViewById(R.id.view_cross_border_detect_area);
        crossBorderDetectSoundEnter = findViewById(R.id.view_cross_border_detect_sound_enter);
        crossBorderDetectSoundLeave = findViewById(R.id.view_cross_border_detect_sound_leave);
        crossBorderDetectFlash = findViewById(R.id.view_cross_border_detect_flash);
        crossBorderUnattended = findViewById(R.id.view_cross_border_unattended);

        areaDetectSensitivity = findViewById(R.id.view_area_detect_sensitivity);
        areaDetectTime = findViewById(R.id.view_area_detect_time);
        areaDetectArea = findViewById(R.id.view_area_detect_area);
        areaDetectSoundEnter = findViewById(R.id.view_area_detect_sound_enter);
        areaDetectSoundLeave = findViewById(R.id.view_area_detect_sound_leave);
        areaDetectFlash = findViewById(R.id.view_area_detect_flash);
        areaUnattended = findViewById(R.id.view_area_unattended);

        videoShelterSensitivity = findViewById(R.id.view_video_shelter_sensitivity);
        videoShelterTime = findViewById(R.id.view_video_shelter_time);
        videoShelterSound = findViewById(R.id.view_video_shelter_sound);
        videoShelterFlash = findViewById(R.id.view_video_shelter_flash);
        videoShelterUnattended = findViewById(R.id.view_video_shelter_unattended);

        petDetectSensitivity = findViewById(R.id.view_pet_detect_sensitivity);
        petDetectType = findViewById(R.id.view_pet_detect_type);
        petDetectMark = findViewById(R.id.view_pet_detect_mark);
        petDetectTime = findViewById(R.id.view_pet_detect_time);
        petDetectArea = findViewById(R.id.view_pet_detect_area);
        petDetectSound = findViewById(R.id.view_pet_detect_sound);
        petDetectFlash = findViewById(R.id.view_pet_detect_flash);
        petUnattended = findViewById(R.id.view_pet_detect_unattended);

        carDetectSensitivity = findViewById(R.id.view_car_detect_sensitivity);
        carDetectTime = findViewById(R.id.view_car_detect_time);
        carDetectType = findViewById(R.id.view_car_detect_type);
        carDetectMark = findViewById(R.id.view_car_detect_mark);
        carDetectArea = findViewById(R.id.view_car_detect_area);
        carDetectSound = findViewById(R.id.view_car_detect_sound);
        carDetectFlash = findViewById(R.id.view_car_detect_flash);
        carUnattended = findViewById(R.id.view_car_detect_unattended);

        fireRecognitionSwitch = findViewById(R.id.view_fire_recognition);
        fireRecognitionSensitivity = findViewById(R.id.view_fire_recognition_sensitivity);
        fireRecognitionTime = findViewById(R.id.view_fire_recognition_time);
        fireRecognitionArea = findViewById(R.id.view_fire_recognition_area);
        fireRecognitionSound = findViewById(R.id.view_fire_recognition_sound);
        fireDetectFlash = findViewById(R.id.view_fire_detect_flash);
        fireUnattended = findViewById(R.id.view_fire_recognition_unattended);

        fallDownRecognitionSwitch = findViewById(R.id.view_fall_down_recognition);
        fallDownRecognitionSensitivity = findViewById(R.id.view_fall_down_recognition_sensitivity);
        fallDownRecognitionTime = findViewById(R.id.view_fall_down_recognition_time);
        fallDownRecognitionArea = findViewById(R.id.view_fall_down_recognition_area);
        fallDownRecognitionSound = findViewById(R.id.view_fall_down_recognition_sound);
        fallDownDetectFlash = findViewById(R.id.view_fall_down_detect_flash);
        fallDownUnattended = findViewById(R.id.view_fall_down_recognition_unattended);

        noiseRecognitionSwitch = findViewById(R.id.view_noise_recognition);
        noiseRecognitionSensitivity = findViewById(R.id.view_noise_recognition_sensitivity);
        noiseRecognitionTime = findViewById(R.id.view_noise_recognition_time);
        noiseRecognitionArea = findViewById(R.id.view_noise_recognition_area);
        noiseRecognitionSound = findViewById(R.id.view_noise_recognition_sound);
        noiseDetectFlash = findViewById(R.id.view_noise_detect_flash);
        noiseRecognitionUnattended = findViewById(R.id.view_noise_recognition_unattended);

        // loadRemoteData uses finishPageText and loadDeviceCapacity uses loadingView, so these two
        // must also be bound before getData runs.
        finishPageText = findViewById(R.id.finish_page);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * iotDevice must exist before any toggle, since every toggle checks it first.
     */
    @Override
    protected void getData() {
        // The three loads are independent requests. Only the capacity load leads to the presenter,
        // and the unattended status from loadRemoteData may arrive before or after it.
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        loadRemoteData();
        loadLocalData();
        loadDeviceData();
    }

    @Override
    public void loadDeviceData() {
        // Only the capacity request starts here; the property load follows later from
        // initPresenter.
        loadDeviceCapacity();
    }

    /**
     * Each load replaces cameraInfo and runs getData again, which creates a new iotDevice and a new
     * capacity request.
     */
    @Override
    public void onCameraSelected(CameraInfo cameraInfo) {
        // Cancelling first stops the old presenter's refresh task from redrawing after cameraInfo
        // has changed. The old presenter stays in the field until the new capacity result replaces
        // it.
        cancelRefreshTask();
        this.cameraInfo = cameraInfo;
        getData();
    }

    @Override
    protected void initUI() {
        // Views are bound first, then listeners. initListeners is empty; row listeners are
        // attached in AlarmPresenter.start.
        initViews();
        initListeners();
    }

    @Override
    public void loadRemoteData() {
        // notice 获取设备无人值守状态
        ApiClient.getService()
                .getUnattendedDeviceDetail(getDevice()
                .getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<CallPackageInfo>>() {

                    @Override
                    public void accept(ApiResponse<CallPackageInfo> response) throws Exception {
                        Logger.info(TAG, "getUnattendedDeviceDetail:" + response);
                        if (response.getCode() == 200) {
                            if (response.getData() != null) {
                                Logger.debug(TAG, "response.getData().isOpenStatus()=" + response.getData().isAvailable());
                                // Example: isAvailable() true makes later taps on unattended rows
                                // open SettingAlarmTimeActivity; false makes them show the cloud
                                // market prompt.
                                unattendedOpenStatus = response.getData().isAvailable();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, with no toast and no retry, so the flag keeps
                        // its earlier value.
                        throwable.printStackTrace();
                        Logger.error(TAG, "getUnattendedDeviceDetail error:" + throwable);
                    }
                });

        // 首次配置设备时显示完成入口
        finishPageText.setVisibility(setupInfo ? View.VISIBLE : View.GONE);
        // The listener is replaced each time this method runs. A tap sends configFlag 1 and opens
        // the market screen right away without waiting for the update to finish; a failed update
        // shows only as a toast.
        finishPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeConfigFlag("configFlag",1);
                // Uses the root camera's device name, not this camera's own name.
                CloudMarketActivity.start(EnhanceSettingAlarmActivity.this, cameraInfo.getRootCamera().getDeviceName());
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                Logger.warn(TAG, "onClick: unHandle event, please check!");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhance_camera_setting_alarm);
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            setupInfo = intent.getBooleanExtra("extra_setup_info", false);
            initData(cameraInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.refresh();
        } else if (capacityDropped) {
            capacityDropped = false;
            loadDeviceCapacity();
        }

        // 更新无人值守时间
        faceRecognitionUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.HUMAN.getValue()));
        motionUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.MOVE.getValue()));
        crossBorderUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.BOUNDARY.getValue()));
        areaUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.ZONE.getValue()));
        videoShelterUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.OCCLUSION1.getValue()));
        petUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.PET.getValue()));
        carUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.CAR.getValue()));
        fireUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.FIRE.getValue()));
        fallDownUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.FALLDOWN.getValue()));
        noiseRecognitionUnattended.setOptionText(SettingAlarmTimeActivity.buildTitle(getApplicationContext(), MessageType.NOISE.getValue()));
    }

    @Override
    protected void onDestroy() {
        // The refresh task is cancelled and dropped before super.onDestroy, so no pending task
        // remains held by the presenter.
        cancelRefreshTask();
        super.onDestroy();
    }

    /**
     * Reaches the presenter's private refreshTask, which an outer class may do with a nested
     * class. Setting the field to null means scheduleRefresh has no old task to cancel next time.
     * It does nothing while the presenter or its task is null.
     */
    private void cancelRefreshTask() {
        if (presenter != null && presenter.refreshTask != null) {
            presenter.refreshTask.cancel();
            presenter.refreshTask = null;
        }
    }

    @Override
    public void loadLocalData() {
    }

    /**
     * Bundles one feature's switch with its option rows so refreshAlarmGroups can set texts and
     * visibility in one place. A row is null when a feature lacks it. setSoundStatus,
     * updateVisibility and setSwitchEnabled check for null, while setSensitivityLevel and
     * setFlashStatus expect their rows to be present, and switchView must never be null. The group
     * stores only views; the state comes from the caller on each call.
     */
    private class AlarmSwitchGroup {

        protected CheckSettingItemView switchView;
        private CommonSettingItemView2 sensitivityView;
        private CommonSettingItemView2 timeView;
        private CommonSettingItemView2 areaView;
        private CommonSettingItemView2 soundEnterView;
        private CommonSettingItemView2 soundLeaveView;
        private CommonSettingItemView2 unattendedView;
        private CommonSettingItemView2 flashView;

        /**
         * Only stores references. The argument order is switch, sensitivity, time, area, sound
         * enter, sound leave, unattended, flash, so unattended comes before flash here.
         */
        public AlarmSwitchGroup(CheckSettingItemView switchView, CommonSettingItemView2 sensitivityView, CommonSettingItemView2 timeView, CommonSettingItemView2 areaView, CommonSettingItemView2 soundEnterView, CommonSettingItemView2 soundLeaveView, CommonSettingItemView2 unattendedView, CommonSettingItemView2 flashView) {
            this.switchView=switchView;
            this.sensitivityView=sensitivityView;
            this.timeView=timeView;
            this.areaView=areaView;
            this.soundEnterView=soundEnterView;
            this.soundLeaveView=soundLeaveView;
            this.unattendedView=unattendedView;
            this.flashView=flashView;
        }


        /**
         * Maps 1, 2 and 3 to the low, medium and high strings. Any other value, for example 0,
         * only logs a warning and leaves the row's previous text. The strings come from the App
         * instance rather than the activity.
         */
        protected void setSensitivityLevel(int sensitivityLevel){
            Logger.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + sensitivityLevel);
            switch(sensitivityLevel) {
                case 1:
                    sensitivityView.setOptionText(App.getInstance().getString(R.string.level_low));
                    break;
                case 2:
                    sensitivityView.setOptionText(App.getInstance().getString(R.string.level_medium));
                    break;
                case 3:
                    sensitivityView.setOptionText(App.getInstance().getString(R.string.level_high));
                    break;
                default:
                    Logger.warn(TAG, String.format("refreshAlarmSwitches: invalid sensitivity: %s,please check!", sensitivityLevel));
                    break;
            }
        }

        /**
         * 0 shows the off text and 1 the on text. Any other value is logged and the row keeps its
         * previous text.
         */
        protected void setFlashStatus(int flash) {
            Logger.debug(TAG, "refreshAlarmSwitches: statusValue = " + flash);
            switch(flash) {
                case 0:
                    flashView.setOptionText(getString(R.string.switch_off));
                    break;
                case 1:
                    flashView.setOptionText(getString(R.string.switch_on));
                    break;
                default:
                    Logger.warn(TAG, "refreshSwitchStatusUI: invalid param statusValue:" + flash);
                    break;
            }
        }

        /**
         * Unlike the two setters above, any value other than 1 shows off, so 2 shows off as well.
         * Groups without a leave row receive 0 from the caller, and that value is ignored because
         * the view is null.
         */
        protected void setSoundStatus(int soundEnter,int soundLeave) {
            if (soundEnterView != null) {
                soundEnterView.setOptionText(soundEnter == 1 ? getString(R.string.switch_on) :getString(R.string.switch_off));
            }
            if (soundLeaveView != null) {
                soundLeaveView.setOptionText(soundLeave == 1 ? getString(R.string.switch_on) :getString(R.string.switch_off));
            }
        }

        /**
         * Option rows show only when the switch row itself is visible and enable is true, so a
         * feature hidden by setSwitchEnabled(false) keeps every row hidden. Sound rows also need
         * support_sound, flash needs support_flash, and unattended needs support_unattended.
         * Example: switch visible, enable true, support_sound false, support_flash true shows
         * sensitivity, time, area and flash, with the sound rows gone.
         */
        public void updateVisibility(boolean enable, boolean support_sound, boolean support_flash, boolean support_unattended) {
            // The switch's visibility is read before any change; this method changes only its
            // selection, never its visibility.
            boolean optionVisible = switchView.getVisibility() == View.VISIBLE;
            optionVisible = optionVisible && enable;
            // Selection mirrors the device's enable value even for a hidden switch. The toggles
            // read isSelected() to decide which state to send next.
            switchView.setSelected(enable);
            if (sensitivityView != null) {
                sensitivityView.setVisibility(optionVisible ? View.VISIBLE : View.GONE);
            }
            if (timeView != null) {
                timeView.setVisibility(optionVisible ? View.VISIBLE : View.GONE);
            }
            if (areaView != null) {
                areaView.setVisibility(optionVisible ? View.VISIBLE : View.GONE);
            }
            if (soundEnterView != null) {
                soundEnterView.setVisibility(support_sound && optionVisible ? View.VISIBLE : View.GONE);
            }
            if (soundLeaveView != null) {
                soundLeaveView.setVisibility(support_sound && optionVisible ? View.VISIBLE : View.GONE);
             }
            if (flashView != null) {
                flashView.setVisibility(support_flash && optionVisible ? View.VISIBLE : View.GONE);
            }
            if (unattendedView != null) {
                unattendedView.setVisibility(support_unattended && optionVisible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Shows or hides a whole feature. Hiding also hides every option row. Showing reveals only
         * the switch and leaves the option rows as they were until the next updateVisibility,
         * which reads the switch's visibility. This must therefore run before the first refresh.
         */
        public void setSwitchEnabled(boolean enabled) {
            switchView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (!enabled) {
                if (sensitivityView != null) {
                    sensitivityView.setVisibility(View.GONE);
                }
                if (timeView != null) {
                    timeView.setVisibility(View.GONE);
                }
                if (areaView != null) {
                    areaView.setVisibility(View.GONE);
                }
                if (soundEnterView != null) {
                    soundEnterView.setVisibility(View.GONE);
                }
                if (soundLeaveView != null) {
                    soundLeaveView.setVisibility(View.GONE);
                }

                if (flashView != null) {
                    flashView.setVisibility(View.GONE);
                }
                if (unattendedView != null) {
                    unattendedView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds an optional type row and mark row, set after construction through setTypeView and
     * setMarkView. Both follow the same visibility rule as the base option rows. The human group
     * gets only a mark row; pet and car get both.
     */
    private class ExtendedAlarmGroup extends AlarmSwitchGroup {
        private CommonSettingItemView2 markView;
        private CommonSettingItemView2 typeView;

        public ExtendedAlarmGroup(CheckSettingItemView switchView, CommonSettingItemView2 sensitivityView, CommonSettingItemView2 timeView, CommonSettingItemView2 areaView, CommonSettingItemView2 soundEnterView, CommonSettingItemView2 soundLeaveView, CommonSettingItemView2 unattendedView, CommonSettingItemView2 flashView) {
            super(switchView, sensitivityView, timeView, areaView, soundEnterView, soundLeaveView, unattendedView, flashView);
        }

        @Override
        public void updateVisibility(boolean enable, boolean support_sound, boolean support_flash, boolean support_unattended) {
            super.updateVisibility(enable, support_sound, support_flash, support_unattended);
            boolean optionVisible = switchView.getVisibility() == View.VISIBLE;
            optionVisible = optionVisible && enable;
            switchView.setSelected(enable);
            if (typeView != null) {
                typeView.setVisibility(optionVisible ? View.VISIBLE : View.GONE);
            }
            if (markView != null) {
                markView.setVisibility(optionVisible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void setSwitchEnabled(boolean enabled) {
            super.setSwitchEnabled(enabled);
            if (!enabled) {
                if (typeView != null) {
                    typeView.setVisibility(View.GONE);
                }
                if (markView != null) {
                    markView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Maps 0, 1 and 2 to the any, cat and dog texts. Other values leave the text unchanged
         * without a warning. It returns early when no type row was set.
         */
        protected void refreshPetType(int type) {
            Logger.debug(TAG, "refreshDetectCarType: type = " + type);
            if (typeView == null) {
                return;
            }

            switch (type) {
                case 0:
                    typeView.setOptionText(getString(R.string.detect_type_any));
                    break;
                case 1:
                    typeView.setOptionText(getString(R.string.detect_type_cat));
                    break;
                case 2:
                    typeView.setOptionText(getString(R.string.detect_type_dog));
                    break;
                default:
                    break;
            }
        }

        /**
         * A value of 1 shows on and anything else shows off, the same rule as setSoundStatus. The
         * human group passes the face-frame switch value; pet and car pass their config's mark
         * flag.
         */
        protected void refreshMark(int enable) {
            Logger.debug(TAG, "refreshDetectMark: enable = " + enable);
            if (markView == null) {
                return;
            }

            if (enable == 1) {
                markView.setOptionText(getString(R.string.switch_on));
            } else {
                markView.setOptionText(getString(R.string.switch_off));
            }
        }


        /**
         * Maps 0, 1 and 2 to the vehicle, motor and non-motor texts. Other values leave the text
         * unchanged.
         */
        protected void refreshCarType(int type) {
            Logger.debug(TAG, "refreshDetectCarType: type = " + type);
            if (typeView == null) {
                return;
            }

            switch (type) {
                case 0:
                    typeView.setOptionText(getString(R.string.detect_type_vehicle));
                    break;
                case 1:
                    typeView.setOptionText(getString(R.string.detect_type_motor));
                    break;
                case 2:
                    typeView.setOptionText(getString(R.string.detect_type_non_motor));
                    break;
                default:
                    break;
            }
        }


        /**
         * Must be called before the first refresh. Without a mark row, refreshMark returns early
         * and the visibility methods skip the row.
         */
        public void setMarkView(CommonSettingItemView2 view) {
            markView = view;
        }

        public void setTypeView(CommonSettingItemView2 view) {
            typeView = view;
        }
    }

    /**
     * Owns the ten feature groups, handles every row tap and keeps at most one running
     * PropertyRefreshTask. A new one is created for each positive capacity result. It reads
     * capabilities from deviceInfo, and it reads and changes in place the feature configs held in
     * cameraInfo's DeviceProperties. start() must run before refresh() because start decides which
     * features are visible at all.
     */
    private class AlarmPresenter implements ConfirmListener, View.OnClickListener {

        /**
         * outerActivity and activity both point to the enclosing instance and are used
         * interchangeably throughout.
         */
        final EnhanceSettingAlarmActivity outerActivity;
        protected EnhanceSettingAlarmActivity activity;
        protected CommonDeviceCapacity deviceInfo;
        protected ExtendedAlarmGroup humanGroup;
        protected AlarmSwitchGroup motionGroup;
        protected AlarmSwitchGroup areaGroup;
        protected AlarmSwitchGroup videoShelterGroup;
        protected AlarmSwitchGroup crossBorderGroup;
        protected ExtendedAlarmGroup petGroup;
        protected ExtendedAlarmGroup carGroup;
        protected AlarmSwitchGroup fireGroup;
        protected AlarmSwitchGroup fallDownGroup;
        protected AlarmSwitchGroup noiseGroup;

        /**
         * Replaced by scheduleRefresh, which cancels the previous task first. The activity's
         * cancelRefreshTask cancels and clears it from outside.
         */
        private PropertyRefreshTask refreshTask;

        public AlarmPresenter(CommonDeviceCapacity deviceInfo) {
            outerActivity = EnhanceSettingAlarmActivity.this;
            this.activity = EnhanceSettingAlarmActivity.this;
            this.deviceInfo = deviceInfo;

            // Each group takes its rows in constructor order, and null marks a row the feature
            // lacks. Every feature except area and cross-border has a single sound row and passes
            // null for the leave slot.
            humanGroup = new ExtendedAlarmGroup(faceRecognitionSwitch, faceRecognitionSensitivity, faceRecognitionTime, faceRecognitionArea, faceRecognitionSound, null,faceRecognitionUnattended,faceRecognitionFlash);
            humanGroup.setMarkView(faceDetectMark);

            motionGroup =new AlarmSwitchGroup(motionDetectSwitch, motionDetectSensitivity, motionDetectTime, motionDetectArea, motionDetectSound, null, motionUnattended,motionDetectFlash);
            crossBorderGroup = new AlarmSwitchGroup(crossBorderDetectSwitch, crossBorderDetectSensitivity, crossBorderDetectTime, crossBorderDetectArea, crossBorderDetectSoundEnter, crossBorderDetectSoundLeave,crossBorderUnattended,crossBorderDetectFlash);
            areaGroup = new AlarmSwitchGroup(areaDetectSwitch, areaDetectSensitivity, areaDetectTime, areaDetectArea, areaDetectSoundEnter, areaDetectSoundLeave, areaUnattended,areaDetectFlash);
            // Video shelter has no area row, so area visibility is never touched for this group.
            videoShelterGroup = new AlarmSwitchGroup(videoShelterSwitch, videoShelterSensitivity, videoShelterTime, null, videoShelterSound, null, videoShelterUnattended,videoShelterFlash);

            petGroup = new ExtendedAlarmGroup(petDetectSwitch, petDetectSensitivity, petDetectTime, petDetectArea, petDetectSound, null,petUnattended,petDetectFlash);
            petGroup.setMarkView(petDetectMark);
            petGroup.setTypeView(petDetectType);

            // Car, like pet, gets both a type row and a mark row.
            carGroup = new ExtendedAlarmGroup(carDetectSwitch, carDetectSensitivity, carDetectTime, carDetectArea, carDetectSound, null, carUnattended,carDetectFlash);
            carGroup.setTypeView(carDetectType);
            carGroup.setMarkView(carDetectMark);

            fireGroup = new AlarmSwitchGroup(fireRecognitionSwitch, fireRecognitionSensitivity, fireRecognitionTime, fireRecognitionArea, fireRecognitionSound, null,fireUnattended,fireDetectFlash);
            fallDownGroup = new AlarmSwitchGroup(fallDownRecognitionSwitch, fallDownRecognitionSensitivity, fallDownRecognitionTime, fallDownRecognitionArea, fallDownRecognitionSound, null,fallDownUnattended,fallDownDetectFlash);
            // Noise passes null for area although noiseRecognitionArea is bound, so the group
            // never shows or hides that row; its visibility stays as the layout set it.
            noiseGroup = new AlarmSwitchGroup(noiseRecognitionSwitch, noiseRecognitionSensitivity, noiseRecognitionTime, null, noiseRecognitionSound, null,noiseRecognitionUnattended,noiseDetectFlash);
        }

        /**
         * Runs after each successful refresh. When the refreshed human config is valid and its
         * enable is 0, it tells the device to disable face marking and tracking, and once any
         * response arrives it sets both local values to 0. It returns early when the device is not
         * an IotDeviceControl or the human config is missing.
         */
        private void disableHumanFeatures() {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "onHumanShapeClick() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties) outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getHumanDetect() == null ||
                    property.getHumanDetect().getValue() == null) {
                Logger.warn(TAG, "sky property is null, return");
                return;
            }

            Logger.info(TAG, "property.getHumanDetect():" + property.getHumanDetect());
            if (property.getHumanDetect().isValid()) {
                DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();
                if (detectHumanConfig.getEnable() == 0) {
                    ((CameraSettings)outerActivity.iotDevice).disableFaceAndTracking(new DeviceCallback() {
                        @Override
                        public boolean isUiCallback() {
                            return true;
                        }

                        @Override
                        public void onResult(@NonNull DeviceResponse response) {
                            Logger.info(TAG, "disableHumanMovingAndFaceMark:" + response);
                            property.getFaceFrameSwitch().setValue(0);
                            property.getMovingObjectTracking().setValue(0);
                        }
                    });
                }
            }
        }

        /**
         * Starts a PropertyRefreshTask for the device, using a type code chosen by the calling
         * toggle. On success it redraws every group, not just the toggled one, and then applies
         * disableHumanFeatures. Loading is shown here and hidden by onError or onFinish. A result
         * with success false leaves the rows as they were.
         */
        private void scheduleRefresh(int type) {
            // The old task is cancelled first. Example: toggling motion and then area in quick
            // succession leaves only the area task running.
            if(refreshTask!= null) {
                Logger.debug(TAG, "cancel old refresh task");
                refreshTask.cancel();
                refreshTask = null;
            }

            outerActivity.loadingView.setVisibility(View.VISIBLE);
            refreshTask = new PropertyRefreshTask(outerActivity.iotDevice.getDeviceId(), type, new PropertyRefreshTask.Callback() {
                @Override
                public void onRefreshed(boolean success) {
                    Logger.info(TAG, "refresh:" + success);
                    if (success) {
                        refreshAlarmGroups();
                        disableHumanFeatures();
                    }
                }

                @Override
                public void onError(String errorInfo) {
                    Logger.info(TAG, "onError:" + errorInfo);
                    outerActivity.loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    Logger.info(TAG, "onFinish:");
                    outerActivity.loadingView.setVisibility(View.GONE);
                }
            });
            refreshTask.start();
        }

        /**
         * Shown when an unattended row is tapped while unattendedOpenStatus is false. The left
         * button only closes it; the right button closes it and opens the cloud market for the
         * root camera. Any held prompt, including a close-alarm confirmation, is dismissed first
         * because both share promptDialog.
         */
        private void showUnattendedDialog() {
            if (outerActivity.promptDialog != null) {
                outerActivity.promptDialog.dismiss();
                outerActivity.promptDialog = null;
            }

            outerActivity.promptDialog = new CenterDialog()
                    .setHintText(outerActivity.getString(R.string.open_unattended_call))
                    .setLeftText(outerActivity.getString(R.string.cancel), true)
                    .setRightText(outerActivity.getString(R.string.error_cloud_message_no_video2), false);
            outerActivity.promptDialog.setListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(CenterDialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onRightClick(CenterDialog dlg) {
                    dlg.dismiss();
                    CloudMarketActivity.start(activity, activity.cameraInfo.getRootCamera().getDeviceName());
                }
            });
            DialogUtils.show(
                    outerActivity.getSupportFragmentManager(),
                    outerActivity.promptDialog,
                    "close_intelligent_prompt");
        }

        /**
         * Any held prompt is dismissed and a new one is built. Its listener is replaced on every call, so
         * confirm runs the Runnable from the latest call. Cancel only closes, because the toggle
         * returned before flipping the switch or writing anything.
         */
        private void confirmCloseAlarm(final Runnable r) {
            if (outerActivity.promptDialog != null) {
                outerActivity.promptDialog.dismiss();
                outerActivity.promptDialog = null;
            }
            outerActivity.promptDialog = new CenterDialog()
                    .setHintText(outerActivity.getString(R.string.close_alarm_switch_reminder))
                    .setLeftText(outerActivity.getString(R.string.cancel), true)
                    .setRightText(outerActivity.getString(R.string.confirm), false);

            outerActivity.promptDialog.setListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    // r re-runs the toggle with ignoreMessage false, which skips the record-mode
                    // check and sends the change.
                    r.run();
                }
            });
            DialogUtils.show(
                    outerActivity.getSupportFragmentManager(),
                    outerActivity.promptDialog,
                    "close_intelligent_prompt");
        }

        /**
         * The message type goes to the time screen as a decimal string; for example, "" + 3 gives
         * "3". The flag holds whatever loadRemoteData last stored, so a tap before that request
         * answers shows the prompt.
         */
        private void openTimeSettings(int messageType) {
            if (outerActivity.unattendedOpenStatus) {
                SettingAlarmTimeActivity.launch(activity, activity.getDevice(), "" + messageType);
            } else {
                showUnattendedDialog();
            }
        }

        @Override
        public void start() {
            outerActivity.faceRecognitionSwitch.setOnClickListener(this);
            outerActivity.faceDetectMark.setOnClickListener(this);
            outerActivity.faceRecognitionSensitivity.setOnClickListener(this);
            outerActivity.faceRecognitionTime.setOnClickListener(this);
            outerActivity.faceRecognitionArea.setOnClickListener(this);
            outerActivity.faceRecognitionSound.setOnClickListener(this);
            outerActivity.faceRecognitionFlash.setOnClickListener(this);
            outerActivity.faceRecognitionUnattended.setOnClickListener(this);

            outerActivity.motionDetectSwitch.setOnClickListener(this);
            outerActivity.motionDetectSensitivity.setOnClickListener(this);
            outerActivity.motionDetectTime.setOnClickListener(this);
            outerActivity.motionDetectArea.setOnClickListener(this);
            outerActivity.motionDetectSound.setOnClickListener(this);
            outerActivity.motionDetectFlash.setOnClickListener(this);
            outerActivity.motionUnattended.setOnClickListener(this);

            outerActivity.crossBorderDetectSwitch.setOnClickListener(this);
            outerActivity.crossBorderDetectSensitivity.setOnClickListener(this);
            outerActivity.crossBorderDetectTime.setOnClickListener(this);
            outerActivity.crossBorderDetectArea.setOnClickListener(this);
            outerActivity.crossBorderDetectSoundEnter.setOnClickListener(this);
            outerActivity.crossBorderDetectSoundLeave.setOnClickListener(this);
            outerActivity.crossBorderDetectFlash.setOnClickListener(this);
            outerActivity.crossBorderUnattended.setOnClickListener(this);

            outerActivity.areaDetectSwitch.setOnClickListener(this);
            outerActivity.areaDetectSensitivity.setOnClickListener(this);
            outerActivity.areaDetectTime.setOnClickListener(this);
            outerActivity.areaDetectArea.setOnClickListener(this);
            outerActivity.areaDetectSoundEnter.setOnClickListener(this);
            outerActivity.areaDetectSoundLeave.setOnClickListener(this);
            outerActivity.areaDetectFlash.setOnClickListener(this);
            outerActivity.areaUnattended.setOnClickListener(this);

            outerActivity.videoShelterSwitch.setOnClickListener(this);
            outerActivity.videoShelterSensitivity.setOnClickListener(this);
            outerActivity.videoShelterTime.setOnClickListener(this);
            outerActivity.videoShelterSound.setOnClickListener(this);
            outerActivity.videoShelterFlash.setOnClickListener(this);
            outerActivity.videoShelterUnattended.setOnClickListener(this);

            outerActivity.petDetectSwitch.setOnClickListener(this);
            outerActivity.petDetectSensitivity.setOnClickListener(this);
            outerActivity.petDetectTime.setOnClickListener(this);
            outerActivity.petDetectArea.setOnClickListener(this);
            outerActivity.petDetectSound.setOnClickListener(this);
            outerActivity.petDetectFlash.setOnClickListener(this);
            outerActivity.petDetectType.setOnClickListener(this);
            outerActivity.petDetectMark.setOnClickListener(this);
            outerActivity.petUnattended.setOnClickListener(this);

            outerActivity.carDetectSwitch.setOnClickListener(this);
            outerActivity.carDetectSensitivity.setOnClickListener(this);
            outerActivity.carDetectTime.setOnClickListener(this);
            outerActivity.carDetectArea.setOnClickListener(this);
            outerActivity.carDetectSound.setOnClickListener(this);
            outerActivity.carDetectFlash.setOnClickListener(this);
            outerActivity.carDetectType.setOnClickListener(this);
            outerActivity.carDetectMark.setOnClickListener(this);
            outerActivity.carUnattended.setOnClickListener(this);

            outerActivity.fallDownRecognitionSwitch.setOnClickListener(this);
            outerActivity.fallDownRecognitionSensitivity.setOnClickListener(this);
            outerActivity.fallDownRecognitionTime.setOnClickListener(this);
            outerActivity.fallDownRecognitionArea.setOnClickListener(this);
            outerActivity.fallDownRecognitionSound.setOnClickListener(this);
            outerActivity.fallDownDetectFlash.setOnClickListener(this);
            outerActivity.fallDownUnattended.setOnClickListener(this);

            outerActivity.fireRecognitionSwitch.setOnClickListener(this);
            outerActivity.fireRecognitionSensitivity.setOnClickListener(this);
            outerActivity.fireRecognitionTime.setOnClickListener(this);
            outerActivity.fireRecognitionArea.setOnClickListener(this);
            outerActivity.fireRecognitionSound.setOnClickListener(this);
            outerActivity.fireDetectFlash.setOnClickListener(this);
            outerActivity.fireUnattended.setOnClickListener(this);

            outerActivity.noiseRecognitionSwitch.setOnClickListener(this);
            outerActivity.noiseRecognitionSensitivity.setOnClickListener(this);
            outerActivity.noiseRecognitionTime.setOnClickListener(this);
            outerActivity.noiseRecognitionArea.setOnClickListener(this);
            outerActivity.noiseRecognitionSound.setOnClickListener(this);
            outerActivity.noiseDetectFlash.setOnClickListener(this);
            outerActivity.noiseRecognitionUnattended.setOnClickListener(this);


            // Each capability check decides whether a feature is shown. For example, hasMd() false
            // hides the motion switch and every motion row.
            motionGroup.setSwitchEnabled(deviceInfo.hasMd());//支持移动侦测
            humanGroup.setSwitchEnabled(deviceInfo.hasHd());//支持人脸识别
            crossBorderGroup.setSwitchEnabled(deviceInfo.hasVgline());//支持越界检测
            areaGroup.setSwitchEnabled(deviceInfo.hasVgrect());//支持区域
            videoShelterGroup.setSwitchEnabled(deviceInfo.hasVideoBlock());//支持视频遮挡检测
            petGroup.setSwitchEnabled(deviceInfo.hasPetDetection());//支持宠物检测
            carGroup.setSwitchEnabled(deviceInfo.hasCarDetection());//支持车辆检测
            // This result is overridden by the later setSwitchEnabled(false), so fire stays hidden
            // whatever hasFireDetect() returns; the override must stay after this line.
            fireGroup.setSwitchEnabled(deviceInfo.hasFireDetect());//支持火焰检测
            fallDownGroup.setSwitchEnabled(deviceInfo.hasFallDetection());//支持跌倒检测
            noiseGroup.setSwitchEnabled(deviceInfo.supportsNoiseDetect());//支持噪声检测

 			//屏蔽消防设备检测
            fireGroup.setSwitchEnabled(false);
        }

        @Override
        public void refresh() {
            refreshAlarmGroups();
        }

        /**
         * Redraws each group from cameraInfo's current DeviceProperties. A feature is updated only
         * when its property and value are both non-null; otherwise its rows keep what they showed.
         * Sensitivity, flash and sound texts are set first, then visibility from enable, where
         * only 1 counts as on (2 is treated as off). Sound rows need hasBuzzer, flash rows need
         * hasLightAlarm, and unattended rows need supportUnattended.
         */
        protected void refreshAlarmGroups() {
            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null) {
                Logger.warn(TAG, "refreshAlarmGroups but property is null");
                return;
            }

            if (property.getMotionDetect() != null &&
                    property.getMotionDetect().getValue() != null) {
                DetectMotionConfig detectMotionConfig = property.getMotionDetect().getValue();
                int enable = detectMotionConfig.getEnable();
                int sensitivityLevel = detectMotionConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectMotionConfig.enable = %s, level = %s", enable, sensitivityLevel));
                motionGroup.setSensitivityLevel(sensitivityLevel);
                motionGroup.setFlashStatus(detectMotionConfig.getFlashStatus());
                // Motion has no leave row, so 0 is passed and ignored.
                motionGroup.setSoundStatus(detectMotionConfig.getSoundEnable(),0);

                if(enable==1) {
                    motionGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    motionGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }
            }

            if (property.getVGRectDetect() != null
                    && property.getVGRectDetect().getValue() != null) {
                DetectInfo detectInfo = property.getVGRectDetect().getValue();
                int enable = detectInfo.getEnable();
                int sensitivityLevel = detectInfo.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectAreaConfig.enable = %s, level = %s", enable, sensitivityLevel));
                areaGroup.setSensitivityLevel(sensitivityLevel);
                areaGroup.setFlashStatus(detectInfo.getFlashStatus());
                // Area has both enter and leave rows, so both flags from its config are drawn.
                areaGroup.setSoundStatus(detectInfo.getSoundEnterEnable(),detectInfo.getSoundLeaveEnable());

                if(enable==1) {
                    areaGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    areaGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }
            }

            if(property.getVGLineDetect() != null
                    && property.getVGLineDetect().getValue() != null) {
                AreaDetectConfig detectCrossBorderConfig = property.getVGLineDetect().getValue();
                int enable = detectCrossBorderConfig.getEnable();
                int sensitivityLevel = detectCrossBorderConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectCrossBorderConfig.enable = %s, level = %s", enable, sensitivityLevel));
                crossBorderGroup.setSensitivityLevel(sensitivityLevel);
                crossBorderGroup.setFlashStatus(detectCrossBorderConfig.getFlashStatus());
                // Cross-border, like area, draws separate enter and leave sound flags.
                crossBorderGroup.setSoundStatus(detectCrossBorderConfig.getSoundEnterEnable(),detectCrossBorderConfig.getSoundLeaveEnable());
                if(enable==1) {
                    crossBorderGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    crossBorderGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }
            }

            if (property.getHumanDetect() != null
                    && property.getHumanDetect().getValue() != null) {
                DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();
                int enable = detectHumanConfig.getEnable();
                int sensitivityLevel = detectHumanConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectHumanConfig.enable = %s, level = %s", enable, sensitivityLevel));
                humanGroup.setSensitivityLevel(sensitivityLevel);
                humanGroup.setFlashStatus(detectHumanConfig.getFlashStatus());
                humanGroup.setSoundStatus(detectHumanConfig.getSoundEnable(),0);

                if(enable==1) {
                    humanGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    humanGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }

                // The mark row follows the face-frame switch; when that property is absent, 0 is
                // passed and the row shows off.
                if (property.getFaceFrameSwitch() != null) {
                    humanGroup.refreshMark(property.getFaceFrameSwitch().getIntValue());

                } else {
                    humanGroup.refreshMark(0);
                }
            }

            if (property.getOcclusionDetect() != null
                    && property.getOcclusionDetect().getValue() != null) {
                // Only enable, level, flash and sound are read from the occlusion config.
                CrossBorderConfig cameraOccultationConfig = property.getOcclusionDetect().getValue();
                int enable = cameraOccultationConfig.getEnable();
                int sensitivityLevel = cameraOccultationConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectVideoShelterConfig.enable = %s, level = %s", enable, sensitivityLevel));
                videoShelterGroup.setSensitivityLevel(sensitivityLevel);
                videoShelterGroup.setFlashStatus(cameraOccultationConfig.getFlashStatus());
                videoShelterGroup.setSoundStatus(cameraOccultationConfig.getSoundEnable(),0);

                if(enable==1) {
                    videoShelterGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    videoShelterGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }
            }

            if (property.getPetDetect() != null &&
                    property.getPetDetect().getValue() != null) {
                PetDetectConfig detectPetConfig = property.getPetDetect().getValue();
                int enable = detectPetConfig.getEnable();
                int sensitivityLevel = detectPetConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectPetConfig.enable = %s, level = %s", enable, sensitivityLevel));
                petGroup.setSensitivityLevel(sensitivityLevel);
                petGroup.setFlashStatus(detectPetConfig.getFlashStatus());
                petGroup.setSoundStatus(detectPetConfig.getSoundEnable(),0);
                if(enable==1) {
                    petGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    petGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }
                // Type and mark are drawn after visibility; they change only text, never
                // visibility.
                petGroup.refreshPetType(detectPetConfig.getPetType());
                petGroup.refreshMark(detectPetConfig.getMarkEnable());
            }

            if (property.getVehicleDetect() != null &&
                    property.getVehicleDetect().getValue() != null) {
                VehicleDetectConfig detectCarConfig = property.getVehicleDetect().getValue();
                int enable = detectCarConfig.getEnable();
                int sensitivityLevel = detectCarConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: detectPetConfig.enable = %s, level = %s", enable, sensitivityLevel));
                carGroup.setSensitivityLevel(sensitivityLevel);
                carGroup.setFlashStatus(detectCarConfig.getFlashStatus());
                carGroup.setSoundStatus(detectCarConfig.getSoundEnable(),0);
                if(	enable==1) {
                    carGroup.updateVisibility(true,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }else{
                    carGroup.updateVisibility(false,deviceInfo.hasBuzzer(),deviceInfo.hasLightAlarm(),supportUnattended);
                }
                // Car, like pet, refreshes type and mark text after visibility.
                carGroup.refreshCarType(detectCarConfig.getCarType());
                carGroup.refreshMark(detectCarConfig.getMarkEnable());
            }

            if (property.getHumanFallDetect() != null
                    && property.getHumanFallDetect().getValue() != null) {
                HumanFallConfig detectHumanConfig = property.getHumanFallDetect().getValue();
                int enable = detectHumanConfig.getEnable();
                int sensitivityLevel = detectHumanConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: DetectFallDownConfig.enable = %s, level = %s", enable, sensitivityLevel));
                fallDownGroup.setSensitivityLevel(sensitivityLevel);
                fallDownGroup.setFlashStatus(detectHumanConfig.getFlashStatus());
                fallDownGroup.setSoundStatus(detectHumanConfig.getSoundEnable(),0);

                // Fall-down has no type or mark rows, so only the base rows change.
                if(enable==1) {
                    fallDownGroup.updateVisibility(true, deviceInfo.hasBuzzer(), deviceInfo.hasLightAlarm(), supportUnattended);
                }else{
                    fallDownGroup.updateVisibility(false, deviceInfo.hasBuzzer(), deviceInfo.hasLightAlarm(), supportUnattended);
                }
            }

            if (property.getAudioEventDetect() != null
                    && property.getAudioEventDetect().getValue() != null) {
                AudioConfig detectNoiseConfig = property.getAudioEventDetect().getValue();
                int enable = detectNoiseConfig.getEnable();
                int sensitivityLevel = detectNoiseConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: DetectNoiseConfig.enable = %s, level = %s", enable, sensitivityLevel));
                noiseGroup.setSensitivityLevel(sensitivityLevel);
                noiseGroup.setFlashStatus(detectNoiseConfig.getFlashStatus());
                noiseGroup.setSoundStatus(detectNoiseConfig.getSoundEnable(),0);

                // Noise draws sound and flash like the others, but its area row stays outside the
                // group.
                if(enable==1) {
                    noiseGroup.updateVisibility(true, deviceInfo.hasBuzzer(), deviceInfo.hasLightAlarm(), supportUnattended);
                }else{
                    noiseGroup.updateVisibility(false, deviceInfo.hasBuzzer(), deviceInfo.hasLightAlarm(), supportUnattended);
                }
            }
            // Fire is still drawn from properties, but its switch was hidden in start(), so
            // updateVisibility keeps every fire option row hidden.
            if (property.getFireDetect() != null
                    && property.getFireDetect().getValue() != null) {
                FireDetectConfig detectFireConfig = property.getFireDetect().getValue();
                int enable = detectFireConfig.getEnable();
                int sensitivityLevel = detectFireConfig.getSensitivityLevel();

                Logger.debug(TAG,
                        String.format("refreshAlarmGroups: DetectNoiseConfig.enable = %s, level = %s", enable, sensitivityLevel));
                fireGroup.setSensitivityLevel(sensitivityLevel);
                fireGroup.setFlashStatus(detectFireConfig.getFlashStatus());
                fireGroup.setSoundStatus(detectFireConfig.getSoundEnable(),0);

                if(enable==1) {
                    fireGroup.updateVisibility(true, deviceInfo.hasBuzzer(), deviceInfo.hasLightAlarm(), supportUnattended);
                }else{
                    fireGroup.updateVisibility(false, deviceInfo.hasBuzzer(), deviceInfo.hasLightAlarm(), supportUnattended);
                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_motion_unattended:
                    openTimeSettings(MessageType.MOVE.getValue());
                    break;
                case R.id.view_motion_detect_area:
                    // Motion, human, pet, car, fire and fall-down share EnhanceHumanVideoActivity
                    // for their area rows and are told apart only by the index.
                    EnhanceHumanVideoActivity.launch(activity, outerActivity.cameraInfo, 0);
                    break;
                case R.id.view_motion_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,0);
                    break;
                case R.id.view_motion_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 0);
                    break;
                case R.id.view_motion_detect:
                    toggleMotionDetect(true);
                    break;
                case R.id.view_motion_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 0);
                    break;
                case R.id.view_motion_detect_sound:
                    // The sound screen takes two numbers. The first is 4 for single sound rows;
                    // area uses 0 and 1 and cross-border uses 2 and 3 for enter and leave. The
                    // second is the feature index.
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,0);
                    break;

                case R.id.view_cross_border_unattended:
                    openTimeSettings(MessageType.BOUNDARY.getValue());
                    break;
                case R.id.view_cross_border_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,3);
                    break;
                case R.id.view_cross_border_detect_area:
                    // Cross-border uses its own line screen, which takes no index.
                    EnhanceVGLineVideoActivity.start(activity, activity.cameraInfo);
                    break;
                case R.id.view_cross_border_detect_sound_enter:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,2,3);
                    break;
                case R.id.view_cross_border_detect_sound_leave:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,3,3);
                    break;
                case R.id.view_cross_border_detect:
                    toggleCrossBorderDetect(true);
                    break;
                case R.id.view_cross_border_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 3);
                    break;
                case R.id.view_cross_border_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 3);
                    break;

                case R.id.view_area_unattended:
                    openTimeSettings(MessageType.ZONE.getValue());
                    break;
                case R.id.view_area_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,2);
                    break;
                case R.id.view_area_detect_area:
                    // Area uses its own rect screen, which takes no index.
                    EnhanceVGRectVideoActivity.start(activity, activity.cameraInfo);
                    break;
                case R.id.view_area_detect_sound_enter:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,0,2);
                    break;
                case R.id.view_area_detect_sound_leave:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,1,2);
                    break;
                case R.id.view_area_detect:
                    toggleAreaDetect(true);
                    break;
                case R.id.view_area_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 2);
                    break;
                case R.id.view_area_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 2);
                    break;

                case R.id.view_face_recognition_unattended:
                    openTimeSettings(MessageType.HUMAN.getValue());
                    break;
                case R.id.view_face_recognition_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,1);
                    break;
               case R.id.view_face_recognition_area:
                    EnhanceHumanVideoActivity.launch(activity, outerActivity.cameraInfo, 1);
                    break;
                case R.id.view_face_recognition_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,1);
                    break;
                case R.id.view_face_recognition:
                    toggleHumanDetect(true);
                    break;
                case R.id.view_face_recognition_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 1);
                    break;
                case R.id.view_face_recognition_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 1);
                    break;
                case R.id.view_face_detect_mark:
                    // The human mark row opens the people-mark screen with index 1.
                    EnhanceSettingPeopleMarkActivity.launch(activity, activity.cameraInfo, 1);
                    break;

                case R.id.view_video_shelter_unattended:
                    openTimeSettings(MessageType.OCCLUSION1.getValue());
                    break;
                case R.id.view_video_shelter_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,4);
                    break;
                case R.id.view_video_shelter_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,4);
                    break;
                case R.id.view_video_shelter:
                    toggleVideoShelterDetect(true);
                    break;
                case R.id.view_video_shelter_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 4);
                    break;
                case R.id.view_video_shelter_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 4);
                    break;

                case R.id.view_pet_detect_unattended:
                    openTimeSettings(MessageType.PET.getValue());
                    break;
                case R.id.view_pet_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,5);
                    break;
                case R.id.view_pet_detect_area:
                    EnhanceHumanVideoActivity.launch(activity, outerActivity.cameraInfo, 5);
                    break;
                case R.id.view_pet_detect_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,5);
                    break;
                case R.id.view_pet_detect:
                    togglePetDetect(true);
                    break;
                case R.id.view_pet_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 5);
                    break;
                case R.id.view_pet_detect_type:
                    EnhanceSettingPetTypeActivity.launch(activity, activity.cameraInfo, 5);
                    break;
                case R.id.view_pet_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 5);
                    break;
                case R.id.view_pet_detect_mark:
                    // Pet type and mark each have their own screens, opened with index 5.
                    EnhanceSettingPetMarkActivity.launch(activity, activity.cameraInfo, 5);
                    break;

                case R.id.view_car_detect_unattended:
                    openTimeSettings(MessageType.CAR.getValue());
                    break;
                case R.id.view_car_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,6);
                    break;
                case R.id.view_car_detect_area:
                    EnhanceHumanVideoActivity.launch(activity, outerActivity.cameraInfo, 6);
                    break;
                case R.id.view_car_detect_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,6);
                    break;
                case R.id.view_car_detect:
                    toggleCarDetect(true);
                    break;
                case R.id.view_car_detect_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 6);
                    break;
                case R.id.view_car_detect_type:
                    EnhanceSettingCarTypeActivity.launch(activity, activity.cameraInfo, 6);
                    break;
                case R.id.view_car_detect_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 6);
                    break;
                case R.id.view_car_detect_mark:
                    // Car type and mark each have their own screens, opened with index 6.
                    EnhanceSettingCarMarkActivity.launch(activity, activity.cameraInfo, 6);
                    break;

                case R.id.view_fall_down_recognition_unattended:
                    openTimeSettings(MessageType.FALLDOWN.getValue());
                    break;
                case R.id.view_fall_down_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,8);
                    break;
              case R.id.view_fall_down_recognition_area:
                    EnhanceHumanVideoActivity.launch(activity, outerActivity.cameraInfo, 8);
                    break;
                case R.id.view_fall_down_recognition_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,8);
                    break;
                case R.id.view_fall_down_recognition:
                    toggleFallDownDetect(true);
                    break;
                case R.id.view_fall_down_recognition_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 8);
                    break;
                case R.id.view_fall_down_recognition_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 8);
                    break;

                case R.id.view_fire_recognition_unattended:
                    openTimeSettings(MessageType.FIRE.getValue());
                    break;
                case R.id.view_fire_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,7);
                    break;
                case R.id.view_fire_recognition_area:
                    EnhanceHumanVideoActivity.launch(activity, outerActivity.cameraInfo, 7);
                    break;
                case R.id.view_fire_recognition_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,7);
                    break;
                case R.id.view_fire_recognition:
                    toggleFireDetect(true);
                    break;
                case R.id.view_fire_recognition_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 7);
                    break;
                case R.id.view_fire_recognition_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 7);
                    break;

                case R.id.view_noise_recognition_unattended:
                    openTimeSettings(MessageType.NOISE.getValue());
                    break;
                case R.id.view_noise_detect_flash:
                    SettingAlarmLightActivity.launch(activity,activity.cameraInfo,9);
                    break;
                case R.id.view_noise_recognition_sound:
                    EnhanceSettingAlarmSoundActivity.start(activity,activity.cameraInfo,4,9);
                    break;
                case R.id.view_noise_recognition:
                    toggleNoiseDetect(true);
                    break;
                case R.id.view_noise_recognition_time:
                    EnhanceSettingAlarmTimeActivity.start(activity, outerActivity.cameraInfo, 9);
                    break;
                case R.id.view_noise_recognition_sensitivity:
                    EnhanceSettingSensitivityActivity.start(activity, activity.cameraInfo, 9);
                    break;
                default:
                    Logger.info(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }

        /**
         * Flips area detection and sends the changed config to the device. It needs iotDevice to
         * be an IotDeviceControl and the VGRect config to be loaded; otherwise nothing changes.
         * The switch's current selection is the old state, so a selected switch means this tap
         * turns detection off.
         */
        protected void toggleAreaDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getVGRectDetect() == null ||
                    property.getVGRectDetect().getValue() == null) {
                Logger.error(TAG, "DetectAreaConfig is null");
                return;
            }

            final DetectInfo config = property.getVGRectDetect().getValue();
            boolean enable = outerActivity.areaDetectSwitch.isSelected();
            // When turning off while storage record mode is 1, enable is set to 0 for a moment to
            // ask hasDetectionEnabled whether any detection would remain, then set back to 1.
            // Example: if area is the only enabled detection, changed is true and the confirmation
            // prompt appears; nothing is sent until the user confirms.
            if(ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            toggleAreaDetect(false);
                        }});
                    return;
                }
            }

            outerActivity.loadingView.setVisibility(View.VISIBLE);
            // The flip happens before the device answers, so the switch already shows the new
            // state. enableValue reads it back: an unselected switch becomes selected and gives 1.
            outerActivity.areaDetectSwitch.setSelected(!outerActivity.areaDetectSwitch.isSelected());
            int enableValue = outerActivity.areaDetectSwitch.isSelected() ? 1 : 0;
            // bakEnable holds the sensitivity level, not the enable flag, so on failure the level
            // raised below can be restored.
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // Turning detection on with level 0 or 1 sends level 1; for example, 0 becomes 1 and 3
            // stays 3. Turning it off sends the level unchanged.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }

            ((IotDeviceControl) iotDevice).setAreaDetect(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    // Success requires both isSuccess() and code 200; anything else takes the
                    // rollback branch.
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        // The refresh re-reads properties and redraws every group, which also
                        // corrects the switch if the device stored something else.
                        scheduleRefresh(4);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.areaDetectSwitch.setSelected(!outerActivity.areaDetectSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        // enable was just set from the flipped switch, so inverting it restores
                        // the value from before the tap; for example, 1 becomes 0 again.
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow as toggleAreaDetect for the vehicle config, written with setCarDetectConfig.
         * The switch state is read before the config here, which makes no difference because
         * neither step changes anything.
         */
        protected void toggleCarDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "toggleCarDetectSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getVehicleDetect() == null ||
                    property.getVehicleDetect().getValue() == null) {
                Logger.error(TAG, "DetectCarConfig is null");
                return;
            }

            boolean enable = outerActivity.carDetectSwitch.isSelected();
            final VehicleDetectConfig config = property.getVehicleDetect().getValue();
            if(ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1 ) {
                config.setEnable(0);
                // changed is true only when disabling this config leaves no detection enabled; in
                // that case the user must confirm before anything is sent.
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            toggleCarDetect(false);
                        }});
                    return;
                }
            }

            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.carDetectSwitch.setSelected(!outerActivity.carDetectSwitch.isSelected());
            int enableValue = outerActivity.carDetectSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // The same level floor of 1 applies when enabling car detection.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }
            ((IotDeviceControl) iotDevice).setCarDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "toggleCarDetectSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        // On success, a refresh starts with this toggle's own type code.
                        scheduleRefresh(8);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.carDetectSwitch.setSelected(!outerActivity.carDetectSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow as toggleAreaDetect for the VGLine config, written with
         * setCrossBorderDetectConfig.
         */
        protected void toggleCrossBorderDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getVGLineDetect() == null ||
                    property.getVGLineDetect().getValue() == null) {
                Logger.error(TAG, "DetectCrossBorderConfig is null");
                return;
            }

            final AreaDetectConfig config = property.getVGLineDetect().getValue();
            boolean enable = outerActivity.crossBorderDetectSwitch.isSelected();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            toggleCrossBorderDetect(false);
                        }});
                    return;
                }
            }


            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.crossBorderDetectSwitch.setSelected(!outerActivity.crossBorderDetectSwitch.isSelected());
            int enableValue = outerActivity.crossBorderDetectSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // Enabling with level 0 or 1 sends 1, and the backup lets a failure restore the old
            // level.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }

            ((IotDeviceControl) iotDevice).setCrossBorderDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(5);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.crossBorderDetectSwitch.setSelected(!outerActivity.crossBorderDetectSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the fall-down config, written with setFallDownDetectConfig; the
         * confirmation path uses a lambda instead of an anonymous Runnable.
         */
        protected void toggleFallDownDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "toggleFallDownDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getHumanFallDetect() == null ||
                    property.getHumanFallDetect().getValue() == null) {
                Logger.error(TAG, "FallDownDetect is null");
                return;
            }

            boolean enable = outerActivity.fallDownRecognitionSwitch.isSelected();
            final HumanFallConfig config = property.getHumanFallDetect().getValue();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(() -> toggleFallDownDetect(false));
                    return;
                }
            }


            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.fallDownRecognitionSwitch.setSelected(!outerActivity.fallDownRecognitionSwitch.isSelected());
            int enableValue = outerActivity.fallDownRecognitionSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // Turning on with level 0 sends 1; turning off sends the level unchanged.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }
            ((IotDeviceControl) iotDevice).setFallDownDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "toggleFallDownDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(10);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.fallDownRecognitionSwitch.setSelected(!outerActivity.fallDownRecognitionSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the fire config. start() hides the fire switch, so this runs only if that
         * row becomes visible and is tapped.
         */
        protected void toggleFireDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "toggleFireDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getFireDetect() == null ||
                    property.getFireDetect().getValue() == null) {
                Logger.error(TAG, "DetectFireConfig is null");
                return;
            }

            boolean enable = outerActivity.fireRecognitionSwitch.isSelected();
            final FireDetectConfig config = property.getFireDetect().getValue();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(() -> toggleFireDetect(false));
                    return;
                }
            }


            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.fireRecognitionSwitch.setSelected(!outerActivity.fireRecognitionSwitch.isSelected());
            int enableValue = outerActivity.fireRecognitionSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }
            ((IotDeviceControl) iotDevice).setFireDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "toggleFireDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(9);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.fireRecognitionSwitch.setSelected(!outerActivity.fireRecognitionSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the motion config, written with setMotionDetectConfig.
         */
        protected void toggleMotionDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getMotionDetect() == null ||
                    property.getMotionDetect().getValue() == null) {
                Logger.error(TAG, "DetectMotionConfig is null");
                return;
            }

            boolean enable = outerActivity.motionDetectSwitch.isSelected();
            final DetectMotionConfig config = property.getMotionDetect().getValue();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            toggleMotionDetect(false);
                        }});
                    return;
                }
            }


            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.motionDetectSwitch.setSelected(!outerActivity.motionDetectSwitch.isSelected());
            int enableValue = outerActivity.motionDetectSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // The same floor of 1 applies: level 0 becomes 1 when enabling.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }

            ((IotDeviceControl) iotDevice).setMotionDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(2);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.motionDetectSwitch.setSelected(!outerActivity.motionDetectSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the audio event config, written with setNoiseDetectConfig.
         */
        protected void toggleNoiseDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "toggleNoiseDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getAudioEventDetect() == null ||
                    property.getAudioEventDetect().getValue() == null) {
                Logger.error(TAG, "FallDownDetect is null");
                return;
            }

            boolean enable = outerActivity.noiseRecognitionSwitch.isSelected();
            final AudioConfig config = property.getAudioEventDetect().getValue();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(() -> toggleNoiseDetect(false));
                    return;
                }
            }


            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.noiseRecognitionSwitch.setSelected(!outerActivity.noiseRecognitionSwitch.isSelected());
            int enableValue = outerActivity.noiseRecognitionSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // Enabling raises level 0 to 1; the rollback branch restores the backed-up level.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }
            ((IotDeviceControl) iotDevice).setNoiseDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "toggleNoiseDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(11);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.noiseRecognitionSwitch.setSelected(!outerActivity.noiseRecognitionSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the human config. After a successful refresh, disableHumanFeatures sees
         * the new enable value, so turning human detection off also leads to face marking and
         * tracking being disabled on the device.
         */
        protected void toggleHumanDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getHumanDetect() == null ||
                    property.getHumanDetect().getValue() == null) {
                Logger.error(TAG, "DetectHumanConfig is null");
                return;
            }

            boolean humanEnable = outerActivity.faceRecognitionSwitch.isSelected();
            final DetectHumanConfig config = property.getHumanDetect().getValue();
            if (ignoreMessage && humanEnable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            toggleHumanDetect(false);
                        }});
                    return;
                }
            }


            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.faceRecognitionSwitch.setSelected(!outerActivity.faceRecognitionSwitch.isSelected());
            int enable = outerActivity.faceRecognitionSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enable);
            // Here the local is named enable and holds the new 0 or 1; level 0 or 1 is sent as 1
            // when turning on.
            if (enable != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }
            ((IotDeviceControl) iotDevice).setHumanDetectConfig(config, new DeviceCallback() {

                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(3);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.faceRecognitionSwitch.setSelected(!outerActivity.faceRecognitionSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the pet config, written with setPetDetectConfig. Type and mark are not
         * changed here.
         */
        protected void togglePetDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "togglePetDetectSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getPetDetect() == null ||
                    property.getPetDetect().getValue() == null) {
                Logger.error(TAG, "DetectPetConfig is null");
                return;
            }

            boolean enable = outerActivity.petDetectSwitch.isSelected();
            final PetDetectConfig config = property.getPetDetect().getValue();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            togglePetDetect(false);
                        }});
                    return;
                }
            }

            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.petDetectSwitch.setSelected(!outerActivity.petDetectSwitch.isSelected());
            int enableValue = outerActivity.petDetectSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // The same floor of 1 applies when enabling pet detection.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 1) {
                config.setSensitivityLevel(1);
            }

            ((IotDeviceControl) iotDevice).setPetDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePetDetectSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(7);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.petDetectSwitch.setSelected(!outerActivity.petDetectSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same flow for the occlusion config, written with setVideoShelterConfig. It differs only
         * in the sensitivity floor used when enabling.
         */
        protected void toggleVideoShelterDetect(boolean ignoreMessage) {
            if (!(iotDevice instanceof IotDeviceControl)) {
                Logger.info(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }

            DeviceProperties property = (DeviceProperties)outerActivity.cameraInfo.getIpcState();
            if (property == null ||
                    property.getOcclusionDetect() == null ||
                    property.getOcclusionDetect().getValue() == null) {
                Logger.error(TAG, "DetectVideoShelterConfig is null");
                return;
            }

            final CrossBorderConfig config = property.getOcclusionDetect().getValue();
            boolean enable = outerActivity.videoShelterSwitch.isSelected();
            if (ignoreMessage && enable && property.getStorageRecordMode() != null && property.getStorageRecordMode().getIntValue() == 1) {
                config.setEnable(0);
                boolean changed = !property.hasDetectionEnabled();
                config.setEnable(1);
                if (changed) {
                    confirmCloseAlarm(new Runnable() {
                        @Override
                        public void run() {
                            toggleVideoShelterDetect(false);
                        }});
                    return;
                }
            }

            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.videoShelterSwitch.setSelected(!outerActivity.videoShelterSwitch.isSelected());
            int enableValue = outerActivity.videoShelterSwitch.isSelected() ? 1 : 0;
            int bakEnable = config.getSensitivityLevel();
            config.setEnable(enableValue);
            // The floor here is 2, not 1: enabling with level 0, 1 or 2 sends 2, while 3 stays 3.
            // For example, level 1 is sent as 2, and a failed write restores 1.
            if (enableValue != 0
                    && config.getSensitivityLevel() <= 2) {
                config.setSensitivityLevel(2);
            }

            ((IotDeviceControl) iotDevice).setVideoShelterConfig(config, new DeviceCallback() {
                @Override
                public boolean isUiCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()
                            && response.getCode() == 200) {
                        scheduleRefresh(6);
                    } else {
                        //提交给云端失败，客户端切换回原来的状态
                        outerActivity.videoShelterSwitch.setSelected(!outerActivity.videoShelterSwitch.isSelected());
                        config.setSensitivityLevel(bakEnable);
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        ToastUtil.show(outerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

}
