/*
 * Carries device identity strings such as customer, type, id, hardware and software versions,
 * vendor and serial, under the JSON keys set by @SerializedName, and does not extend BaseResponse.
 * copyFrom fills the identity fields from a parsed DeviceInfoResp, and the network and upgrade
 * fields are set separately through their own setters. When the object is serialized with Gson,
 * each non-null field appears under its annotated key, because Gson omits null fields by default.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 设备类型 <p>
 * 设备硬件版本号 <p>
 * 设备软件版本号 <p>
 * 设备制造商 <p>
 * 设备id号 <p>
 * 是否检测设备型号 <p>
 * 设备类别 <p>
 * 客户id <p>
 */
public class DeviceInfo2 {

  @SerializedName(value = "customerid")
  private String customerId;       //客户id

  @SerializedName(value = "devicetype")
  private String deviceType;       // 设备类别

  @SerializedName(value = "did")
  private String deviceId;         //设备id号

  @SerializedName(value = "hardversion")
  private String hardwareVersion;  // 设备硬件版本号

  @SerializedName(value = "isCheckDeviceInfo")
  private String checkDeviceInfo;  //是否检测设备型号

  @SerializedName(value = "manual")
  private String manual;

  @SerializedName(value = "snno")
  private String snNumber;

  @SerializedName(value = "vendor")
  private String vendor;

  @SerializedName(value = "version")
  private String version;

  // The LAN camera's upgrade check (onvif.firmware.FirmwarePackages) also sends these.
  @SerializedName(value = "mac")
  private String mac;

  @SerializedName(value = "ip")
  private String ip;

  @SerializedName(value = "userid")
  private String userId;

  @SerializedName(value = "channel")
  private String channel;

  @SerializedName(value = "model")
  private String model;

  @SerializedName(value = "upgradetype")
  private String upgradeType;

  /**
   * Copies the nine identity fields one to one, except that the response's softVer (JSON key
   * soft_ver) lands in version, so it is written out under the key version. The response's header
   * is not carried over, and mac, ip, userId, channel, model and upgradeType are left as they
   * were, so setting them before or after the copy gives the same result. A null argument throws
   * NullPointerException on the first getter call, and null field values are copied as null.
   */
  public void copyFrom(DeviceInfoResp deviceInfo) {
    setCustomerId(deviceInfo.getCustomerId());
    setDeviceType(deviceInfo.getDeviceType());
    setDeviceId(deviceInfo.getDeviceId());
    setHardwareVersion(deviceInfo.getHardwareVersion());
    setCheckDeviceInfo(deviceInfo.getCheckDeviceInfo());
    setManual(deviceInfo.getManual());
    setSnNumber(deviceInfo.getSnNumber());
    setVendor(deviceInfo.getVendor());
    setVersion(deviceInfo.getSoftVer());
  }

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

  public String getCheckDeviceInfo() {
    return checkDeviceInfo;
  }

  public String getManual() {
    return manual;
  }

  public String getSnNumber() {
    return snNumber;
  }

  public String getVendor() {
    return vendor;
  }

  public String getVersion() {
    return version;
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

  public void setCheckDeviceInfo(String checkDeviceInfo) {
    this.checkDeviceInfo = checkDeviceInfo;
  }

  public void setManual(String manual) {
    this.manual = manual;
  }

  public void setSnNumber(String snNumber) {
    this.snNumber = snNumber;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * The network and upgrade fields have setters only and no getters in this class, so they leave
   * the object only through field-based serialization such as Gson's.
   */
  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setUpgradeType(String upgradeType) {
    this.upgradeType = upgradeType;
  }
}
