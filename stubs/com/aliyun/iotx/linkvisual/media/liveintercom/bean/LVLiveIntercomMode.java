// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

public enum LVLiveIntercomMode {
    SingleTalk,
    DoubleTalk,
    DoubleTalkWithLive
}
