/* Stand-in for the Aliyun IoT API client SDK: the gateway's answer to a request. */
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final int code;
    private final Object data;
    private final String message;
    private final String localizedMsg;
    private final String id;
    private final byte[] rawData;

    public IoTResponse(int code, Object data, String message, String localizedMsg, String id, byte[] rawData) {
        this.code = code;
        this.data = data;
        this.message = message;
        this.localizedMsg = localizedMsg;
        this.id = id;
        this.rawData = rawData;
    }

    public int getCode() { return code; }
    public Object getData() { return data; }
    public String getMessage() { return message; }
    public String getLocalizedMsg() { return localizedMsg; }
    public String getId() { return id; }
    public byte[] getRawData() { return rawData; }
}
