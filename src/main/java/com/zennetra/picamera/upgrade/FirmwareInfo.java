/*
 * Gson-mapped firmware record holding both the current and the offered version and timestamp, plus
 * size, md5, name, url and description, all kept as strings. Nothing here compares versions,
 * parses size or timestamps, or checks a download against md5; the class only stores and returns
 * what the JSON held.
 */
package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;

public class FirmwareInfo {
    /**
     * currentVersion and currentTimestamp sit beside version and timestamp under separate keys, so
     * one object can carry both sides of a comparison.
     */
    @SerializedName("currentVersion")
    private String currentVersion;
    @SerializedName("version")
    private String version;
    @SerializedName("currentTimestamp")
    private String currentTimestamp;
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * A string, so Gson reads a numeric JSON size as text and any arithmetic needs a parse first.
     */
    @SerializedName("size")
    private String size;
    @SerializedName("md5")
    private String md5;
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    /**
     * The JSON key desc maps to description.
     */
    @SerializedName("desc")
    private String description;

    public String getCurrentTimestamp() {
        return this.currentTimestamp;
    }

    public String getCurrentVersion() {
        return this.currentVersion;
    }

    public String getDescription() {
        return this.description;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }

    public void setCurrentTimestamp(String currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
