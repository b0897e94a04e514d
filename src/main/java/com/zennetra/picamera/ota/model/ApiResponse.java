/*
 * Generic Gson envelope of a status code, a message and a typed payload; the JSON key msg is read
 * through getMessage.
 */
package com.zennetra.picamera.ota.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    /**
     * Gson fills T from the declared type, such as UpgradeInfo in OtaService.queryOtaInfo, and
     * leaves it null when the key is absent.
     */
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }
}
