/*
 * Holds the current image settings returned by the device, each bound by Gson to the int field
 * named in its @SerializedName, on top of BaseResponse's shared fields. Every value is an int, so
 * a key missing from the JSON leaves its field at 0.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 色彩模式，0:标准，1:鲜艳 <p>
 * 亮度 <p>
 * 开启宽动态模式 <p>
 * 饱和度 <p>
 * 图像翻转 <p>
 * 通道号，1表示副码流 <p>
 * 是否为默认值 <p>
 * 锐度 <p>
 * 白平衡 <p>
 * 对比度 <p>
 */
public class ImageSettings extends BaseResponse {

  /**
   * The key default is a reserved word in Java, so it is bound to the field defaultFlag, with
   * getDefaultFlag and setDefaultFlag as its accessors.
   */
  @SerializedName(value = "default")
  private int defaultFlag;

  @SerializedName(value = "brightness")
  private int brightness;

  @SerializedName(value = "channel")
  private int channel;

  @SerializedName(value = "contrast")
  private int contrast;

  @SerializedName(value = "flip")
  private int flip;

  @SerializedName(value = "saturation")
  private int saturation;

  @SerializedName(value = "scene")
  private int scene;

  @SerializedName(value = "sharpness")
  private int sharpness;

  @SerializedName(value = "whitebalance")
  private int whiteBalance;

  @SerializedName(value = "wdr")
  private int wdr;

  public int getBrightness() {
    return brightness;
  }

  public int getChannel() {
    return channel;
  }

  public int getContrast() {
    return contrast;
  }

  public int getFlip() {
    return flip;
  }

  public int getSaturation() {
    return saturation;
  }

  public int getScene() {
    return scene;
  }

  public int getSharpness() {
    return sharpness;
  }

  public int getDefaultFlag() {
    return defaultFlag;
  }

  public int getWdr() {
    return wdr;
  }

  public int getWhiteBalance() {
    return whiteBalance;
  }

  /**
   * The setters only store values and check nothing against the ranges ImageOptions reports, so
   * any range check must happen in the caller.
   */
  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public void setChannel(int channel) {
    this.channel = channel;
  }

  public void setContrast(int contrast) {
    this.contrast = contrast;
  }

  public void setFlip(int flip) {
    this.flip = flip;
  }

  public void setSaturation(int saturation) {
    this.saturation = saturation;
  }

  public void setScene(int scene) {
    this.scene = scene;
  }

  public void setSharpness(int sharpness) {
    this.sharpness = sharpness;
  }

  public void setDefaultFlag(int defaultFlag) {
    this.defaultFlag = defaultFlag;
  }

  public void setWdr(int wdr) {
    this.wdr = wdr;
  }

  public void setWhiteBalance(int whiteBalance) {
    this.whiteBalance = whiteBalance;
  }
}
