package com.zennetra.picamera.login.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A region (country) the app serves: its calling code, its time zones and its server domains.
 */
public class RegionInfo {

    public RegionInfo() {
    }

    /** A copy of another region's values. */
    public RegionInfo(RegionInfo other) {
        this.id = other.id;
        this.countryName = other.countryName;
        this.countryCode = other.countryCode;
        this.phoneCode = other.phoneCode;
        this.language = other.language;
        this.timezoneList = other.timezoneList == null ? null : new java.util.ArrayList<>(other.timezoneList);
    }
    @SerializedName("id")
    private String id;

    @SerializedName("countryName")
    private String countryName;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("phoneCode")
    private String phoneCode;

    @SerializedName("language")
    private String language;

    @SerializedName("countryTimeZoneInfo")
    private List<com.zennetra.picamera.login.model.TimezoneList> timezoneList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<com.zennetra.picamera.login.model.TimezoneList> getTimezoneList() {
        return timezoneList;
    }

    public void setTimezoneList(List<com.zennetra.picamera.login.model.TimezoneList> timezoneList) {
        this.timezoneList = timezoneList;
    }
}
