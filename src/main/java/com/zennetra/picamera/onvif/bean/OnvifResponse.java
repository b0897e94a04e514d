package com.zennetra.picamera.onvif.bean;

/**
 * Outcome of one ONVIF request: success, or the fault message and whether the device refused the
 * credentials.
 */
public class OnvifResponse {

    private boolean success;
    private boolean authError;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isAuthError() {
        return authError;
    }

    public void setAuthError(boolean authError) {
        this.authError = authError;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
