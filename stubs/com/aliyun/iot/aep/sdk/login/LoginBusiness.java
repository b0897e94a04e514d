/*
 * Stand-in for the Aliyun IoT login SDK (a sign-in service): signs in the account the cloud stand-in
 * issued the given auth code to; any other code is refused. The session lives in memory.
 */
package com.aliyun.iot.aep.sdk.login;

import standin.CloudServer;

public class LoginBusiness {
    private static volatile String userId;

    public static boolean isLogin() {
        return userId != null;
    }

    public static String getUserId() {
        return userId;
    }

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        userId = CloudServer.get().userIdOfAuthCode(authCode);
        if (userId != null) {
            callback.onLoginSuccess();
        } else {
            callback.onLoginFailed(401, "auth code refused");
        }
    }

    public static void logout(ILogoutCallback callback) {
        userId = null;
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }
}
