/*
 * Defines string constants only: a settings module name, vendor and protocol version labels, and
 * the command keys used to read and write camera settings and PTZ presets. Every field is a static
 * final String, so the class keeps no state and needs no instance. Setting keys follow the pattern
 * SK_SETTING_GET_x or SK_SETTING_SET_x, while PTZ keys put the action last.
 */
package com.zennetra.picamera.utils;

public class SettingKeys {
	public final static String settingModule = "setting";
	public final static String vendorName = "examplevendor";
	public final static String protocolVersion = "1.0";
	/**
	 * Both vendor version strings are vendorName in upper case followed by a version number; they
	 * are separate from protocolVersion.
	 */
	public final static String vendorVersion1 = "EXAMPLEVENDOR1.0";
	public final static String vendorVersion2 = "EXAMPLEVENDOR2.0";
	
    /* Command keys for get */
    public final static String getMotionDetect = "SK_SETTING_GET_MOTIONDETECT";
    /**
     * Most get keys have a set key that differs only in GET versus SET. Capacity, ethnet, device
     * info and shortcut have only a get form.
     */
    public final static String getHumanDetect = "SK_SETTING_GET_HUMANDETECT";
    public final static String getOcclusion = "SK_SETTING_GET_OCCLUSION";
    public final static String getObjectDetect = "SK_SETTING_GET_OBJECTDETECT";
    public final static String getCapacity = "SK_SETTING_GET_CAPACITY";
    public final static String getLoginMode = "SK_SETTING_GET_LOGINMODE";
    public final static String getRebootPlan = "SK_SETTING_GET_REBOOTPLAN";
    public final static String getLocalAccess = "SK_SETTING_GET_LOCALACCESS";
    public final static String getPassword = "SK_SETTING_GET_PASSWORD";
    public final static String getFillLight = "SK_SETTING_GET_FILLLIGHT";
    /**
     * Holds the same string as getCapacity, so both fields send the identical key, and any
     * comparison by value treats them as one command.
     */
    public final static String getCapacityAlias = "SK_SETTING_GET_CAPACITY";
    public final static String getEthnet = "SK_SETTING_GET_ETHNET";
    public final static String getOsd = "SK_SETTING_GET_OSD";
    public final static String getDeviceInfo = "SK_SETTING_GET_DEVICE_INFO";
    public final static String getShortcut = "SK_SETTING_GET_SHORTCUT";
    public final static String getLinkage = "SK_SETTING_GET_LINKAGE";
    /**
     * The _OPTION keys pair with a plain key for the same subject (video, image, volume), and only
     * the plain key has a set form. Sound has only the option key.
     */
    public final static String getVideoOption = "SK_SETTING_GET_VIDEO_OPTION";
    public final static String getVideo = "SK_SETTING_GET_VIDEO";
    public final static String getImage = "SK_SETTING_GET_IMAGE";
    public final static String getImageOption = "SK_SETTING_GET_IMAGE_OPTION";
    public final static String getRealDn = "SK_SETTING_GET_REAL_DN";
    public final static String getVolumeOption = "SK_SETTING_GET_VOLUME_OPTION";
    public final static String getVolume = "SK_SETTING_GET_VOLUME";
    public final static String getStorage = "SK_SETTING_GET_STORAGE";
    public final static String getSoundOption = "SK_SETTING_GET_SOUND_OPTION";
    public final static String getVgLineDetect = "SK_SETTING_GET_VGLINEDETECT";
    public final static String getVgRectDetect = "SK_SETTING_GET_VGRECTDETECT";

    /* Command keys for set */
    public final static String setMotionDetect = "SK_SETTING_SET_MOTIONDETECT";
    public final static String setHumanDetect = "SK_SETTING_SET_HUMANDETECT";
    public final static String setOcclusion = "SK_SETTING_SET_OCCLUSION";
    public final static String setObjectDetect = "SK_SETTING_SET_OBJECTDETECT";
    /**
     * Upgrade channel, wifi AP, upgrade, PTZ and system control keys exist only as set commands
     * here.
     */
    public final static String setUpgradeChannel = "SK_SETTING_SET_UPGRADE_CHANNEL";
    public final static String setWifiAp = "SK_SETTING_SET_WIFIAP";
    public final static String setLoginMode = "SK_SETTING_SET_LOGINMODE";
    public final static String setPassword = "SK_SETTING_SET_PASSWORD";
    public final static String setRebootPlan = "SK_SETTING_SET_REBOOTPLAN";
    public final static String setLocalAccess = "SK_SETTING_SET_LOCALACCESS";
    public final static String setUpgrade = "SK_SETTING_SET_UPGRADE";
    public final static String setFillLight = "SK_SETTING_SET_FILLLIGHT";
    /**
     * Uses the SK_SETTING_ prefix, unlike the preset keys below, which use SK_PTZ_CONFIG_.
     */
    public final static String setPtz = "SK_SETTING_SET_PTZ";
    public final static String setOsd = "SK_SETTING_SET_OSD";
    public final static String setSysCtrl = "SK_SETTING_SET_SYSCTRL";
    public final static String setLinkage = "SK_SETTING_SET_LINKAGE";
    public final static String setVideo = "SK_SETTING_SET_VIDEO";
    public final static String setImage = "SK_SETTING_SET_IMAGE";
    public final static String setVolume = "SK_SETTING_SET_VOLUME";
    public final static String setStorage = "SK_SETTING_SET_STORAGE";
    public final static String setVgLineDetect = "SK_SETTING_SET_VGLINEDETECT";
    public final static String setVgRectDetect = "SK_SETTING_SET_VGRECTDETECT";


    /* PTZ config commands */
    public final static String getPtzAzimuth = "SK_PTZ_CONFIG_AZIMUTH_GET";

    /**
     * PTZ keys end with the action (GET, SET, DEL, GO). Presets have all four actions, while
     * azimuth has only a get.
     */
    public final static String getPtzPreset = "SK_PTZ_CONFIG_PRESET_GET";
    public final static String setPtzPreset = "SK_PTZ_CONFIG_PRESET_SET";
    public final static String deletePtzPreset = "SK_PTZ_CONFIG_PRESET_DEL";
    public final static String goPtzPreset = "SK_PTZ_CONFIG_PRESET_GO";

}
