package com.zennetra.picamera.home.tabcamera;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.data.ContentCacheManager;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.CameraInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the devices bound to the account from the IoT platform (/uc/listBindingByAccount, page by
 * page), turns them into CameraInfos and hands them to the session's CameraInfoManager, which
 * merges them into the device list.
 */
public class CameraInfoConverter {
    private static final String TAG = "CameraInfoConverter";
    static final String PATH = "/uc/listBindingByAccount";
    static final String API_VERSION = "1.0.8";
    static final int PAGE_SIZE = 50;

    private static final CameraInfoConverter INSTANCE = new CameraInfoConverter();
    private final Gson gson = new Gson();

    /** Progress of one load of the device list. */
    public interface DeviceListCallback {
        default void onStart() {
        }

        /** The list kept from the last session is shown before the platform answers. */
        default void onFirstLoadLocalSuccess() {
        }

        void onLoadedSuccess();

        void onLoadedFailure();
    }

    public static CameraInfoConverter getInstance() {
        return INSTANCE;
    }

    public static List<CameraInfo> toCameraInfos(List<AliDeviceInfo> devices) {
        List<CameraInfo> cameras = new ArrayList<>();
        if (devices != null) {
            for (AliDeviceInfo device : devices) {
                if (device != null) {
                    // the platform's bound devices are devices (not TV call rooms) in the session list;
                    // a lens of a two-lens camera (a sub device) is kept, but shown under its camera
                    if (device.getRoomType() == null && !device.isSubDevice()) {
                        device.setRoomType("DEVICE");
                    }
                    cameras.add(new CameraInfo(device));
                }
            }
        }
        return cameras;
    }

    public void requestDeviceList(final DeviceListCallback callback) {
        callback.onStart();
        CameraInfoManager manager = App.getInstance().getSessionHolder();
        if (manager.getCameraCount() == 0) {
            manager.fillCamerasFromDb();
            if (manager.getCameraCount() != 0) {
                callback.onFirstLoadLocalSuccess();
            }
        }
        loadPage(1, new ArrayList<>(), callback);
    }

    private void loadPage(final int pageNo, final List<AliDeviceInfo> loaded, final DeviceListCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH)
                .setApiVersion(API_VERSION)
                .setAuthType("iotAuth")
                .addParam("pageNo", pageNo)
                .addParam("pageSize", PAGE_SIZE)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.warn(TAG, "requestDeviceList: " + e);
                callback.onLoadedFailure();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    Logger.warn(TAG, "requestDeviceList: code " + response.getCode() + ", " + response.getLocalizedMsg());
                    callback.onLoadedFailure();
                    return;
                }
                int total = 0;
                Object data = response.getData();
                if (data != null) {
                    JsonObject page = (data instanceof String ? JsonParser.parseString((String) data) : gson.toJsonTree(data)).getAsJsonObject();
                    total = page.has("total") ? page.get("total").getAsInt() : 0;
                    JsonElement items = page.get("data");
                    if (items != null && items.isJsonArray()) {
                        for (JsonElement item : items.getAsJsonArray()) {
                            loaded.add(gson.fromJson(item, AliDeviceInfo.class));
                        }
                    }
                }
                if (loaded.size() < total && pageNo * PAGE_SIZE < total) {
                    loadPage(pageNo + 1, loaded, callback);
                    return;
                }
                // kept for the next start, which shows it before the platform answers (fillCamerasFromDb)
                RefreshToken rt = LoginBusiness2.getInstance().getRefreshToken();
                if (rt != null) {
                    ContentCacheManager.getInstance().save(rt.getUserId(), "AliDeviceList", gson.toJson(loaded));
                }
                App.getInstance().getSessionHolder().updateCameraList(toCameraInfos(loaded));
                callback.onLoadedSuccess();
            }
        });
    }
}
