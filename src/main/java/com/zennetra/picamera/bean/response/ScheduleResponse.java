/*
 * Adds a schedule's enable, repeat and time values to the shared reply fields. All three are kept
 * as strings exactly as the reply sends them, so callers must parse and check them, and a missing
 * key yields null.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

public class ScheduleResponse extends BaseResponse {

    @SerializedName("enable")
    private String enable;

    @SerializedName("repeat")
    private String repeat;

    @SerializedName("time")
    private String time;

    public String getEnable() {
        return enable;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getTime() {
        return time;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
