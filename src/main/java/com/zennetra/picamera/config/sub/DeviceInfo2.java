/*
 * Holds device identity strings under the JCP keys serial_no, dev_type, ver_hardware,
 * ver_software, ver_gui and customer. It has no constructor logic and no toString, and every field
 * stays null until set.
 */
package com.zennetra.picamera.config.sub;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DeviceInfo2 {
    @JCPSerializedName(value = "serial_no")
    private String serialNo;
    @JCPSerializedName(value = "dev_type")
    private String devType;
    @JCPSerializedName(value = "ver_hardware")
    private String verHardware;
    @JCPSerializedName(value = "ver_software")
    private String verSoftware;
    @JCPSerializedName(value = "ver_gui")
    private String verGui;
    @JCPSerializedName(value = "customer")
    private String customer;

    /**
     * The getters can return null for any field that was never set.
     */
    public String getCustomer() {
        return customer;
    }

    public String getDevType() {
        return devType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getVerGui() {
        return verGui;
    }

    public String getVerHardware() {
        return verHardware;
    }

    public String getVerSoftware() {
        return verSoftware;
    }

    /**
     * The setters store strings as given, with no trimming or format check.
     */
    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setVerGui(String verGui) {
        this.verGui = verGui;
    }

    public void setVerHardware(String verHardware) {
        this.verHardware = verHardware;
    }

    public void setVerSoftware(String verSoftware) {
        this.verSoftware = verSoftware;
    }

}
