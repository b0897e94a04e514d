package com.zennetra.picamera.iotdevice.nvr;

import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.iotdevice.xpt20.Xpt20Device;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.skyhttp.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * An NVR: a SKYWORTH2.0 device whose channels are cameras of their own.
 */
public class NvrDevice extends Xpt20Device implements ChannelQueryDevice {

    public NvrDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }

    /** The channels as the IoT platform lists the devices under the NVR (at most 64). */
    @Override
    public ApiResponse<ChannelQueryResult> queryChannels() {
        ApiResponse<ChannelQueryResult> response = new ApiResponse<>();
        List<DeviceInfo2> subDevices = DeviceApi.getSubDevices(getDeviceId(), 64);
        if (subDevices == null) {
            response.setCode(-1);
            return response;
        }
        List<ChannelQueryResult.ChannelInfo> channels = new ArrayList<>();
        for (DeviceInfo2 sub : subDevices) {
            channels.add(new ChannelQueryResult.ChannelInfo(sub.getChannel(), sub.getProductKey(), sub.getDeviceName()));
        }
        ChannelQueryResult result = new ChannelQueryResult();
        result.setChannels(channels);
        response.setCode(200);
        response.setData(result);
        return response;
    }
}
