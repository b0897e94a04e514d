// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.video.link.entity;

public class DeviceStatus {
    public int status;
    public String appConnectNum;
}
