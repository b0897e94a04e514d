/*
 * Maps one block of on-screen display settings from JSON field by field, through SerializedName
 * keys that differ from the Java names only in case and separators. Every value, coordinates,
 * sizes and flags included, is held as a String, so numeric parsing and validation fall to whoever
 * reads these getters. The class is package-private, so only code in this package can build or
 * read it, and unlike the reply classes it does not extend BaseResponse.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

class OsdSettings {

    /**
     * Kept verbatim. No set of allowed values is checked here, so any string the device sends, or
     * null, reaches callers.
     */
    @SerializedName("align")
    private String align;

    /**
     * The bits, custom, name, time and week groups each pair a show string with a flag string. All
     * but week also carry a coord string, and the custom and name groups add chars and lines
     * strings as well.
     */
    @SerializedName("bitscoord")
    private String bitsCoord;

    @SerializedName("bitsflag")
    private String bitsFlag;

    @SerializedName("bitsshow")
    private String bitsShow;

    /**
     * The custom and name text values sit beside their display options. Gson leaves null for any
     * key the JSON lacks, so callers must not assume an empty string.
     */
    @SerializedName("custom")
    private String custom;

    @SerializedName("customchars")
    private String customChars;

    @SerializedName("customcoord")
    private String customCoord;

    @SerializedName("customflag")
    private String customFlag;

    @SerializedName("customlines")
    private String customLines;

    @SerializedName("customshow")
    private String customShow;

    /**
     * Font, colour and size are strings too. A numeric size must be parsed by the caller, and
     * parsing null or non-numeric text fails there, not during Gson deserialization.
     */
    @SerializedName("font")
    private String font;

    @SerializedName("fontcolor")
    private String fontColor;

    @SerializedName("fontsize")
    private String fontSize;

    /**
     * Coordinates, maxcoord included, are single strings whose inner format is not parsed in this
     * class, so any range check against maxcoord has to be done by the reader.
     */
    @SerializedName("maxcoord")
    private String maxCoord;

    @SerializedName("name")
    private String name;

    @SerializedName("namechars")
    private String nameChars;

    @SerializedName("namecoord")
    private String nameCoord;

    @SerializedName("nameflag")
    private String nameFlag;

    @SerializedName("namelines")
    private String nameLines;

    @SerializedName("nameshow")
    private String nameShow;

    @SerializedName("timecoord")
    private String timeCoord;

    @SerializedName("timeflag")
    private String timeFlag;

    @SerializedName("timeshow")
    private String timeShow;

    @SerializedName("weekflag")
    private String weekFlag;

    @SerializedName("weekshow")
    private String weekShow;

    /**
     * Setters only assign and none validates or trims. Renaming a Java field is harmless, but
     * changing a SerializedName key breaks the mapping to the JSON.
     */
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
     * Getters return the stored reference as is, null included.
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

    public void setAlign(String align) {
        this.align = align;
    }
}
