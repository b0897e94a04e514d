/*
 * Checks and matches the sub-devices of an NVR camera against its channels. validateChannels walks
 * a channel-keyed array, asks each sub-device that resolves to a CommonDevice for its sub-device
 * info, and blocks until every entry has answered or been skipped; each successful answer becomes
 * that camera's device state. matchChannels asks the NVR camera for its channel list, pairs each
 * given device with any channel whose dn and product key both match, and records the channel
 * number both in the returned array and on the device's CameraInfo. Both methods find cameras in
 * the app's session holder by iot id.
 */
package com.zennetra.picamera.nvr;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.sub.SubDeviceInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.nvr.ChannelQueryDevice;
import com.zennetra.picamera.iotdevice.nvr.ChannelQueryResult;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.CameraInfoManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ChannelValidator {

    private static final String TAG = "j";

    /**
     * 请求通道是否有效
     */
    public void validateChannels(SparseArray<DeviceInfo2> deviceInfoList) {
        // A null array does nothing; an empty one builds a latch of zero, so the await below
        // returns at once.
        if (deviceInfoList != null) {
            Logger.debug(TAG, "request channel valid start:" + System.currentTimeMillis());

            // One count per entry: each entry counts down once, either right here when it is
            // skipped or in ChannelCallback.onResponse when its answer arrives, so the latch
            // reaches zero only after all entries are settled.
            CountDownLatch countDownLatch = new CountDownLatch(deviceInfoList.size());

            for (int i = 0; i < deviceInfoList.size(); i++) {
                int channel = deviceInfoList.keyAt(i);
                DeviceInfo2 deviceInfo = deviceInfoList.get(channel);
                // Entries whose iot id has no camera, or whose device is not a CommonDevice, are
                // skipped and count down immediately.
                CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceInfo.getIotId());
                Logger.debug(TAG, "getSubDeviceChannelName, cameraInfo:" + cameraInfo);
                if (cameraInfo != null) {
                    BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
                    if (device != null && device instanceof CommonDevice) {
                        Logger.debug(TAG, "getOSDConfig:" + channel + ", iotId:" + deviceInfo.getIotId());
                        CommonDevice commonDevice = (CommonDevice) device;
                        // The answer comes back through the callback, which carries the channel
                        // only for logging, the iot id to find the camera again, and the shared
                        // latch.
                        commonDevice.querySubDeviceInfo(new ChannelCallback(channel, deviceInfo.getIotId(), countDownLatch));
                    }
                    else{
                        countDownLatch.countDown();
                    }
                }
                else{
                    countDownLatch.countDown();
                }
            }

            try {
                // Blocks the calling thread until the count reaches zero; if interrupted, the
                // method logs and returns early, and answers still to come go on updating cameras.
                countDownLatch.await();
                Logger.debug(TAG, "request channel valid end:" + System.currentTimeMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();

                Logger.error(TAG, "filerValidChannel:" + e.toString());
            }
        }
    }

    /**
     * Handler for one sub-device query; it keeps no result of its own and only writes to the
     * camera it looks up when the answer arrives.
     */
    class ChannelCallback extends ResponseCallback<SubDeviceInfo> {
        private int channel;
        private String iotId;
        private CountDownLatch countDownLatch;

        public ChannelCallback(int channel, String iotId, CountDownLatch latch) {
            this.channel = channel;
            this.iotId = iotId;
            this.countDownLatch = latch;
        }

        @Override
        public Class<?> getResponseClass() {
            return String.class;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void onResponse(Response2<SubDeviceInfo> response) {
            Logger.debug(TAG, "ChannelCallback:" + channel + "," + response.getMessage());
            // The camera is looked up again here instead of being passed in, so a camera no longer
            // in the session holder is not updated.
            CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            if (response.isSuccess() && cameraInfo != null) {
                SubDeviceInfo subDeviceInfo = response.getData();
                cameraInfo.setDeviceState(subDeviceInfo);
            }
            // Counted down whether or not the answer succeeded, so a failed answer still releases
            // its count.
            countDownLatch.countDown();
        }
    }

    /**
     * 通道匹配
     */
    public SparseArray<DeviceInfo2> matchChannels(CameraInfo nvrCamera, List<DeviceInfo2> deviceInfoList) {
        ChannelQueryDevice device = (ChannelQueryDevice) IotDeviceFactory.createDevice(nvrCamera);
        // Stays null, and is returned as null, when the list or the device is null or the channel
        // query fails.
        SparseArray<DeviceInfo2> dataArray = null;
        if (deviceInfoList != null && device != null) {
            ApiResponse<ChannelQueryResult> apiResponse = device.queryChannels();
            if (apiResponse.isSuccess()) {
                CameraInfoManager cameraInfoManager = App.getInstance().getSessionHolder();
                // Reuses the NVR camera's own map, so matches are added to it in place and entries
                // on other channels remain; only when it has none is a new array made, which this
                // method returns but stores nowhere.
                dataArray = nvrCamera.getDeviceMap();
                if (dataArray == null) {
                    dataArray = new SparseArray<>();
                }
                List<ChannelQueryResult.ChannelInfo> nvrChannelInfoList = apiResponse.getData().getChannels();
                if (nvrChannelInfoList != null) {
                    for (DeviceInfo2 deviceInfo : deviceInfoList) {
                        for (ChannelQueryResult.ChannelInfo channelInfo : nvrChannelInfoList) {
                            // TextUtils.equals treats two nulls as equal, so a device and a
                            // channel that both lack a dn and product key also match. Example:
                            // device dn A, key P against channels {2: A/P, 5: B/P} stores the
                            // device at key 2 and sets its channel index to 2.
                            if (TextUtils.equals(deviceInfo.getDn(), channelInfo.getDn()) &&
                                    TextUtils.equals(deviceInfo.getProductKey(), channelInfo.getProductKey())) {
                                // A later device matching the same channel replaces the earlier
                                // one at that key; a device matching several channels is stored
                                // under each, and its channel index ends as the last of them.
                                dataArray.put(channelInfo.getChannel(), deviceInfo);
                                CameraInfo cameraInfo = cameraInfoManager.getCameraById(deviceInfo.getIotId());
                                if (cameraInfo != null) {
                                    Logger.info(TAG, "setSubDeviceChannelNumber:" + deviceInfo.getIotId() + ", channel:" + channelInfo.getChannel());
                                    cameraInfo.setChannelIndex(channelInfo.getChannel());
                                } else {
                                    Logger.info(TAG, "cameraInfo is null:" + deviceInfo.getIotId() + ", dn:" + deviceInfo.getDn());
                                }
                            }
                        }
                    }
                } else {
                    Logger.debug(TAG, "nvrChannelInfoList is null");
                }
            }
        } else {
            Logger.info(TAG, "deviceInfoList is null");
        }

        return dataArray;
    }
}
