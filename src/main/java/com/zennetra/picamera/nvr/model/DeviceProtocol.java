/*
 * Protocol record for a channel, read and written by Gson under the short keys ch, prot, chl and
 * ass; the no-arg constructor serves Gson, and createDefault builds a fallback instance.
 */
package com.zennetra.picamera.nvr.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceProtocol {
    /**
     * 通道号
     */

    @SerializedName(value = "ch")
    private int channel;

    /**
     * 协议
     */

    @SerializedName(value = "prot")
    private String protocol;

    /**
     * 协议通道长度
     */

    @SerializedName(value = "chl")
    private int channelLength;

    @SerializedName(value = "ass")
    private List<Integer> associations;

    /**
     * Leaves both ints at 0 and protocol and associations null until they are set.
     */
    public DeviceProtocol() {
    }

    public DeviceProtocol(int channel, String protocol, int channelLength, List<Integer> associations) {
        this.channel = channel;
        this.protocol = protocol;
        this.channelLength = channelLength;
        this.associations = associations;
    }

    /**
     * Channel -1 and length 0, with a new mutable list on each call, so two defaults do not share
     * one association list.
     */
    public static DeviceProtocol createDefault() {
        return new DeviceProtocol(-1, "SKYWORTH1.0", 0, new ArrayList<Integer>());
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<Integer> getAssociations() {
        return associations;
    }

    public int getChannel() {
        return channel;
    }

    public int getChannelLength() {
        return channelLength;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setAssociations(List<Integer> associations) {
        this.associations = associations;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelLength(int channelLength) {
        this.channelLength = channelLength;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Labels use the JSON keys, not the field names.
     */
    @Override
    public String toString() {
        return "DeviceProtocol{" +
                "ch=" + channel +
                ", prot='" + protocol + '\'' +
                ", chl=" + channelLength +
                ", ass=" + associations +
                '}';
    }
}
