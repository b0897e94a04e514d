/*
 * Builds JSON setting commands and sends the two fill-light commands through invokeSkService.
 * buildCommand merges a fixed header of service_type, ver and cmd_name with an optional payload
 * into one map and serialises it with the Gson created in the constructor.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.iotdevice.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class SettingProtocol extends CameraSettings {
    protected Gson gson;

    public SettingProtocol(String productKey, String iotId) {
        super(productKey, iotId);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    public String buildCommand(String cmdName, Map<String, Object> payload) {
        Map<String, Object> map = new HashMap<>();
        map.put("service_type", "setting");
        map.put("ver", "1.0");
        map.put("cmd_name", cmdName);
        // Payload entries are added last, so a payload holding cmd_name, ver or service_type
        // overrides the header value. A null payload yields only the three header fields, as in
        // getFillLight.
        if (payload != null)
            map.putAll(payload);
        return gson.toJson(map);
    }

    public void getFillLight(ResponseCallback<NightLightConfig> result) {
        Map<String, Object> map = null;
        invokeSkService(buildCommand("SK_SETTING_GET_FILLLIGHT", map), result);
    }

    public void setFillLight(Map<String, Object> param, ResponseCallback<BaseResponse> result) {
        invokeSkService(buildCommand("SK_SETTING_SET_FILLLIGHT", param), result);
    }
}
