package com.zennetra.picamera.iotdevice;

/**
 * A device reply turned into a typed result: transport code and messages, the parsed data, and
 * whether the reply was valid (well formed) and successful.
 */
public class Response2<T> {
    private int code = -1;
    private String message;
    private String localizedMsg;
    private String statusMessage;
    private String rawData;
    private T data;
    private boolean success;
    private boolean valid;
    private boolean completed;
    private String requestId;
    private String requestTag;
    private String sourceId;
    private String errorDetail;
    private long timestamp;
    private int channel;
    private String deviceId;

    public Response2() {
    }

    public Response2(Response2<?> other) {
        copyFrom(other);
    }

    /** Takes code, messages and raw text of a panel reply; data and success stay as they are. */
    public void copyFrom(DeviceResponse response) {
        if (response == null) {
            return;
        }
        code = response.getCode();
        message = response.getMessage();
        localizedMsg = response.getLocalizedMsg();
        rawData = response.getRawString();
        deviceId = response.getDeviceId();
        channel = response.getChannel();
    }

    public void copyFrom(Response2<?> other) {
        if (other == null) {
            return;
        }
        code = other.code;
        message = other.message;
        localizedMsg = other.localizedMsg;
        statusMessage = other.statusMessage;
        rawData = other.rawData;
        success = other.success;
        valid = other.valid;
        completed = other.completed;
        requestId = other.requestId;
        requestTag = other.requestTag;
        sourceId = other.sourceId;
        errorDetail = other.errorDetail;
        timestamp = other.timestamp;
        channel = other.channel;
        deviceId = other.deviceId;
    }

    public void setDeviceResponse(DeviceResponse response) {
        copyFrom(response);
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public void setStatusCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getErrorMessage() { return message; }
    public String getLocalizedMsg() { return localizedMsg; }
    public void setLocalizedMsg(String localizedMsg) { this.localizedMsg = localizedMsg; }
    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }
    public String getParseMessage() { return statusMessage; }
    public String getRawData() { return rawData; }
    public String getRawString() { return rawData; }
    public String getRaw() { return rawData; }
    public String getBody() { return rawData; }
    public String getContent() { return rawData; }
    public void setRawData(String rawData) { this.rawData = rawData; }
    public T getData() { return data; }
    public T getResult() { return data; }
    public void setData(T data) { this.data = data; }
    public void setResult(T data) { this.data = data; }
    public boolean hasData() { return data != null; }
    public boolean isSuccess() { return success; }
    public boolean isSuccessful() { return success; }
    public boolean isOk() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public boolean isValid() { return valid; }
    public boolean isDataValid() { return valid; }
    public boolean isResponseValid() { return valid; }
    public boolean isParsed() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }
    public void setDataValid(boolean valid) { this.valid = valid; }
    public boolean isCompleted() { return completed; }
    public boolean isResponded() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getRequestTag() { return requestTag; }
    public void setRequestTag(String requestTag) { this.requestTag = requestTag; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getErrorDetail() { return errorDetail; }
    public void setErrorDetail(String errorDetail) { this.errorDetail = errorDetail; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    @Override
    public String toString() {
        return "Response2{code=" + code + ", success=" + success + ", valid=" + valid + ", message=" + message
                + ", status=" + statusMessage + ", data=" + data + "}";
    }
}
