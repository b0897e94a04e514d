/*
 * Gson record of one ad event, sent as JSON: the position, advertiser and ad, the client, app,
 * account and developer ids, the user's action, and where on screen the ad appeared. String fields
 * without an initializer stay null until set, while the rest start as 0 or empty text. With Gson's
 * default settings the unset null fields drop out of the JSON, but the defaulted ones are always
 * sent.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

public class AdReportData {
    @SerializedName("adPositionType") private String adPositionType;
    //用户行为
    @SerializedName("action") private int action=0;
    //广告位尺寸
    @SerializedName("adSize") private String adSize="";
    //广告类型
    @SerializedName("adType") private int adType;
    //广告ID
    @SerializedName("adverId") private String adverId="";
    //广告商类型
    @SerializedName("advertiserType") private String advertiserType;
    //第三方应用包名
    @SerializedName("appName") private String appName;
    /**
     * Starts as empty text rather than null, so it is serialized as an empty string even when
     * never set.
     */
    @SerializedName("clientId") private String clientId="";
    //用户设备IP
    @SerializedName("clientIp") private String clientIp="";
    //终端类型
    @SerializedName("clientType") private String clientType ;
    //终端版本
    @SerializedName("clientVersion")private String clientVersion;
    //创建此记录的时间
    @SerializedName("createTime")private long createTime=0;
    //帐号
    @SerializedName("dataId") private String dataId;

    /**
     * Stored as text, while AdvertiserConfig.getDevTenantId returns a long, so that value needs
     * converting before it is stored here.
     */
    @SerializedName("devTenantId") private String devTenantId;
    //展示窗口在显示屏幕的位置坐标值, 如(x,y)
    @SerializedName("showCoordinate")private String showCoordinate="";
    //广告位ID
    @SerializedName("showPositionId")private String showPositionId="";
    /**
     * Like clientId and clientIp, starts as empty text and is sent that way until set.
     */
    @SerializedName("userId")private String userId="";

    /**
     * Leaves every field at its default: the uninitialized strings null, the numbers 0 and the
     * initialized strings empty.
     */
    public AdReportData() {
    }

    /**
     * Sets exactly the eight fields declared without an initializer; action, createTime and the
     * empty-text fields keep their defaults until their setters run.
     */
    public AdReportData(String adPositionType, int adType, String advertiserType, String appName, String clientType, String clientVersion, String dataId, String devTenantId) {
        this.adPositionType = adPositionType;
        this.adType = adType;
        this.advertiserType = advertiserType;
        this.appName = appName;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
        this.dataId = dataId;
        this.devTenantId = devTenantId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }


    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Nothing here fills in createTime, so it is sent as 0 unless this is called; its unit is
     * whatever the caller passes.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    /**
     * Stored unparsed; nothing checks the (x,y) form.
     */
    public void setShowCoordinate(String showCoordinate) {
        this.showCoordinate = showCoordinate;
    }

    public void setShowPositionId(String showPositionId) {
        this.showPositionId = showPositionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAction() {
        return action;
    }

    public String getAdPositionType() {
        return adPositionType;
    }

    public String getAdSize() {
        return adSize;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdverId() {
        return adverId;
    }

    public String getAdvertiserType() {
        return advertiserType;
    }

    public String getAppName() {
        return appName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getClientType() {
        return clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDevTenantId() {
        return devTenantId;
    }

    public String getShowCoordinate() {
        return showCoordinate;
    }

    public String getShowPositionId() {
        return showPositionId;
    }

    public String getUserId() {
        return userId;
    }



    /**
     * The default 0 is sent when this is never called, and no range is checked.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public void setAdPositionType(String adPositionType) {
        this.adPositionType = adPositionType;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    /**
     * Prints action before adPositionType, unlike the declaration order; strings are quoted, so
     * unset text shows as 'null' and defaulted text as ''.
     */
    @Override
    public String toString() {
        return "AdReportData{" +
                "action=" + action +
                ", adPositionType='" + adPositionType + '\'' +
                ", adSize='" + adSize + '\'' +
                ", adType=" + adType +
                ", adverId='" + adverId + '\'' +
                ", advertiserType='" + advertiserType + '\'' +
                ", appName='" + appName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", clientType='" + clientType + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", createTime=" + createTime +
                ", dataId='" + dataId + '\'' +
                ", devTenantId='" + devTenantId + '\'' +
                ", showCoordinate='" + showCoordinate + '\'' +
                ", showPositionId='" + showPositionId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdverId(String adverId) {
        this.adverId = adverId;
    }

    public void setAdvertiserType(String advertiserType) {
        this.advertiserType = advertiserType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }


}
