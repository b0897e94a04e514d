package com.zennetra.picamera.model;

import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * The reply of a request made and waited for on the calling thread (a record page from the cloud
 * or from the device), in the cloud reply's shape, plus the message to show.
 */
public class SyncResponse<T> extends ApiResponse<T> {
    private String localizedMsg;

    public SyncResponse() {
        setCode(-1);
    }

    /** Takes code, messages and success of another response; not its data. */
    public SyncResponse(SyncResponse<?> other) {
        this();
        if (other != null) {
            setCode(other.getCode());
            setMessage(other.getMessage());
            setSuccess(other.isSuccess());
            localizedMsg = other.localizedMsg;
        }
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }
}
