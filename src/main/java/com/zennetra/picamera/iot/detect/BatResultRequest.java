package com.zennetra.picamera.iot.detect;

/**
 * Asks for a device's LinkVisual detection results of one algorithm.
 * Sent by RequestBuilder2 to /linkvisual/detect/result/query.
 */
public class BatResultRequest {

    public static final String PATH = "/linkvisual/detect/result/query";
    public static final String API_VERSION = "1.0.0";

    private String iotId;

    private int algoId;

    private int pageSize;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public int getAlgoId() {
        return algoId;
    }

    public void setAlgoId(int algoId) {
        this.algoId = algoId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
