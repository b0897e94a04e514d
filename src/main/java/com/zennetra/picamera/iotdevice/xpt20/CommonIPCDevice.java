/*
 * Serves as the base for IPC camera devices. It leaves the state checks abstract for subclasses
 * and builds the two channels used to reach the device. The cloud channel is a bare
 * CommonDeviceCapacity for the device id, while the local channel also gets ability data read from
 * the bundled JSON asset whose path getDeviceModel returns, so a subclass can change that asset by
 * overriding getDeviceModel.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zennetra.picamera.App;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ability.AbilityInfo;
import com.zennetra.picamera.iotdevice.ability.AbilityResponseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public abstract class CommonIPCDevice extends BaseIOTDevice {

    public CommonIPCDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }

    public abstract boolean isActive();

    public abstract boolean isPaired();

    public abstract boolean isRecording();

    public abstract boolean isMuted();

    public abstract boolean isLocked();

    public abstract boolean isRunning();

    @Override
    protected DeviceProperty createPropertyValue() {
        return new DeviceProperties();
    }

    @Override
    public IotDevice createCloudChannel() {
        return new CommonDeviceCapacity(deviceId);
    }

    /**
     * Reads the asset as one flat JSON object and turns each value into a string, so every value
     * must be a JSON primitive for getAsString to succeed. If an IOException occurs, the
     * controller is still returned, but without ability info.
     */
    @Override
    public IotDevice createLocalChannel() {
        CommonDeviceCapacity controller = new CommonDeviceCapacity(deviceId);
        Context context = App.getInstance().getApplicationContext();
        InputStreamReader streamReader = null;
        try {
            InputStream inputStream = context.getAssets().open(getDeviceModel());
            streamReader = new InputStreamReader(inputStream);
            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(streamReader);
            Map<String, String> map = new ArrayMap<>();
            Set<Map.Entry<String, JsonElement>> set = rootElement.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue().getAsString();
                map.put(key, value);
            }
            AbilityInfo responseInfo = AbilityResponseInfo.createFromMap(map);
            controller.setAbilityInfo(responseInfo);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly also runs when opening the asset failed and streamReader is still null.
            IOUtils.closeQuietly(streamReader);
        }

        return controller;
    }

    @Override
    public String getDeviceModel() {
        return "predict_capacity/ipc_default_capacity.json";
    }

    private static final String TAG = "CommonIPCDevice";
}
