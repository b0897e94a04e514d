package com.zennetra.picamera.model;

import java.util.List;

public class ShareRequest {
    private List<String> iotIdList;

    public void setIotIdList(List<String> iotIdList) { this.iotIdList = iotIdList; }
}
