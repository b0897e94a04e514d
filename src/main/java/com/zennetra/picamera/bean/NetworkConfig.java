/*
 * Describes a device's network setup options as read by Gson: a version, default and available
 * configuration modes, the supported network types, a QR configuration timeout and several image
 * strings. The three supports methods answer capability questions by exact, case-sensitive matches
 * of the constants against networkCapability. Each returns false when that list is null.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkConfig {

	/**
	 * A value in networkCapability must match these strings exactly, since List.contains compares
	 * with equals.
	 */
	public static final String NETWORK_WIFI_24G = "Wifi2.4G";
	public static final String NETWORK_WIFI_5G =  "Wifi5G";
	public static final String NETWORK_WIRED = "Wired";
	public static final String NETWORK_ETHERNET = "Ethernet";
	public static final String NETWORK_CELLULAR = "Cellular";

	@SerializedName("ver")
	private String version;

	@SerializedName("default_network_config_mode")
	private String defaultConfigMode;

	@SerializedName("device_network_type")
	private String deviceNetworkType;

	/**
	 * Read as a plain int, so a missing key leaves 0.
	 */
	@SerializedName("qrcode_config_timeout")
	private int qrcodeConfigTimeout;

	@SerializedName("camera_reset_image")
	private String cameraResetImage;

	@SerializedName("soundwave_wifi_config_image")
	private String soundwaveWifiConfigImage;

	@SerializedName("qrcode_wifi_config_image")
	private String qrcodeWifiConfigImage;

	@SerializedName("camera_status_light_image")
	private String cameraStatusLightImage;

	@SerializedName("wifi_route_light_image")
	private String wifiRouteLightImage;

	/**
	 * Null when the key is absent; every supports method checks for null before calling contains.
	 */
	@SerializedName("network_capability")
	private List<String> networkCapability;

	/**
	 * Holds mode names as raw strings; none of the constants above is checked against this list
	 * here.
	 */
	@SerializedName("network_config_mode")
	private List<String> networkConfigMode;

	public String getCameraResetImage() {
		return cameraResetImage;
	}

	public String getCameraStatusLightImage() {
		return cameraStatusLightImage;
	}

	public String getWifiRouteLightImage() {
		return wifiRouteLightImage;
	}

	public String getDefaultConfigMode() {
		return defaultConfigMode;
	}

	public String getDeviceNetworkType() {
		return deviceNetworkType;
	}

	public List<String> getNetworkCapability() {
		return networkCapability;
	}

	public List<String> getNetworkConfigMode() {
		return networkConfigMode;
	}

	public int getQrcodeConfigTimeout() {
		return qrcodeConfigTimeout;
	}

	public String getQrcodeWifiConfigImage() {
		return qrcodeWifiConfigImage;
	}

	public String getSoundwaveWifiConfigImage() {
		return soundwaveWifiConfigImage;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * True only when the list holds Wifi5G exactly; wifi5g or Wifi 5G gives false.
	 */
	public boolean supportsWifi5G() {
		return (networkCapability != null && networkCapability.contains(NETWORK_WIFI_5G));
	}

	/**
	 * True when either Wi-Fi band is listed. Example: [Wifi2.4G] gives true here but false from
	 * supportsWifi5G, and [Wired] gives false here but true from supportsWired.
	 */
	public boolean supportsWireless() {
		return (networkCapability != null && (networkCapability.contains(NETWORK_WIFI_24G) || networkCapability.contains(NETWORK_WIFI_5G)));
	}

	/**
	 * A null list gives false, as in the other two checks.
	 */
	public boolean supportsWired() {
		return (networkCapability != null && networkCapability.contains(NETWORK_WIRED));
	}

	public void setCameraResetImage(String cameraResetImage) {
		this.cameraResetImage = cameraResetImage;
	}

	public void setCameraStatusLightImage(String cameraStatusLightImage) {
		this.cameraStatusLightImage = cameraStatusLightImage;
	}

	public void setDefaultConfigMode(String defaultConfigMode) {
		this.defaultConfigMode = defaultConfigMode;
	}

	public void setDeviceNetworkType(String deviceNetworkType) {
		this.deviceNetworkType = deviceNetworkType;
	}

	/**
	 * Stores the given list reference as is, so later changes to that list change what the
	 * supports methods report.
	 */
	public void setNetworkCapability(List<String> networkCapability) {
		this.networkCapability = networkCapability;
	}

	public void setNetworkConfigMode(List<String> networkConfigMode) {
		this.networkConfigMode = networkConfigMode;
	}

	public void setQrcodeConfigTimeout(int qrcodeConfigTimeout) {
		this.qrcodeConfigTimeout = qrcodeConfigTimeout;
	}

	@Override
	public String toString() {
		// Quotes string values and prints the two lists through their own toString, for example
		// [Wifi2.4G, Wired].
		return "NetworkConfig{" +
				"ver='" + version + '\'' +
				", defaultNetworkConfigMode='" + defaultConfigMode + '\'' +
				", deviceNetworkType='" + deviceNetworkType + '\'' +
				", qrcodeConfigTimeout=" + qrcodeConfigTimeout +
				", cameraResetImage='" + cameraResetImage + '\'' +
				", soundwaveWifiConfigImage='" + soundwaveWifiConfigImage + '\'' +
				", qrcodeWifiConfigImage='" + qrcodeWifiConfigImage + '\'' +
				", cameraStatusLightImage='" + cameraStatusLightImage + '\'' +
				", networkCapability=" + networkCapability +
				", networkConfigMode=" + networkConfigMode +
				'}';
	}

	public void setQrcodeWifiConfigImage(String qrcodeWifiConfigImage) {
		this.qrcodeWifiConfigImage = qrcodeWifiConfigImage;
	}

	public void setSoundwaveWifiConfigImage(String soundwaveWifiConfigImage) {
		this.soundwaveWifiConfigImage = soundwaveWifiConfigImage;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
