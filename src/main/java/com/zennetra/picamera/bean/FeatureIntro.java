/*
 * Models a feature introduction read by Gson: a description, a list of style entries and a list of
 * setting entries. Both nested types carry an int under the key style; no code in this class links
 * a setting to the style entry with the same number.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeatureIntro {

	@SerializedName("desc")
	private String description;

	/**
	 * The JSON key is styleIntroduce; an absent key leaves the list null rather than empty, so
	 * check for null before iterating.
	 */
	@SerializedName("styleIntroduce")
	private List<StyleItem> styles;

	@SerializedName("settings")
	private List<SettingItem> settings;

	public String getDescription() {
		return description;
	}

	public List<SettingItem> getSettings() {
		return settings;
	}

	public List<StyleItem> getStyles() {
		return styles;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSettings(List<SettingItem> settings) {
		this.settings = settings;
	}

	public void setStyles(List<StyleItem> styles) {
		this.styles = styles;
	}

	public static class SettingItem {

		@SerializedName("module")
		private String module;

		@SerializedName("desc")
		private String description;

		/**
		 * An absent style key leaves 0, which cannot be told apart from an explicit 0.
		 */
		@SerializedName("style")
		private int style;

		public String getDescription() {
			return description;
		}

		public String getModule() {
			return module;
		}

		public int getStyle() {
			return style;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setModule(String module) {
			this.module = module;
		}

		public void setStyle(int style) {
			this.style = style;
		}
	}

	public static class StyleItem {
		
		@SerializedName("style")
		private int style;

		@SerializedName("desc")
		private String description;

		public String getDescription() {
			return description;
		}

		public int getStyle() {
			return style;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setStyle(int style) {
			this.style = style;
		}
	}
}
