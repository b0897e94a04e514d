/*
 * Holds the values for one device setup run and carries them between components as a Parcelable:
 * network type, setup method, task, Wi-Fi ssid, bssid, frequency and password, productKey,
 * deviceName, iotId and the isSupport5G flag. writeToParcel and the Parcel constructor write and
 * read the same eleven fields in the same order, so any field that is added or moved must change
 * in both. New instances default to the QR_CODE setup method and the BIND_DEVICE task.
 */
package com.zennetra.picamera.newcamera.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SetupInfo implements Parcelable {
    /**
     * String values for task; BIND_DEVICE is the default.
     */
    public static final String SETUP_NETWORK = "setup network";
    public static final String BIND_DEVICE = "bind device";

    public static final String WIRED = "wired";
    public static final String WIRELESS = "wireless";

    private String ssid;
    private String bssid;
    private String networkType;
    private String password;
    private String productKey;
    private String deviceName;
    private String iotId;
    private int frequency;
    private boolean isSupport5G;

    private SetupMethod setupWay = SetupMethod.QR_CODE;
    private String task = BIND_DEVICE;

    public SetupInfo() {
    }

    /**
     * Must read fields in exactly writeToParcel's order; reading one out of place shifts every
     * field after it.
     */
    protected SetupInfo(Parcel in) {
        networkType = in.readString();
        int setupWayLocal = in.readInt();
        // -1 restores a null setupWay; any other value is an ordinal, so reordering the
        // SetupMethod constants changes which method a given value decodes to.
        setupWay = setupWayLocal == -1 ? null : SetupMethod.values()[setupWayLocal];
        task = in.readString();
        ssid = in.readString();
        bssid = in.readString();
        frequency = in.readInt();
        password = in.readString();
        productKey = in.readString();
        deviceName = in.readString();
        iotId = in.readString();
        // Stored as one byte, 1 for true and 0 for false; any nonzero byte reads as true.
        isSupport5G = in.readByte() != 0;
    }

    public String getBssid() {
        return bssid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getFrequency() {
        return frequency;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public SetupMethod getSetupWay() {
        return setupWay;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPassword() {
        return password;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTask() {
        return task;
    }

    public boolean isSupport5G() {
        return isSupport5G;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setSetupWay(SetupMethod setupWay) {
        this.setupWay = setupWay;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "SetupInfo{" +
                "networkType='" + networkType + '\'' +
                ", networkSetupWay=" + setupWay +
                ", task='" + task + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", frequency=" + frequency +
                ", password='" + password + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", iotId='" + iotId + '\'' +
                ", isSupport5G=" + isSupport5G +
                '}';
    }

    public void setSupport5G(boolean support5G) {
        isSupport5G = support5G;
    }

    public void setTask(String task) {
        this.task = task;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
        // null is written as -1, which no ordinal can equal, so the reader can tell it apart from
        // a real method.
        dest.writeInt(setupWay == null ? -1 : setupWay.ordinal());
        dest.writeString(task);
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(frequency);
        dest.writeString(password);
        dest.writeString(productKey);
        dest.writeString(deviceName);
        dest.writeString(iotId);
        dest.writeByte((byte) (isSupport5G ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<SetupInfo> CREATOR = new Creator<SetupInfo>() {
        @Override
        public SetupInfo createFromParcel(Parcel in) {
            return new SetupInfo(in);
        }

        @Override
        public SetupInfo[] newArray(int size) {
            return new SetupInfo[size];
        }
    };
}
