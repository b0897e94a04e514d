/*
 * Holds the device's network parameters as Gson reads them, each a String bound through
 * @SerializedName to a short device-side key, alongside BaseResponse's shared fields. No value is
 * parsed or validated here, so addresses, masks and flags reach callers exactly as the device
 * wrote them, and a missing key leaves its field null.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获得网络参数 <p>
 * 网络方式，wifi或有线连接 <p>
 * ip地址 <p>
 * 子网掩码 <p>
 * 默认网关 <p>
 * dns地址 <p>
 * mac地址 <p>
 * 是否启用DHCP服务 <p>
 * 设备sn号 <p>
 */
public class NetworkConfig extends BaseResponse {

  @SerializedName("dev_sn")
  private String devSn;      //设备sn号

  @SerializedName("dns")
  private String dns;        //dns地址

  /**
   * The DHCP state stays a string, so the caller decides which text counts as enabled.
   */
  @SerializedName("ethdhcp")
  private String ethDhcp;    //是否启用DHCP服务

  @SerializedName("ethgw")
  private String ethGateway; //默认网关

  @SerializedName("ethip")
  private String ethIp;      //ip地址

  @SerializedName("ethmac")
  private String ethMac;     //mac地址

  @SerializedName("ethmask")
  private String ethMask;    //子网掩码

  /**
   * The values under ipadaen and ipcheck are passed through as strings with no interpretation in
   * this class.
   */
  @SerializedName("ipadaen")
  private String ipAutoEnable;

  @SerializedName("ipcheck")
  private String ipCheck;

  @SerializedName("nic")
  private String nic;        //网络方式，wifi或有线连接

  public String getDevSn() {
    return devSn;
  }

  public String getDns() {
    return dns;
  }

  public String getEthDhcp() {
    return ethDhcp;
  }

  public String getEthGateway() {
    return ethGateway;
  }

  public String getEthIp() {
    return ethIp;
  }

  public String getEthMac() {
    return ethMac;
  }

  public String getEthMask() {
    return ethMask;
  }

  public String getIpAutoEnable() {
    return ipAutoEnable;
  }

  public String getIpCheck() {
    return ipCheck;
  }

  public String getNic() {
    return nic;
  }

  public void setDevSn(String devSn) {
    this.devSn = devSn;
  }

  public void setDns(String dns) {
    this.dns = dns;
  }

  public void setEthDhcp(String ethDhcp) {
    this.ethDhcp = ethDhcp;
  }

  public void setEthGateway(String ethGateway) {
    this.ethGateway = ethGateway;
  }

  public void setEthIp(String ethIp) {
    this.ethIp = ethIp;
  }

  public void setEthMac(String ethMac) {
    this.ethMac = ethMac;
  }

  public void setEthMask(String ethMask) {
    this.ethMask = ethMask;
  }

  public void setIpAutoEnable(String ipAutoEnable) {
    this.ipAutoEnable = ipAutoEnable;
  }

  public void setIpCheck(String ipCheck) {
    this.ipCheck = ipCheck;
  }

  public void setNic(String nic) {
    this.nic = nic;
  }
}
