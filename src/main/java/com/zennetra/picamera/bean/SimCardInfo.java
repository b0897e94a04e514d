package com.zennetra.picamera.bean;

/**
 * The SIM card a 4G camera reports (property SimCard): its ICCID and the modem's IMEI.
 */
public class SimCardInfo {
    private String iccid;
    private String imei;

    public String getIccid() { return iccid; }
    public String getImei() { return imei; }
}
