package com.anythink.china.api;

/** Stand-in for the TopOn ad SDK's China module. */
public class ATChinaSDKHandler {
    public static void setAllowUseMdidSDK(boolean allow) {
    }
}
