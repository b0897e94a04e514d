/* Stand-in for the Aliyun IoT credential SDK: the IoT token of the signed-in identity. */
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
    public String iotToken;
    public String refreshToken;
    public long iotTokenExpireTime;

    @Override
    public String toString() {
        return "IoTCredentialData{identity=" + identity + "}";
    }
}
