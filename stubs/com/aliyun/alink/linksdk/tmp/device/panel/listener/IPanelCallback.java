/* Stand-in for the Aliyun IoT SDK (linksdk tmp): the panel's result callback. */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
