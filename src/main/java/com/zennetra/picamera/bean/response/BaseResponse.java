/*
 * Holds the fields every device reply shares, filled by Gson through the SerializedName keys, and
 * turns the raw code string into yes/no checks. Subclasses add their own payload fields on top, so
 * one Gson parse of a reply fills both these shared fields and the payload.
 */
package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("cmd_name")
    private String cmdName;

    /**
     * Kept as the raw string from the reply. The is* checks below compare it with the constants at
     * the end of the class, and a missing key leaves it null, which matches none of them.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("protocol")
    private String protocol;

    @SerializedName("service_type")
    private String serviceType;

    @SerializedName("ver")
    private String version;

    public String getCmdName() {
        return cmdName;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDeviceNotExist() {
        return TextUtils.equals(code, DEV_IS_NOT_EXIST);
    }

    public boolean isProtocolError() {
        return TextUtils.equals(code, PROTOCOL_ERROR);
    }

    /**
     * Four different code strings count as success, so checking code against SUCCESS alone would
     * reject a reply carrying, for example, "C0000". With a null code every TextUtils.equals call
     * returns false, so the result is false.
     */
    public boolean isSuccess() {
        return TextUtils.equals(code, SUCCESS)
                || TextUtils.equals(code, SUCCESS_CLIENT)
                || TextUtils.equals(code, SUCCESS_NVR)
                || TextUtils.equals(code, SUCCESS_SERVER);
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The label reads SkBaseResponse and protocol is left out of the text. Subclasses that
        // append super.toString() inherit this text.
        return "SkBaseResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", cmdName='" + cmdName + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public static final String SUCCESS = "0";

    public static final String PROTOCOL_ERROR = "N0101";

    public static final String DEV_IS_NOT_EXIST = "N0102";

    public static final String SUCCESS_NVR = "N0000";

    public static final String SUCCESS_CLIENT = "C0000";

    public static final String SUCCESS_SERVER = "S0000";
}
