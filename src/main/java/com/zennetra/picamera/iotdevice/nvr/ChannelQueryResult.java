package com.zennetra.picamera.iotdevice.nvr;

import java.util.List;

/**
 * The channels of an NVR: the device (product key and device name) on each channel number.
 */
public class ChannelQueryResult {
    private List<ChannelInfo> channels;

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    public static class ChannelInfo {
        private final int channel;
        private final String productKey;
        private final String dn;

        public ChannelInfo(int channel, String productKey, String dn) {
            this.channel = channel;
            this.productKey = productKey;
            this.dn = dn;
        }

        public int getChannel() {
            return channel;
        }

        public String getProductKey() {
            return productKey;
        }

        public String getDn() {
            return dn;
        }
    }
}
