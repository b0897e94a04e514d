/*
 * Wraps one cloud panel device, identified by the device id, behind lazy initialization. Every
 * read, write or service call first checks whether the panel device is initialized. If it is not,
 * the call runs init with the stored context and issues the real request only after init reports
 * success. When init fails, the caller's callback receives init's own status and result object
 * instead, so the caller gets one completion either way. setStreamVideoQuality goes through
 * setProperties, so it shares the same init path.
 */
package com.evrenex.lib_link_visual.device;

import android.content.Context;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

public class PanelDeviceHelper {
    // 阿里云设备面板操作助手类

    private static final String TAG = "PanelDeviceHelper";

    /**
     * Used only when a request finds the panel device uninitialized and has to run init first.
     */
    private final Context context; //应用上下文
    private final String deviceId;
    private final PanelDevice panelDevice; //阿里云设备面板

    public PanelDeviceHelper(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        // Created without init; initialization waits until the first request needs it.
        panelDevice = new PanelDevice(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void getProperties(final IPanelCallback callback) {
        if (panelDevice.isInit()) { //已初始化
            panelDevice.getProperties(callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, @Nullable Object object) {
                    if (status) {
                        panelDevice.getProperties(callback);
                    } else {
                        // Init failed, so its status and object are passed on and the caller's
                        // callback still completes once; the property read is never sent.
                        callback.onComplete(status, object);
                    }
                }
            });
        }
    }

    public void getStatus(final IPanelCallback callback) {
        if (panelDevice.isInit()) {
            panelDevice.getStatus(callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, @Nullable Object object) {
                    if (status) {
                        panelDevice.getStatus(callback);
                    } else {
                        callback.onComplete(status, object);
                    }
                }
            });
        }
    }

    public void invokeService(final String serviceIdentifier, final IPanelCallback callback) {
        if (panelDevice.isInit()) {
            panelDevice.invokeService(serviceIdentifier, callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, @Nullable Object object) {
                    if (status) {
                        panelDevice.invokeService(serviceIdentifier, callback);
                    } else {
                        callback.onComplete(status, object);
                    }
                }
            });
        }
    }

    /**
     * The request is a JSON string passed through unchanged, such as the one setStreamVideoQuality
     * builds.
     */
    public void setProperties(final String request, final IPanelCallback callback) {
        if (panelDevice.isInit()) {
            panelDevice.setProperties(request, callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, @Nullable Object object) {
                    if (status) {
                        panelDevice.setProperties(request, callback);
                    } else {
                        callback.onComplete(status, object);
                    }
                }
            });
        }
    }

    /**
     * Sets the single property StreamVideoQuality by building a JSON request that carries the
     * value and this helper's device id as the iot id, then sends it through setProperties.
     */
    public void setStreamVideoQuality(int videoQuality, IPanelCallback callback) {
        ItemListBuilder builder = new ItemListBuilder();
        builder.putInt("StreamVideoQuality", videoQuality);
        builder.setIotId(deviceId);
        setProperties(builder.toJson(), callback);
    }
}
