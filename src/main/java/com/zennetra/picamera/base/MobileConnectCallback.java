/*
 * Extends the SDK's IMobileConnectListener with a query for whether a connection is currently up.
 */
package com.zennetra.picamera.base;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;

public interface MobileConnectCallback extends IMobileConnectListener {
    boolean isConnected();
}
