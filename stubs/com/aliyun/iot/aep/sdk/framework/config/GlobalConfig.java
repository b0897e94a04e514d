/* Stand-in for the Aliyun IoT app framework config: the API environment the SDK points at. */
package com.aliyun.iot.aep.sdk.framework.config;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private String apiEnv = "release";

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setApiEnv(String apiEnv) {
        this.apiEnv = apiEnv;
    }
}
