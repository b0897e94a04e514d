/*
 * Wraps the static XP2P API for one device: starting the service, pushing raw data, getting the
 * FLV stream URL and sending blocking commands. initialized becomes true only when both
 * startService and setParamsForXp2pInfo return 0, and stopService clears it. sendData does nothing
 * until then, while getFlvUrl and postCommandSync call XP2P regardless of the flag.
 */
package com.zennetra.picamera.camera;

import com.google.gson.Gson;
import com.zennetra.picamera.bean.XP2PConfig;
import com.sky.clientcommon.Logger;
import com.tencent.xnet.XP2P;
import com.tencent.xnet.XP2PCallback;

import java.nio.charset.StandardCharsets;

public class XP2PUtil {
    private static final String TAG = "n";
    private static boolean initialized = false;

    public static void sendData(String deviceId, byte[] data) {
        // Data is dropped without any log before a successful startService.
        if (!initialized) {
            return;
        }
        Logger.debug(TAG, "dataSend, deviceId : " + deviceId + "data.length : " + data.length);
        XP2P.dataSend(deviceId, data, data.length);
    }

    public static String getFlvUrl(String deviceId) {
        return XP2P.delegateHttpFlv(deviceId);
    }

    /**
     * 同步方式发送指令到设备并接受响应
     * @param deviceId
     * @param data
     * @param timeoutMS
     * @return
     */
    public static String postCommandSync(String deviceId, String data, long timeoutMS) {
        Logger.debug(TAG, "postCommandRequestSync, start ");
        // The command text is sent as UTF-8 bytes; the call blocks for up to timeoutMS and returns
        // whatever string XP2P gives back.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        String commandRequestSync = XP2P.postCommandRequestSync(deviceId, bytes, bytes.length, timeoutMS);
        Logger.debug(TAG, "postCommandRequestSync, end, commandRequestSync : " + commandRequestSync);
        return commandRequestSync;
    }

    public static int startService(XP2PConfig config, XP2PCallback callback) {
        // The callback is set before starting so that events raised during start reach it.
        XP2P.setCallback(callback);
        int startServiceCode = XP2P.startService(config.getDeviceId(), config.getProductId(), config.getDeviceName());
        if (startServiceCode == 0) {
            // 启动成功后，设置设备连接参数
            Gson gson = new Gson();
            // The config's JSON must contain a data section; its xp2pInfo string is what gets
            // passed to XP2P.
            XP2PConfig.XP2PInfoResp xp2PInfoResp = gson.fromJson(config.getXp2pInfoJson(), XP2PConfig.XP2PInfoResp.class);
            Logger.debug(TAG, "initXP2P, sysXP2PInfoResp : " + xp2PInfoResp.getData().toString());
            String infoData = xp2PInfoResp.getData().getXp2pInfo();
            int code = XP2P.setParamsForXp2pInfo(config.getDeviceId(), "", "", infoData);
            if (code == 0) {
                initialized = true;
            } else {
                // A params failure stops the service, which also clears the callback, and the
                // caller gets the params code; a start failure returns the start code without
                // stopping.
                stopService(config.getDeviceId());
            }
            return code;
        } else {
            Logger.debug(TAG, "XP2P startService fail, startServiceCode : " + startServiceCode);
            return startServiceCode;
        }
    }

    public static boolean isStarted() {
        return initialized;
    }

    public static void runSendService(String deviceId) {
        Logger.debug(TAG, "runSendService");
        XP2P.runSendService(deviceId, "channel=0", false);
    }

    public static void stopService(String deviceId) {
        XP2P.stopService(deviceId);
        initialized = false;
        XP2P.setCallback(null);
    }
}
