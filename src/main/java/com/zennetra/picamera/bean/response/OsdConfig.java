/*
 * Describes the on-screen display overlay: alignment, font, and for each text item (bit rate,
 * custom name, camera name, time, week) a set of flag, coordinate, character count, line count and
 * show values. Every field is a String bound by Gson through @SerializedName, so numbers and 1/0
 * flags arrive as text and callers must parse them. Unlike most response beans beside it, this
 * class does not extend BaseResponse, so it carries only the overlay fields themselves.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 *<p>
 *  显示时间的标志 <p>
 *  显示星期的标志 <p>
 *  显示比特率的标志 <p>
 */

public class OsdConfig {

  /**
   * align and the three font fields have no item prefix and are passed through as the device sends
   * them.
   */
  @SerializedName(value = "align")
  private String align;

  /**
   * The bits fields follow the same coord, flag and show pattern as the custom, name, time and
   * week groups; a coordinate string's layout is defined by the device, and maxCoord gives its
   * upper bound.
   */
  @SerializedName(value = "bitscoord")
  private String bitsCoord;

  /**
   * Because each flag is a String, the value written back must be the text form the device uses,
   * such as the 1 and 0 the field comments describe.
   */
  @SerializedName(value = "bitsflag")
  private String bitsFlag;

  @SerializedName(value = "bitsshow")
  private String bitsShow;

  //用户自定义名称
  @SerializedName(value = "custom")
  private String custom;

  //用户自定义名称的字符数
  @SerializedName(value = "customchars")
  private String customChars;

  //用户自定义的展示名的坐标
  @SerializedName(value = "customcoord")
  private String customCoord;

  //显示用户自定义名称的标志,1:显示，0：不显示
  @SerializedName(value = "customflag")
  private String customFlag;

  //用户自定义名称的行数
  @SerializedName(value = "customlines")
  private String customLines;

  //显示用户自定义名字的最大字符数(暂时启用)
  @SerializedName(value = "customshow")
  private String customShow;

  /**
   * The font fields are raw strings; size and colour encodings are left to the caller and the
   * device.
   */
  @SerializedName(value = "font")
  private String font;

  @SerializedName(value = "fontcolor")
  private String fontColor;

  @SerializedName(value = "fontsize")
  private String fontSize;

  //坐标的最大值
  @SerializedName(value = "maxcoord")
  private String maxCoord;

  //相机的自定义名称
  @SerializedName(value = "name")
  private String name;

  //相机名的可用字符数
  @SerializedName(value = "namechars")
  private String nameChars;

  //相机显示名的坐标
  @SerializedName(value = "namecoord")
  private String nameCoord;

  //显示相机名的标志，1:显示，0：不显示
  @SerializedName(value = "nameflag")
  private String nameFlag;

  //显示相机名的最大行数
  @SerializedName(value = "namelines")
  private String nameLines;

  //显示相机名的最大字符数（暂时启用）
  @SerializedName(value = "nameshow")
  private String nameShow;

  //时间显示的坐标(暂时启用)
  @SerializedName(value = "timecoord")
  private String timeCoord;

  //时间显示的标志（暂时启用）
  @SerializedName(value = "timeflag")
  private String timeFlag;

  //时间显示的可用字符数
  @SerializedName(value = "timeshow")
  private String timeShow;

  //星期显示的标志（暂时启用）
  @SerializedName(value = "weekflag")
  private String weekFlag;

  /**
   * weekShow has no comment of its own and is passed through as the device sends it.
   */
  @SerializedName(value = "weekshow")
  private String weekShow;


  /**
   * The setters store each string as given with no validation, so a caller that changes a
   * coordinate should keep it within maxCoord and a name within the character counts the device
   * reports.
   */
  public void setAlign(String align) {
    this.align = align;
  }

  public void setBitsCoord(String bitsCoord) {
    this.bitsCoord = bitsCoord;
  }

  public void setBitsFlag(String bitsFlag) {
    this.bitsFlag = bitsFlag;
  }

  public void setBitsShow(String bitsShow) {
    this.bitsShow = bitsShow;
  }

  public void setCustom(String custom) {
    this.custom = custom;
  }

  public void setCustomChars(String customChars) {
    this.customChars = customChars;
  }

  public void setCustomCoord(String customCoord) {
    this.customCoord = customCoord;
  }

  public void setCustomFlag(String customFlag) {
    this.customFlag = customFlag;
  }

  public void setCustomLines(String customLines) {
    this.customLines = customLines;
  }

  public void setCustomShow(String customShow) {
    this.customShow = customShow;
  }

  public void setFont(String font) {
    this.font = font;
  }

  public void setFontColor(String fontColor) {
    this.fontColor = fontColor;
  }

  public void setFontSize(String fontSize) {
    this.fontSize = fontSize;
  }

  public void setMaxCoord(String maxCoord) {
    this.maxCoord = maxCoord;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNameChars(String nameChars) {
    this.nameChars = nameChars;
  }

  public void setNameCoord(String nameCoord) {
    this.nameCoord = nameCoord;
  }

  public void setNameFlag(String nameFlag) {
    this.nameFlag = nameFlag;
  }

  public void setNameLines(String nameLines) {
    this.nameLines = nameLines;
  }

  public void setNameShow(String nameShow) {
    this.nameShow = nameShow;
  }

  public void setTimeCoord(String timeCoord) {
    this.timeCoord = timeCoord;
  }

  public void setTimeFlag(String timeFlag) {
    this.timeFlag = timeFlag;
  }

  public void setTimeShow(String timeShow) {
    this.timeShow = timeShow;
  }

  public void setWeekFlag(String weekFlag) {
    this.weekFlag = weekFlag;
  }

  public void setWeekShow(String weekShow) {
    this.weekShow = weekShow;
  }

  /**
   * The getters return the stored strings unchanged; any field the JSON lacked comes back null, so
   * callers parsing numbers from them must handle null first.
   */
  public String getAlign() {
    return align;
  }

  public String getBitsCoord() {
    return bitsCoord;
  }

  public String getBitsFlag() {
    return bitsFlag;
  }

  public String getBitsShow() {
    return bitsShow;
  }

  public String getCustom() {
    return custom;
  }

  public String getCustomChars() {
    return customChars;
  }

  public String getCustomCoord() {
    return customCoord;
  }

  public String getCustomFlag() {
    return customFlag;
  }

  public String getCustomLines() {
    return customLines;
  }

  public String getCustomShow() {
    return customShow;
  }

  public String getFont() {
    return font;
  }

  public String getFontColor() {
    return fontColor;
  }

  public String getFontSize() {
    return fontSize;
  }

  public String getMaxCoord() {
    return maxCoord;
  }

  public String getName() {
    return name;
  }

  public String getNameChars() {
    return nameChars;
  }

  public String getNameCoord() {
    return nameCoord;
  }

  public String getNameFlag() {
    return nameFlag;
  }

  public String getNameLines() {
    return nameLines;
  }

  public String getNameShow() {
    return nameShow;
  }

  public String getTimeCoord() {
    return timeCoord;
  }

  public String getTimeFlag() {
    return timeFlag;
  }

  public String getTimeShow() {
    return timeShow;
  }

  public String getWeekFlag() {
    return weekFlag;
  }

  public String getWeekShow() {
    return weekShow;
  }
}
