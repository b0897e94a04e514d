/*
 * Holds one device's id, name and client type, each read by Gson from the JSON key of the same
 * name; a field stays null when its key is absent. FriendInfo and UserInfo2 keep lists of these.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceBrief {

	@SerializedName("deviceId")
	private String deviceId;

	@SerializedName("deviceName")
	private String deviceName;

	@SerializedName("clientType")
	private String clientType;

	public String getClientType() {
		return clientType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
