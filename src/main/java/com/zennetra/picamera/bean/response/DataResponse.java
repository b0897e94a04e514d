/*
 * Carries a generic payload under the data key; Gson must be given the full parameterized type, or
 * T is lost to erasure.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

public class DataResponse<T> extends BaseResponse {

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
