/* Stand-in for the Aliyun IoT login SDK: result of a sign-out. */
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
