/*
 * Describes one encoder stream as seven ints. Each field carries a Gson SerializedName and a
 * JCPSerializedName with the same key, so both mappings share one set of names. The VideoStream
 * constructor translates response values into numeric codes: the stream name picks the id,
 * ChangeUtils maps the encoder, and reverse lookups in ProtocolUtils maps give the resolution and
 * rate-control codes.
 */
package com.zennetra.picamera.alarm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.VideoConfig;
import com.zennetra.picamera.codec.ChangeUtils;
import com.zennetra.picamera.utils.ProtocolUtils;

public class StreamConfig {
    /**
     * Gson and JCP keys are identical for every field, so renaming a key means changing both
     * annotations.
     */
    @SerializedName(value = "id")
    @JCPSerializedName(value = "id")
    private int streamId;
    @SerializedName(value = "codec")
    @JCPSerializedName(value = "codec")
    private int codec;
    @SerializedName(value = "vencsize")
    @JCPSerializedName(value = "vencsize")
    private int vencSize;
    @SerializedName(value = "fps")
    @JCPSerializedName(value = "fps")
    private int fps;
    @SerializedName(value = "gop")
    @JCPSerializedName(value = "gop")
    private int gop;
    @SerializedName(value = "fixbps")
    @JCPSerializedName(value = "fixbps")
    private int fixBps;
    @SerializedName(value = "bps")
    @JCPSerializedName(value = "bps")
    private int bps;

    public StreamConfig(){

    }

    public StreamConfig(VideoConfig.VideoStream stream) {
        // With a null stream every field stays 0, which is also the code the constructor assigns
        // to a stream named "main".
        if (stream == null) return;
        // TextUtils.equals compares null-safely. A name of "main" gives 0, while "sub", any other
        // name, or null gives 1.
        this.streamId = TextUtils.equals("main", stream.getName()) ? 0 : 1;
        this.codec = ChangeUtils.encoderCode(stream.getEncode());
        // The resolution map is searched by value, and the key found for the stream's resolution
        // string is stored, not the string itself.
        this.vencSize = ProtocolUtils.getKeyByValue(ProtocolUtils.getResolutionMap(), stream.getResolution());
        this.fps = stream.getFps();
        this.gop = stream.getGop();
        // Uses the same reverse lookup as vencSize, this time on the bitrate-mode map, so fixBps
        // holds the map key for the stream's rate-control value.
        this.fixBps = ProtocolUtils.getKeyByValue(ProtocolUtils.getBitrateModes(), stream.getRateControl());
        this.bps = stream.getBitrate();
    }

    /**
     * The accessors only read and write the fields; all translation happens in the VideoStream
     * constructor.
     */
    public int getBps() {
        return bps;
    }

    public int getCodec() {
        return codec;
    }

    public int getFixBps() {
        return fixBps;
    }

    public int getFps() {
        return fps;
    }

    public int getGop() {
        return gop;
    }

    public int getStreamId() {
        return streamId;
    }

    public int getVencSize() {
        return vencSize;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public void setFixBps(int fixBps) {
        this.fixBps = fixBps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public void setVencSize(int vencSize) {
        this.vencSize = vencSize;
    }

}
