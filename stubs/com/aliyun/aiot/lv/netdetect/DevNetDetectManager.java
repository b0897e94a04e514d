// Stand-in for the Aliyun LinkVisual device network diagnosis SDK (com.aliyun.aiot.lv.netdetect),
// which no registry serves. The diagnosis service is not rebuilt: no device here offers it.
package com.aliyun.aiot.lv.netdetect;

/** Tells whether a device supports the cloud's network diagnosis. */
public class DevNetDetectManager {

    private static final DevNetDetectManager INSTANCE = new DevNetDetectManager();

    public interface DevSupportCallback {
        void onFail(int code, String message);

        void onSuccess(boolean supported);
    }

    public static DevNetDetectManager getInstance() {
        return INSTANCE;
    }

    /** Answers on the calling thread: the diagnosis service is not available, so not supported. */
    public void checkDevNetDetectSupport(String iotId, DevSupportCallback callback) {
        callback.onSuccess(false);
    }
}
