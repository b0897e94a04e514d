package com.zennetra.picamera.onvif.bean;

/**
 * A device that answered the JCP SEARCH datagram: its plain IP, network settings, id and model.
 */
public class JcoDevice extends BaseDevice {

    private String subMask;
    private String gateway;
    private String id;
    private String model;
    private String firmwareVersion;

    public String getSubMask() {
        return subMask;
    }

    public void setSubMask(String subMask) {
        this.subMask = subMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public String toString() {
        return "JcoDevice{" + address + ", id=" + id + ", model=" + model + ", ver=" + firmwareVersion + "}";
    }
}
