package com.zennetra.picamera.model;

/**
 * The result of a request made and waited for on the calling thread: code, messages, success
 * and the data.
 */
public class SyncResponse<T> {
    private int code = -1;
    private String message;
    private String localizedMsg;
    private boolean success;
    private T data;

    public SyncResponse() {
    }

    /** Takes code, messages and success of another response; not its data. */
    public SyncResponse(SyncResponse<?> other) {
        if (other != null) {
            code = other.code;
            message = other.message;
            localizedMsg = other.localizedMsg;
            success = other.success;
        }
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getLocalizedMsg() { return localizedMsg; }
    public void setLocalizedMsg(String localizedMsg) { this.localizedMsg = localizedMsg; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }

    @Override
    public String toString() {
        return "SyncResponse{code=" + code + ", success=" + success + ", message=" + message + ", data=" + data + "}";
    }
}
