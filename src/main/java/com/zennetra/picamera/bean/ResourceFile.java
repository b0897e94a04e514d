/*
 * Describes one resource file by name, URL string and relative path, each read by Gson from the
 * JSON key of the same name; absent keys leave null.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class ResourceFile {

	@SerializedName("name")
	private String name;

	@SerializedName("url")
	private String url;

	@SerializedName("relativePath")
	private String relativePath;

	public String getName() {
		return name;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
