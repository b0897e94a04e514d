/*
 * Holds the recording schedule as three ints read by Gson, alongside BaseResponse's fields.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 录像计划
 */
public class ScheduleConfig extends BaseResponse {

  /**
   * Because all three are ints, a missing key leaves 0, which cannot be told apart from a 0 sent
   * by the device.
   */
  @SerializedName(value = "enable")
  private int enable;    //  标识是否启用录像计划

  @SerializedName(value = "repeat")
  private int repeat;    // 重复日期

  @SerializedName(value = "time")
  private int time;       //   时间点

  public int getEnable() {
    return enable;
  }

  public int getRepeat() {
    return repeat;
  }

  public int getTime() {
    return time;
  }

  public void setEnable(int enable) {
    this.enable = enable;
  }

  public void setRepeat(int repeat) {
    this.repeat = repeat;
  }

  public void setTime(int time) {
    this.time = time;
  }
}
