/*
 * Gson record of one app start, carrying app, client, account and developer identifiers and a
 * creation time. Fields without an initializer stay null until set, while clientId, clientIp and
 * userId start as empty text and createTime starts as 0. With Gson's default settings only the
 * null fields are left out of the JSON.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

public class AppStartReportData {
//应用名称，如"com.xyz.hahahoho"
    @SerializedName("appName") private String appName;
    //用户ID
    @SerializedName("clientId") private String clientId="";
    //客户端的IP地址
    @SerializedName("clientIp") private String clientIp="";
    //终端类型
    @SerializedName("clientType") private String clientType;
    //终端版本,如"1.2.3"
    @SerializedName("clientVersion") private String clientVersion;
    //创建此记录的时间
    @SerializedName("createTime") private long createTime=0;
    //帐号
    @SerializedName("dataId") private String dataId;
//开发者Id
    @SerializedName("devTenantId") private String devTenantId;

    /**
     * Starts as empty text, so it is sent as an empty string even if setUserId is never called.
     */
    @SerializedName("userId") private String userId="";

    /**
     * Sets the five fields declared without an initializer; clientId, clientIp and userId stay
     * empty and createTime stays 0 until their setters run.
     */
    public AppStartReportData(String appName, String clientType, String clientVersion, String dataId, String devTenantId) {
        this.appName = appName;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
        this.dataId = dataId;
        this.devTenantId = devTenantId;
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

    public String getUserId() {
        return userId;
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

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Nothing here stamps the time automatically, so createTime is sent as 0 unless this is
     * called.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * Stored as text, so a long from AdvertiserConfig.getDevTenantId must be converted first.
     */
    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists all nine fields in declaration order; strings are quoted, so unset text prints as
     * 'null' and empty text as ''.
     */
    @Override public String toString() {
        return "AppStartReportData{"
            + "appName='"
            + appName
            + '\''
            + ", clientId='"
            + clientId
            + '\''
            + ", clientIp='"
            + clientIp
            + '\''
            + ", clientType='"
            + clientType
            + '\''
            + ", clientVersion='"
            + clientVersion
            + '\''
            + ", createTime="
            + createTime
            + ", dataId='"
            + dataId
            + '\''
            + ", devTenantId='"
            + devTenantId
            + '\''
            + ", userId='"
            + userId
            + '\''
            + '}';
    }
}
