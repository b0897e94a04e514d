package com.zennetra.picamera.skyhttp;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope of the cloud and IoT APIs: the BaseResponse envelope (code, 200 is success, and
 * message) plus "data", read as the T the API method names, and, for rate-limited calls such as
 * the SMS captcha (code 11144), "limitInfo".
 */
public class ApiResponse<T> extends BaseResponse {

    @SerializedName("data")
    private T data;

    @SerializedName("limitInfo")
    private LimitInfo limitInfo;

    /** The IoT gateway's text for the user, in the phone's language. */
    @SerializedName("localizedMsg")
    private String localizedMsg;

    /** The IoT gateway's id of the request. */
    @SerializedName("id")
    private String id;

    /** When the device answered a request made on the calling thread (ms), 0 if unknown. */
    private transient long timestamp;

    /** The reply as received. */
    private transient byte[] rawData;

    public ApiResponse() {
    }

    /** A reply with the envelope (code, success, message, ids) of another and no data yet. */
    public ApiResponse(ApiResponse<?> other) {
        setCode(other.getCode());
        setSuccess(other.isSuccess());
        setMessage(other.getMessage());
        localizedMsg = other.localizedMsg;
        id = other.id;
        rawData = other.rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        return getCode() == 200;
    }

    public boolean hasData() {
        return data != null;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public LimitInfo getLimitInfo() {
        return limitInfo;
    }

    public static class LimitInfo {
        /** Seconds until the limited call is allowed again, as the server sends it (a string). */
        @SerializedName("waitTime")
        private String waitTime;

        public String getWaitTime() {
            return waitTime;
        }
    }
}
