package com.zennetra.picamera.request.api;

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
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.device.SubDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Blocking look-ups of the devices under a gateway (an NVR's channels, a two-lens camera's lenses)
 * on the IoT platform. Run them off the main thread; a failure gives an empty list.
 */
public final class DeviceApi {
    private static final String TAG = "DeviceApi";
    static final String PATH = "/subdevices/list";
    private static final long TIMEOUT_SECONDS = 10;
    private static final Gson GSON = new Gson();

    private DeviceApi() {
    }

    /** The first page (up to pageSize) of the gateway's sub-devices. */
    public static List<SubDeviceInfo> getSubDevices(String iotId, int pageSize) {
        List<SubDeviceInfo> list = new ArrayList<>();
        for (JsonElement item : request(iotId, pageSize)) {
            list.add(GSON.fromJson(item, SubDeviceInfo.class));
        }
        return list;
    }

    /** The same list, as the devices' catalogue entries. */
    public static List<DeviceInfo2> getRelationDeviceList(String iotId, int pageSize) {
        List<DeviceInfo2> list = new ArrayList<>();
        for (JsonElement item : request(iotId, pageSize)) {
            list.add(GSON.fromJson(item, DeviceInfo2.class));
        }
        return list;
    }

    private static List<JsonElement> request(String iotId, int pageSize) {
        final List<JsonElement> items = new ArrayList<>();
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", iotId)
                .addParam("pageNo", 1)
                .addParam("pageSize", pageSize)
                .build();
        final CountDownLatch latch = new CountDownLatch(1);
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.warn(TAG, "sub devices of " + iotId + ": " + e);
                latch.countDown();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() == 200 && response.getData() != null) {
                    Object raw = response.getData();
                    JsonObject page = (raw instanceof String ? JsonParser.parseString((String) raw)
                            : GSON.toJsonTree(raw)).getAsJsonObject();
                    JsonElement data = page.get("data");
                    if (data != null && data.isJsonArray()) {
                        for (JsonElement item : data.getAsJsonArray()) {
                            items.add(item);
                        }
                    }
                } else {
                    Logger.warn(TAG, "sub devices of " + iotId + ": code " + response.getCode());
                }
                latch.countDown();
            }
        });
        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }
}
