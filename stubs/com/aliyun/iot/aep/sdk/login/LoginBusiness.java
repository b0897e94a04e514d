/*
 * Stand-in for the Aliyun IoT login SDK (a sign-in service): signs in the account of the stand-in
 * World when given its auth code; any other code is refused. The session lives in memory.
 */
package com.aliyun.iot.aep.sdk.login;

import standin.World;

public class LoginBusiness {
    private static volatile String userId;

    public static boolean isLogin() {
        return userId != null;
    }

    public static String getUserId() {
        return userId;
    }

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        World.Account account = World.get().getAccount();
        if (account != null && authCode != null && authCode.equals(account.authCode)) {
            userId = account.userId;
            callback.onLoginSuccess();
        } else {
            userId = null;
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
