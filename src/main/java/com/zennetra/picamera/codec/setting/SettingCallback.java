package com.zennetra.picamera.codec.setting;

import com.zennetra.picamera.iotdevice.ResponseCallback;

/**
 * Result of one setting command (JCP text or JSON setting request): a SettingResponse.
 */
public abstract class SettingCallback extends ResponseCallback<SettingResponse> {

    @Override
    public Class<?> getResponseClass() {
        Class<?> c = super.getResponseClass();
        return c == null ? SettingResponse.class : c;
    }
}
