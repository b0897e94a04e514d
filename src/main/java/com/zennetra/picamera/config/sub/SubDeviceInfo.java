/*
 * Holds the channel name, existence flag and state of one sub-device for logging and display; this
 * class carries no serialization annotations.
 */
package com.zennetra.picamera.config.sub;

public class SubDeviceInfo {
    private String channelName;
    /**
     * The defaults mark an unset entry: the device is not present and state is -1. The
     * two-argument constructor leaves state at -1.
     */
    private boolean isDeviceExist = false;
    private int state = -1;

    public SubDeviceInfo(){

    }

    public SubDeviceInfo(String channelName, boolean isDeviceExist) {
        this.channelName = channelName;
        this.isDeviceExist = isDeviceExist;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getState() {
        return state;
    }

    public boolean isDeviceExist() {
        return isDeviceExist;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDeviceExist(boolean deviceExist) {
        isDeviceExist = deviceExist;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * index and order play no part here; the output shows only the channel name, the existence
     * flag and the state.
     */
    @Override
    public String toString() {
        return "SubDeviceInfo{" +
                "channelName='" + channelName + '\'' +
                ", isDeviceExist=" + isDeviceExist +
                ", state=" + state +
                '}';
    }

}
