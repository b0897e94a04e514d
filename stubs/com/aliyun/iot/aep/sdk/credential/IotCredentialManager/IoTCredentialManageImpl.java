/*
 * Stand-in for the Aliyun IoT credential SDK: while the stand-in login holds a session, its token
 * is the World account's IoT token and never expires; without one, refreshing fails.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import standin.World;

public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

    public static IoTCredentialManageImpl getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public boolean isIoTRefreshTokenExpired() {
        return !LoginBusiness.isLogin();
    }

    @Override
    public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
        IoTCredentialData data = getIoTCredential();
        if (data == null) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(10001, "not signed in"));
        } else {
            listener.onRefreshIoTCredentialSuccess(data);
        }
    }

    @Override
    public String getIoTToken() {
        IoTCredentialData data = getIoTCredential();
        return data == null ? null : data.iotToken;
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        if (!LoginBusiness.isLogin()) {
            return null;
        }
        World.Account account = World.get().getAccount();
        IoTCredentialData data = new IoTCredentialData();
        data.identity = account.identityId;
        data.iotToken = account.iotToken;
        data.refreshToken = account.iotToken;
        data.iotTokenExpireTime = Long.MAX_VALUE;
        return data;
    }
}
