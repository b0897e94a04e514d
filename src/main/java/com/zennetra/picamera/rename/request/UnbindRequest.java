package com.zennetra.picamera.rename.request;

/**
 * Unbinds a device (by its iotId) from the signed-in account.
 * Sent by RequestBuilder2 to PATH.
 */
public class UnbindRequest {

    public static final String PATH = "/uc/unbindAccountAndDev";
    public static final String API_VERSION = "1.0.2";

    private String iotId;

    /** The identity to unbind, when it is not the signed-in account's (a share ends). */
    private String identityId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
