/*
 * Describes one friend by id and name, together with the devices listed under that friend as
 * DeviceBrief entries.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendInfo {

	@SerializedName("friendId")
	private String friendId;

	@SerializedName("friendName")
	private String friendName;

	@SerializedName("devices")
	private List<DeviceBrief> devices;

	/**
	 * Returns the list as stored; it is null when the JSON has no devices key.
	 */
	public List<DeviceBrief> getDevices() {
		return devices;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setDevices(List<DeviceBrief> devices) {
		this.devices = devices;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
}
