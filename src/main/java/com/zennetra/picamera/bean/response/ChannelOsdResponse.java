/*
 * Adds a channel number, a sequence number and a nested OsdConfig to the shared reply fields, all
 * read by Gson from the same JSON object.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

public class ChannelOsdResponse extends BaseResponse {

    /**
     * Channel and sequence are boxed Integer, so a reply without the key leaves null rather than
     * 0, and unboxing them unchecked throws a NullPointerException.
     */
    @SerializedName("channel")
    private Integer channel;

    @SerializedName("osd")
    private OsdConfig osd;

    @SerializedName("sequence")
    private Integer sequence;

    public Integer getChannel() {
        return channel;
    }

    public OsdConfig getOsd() {
        return osd;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public void setOsd(OsdConfig osd) {
        this.osd = osd;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

}
