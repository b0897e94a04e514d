package com.zennetra.picamera.iot.detect;

/**
 * The outcome of installing a detection (algorithm) package: on the device, asked for through
 * RequestBuilder2 at /linkvisual/detect/install/query, and on the phone, set by the installer.
 */
public class ApkInstallResult {

    public static final String PATH = "/linkvisual/detect/install/query";
    public static final String API_VERSION = "1.0.0";

    private String iotId;

    private boolean success;

    private int status;

    private String message;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
