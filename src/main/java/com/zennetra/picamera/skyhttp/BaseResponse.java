package com.zennetra.picamera.skyhttp;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every cloud reply carries: {"code":200,"success":true,"msg":"..."}.
 * Code 200 is success; the interceptors read the same "code" key.
 */
public class BaseResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("success")
    private boolean success;

    @SerializedName("msg")
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success || code == 200;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
