/*
 * Stand-in for the Aliyun IoT push SDK: binds the signed-in user to push; no push ever arrives.
 */
package com.aliyun.iot.push;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile String boundUser;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void bindUser() {
        boundUser = LoginBusiness.getUserId();
    }

    public void unbindUser() {
        boundUser = null;
    }

    public String getBoundUser() {
        return boundUser;
    }
}
