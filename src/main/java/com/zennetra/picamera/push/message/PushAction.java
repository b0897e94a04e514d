package com.zennetra.picamera.push.message;

import com.google.gson.annotations.SerializedName;

/**
 * One action carried in a pushed system message's body (a JSON list of these): what it is (for
 * example "SK_PUSHMESSAGE_MODIFY_PASSWORD"), the device it is about, the phone (client id) it was
 * sent from and the button it belongs to.
 */
public class PushAction {
    @SerializedName("type")
    private String type;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("clientId")
    private String clientId;
    @SerializedName("buttonId")
    private String buttonId;

    public String getType() {
        return type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getButtonId() {
        return buttonId;
    }
}
