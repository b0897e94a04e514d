/*
 * Holds the device's video stream parameters: Gson reads the JSON array under video into a list of
 * VideoStream objects, one per stream, each carrying bitrate, frame rate, GOP, encoding, rate
 * control and resolution. The list is null when the key is absent.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获得视频通道的参数
 */
public class VideoConfig extends BaseResponse {

  @SerializedName(value = "video")
  private List<VideoStream> videos;

  public List<VideoStream> getVideos() {
    return videos;
  }

  public void setVideos(List<VideoStream> videos) {
    this.videos = videos;
  }

  /**
   * VideoStream is a static nested class, so Gson can create instances without an enclosing
   * VideoConfig.
   */
  public static class VideoStream {

    @SerializedName(value = "bitrate")
    private int bitrate;
    /**
     * The key default is a Java reserved word, so it maps to defaultFlag; as an int it reads 0
     * when absent.
     */
    @SerializedName(value = "default")
    private int defaultFlag;
    @SerializedName(value = "encode")
    private String encode;
    @SerializedName(value = "fps")
    private int fps;
    @SerializedName(value = "gop")
    private int gop;
    @SerializedName(value = "name")
    private String name; // 名称
    @SerializedName(value = "ratecontrol")
    private String rateControl;
    /**
     * resolution and rateControl stay strings, so their formats are left to the device and the
     * caller.
     */
    @SerializedName(value = "resolution")
    private String resolution;

    public int getBitrate() {
      return bitrate;
    }

    public String getEncode() {
      return encode;
    }

    public int getFps() {
      return fps;
    }

    public int getGop() {
      return gop;
    }

    public String getName() {
      return name;
    }

    public String getRateControl() {
      return rateControl;
    }

    public String getResolution() {
      return resolution;
    }

    public int getDefaultFlag() {
      return defaultFlag;
    }

    public void setBitrate(int bitrate) {
      this.bitrate = bitrate;
    }

    public void setEncode(String encode) {
      this.encode = encode;
    }

    public void setFps(int fps) {
      this.fps = fps;
    }

    public void setGop(int gop) {
      this.gop = gop;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setRateControl(String rateControl) {
      this.rateControl = rateControl;
    }

    public void setResolution(String resolution) {
      this.resolution = resolution;
    }

    public void setDefaultFlag(int defaultFlag) {
      this.defaultFlag = defaultFlag;
    }
  }
}
