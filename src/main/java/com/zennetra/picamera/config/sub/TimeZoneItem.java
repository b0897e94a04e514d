/*
 * Describes one time-zone entry read through Gson: id, offset, Chinese and English names, and a
 * zone id. getName picks the name to show from the current locale.
 */
package com.zennetra.picamera.config.sub;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.utils.DeviceUtils;

public class TimeZoneItem {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "offset")
    private int offset;
    @SerializedName(value = "name_chn")
    private String nameChn;
    @SerializedName(value = "name_eng")
    private String nameEng;
    @SerializedName(value = "zoneId")
    private String zoneId;

    public int getId() {
        return id;
    }

    /**
     * Returns nameChn when DeviceUtils reports a Chinese locale, otherwise nameEng.
     */
    public String getName() {
        return DeviceUtils.isChineseLocale() ? nameChn : nameEng;
    }

    public String getNameChn() {
        return nameChn;
    }

    public String getNameEng() {
        return nameEng;
    }

    public int getOffset() {
        return offset;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * The result is always nameChn, whatever the locale; use getName for the localized label.
     */
    @Override
    @NonNull
    public String toString() {
        return nameChn;
    }
}
