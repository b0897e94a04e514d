package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, including size and both timestamps. Callers must parse them and handle
 * null when a key is absent.
 */
public class FirmwareInfo {
    @SerializedName("currentVersion")
    private String currentVersion;
    @SerializedName("version")
    private String version;
    @SerializedName("currentTimestamp")
    private String currentTimestamp;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("size")
    private String size;
    @SerializedName("md5")
    private String md5;
    /**
     * The name, url and md5 values are stored exactly as sent; nothing here checks them.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    /**
     * The JSON key is "desc". Code that renames the annotation to "description" would stop reading
     * it.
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

    public void setCurrentTimestamp(String currentTimestamp2) {
        this.currentTimestamp = currentTimestamp2;
    }

    public void setCurrentVersion(String currentVersion2) {
        this.currentVersion = currentVersion2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setMd5(String md52) {
        this.md5 = md52;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setSize(String size2) {
        this.size = size2;
    }

    public void setTimestamp(String timestamp2) {
        this.timestamp = timestamp2;
    }

    public void setUrl(String url2) {
        this.url = url2;
    }

    public void setVersion(String version2) {
        this.version = version2;
    }
}
