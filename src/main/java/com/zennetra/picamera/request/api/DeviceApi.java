package com.zennetra.picamera.request.api;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.device.DeviceInfo2;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Blocking IoT API calls about the devices under a device (an NVR's channels, a two-lens camera's
 * lenses). Callers run them off the main thread; a failure or timeout gives null.
 */
public class DeviceApi {
    private static final String TAG = "DeviceApi";
    private static final long TIMEOUT_SECONDS = 10;

    /** The first page (of pageSize) of the devices under iotId. */
    public static List<DeviceInfo2> getSubDevices(String iotId, int pageSize) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/subdevices/list")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", iotId)
                .addParam("pageNo", 1)
                .addParam("pageSize", pageSize)
                .build();
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<IoTResponse> result = new AtomicReference<>();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Logger.warn(TAG, "getSubDevices failed: " + e);
                latch.countDown();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                result.set(response);
                latch.countDown();
            }
        });
        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        IoTResponse response = result.get();
        if (response == null || response.getCode() != 200 || response.getData() == null) {
            return null;
        }
        Gson gson = new Gson();
        JsonElement data = gson.toJsonTree(response.getData());
        if (data.isJsonObject() && ((JsonObject) data).has("data")) {
            data = ((JsonObject) data).get("data");
        }
        return gson.fromJson(data, new TypeToken<List<DeviceInfo2>>() { }.getType());
    }

    public static List<DeviceInfo2> getChildDevices(String iotId, int pageSize) {
        return getSubDevices(iotId, pageSize);
    }

    public static List<DeviceInfo2> listSubDevices(String iotId, int pageSize) {
        return getSubDevices(iotId, pageSize);
    }

    public static List<DeviceInfo2> getRelationDeviceList(String iotId, int pageSize) {
        return getSubDevices(iotId, pageSize);
    }
}
