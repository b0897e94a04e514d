package com.zennetra.picamera.rename.share;

import java.util.List;

/**
 * Shares devices (a camera and its channels or lenses) with another account's IoT identity.
 * Sent by RequestBuilder2 to PATH; code 2088 means the friend has yet to accept.
 */
public class ShareDeviceRequest {

    public static final String PATH = "/uc/shareDevicesAndScenes";
    public static final String API_VERSION = "1.0.7";

    private List<String> iotIdList;
    private String targetIdentityId;

    public void setIotIds(List<String> iotIds) {
        this.iotIdList = iotIds;
    }

    public void setIdentityId(String identityId) {
        this.targetIdentityId = identityId;
    }
}
