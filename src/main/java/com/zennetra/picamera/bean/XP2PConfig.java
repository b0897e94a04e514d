package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The video-call licence properties of a device: the XP2P peer (its id, product and name), the
 * XP2P connection info as a JSON string, and the video product/device keys reported at call end.
 */
public class XP2PConfig {
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("productId")
    private String productId;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("xp2pInfo")
    private String xp2pInfoJson;

    @SerializedName("videoProductKey")
    private String videoProductKey;

    @SerializedName("videoDeviceKey")
    private String videoDeviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getXp2pInfoJson() {
        return xp2pInfoJson;
    }

    public void setXp2pInfoJson(String xp2pInfoJson) {
        this.xp2pInfoJson = xp2pInfoJson;
    }

    public String getVideoProductKey() {
        return videoProductKey;
    }

    public void setVideoProductKey(String videoProductKey) {
        this.videoProductKey = videoProductKey;
    }

    public String getVideoDeviceKey() {
        return videoDeviceKey;
    }

    public void setVideoDeviceKey(String videoDeviceKey) {
        this.videoDeviceKey = videoDeviceKey;
    }

    /**
     * The JSON held in xp2pInfoJson: {"data": {"xp2pInfo": "..."}}.
     */
    public static class XP2PInfoResp {
        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("xp2pInfo")
            private String xp2pInfo;

            public String getXp2pInfo() {
                return xp2pInfo;
            }

            @Override
            public String toString() {
                return "Data{xp2pInfo='" + xp2pInfo + "'}";
            }
        }
    }
}
