/*
 * Holds the device's linkage settings, with the motion detection and object tracking modes both
 * kept as the raw strings the JSON carries.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 联动设置 <p>
 */
public class LinkageResp extends BaseResponse {

  @SerializedName(value = "alarm")
  private String alarm; // 移动侦测联动，0:没有联动，1:全屏移动侦测联动，2:局部移动侦测联动
  @SerializedName(value = "tracking")
  private String tracking; // 物体追踪联动 ，0:没有联动，3:物体追踪联动


  public String getAlarm() {
    return alarm;
  }

  public String getTracking() {
    return tracking;
  }

  public void setAlarm(String alarm) {
    this.alarm = alarm;
  }

  public void setTracking(String tracking) {
    this.tracking = tracking;
  }

  /**
   * Prints tracking before alarm and then appends BaseResponse's own string form.
   */
  @Override
  public String toString() {
    return "LinkageResp{" +
            "tracking=" + tracking +
            ", alarm=" + alarm +
            "} " + super.toString();
  }
}
