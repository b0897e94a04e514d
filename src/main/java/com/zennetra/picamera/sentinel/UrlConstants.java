/*
 * Holds base URLs as public string constants, one per service and environment. Within these files,
 * WEBAPP_URL is matched exactly by the sentinels' cloud-market host checks, and APP_URL is used in
 * their user/pay host checks. All other constants are only declared here.
 */
package com.zennetra.picamera.sentinel;

/**
 *  app native url
 */
public class UrlConstants {

    // app 默认正式环境
    public static final String APP_URL = "https://app.iot-cloud.example/";

    // app 测试环境
    public static final String APP_TEST_URL = "http://app.test-cloud.example/";

    // app 东南亚环境
    public static final String APP_SOUTHEAST_URL = "https://ap-southeast-1-app.iot-cloud.example/";

    /**
     * Holds the same value as APP_TEST_URL.
     */
    public static final String APP_TEST_URL_MIRROR = "http://app.test-cloud.example/";

    // webapp 正式环境
    public static final String WEBAPP_URL = "https://webapp.iot-cloud.example";

    // webapp 东南亚环境
    public static final String SOUTHEAST_WEBAPP_URL = "https://ap-southeast-1-webapp.iot-cloud.example/";

    // webapp 测试环境
    public static final String WEBAPP_TEST_URL = "http://webapp.test-cloud.example";

    /**
     * Holds the same value as WXBOX_BACKUP_URL.
     */
    public static final String WXBOX_TEST_URL = "http://wxboxtest.box-service.example";

    // 视频通话环境
    public static final String VIDEOCALL_URL = "https://videocall.video-service.example/";
    /**
     * 获取ota信息接口地址
     */
    public static final String OTA_URL = "http://ota.box-service.example";

    public static final String WXBOX_BACKUP_URL = "http://wxboxtest.box-service.example";

    public static final String OTT_URL = "https://ott.box-service.example";

    public static final String TEST_OTT_URL = "https://testott.video-service-cn.example";

    public static final String VIDEO_OTT_URL = "https://ott.video-service.example";
}
