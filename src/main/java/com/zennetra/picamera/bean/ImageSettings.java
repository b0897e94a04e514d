/*
 * Holds the camera's integer picture adjustments and a default marker as JSON fields. Every field
 * is a primitive int, so any key left out of the JSON reads back as 0, and no range is enforced
 * here.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ImageSettings {

	@SerializedName("brightness")
	private int brightness;

	@SerializedName("contrast")
	private int contrast;

	@SerializedName("saturation")
	private int saturation;

	@SerializedName("sharpness")
	private int sharpness;

	@SerializedName("flip")
	private int flip;

	/**
	 * The JSON key is all lowercase, whitebalance, while the field is camel case.
	 */
	@SerializedName("whitebalance")
	private int whiteBalance;

	/**
	 * The key default is a Java reserved word, so the field takes another name and the annotation
	 * keeps the wire key.
	 */
	@SerializedName("default")
	private int presetDefault;

	public int getBrightness() {
		return brightness;
	}

	public int getContrast() {
		return contrast;
	}

	public int getPresetDefault() {
		return presetDefault;
	}

	public int getFlip() {
		return flip;
	}

	public int getSaturation() {
		return saturation;
	}

	public int getSharpness() {
		return sharpness;
	}

	public int getWhiteBalance() {
		return whiteBalance;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public void setPresetDefault(int presetDefault) {
		this.presetDefault = presetDefault;
	}

	public void setFlip(int flip) {
		this.flip = flip;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public void setSharpness(int sharpness) {
		this.sharpness = sharpness;
	}

	public void setWhiteBalance(int whiteBalance) {
		this.whiteBalance = whiteBalance;
	}
}
