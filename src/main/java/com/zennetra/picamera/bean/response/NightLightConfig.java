/*
 * Holds the fill light and day/night settings the device returns, bound by Gson through
 * @SerializedName keys on top of BaseResponse's shared fields. Every value except repeatDays is an
 * int, so a key missing from the JSON leaves its field at 0, which for dayNightMode is the colour
 * mode in the class comment. The class stores and returns values without checking them, so the
 * caller must keep each mode within the values the device accepts.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获得补光灯的参数 <p>
 * 灯的开时间 <p>
 * 补光灯模式：0:定时,1:手动 <p>
 * 夜晚补光均值 <p>
 * 开始时间 <p>
 * 结束时间 <p>
 * 防抖 <p>
 * 触发日夜模式时的阈值(检测频率) <p>
 * 亮度模式 0:不启用，1:根据环境亮度计算 <p>
 * 日夜模式 0：彩色，1:黑白，2:根据计算彩色或者黑白 <p>
 * 补光灯开关 0:关，1:白光，2:红外 <p>
 * 补光强度 <p>
 * 是否启用 <p>
 * 灯的关时间 <p>
 * 补光灯均值, 触发补光灯的阈值 <p>
 * 补光灯均值, 关闭补光灯的阈值, 0是最亮 <p>
 * 重复日期 <p>
 */
public class NightLightConfig extends BaseResponse {

  /**
   * beginTime and endTime are plain ints in whatever unit the device uses; this class does no
   * conversion and no ordering check between them.
   */
  @SerializedName(value = "begintime")
  private int beginTime;

  @SerializedName(value = "brightness")
  private int brightness;

  @SerializedName(value = "brightnessmode")
  private int brightnessMode;

  @SerializedName(value = "daynightmode")
  private int dayNightMode;

  @SerializedName(value = "duration")
  private int duration;

  @SerializedName(value = "enable")
  private int enable;

  @SerializedName(value = "endtime")
  private int endTime;

  @SerializedName(value = "filllightmode")
  private int fillLightMode;

  /**
   * The ir and white values come in on/off pairs; nothing here enforces any relation between the
   * on and off thresholds, and the class comment notes that 0 is the brightest level for the off
   * threshold.
   */
  @SerializedName(value = "irbrightness")
  private int irBrightness;

  @SerializedName(value = "iroffvalue")
  private int irOffValue;

  @SerializedName(value = "ironvalue")
  private int irOnValue;

  @SerializedName(value = "irmode")
  private int irMode;

  /**
   * repeatDays is the one String field, so an absent key gives null rather than 0, and its format
   * is set by the device.
   */
  @SerializedName(value = "repeatdays")
  private String repeatDays;

  @SerializedName(value = "whiteoffvalue")
  private int whiteOffValue;

  @SerializedName(value = "whiteonvalue")
  private int whiteOnValue;

  public int getBeginTime() {
    return beginTime;
  }

  public int getBrightness() {
    return brightness;
  }

  public int getBrightnessMode() {
    return brightnessMode;
  }

  public int getDayNightMode() {
    return dayNightMode;
  }

  public int getDuration() {
    return duration;
  }

  public int getEnable() {
    return enable;
  }

  public int getEndTime() {
    return endTime;
  }

  public int getFillLightMode() {
    return fillLightMode;
  }

  public int getIrBrightness() {
    return irBrightness;
  }

  public int getIrMode() {
    return irMode;
  }

  public int getIrOffValue() {
    return irOffValue;
  }

  public int getIrOnValue() {
    return irOnValue;
  }

  public String getRepeatDays() {
    return repeatDays;
  }

  public int getWhiteOffValue() {
    return whiteOffValue;
  }

  public int getWhiteOnValue() {
    return whiteOnValue;
  }

  public void setBeginTime(int beginTime) {
    this.beginTime = beginTime;
  }

  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public void setBrightnessMode(int brightnessMode) {
    this.brightnessMode = brightnessMode;
  }

  public void setDayNightMode(int dayNightMode) {
    this.dayNightMode = dayNightMode;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setEnable(int enable) {
    this.enable = enable;
  }

  public void setEndTime(int endTime) {
    this.endTime = endTime;
  }

  public void setFillLightMode(int fillLightMode) {
    this.fillLightMode = fillLightMode;
  }

  public void setIrBrightness(int irBrightness) {
    this.irBrightness = irBrightness;
  }

  public void setIrMode(int irMode) {
    this.irMode = irMode;
  }

  public void setIrOffValue(int irOffValue) {
    this.irOffValue = irOffValue;
  }

  public void setIrOnValue(int irOnValue) {
    this.irOnValue = irOnValue;
  }

  public void setRepeatDays(String repeatDays) {
    this.repeatDays = repeatDays;
  }

  public void setWhiteOffValue(int whiteOffValue) {
    this.whiteOffValue = whiteOffValue;
  }

  public void setWhiteOnValue(int whiteOnValue) {
    this.whiteOnValue = whiteOnValue;
  }
}
