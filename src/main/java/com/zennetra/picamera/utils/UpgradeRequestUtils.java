/*
 * Asks whether a camera's firmware can be upgraded, choosing one of three paths by device type.
 * NVRs read device info over the IoT channel and query the OTA API with a signed Base64 payload.
 * JCP devices read system info and send it as a map to the OTA service. Other devices ask the
 * upgrade-info request for the current and latest version. Each path reports the current version
 * through onVersionGot before calling onResult, and calls onFailure on error.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.DeviceInfo2;
import com.zennetra.picamera.bean.response.DeviceInfoResp;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.jcp.JcpIotDevice;
import com.zennetra.picamera.config.sub.SystemInfo;
import com.zennetra.picamera.jcp.protocol.config.SystemInfoResponse;
import com.zennetra.picamera.ota.OtaServiceFactory;
import com.zennetra.picamera.ota.OtaService;
import com.zennetra.picamera.ota.model.ApiResponse;
import com.zennetra.picamera.ota.model.UpgradeInfo;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestResult;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.model.UpgradeDetail;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class UpgradeRequestUtils {
    private static final String TAG = "q0";

    /**
     * This path is for devices that are neither NVR nor JCP. It identifies the camera only by its
     * iotId.
     */
    private static void requestOtaConfig(CameraInfo cameraInfo, UpgradeCallback callback) {
        RequestBuilder2<UpgradeInfoRequest, FirmwareInfo> builder = new RequestBuilder2<>();
        UpgradeInfoRequest request = new UpgradeInfoRequest();
        request.setIotId(cameraInfo.getIotId());
        builder.setRequest(request)
                .setCallback(new RequestCallback<UpgradeInfoRequest, FirmwareInfo>() {
                    @Override
                    public boolean isAsync() {
                        return true;
                    }

                    @Override
                    public void onFailure(RequestTask<UpgradeInfoRequest> task) {
                        callback.onFailure();
                    }

                    @Override
                    public void onException(RequestTask<UpgradeInfoRequest> task, Exception e) {

                    }

                    @Override
                    public void onSuccess(RequestTask<UpgradeInfoRequest> task, RequestResult<FirmwareInfo> resp) {
                        // Only code 200 counts as success. hasUpdate is true when the current and
                        // latest version strings differ, so two equal strings, or two nulls, give
                        // false.
                        if (resp.getCode() == 200) {
                            FirmwareInfo info = resp.getData();
                            String currentVersion = info.getCurrentVersion();
                            String version = info.getVersion();
                            callback.onVersionGot(currentVersion);
                            callback.onResult(!TextUtils.equals(currentVersion, version), info, null, null);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public Class<FirmwareInfo> getResponseClass() {
                        return FirmwareInfo.class;
                    }
                });
        builder.execute();
    }

    private static void queryJcpOtaInfo(CameraInfo camera, UpgradeCallback callback) {
        // If no device is created, this returns without calling the callback.
        JcpIotDevice iotDevice = (JcpIotDevice) IotDeviceFactory.createDevice(camera);
        if (iotDevice == null) {
            Logger.debug(TAG, "queryJcpOtaInfo: iotDevice is null");
            return;
        }
        iotDevice.invokeJcpQuery(new ResponseCallback<SystemInfo>() {
            @Override
            public Class<?> getResponseClass() {
                return SystemInfoResponse.class;
            }

            @Override
            public boolean isResultRequired() {
                return true;
            }

            @Override
            public void onResponse(Response2<SystemInfo> response) {
                // A successful response with null data is logged and reported as failure.
                if (response.isSuccess()) {
                    SystemInfo configInfo = response.getData();
                    if (configInfo != null) {
                        callback.onVersionGot(configInfo.getVersion());
                        // The version is reported before the upload starts. The OTA answer then
                        // comes later through onResult or onFailure.
                        uploadOtaConfig(configInfo, callback);
                    } else {
                        Logger.warn(TAG, "onResponse: JCPOtaInfoConfig data is null");
                        callback.onFailure();
                    }
                } else {
                    Logger.debug(TAG, "onResponse: parse failed");
                    callback.onFailure();
                }
            }
        });
    }

    private static void uploadOtaConfig(SystemInfo configInfo, UpgradeCallback callback) {
        if (configInfo == null) {
            return;
        }
        OtaService otaService = OtaServiceFactory.create();
        Gson gson = new Gson();
        // Turning the info into JSON and reading it back as Map<String, String> makes its
        // top-level fields the request map's entries.
        String json = gson.toJson(configInfo);
        Map<String, String> requestMap = gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        // The work runs on the io scheduler and the result arrives on the main thread, so callback
        // methods may touch views.
        otaService.queryOtaInfo(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<UpgradeInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<UpgradeInfo> response) {
                        // Only code 200 reaches onResult, with hasUpdate meaning a non-empty
                        // upgrade URL and only configInfo set. Other codes and errors call
                        // onFailure.
                        if (response.getCode() == 200) {
                            UpgradeInfo info = response.getData();
                            callback.onResult(!TextUtils.isEmpty(info.getUpgradeUrl()), null, null, info);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                });
    }

    private static void queryNewOtaVersion(DeviceInfo2 deviceInfo, UpgradeCallback callback) {
        if (deviceInfo == null) {
            Logger.warn(TAG, "queryNewOtaVersion: current ota info is null.");
            callback.onFailure();
            return;
        }
        String jsonString = new Gson().toJson(deviceInfo);
        // Android Base64.DEFAULT adds line breaks to the encoded text. The signature is computed
        // over exactly this encoded string, line breaks included.
        String info = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
        String sign = SignUtils.computeSign(info, "OTA_SIGN_KEY_PLACEHOLDER");
        ApiClient.getOtaApi().checkUpgrade(sign, info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.zennetra.picamera.skyhttp.model.UpgradeInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(com.zennetra.picamera.skyhttp.model.UpgradeInfo response) {
                        // This API signals success with code 0, unlike the code 200 used by the
                        // other two paths. A missing detail or URL is treated as failure, so
                        // onResult here always reports true with only newFirmwareInfo set.
                        if (response.getCode() == 0) {
                            UpgradeDetail data = response.getData();
                            if (data == null || data.getUrl() == null) {
                                Logger.warn(TAG, "onNext: new ota version info get failure.");
                                callback.onFailure();
                                return;
                            }
                            callback.onResult(true, null, response, null);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void queryDeviceInfo(CameraInfo cameraInfo, UpgradeCallback callback) {
        // The request text asks the device for SK_SETTING_GET_DEVICE_INFO, and the answer is read
        // as DeviceInfoResp.
        String requestJson = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_DEVICE_INFO");
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        // If no device is created, nothing is reported to the callback.
        if (iotDevice != null) {
            iotDevice.invokeSkService(requestJson, new ResponseCallback<DeviceInfoResp>() {
                @Override
                public Class<DeviceInfoResp> getResponseClass() {
                    return DeviceInfoResp.class;
                }

                @Override
                public boolean isResultRequired() {
                    return true;
                }

                @Override
                public void onResponse(Response2<DeviceInfoResp> response) {
                    boolean valid = response.isValid();
                    // The response must be both valid and successful. If not, onFailure comes
                    // first and onVersionGot(null) follows.
                    if (valid && response.isSuccess()) {
                        DeviceInfoResp resp = response.getData();
                        callback.onVersionGot(resp.getSoftVer());
                        DeviceInfo2 deviceInfo = new DeviceInfo2();
                        // The device info is copied into DeviceInfo2 so it can be sent to the
                        // upgrade check.
                        deviceInfo.copyFrom(resp);
                        queryNewOtaVersion(deviceInfo, callback);
                    } else {
                        callback.onFailure();
                        callback.onVersionGot(null);
                    }
                }
            });
        }
    }

    public static void requestUpgradeSoftwareInfo(CameraInfo cameraInfo, UpgradeCallback callback) {
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        // A null camera returns without calling the callback. The NVR check comes before the JCP
        // check, so a device matching both takes the NVR path.
        if (cameraInfo == null) {
            return;
        }
        if (DeviceUtils.isNvr(cameraInfo.getProductInfo())) {
            queryDeviceInfo(cameraInfo, callback);
        } else if (DeviceUtils.isJcpDevice(cameraInfo.getProductInfo())) {
            queryJcpOtaInfo(cameraInfo, callback);
        } else {
            requestOtaConfig(cameraInfo, callback);
        }
    }

    public interface UpgradeCallback {
        /**
         * 是否有更新，如果返回{@code true}则说明固件升级信息存在。 另外，根据设备类型的不同：
         *
         * 1. 如果是NVR设备，upgradeInfo为null，另外，NewFirmwareInfo存在，包含了从服务器查询到的新的固件版本信息；
         * 2. 如果是普通设备，upgradeInfo存在，另外，NewFirmwareInfo为null。
         *
         * @param hasUpdate 是否有更新。
         * @param upgradeInfo 设备的固件版本信息。
         * @param newFirmwareInfo 从服务器查询的新的固件版本信息。
         * @param configInfo 升级配置信息。
         */
        void onResult(boolean hasUpdate, FirmwareInfo upgradeInfo,
                      com.zennetra.picamera.skyhttp.model.UpgradeInfo newFirmwareInfo,
                      UpgradeInfo configInfo);

        /**
         * Gets the version the device is running now. The NVR path passes null here after a failed
         * device query.
         */
        void onVersionGot(String version);

        /**
         * 如果失败，可以调用该方法。
         */
        void onFailure();
    }
}
