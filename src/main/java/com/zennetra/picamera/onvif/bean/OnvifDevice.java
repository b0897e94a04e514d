package com.zennetra.picamera.onvif.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ONVIF camera found on the LAN. The address is its device service URL (the XAddr of the
 * discovery reply); the rest is filled by DeviceInfoTask: information, profiles and one RTSP URL a
 * profile, keyed by profile name in profile order.
 */
public class OnvifDevice extends BaseDevice {

    private String uuid;
    private DeviceInformation information;
    private List<Profile> profileList;
    private final Map<String, String> rtspMap = new LinkedHashMap<>();
    private String account;
    private String password;
    private String devicePassword;
    private boolean needAuth;
    private boolean infoReady;
    private String lookBackUrl;
    private String osdName;

    public OnvifDevice() {
    }

    public OnvifDevice(String uuid, String address) {
        this.uuid = uuid;
        this.address = address;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DeviceInformation getInformation() {
        return information;
    }

    public void setInformation(DeviceInformation information) {
        this.information = information;
    }

    public List<Profile> getProfileList() {
        return profileList;
    }

    public void setProfileList(List<Profile> profileList) {
        this.profileList = profileList;
    }

    public Map<String, String> getRtspMap() {
        return rtspMap;
    }

    public void addRtspUrl(String profileName, String url) {
        rtspMap.put(profileName, url);
    }

    /**
     * The URL to play: when the device asks for a login, the account and password go into the
     * URL's user info (rtsp://account:password@host/...).
     */
    public String getPlayUrl(String url) {
        if (TextUtils.isEmpty(url) || !needAuth || TextUtils.isEmpty(account)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getEncodedUserInfo() != null || uri.getHost() == null) {
            return url;
        }
        String userInfo = Uri.encode(account) + ":" + Uri.encode(password == null ? "" : password);
        return uri.buildUpon().encodedAuthority(userInfo + "@" + uri.getEncodedAuthority()).build().toString();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public boolean isInfoReady() {
        return infoReady;
    }

    public void setInfoReady(boolean infoReady) {
        this.infoReady = infoReady;
    }

    public String getLookBackUrl() {
        return lookBackUrl;
    }

    public void setLookBackUrl(String lookBackUrl) {
        this.lookBackUrl = lookBackUrl;
    }

    public String getOsdName() {
        return osdName;
    }

    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    /**
     * What the camera is called: its OSD name once known, else its model, else its address.
     */
    public String getName() {
        if (!TextUtils.isEmpty(osdName)) {
            return osdName;
        }
        if (information != null && !TextUtils.isEmpty(information.getModel())) {
            return information.getModel();
        }
        return address;
    }

    @Override
    public String toString() {
        return "OnvifDevice{" + uuid + ", " + address + "}";
    }
}
