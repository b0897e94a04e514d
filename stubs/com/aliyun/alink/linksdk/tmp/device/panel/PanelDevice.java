/*
 * Stand-in for the Aliyun IoT SDK's device panel (linksdk tmp PanelDevice): the cloud channel to
 * one device. The device is a camera of the stand-in World (standin.StandinCamera answers for it):
 * a property set is stored and answered with success, a later get returns what was set, services
 * are acknowledged (JCP and JSON settings, record lists answered from the camera's state).
 * Replies are JSON text {"code":..,"data":..}, given to the callback on the calling thread.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;

import standin.StandinCamera;
import standin.World;

public class PanelDevice {
    private final String iotId;
    private final PanelMethodExtraData extraData;
    private volatile boolean init;

    public PanelDevice(String iotId) {
        this(iotId, null);
    }

    public PanelDevice(String iotId, PanelMethodExtraData extraData) {
        this.iotId = iotId;
        this.extraData = extraData;
    }

    private World.Device device() {
        return World.get().device(iotId);
    }

    public boolean isInit() {
        return init;
    }

    /** Succeeds when the world has the device and it is bound to someone. */
    public void init(Context context, IPanelCallback callback) {
        World.Device d = device();
        if (d == null || !d.isBound()) {
            callback.onComplete(false, new AError(4001, "device not found: " + iotId));
            return;
        }
        init = true;
        callback.onComplete(true, null);
    }

    private boolean reachable(IPanelCallback callback) {
        World.Device d = device();
        if (d == null) {
            callback.onComplete(false, new AError(4001, "device not found: " + iotId));
            return false;
        }
        if (d.status != 1) {
            callback.onComplete(true, "{\"code\":9201,\"message\":\"device offline\",\"localizedMsg\":\"device offline\"}");
            return false;
        }
        return true;
    }

    public void getProperties(IPanelCallback callback) {
        getProperties(callback, extraData);
    }

    public void getProperties(IPanelCallback callback, PanelMethodExtraData extra) {
        World.Device d = device();
        if (d == null) {
            callback.onComplete(false, new AError(4001, "device not found: " + iotId));
            return;
        }
        // Properties are the cloud's shadow: answered even while the device is offline.
        callback.onComplete(true, StandinCamera.getProperties(d).toString());
    }

    public void setProperties(String request, IPanelCallback callback) {
        setProperties(request, callback, extraData);
    }

    public void setProperties(String request, IPanelCallback callback, PanelMethodExtraData extra) {
        if (reachable(callback)) {
            callback.onComplete(true, StandinCamera.setProperties(device(), request).toString());
        }
    }

    public void getStatus(IPanelCallback callback) {
        World.Device d = device();
        if (d == null) {
            callback.onComplete(false, new AError(4001, "device not found: " + iotId));
            return;
        }
        callback.onComplete(true, StandinCamera.getStatus(d).toString());
    }

    public void invokeService(String request, IPanelCallback callback) {
        invokeService(request, callback, extraData);
    }

    public void invokeService(String request, IPanelCallback callback, PanelMethodExtraData extra) {
        if (reachable(callback)) {
            callback.onComplete(true, StandinCamera.invokeService(device(), request).toString());
        }
    }

    public void uninit() {
        init = false;
    }
}
