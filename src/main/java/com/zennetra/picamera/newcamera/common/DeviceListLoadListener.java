/*
 * Receives the result of the device-list request that FinalNodeActivity makes after a bind when
 * time zone sync is on. On success it first sets the camera's time zone, which blocks until the
 * device answers, then posts BindSuccessTask. On failure it posts BindSuccessFallbackTask, so both
 * outcomes end in onBindSuccess with the same iotId.
 */
package com.zennetra.picamera.newcamera.common;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.home.tabcamera.CameraInfoConverter;

class DeviceListLoadListener implements CameraInfoConverter.DeviceListCallback {
    final FinalNodeActivity activity;
     final String iotId;

    DeviceListLoadListener(FinalNodeActivity activity,String iotId){
        this.activity = activity;
        this.iotId=iotId;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onLoadedSuccess() {
        Logger.info("FinalNodeActivity", "requestDeviceList, onLoadedSuccess");
        activity.setTimeZone(iotId);
        // Posting through the activity's handler runs onBindSuccess on the handler's thread rather
        // than on this callback's thread.
        activity.handler.post(new BindSuccessTask(this));
    }

    @Override
    public void onLoadedFailure() {
        Logger.warn("FinalNodeActivity", "requestDeviceList, onLoadedFailure");
        activity.handler.post(new BindSuccessFallbackTask(this));
    }
}
