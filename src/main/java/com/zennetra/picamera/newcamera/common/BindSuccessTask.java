/*
 * Posted by DeviceListLoadListener after the device list loads and the time zone is set; it
 * reports bind success with the stored iotId.
 */
package com.zennetra.picamera.newcamera.common;

class BindSuccessTask implements Runnable{
final DeviceListLoadListener listener;
    BindSuccessTask(DeviceListLoadListener listener){
        this.listener=listener;
    }
    @Override
    public void run() {
        listener.activity.onBindSuccess(listener.iotId);
    }
}
