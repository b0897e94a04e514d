// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player.bean;

/** What the player knows about the stream now; bitRate in bits per second. */
public class LVPlayInfo {
    public int bitRate;
    public int fps;
}
