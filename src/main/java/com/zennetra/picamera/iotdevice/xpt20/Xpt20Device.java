package com.zennetra.picamera.iotdevice.xpt20;

import com.google.gson.JsonObject;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.config.device.ota.OtaInfo;
import com.zennetra.picamera.iotdevice.ResponseCallback;

/**
 * A device that speaks the SKYWORTH2.0 JSON settings (XPT 2.0): its settings go through
 * CommonDeviceXpt202. It also answers its OTA identity and reboots on request.
 */
public class Xpt20Device extends CommonDevice {
    public static final String PROTOCOL = "SKYWORTH2.0";

    public Xpt20Device(String productKey, String iotId) {
        super(productKey, iotId, PROTOCOL);
    }

    /** Serial number and model the device reports for firmware upgrades. */
    public void queryOtaInfo(ResponseCallback<OtaInfo> callback) {
        JsonObject request = new JsonObject();
        request.addProperty("cmd_name", "SK_SETTING_GET_OTAINFO");
        invokeXptService(request.toString(), callback);
    }

    public void requestReboot(SettingCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("cmd_name", "SK_SETTING_SET_REBOOT");
        invokeXptCommand(request.toString(), callback);
    }
}
