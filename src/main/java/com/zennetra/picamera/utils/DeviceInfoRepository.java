package com.zennetra.picamera.utils;

import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.newcamera.model.DeviceMetadataResponse;
import com.zennetra.picamera.skyhttp.ApiClient;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import retrofit2.Response;

/**
 * The products' details for adding a device (network setup config, setup pictures), loaded from
 * the cloud's product metadata and kept by device name for the setup screens.
 */
public class DeviceInfoRepository {
    private static final DeviceInfoRepository INSTANCE = new DeviceInfoRepository();

    private final Map<String, DeviceDetail> details = new HashMap<>();

    public static DeviceInfoRepository getInstance() {
        return INSTANCE;
    }

    /** The details already loaded for the device, or null. */
    public synchronized DeviceDetail getDeviceDetail(String deviceName) {
        return details.get(deviceName);
    }

    public Single<RxResponse<DeviceDetail>> getDeviceDetail(String productKey, String deviceName, boolean force) {
        return fetchDeviceDetail(productKey, deviceName, force);
    }

    /**
     * The details of the device's product: those kept, unless force, else from the cloud. A cloud
     * error is a failed reply, not an error of the stream.
     */
    public Single<RxResponse<DeviceDetail>> fetchDeviceDetail(String productKey, String deviceName, boolean force) {
        return Single.fromCallable(() -> {
            RxResponse<DeviceDetail> result = new RxResponse<>();
            DeviceDetail kept = getDeviceDetail(deviceName);
            if (kept != null && !force) {
                result.setSuccess(true);
                result.setCode(200);
                result.setData(kept);
                return result;
            }
            Response<DeviceMetadataResponse> response = ApiClient.getSkyService().getDeviceMetaDataByProduct(productKey).execute();
            DeviceMetadataResponse body = response.body();
            if (body == null || body.getCode() != 200 || body.getData() == null) {
                result.setSuccess(false);
                result.setCode(body == null ? response.code() : body.getCode());
                result.setMessage(body == null ? response.message() : body.getMessage());
                return result;
            }
            synchronized (this) {
                details.put(deviceName, body.getData());
            }
            result.setSuccess(true);
            result.setCode(200);
            result.setData(body.getData());
            return result;
        });
    }
}
