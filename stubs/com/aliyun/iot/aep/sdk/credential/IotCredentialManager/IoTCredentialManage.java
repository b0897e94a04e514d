/* Stand-in for the Aliyun IoT credential SDK: the IoT token of the signed-in identity. */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialManage {
    boolean isIoTRefreshTokenExpired();

    void asyncRefreshIoTCredential(IoTCredentialListener listener);

    String getIoTToken();

    IoTCredentialData getIoTCredential();
}
