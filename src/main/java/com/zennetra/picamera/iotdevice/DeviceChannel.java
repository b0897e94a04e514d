package com.zennetra.picamera.iotdevice;

import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.nvr.model.DeviceProtocol;

/**
 * The way the protocol controllers talk to one device: JCP text commands, XPT (JSON setting)
 * commands and SK services, each answered through a callback; results are handed to callers with
 * notifyResult on the thread they ask for. The controllers name some of these calls differently
 * (sendCommand, sendQuery, sendSettingJson, requestSetting, ...); those names lead to the same calls.
 */
public interface DeviceChannel {

    <T> void notifyResult(ResponseCallback<T> callback, Response2<T> response);

    void invokeJcpCommand(String command, SettingCallback callback);

    void invokeXptCommand(String command, SettingCallback callback);

    void invokeJcpService(String command, ResponseCallback<String> callback);

    <T> void invokeSkService(String command, ResponseCallback<T> callback);

    <T> void invokeXptService(String command, ResponseCallback<T> callback);

    DeviceProtocol getRecordCache();

    /** JCP text command ("<cmd> -act list|set ..."), reply parsed into a SettingResponse. */
    default void sendCommand(String command, SettingCallback callback) {
        invokeJcpCommand(command, callback);
    }

    default void sendJcpCommand(String command, SettingCallback callback) {
        invokeJcpCommand(command, callback);
    }

    /** JCP text command whose raw reply text is handed back. */
    default void sendQuery(String command, ResponseCallback<String> callback) {
        invokeJcpService(command, callback);
    }

    default void sendJcpRawCommand(String command, ResponseCallback<String> callback) {
        invokeJcpService(command, callback);
    }

    /** JSON setting request (SK_SETTING_*), reply read as success or error. */
    default void sendSettingJson(String command, SettingCallback callback) {
        invokeXptCommand(command, callback);
    }

    /** JSON setting request whose reply is parsed into the callback's type. */
    default <T> void requestSetting(String command, ResponseCallback<T> callback) {
        invokeXptService(command, callback);
    }

    default <T> void deliverResponse(ResponseCallback<T> callback, Response2<T> response) {
        notifyResult(callback, response);
    }

    default <T> void postResponse(ResponseCallback<T> callback, Response2<T> response) {
        notifyResult(callback, response);
    }

    default DeviceProtocol getDeviceProtocol() {
        return getRecordCache();
    }
}
