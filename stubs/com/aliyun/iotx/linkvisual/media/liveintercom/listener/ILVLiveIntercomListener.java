// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;

public interface ILVLiveIntercomListener {
    void onTalkReady();

    void onError(LVLiveIntercomError error);

    void onRecorderVolume(int db);

    void onRecorderStart();

    void onRecorderEnd();
}
