/*
 * Posted by DeviceListLoadListener when the device list fails to load; it still reports the bind
 * as successful to the activity, with the stored iotId.
 */
package com.zennetra.picamera.newcamera.common;

class BindSuccessFallbackTask implements Runnable{
final DeviceListLoadListener listener;
    BindSuccessFallbackTask(DeviceListLoadListener listener){
        this.listener=listener;
    }
    @Override
    public void run() {
        listener.activity.onBindSuccess(listener.iotId);
    }
}
