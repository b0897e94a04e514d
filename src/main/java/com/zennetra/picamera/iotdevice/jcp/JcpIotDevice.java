package com.zennetra.picamera.iotdevice.jcp;

import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.config.sub.SystemInfo;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;

/**
 * A device spoken to with JCP text commands through the IoT service call. invokeJcpQuery reads the
 * device's system description ("sysinfo -act list"): firmware version, class, type, customer ...
 */
public interface JcpIotDevice {
    String SYSTEM_INFO_QUERY = "sysinfo -act list";

    void invokeJcpService(String command, ResponseCallback<String> callback);

    default void invokeJcpQuery(final ResponseCallback<SystemInfo> callback) {
        invokeJcpService(SYSTEM_INFO_QUERY, new ResponseCallback<String>() {
            @Override
            public void onResponse(Response2<String> response) {
                Response2<SystemInfo> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse setting = response.isSuccess() && response.getData() != null
                        ? JcpParser.parse(response.getData()) : null;
                SystemInfo info = setting != null && setting.isSuccess()
                        ? JcpParser.fromMap(SystemInfo.class, setting.getParamMap()) : null;
                result.setData(info);
                result.setSuccess(info != null);
                callback.onResponse(result);
            }
        });
    }
}
