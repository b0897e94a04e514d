/*
 * Parses the device information response: Gson binds each JSON key named in @SerializedName to a
 * String field, alongside the shared fields from BaseResponse. DeviceInfo2.copyFrom reads this
 * object to build its own copy, renaming softVer to version and leaving header behind, so a field
 * added here reaches DeviceInfo2 only through a matching line in copyFrom.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoResp extends BaseResponse {

  @SerializedName("customerid")
  private String customerId; //客户ID
  @SerializedName("devicetype")
  private String deviceType; //设备类别
  @SerializedName("did")
  private String deviceId;   //设备ID号
  @SerializedName("hardversion")
  private String hardwareVersion;
  /**
   * header is the one field that DeviceInfo2.copyFrom does not copy, so it is reachable only
   * through getHeader.
   */
  @SerializedName("header")
  private String header;
  @SerializedName("isCheckDeviceInfo")
  private String checkDeviceInfo;  //是否检测设备型号
  @SerializedName("manual")
  private String manual;
  @SerializedName("snno")
  private String snNumber;
  /**
   * The software version uses the key soft_ver, with an underscore, unlike the other keys; Gson
   * matches keys exactly, so this spelling must follow the device's JSON.
   */
  @SerializedName("soft_ver")
  private String softVer; //设备软件版本号
  @SerializedName("vendor")
  private String vendor;  //设备制造商

  public String getCustomerId() {
    return customerId;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getHardwareVersion() {
    return hardwareVersion;
  }

  public String getHeader() {
    return header;
  }

  public String getCheckDeviceInfo() {
    return checkDeviceInfo;
  }

  public String getManual() {
    return manual;
  }

  public String getSnNumber() {
    return snNumber;
  }

  public String getSoftVer() {
    return softVer;
  }

  public String getVendor() {
    return vendor;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setHardwareVersion(String hardwareVersion) {
    this.hardwareVersion = hardwareVersion;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public void setCheckDeviceInfo(String checkDeviceInfo) {
    this.checkDeviceInfo = checkDeviceInfo;
  }

  public void setManual(String manual) {
    this.manual = manual;
  }

  public void setSnNumber(String snNumber) {
    this.snNumber = snNumber;
  }

  public void setSoftVer(String softVer) {
    this.softVer = softVer;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }
}
