/*
 * Holds a recording mode and a recording duration as plain ints read from the JSON keys mode and
 * duration; a missing key reads as 0.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class RecordConfig {

	@SerializedName("mode")
	private int mode; //录像模式

	@SerializedName("duration")
	private int duration; //录像时长

	public int getDuration() {
		return duration;
	}

	public int getMode() {
		return mode;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
