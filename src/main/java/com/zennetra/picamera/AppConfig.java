package com.zennetra.picamera;

/**
 * 环境管理
 */
public class AppConfig {
    /**
     * app服务域名
     */
    public static final String appUrl = "https://app.cloud-platform.example/";

    /**
     * 移动端服务域名
     */
    public static final String webAppUrl = "https://webapp.cloud-platform.example";

    /**
     * APK热更服务域名
     */
    public static final String otaUrl = "http://ota.box-service.example";

    /**
     * ott消息平台域名
     */
    public static final String ottUrl = "https://ott.box-service.example";

    /**
     * 视频通信服务域名
     */
    public static final String videoCallUrl = "https://videocall.media-service.example/";

    /**
     * 访问国家域名等信息
     */
    public final static String countryInfoJson = "{\"id\":\"1123598821738675251\",\"countryName\":\"中国\",\"domainAbbreviation\":\"CN\",\"phoneCode\":\"86\",\"serverDomainName\":\"\",\"language\":\"\",\"commonlyUsed\":1,\"remark\":\"中国\",\"countryCode\":\"CN\",\"countryTimeZoneInfo\":[{\"id\":86,\"countryId\":\"1123598821738675251\",\"nameChn\":\"(UTC+08:00)北京，重庆，香港特别行政区，乌鲁木齐\",\"nameEng\":\"(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi\",\"deviationAmount\":28800000,\"remark\":\"中国-北京\"}],\"serverDomainNameList\":[{\"function\":\"app\",\"serverDomainName\":\"app.cloud-platform.example\"},{\"function\":\"webapp\",\"serverDomainName\":\"webapp.cloud-platform.example\"}]}";

    /**
     * app服务主机名
     */
    public final static String appDomain = "app.cloud-platform.example";

    /**
     * 备用ott服务域名
     */
    public final static String ottBackupUrl = "https://ott.media-service.example";

    /**
     * appId
     */
    public static final String platformAppId = "YOUR_APP_ID";

    /**
     * 微信AppId
     */
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";

    /**
     * 产品的名称
     */
    public static final String productName = "KuaiShiYunApp";
}
