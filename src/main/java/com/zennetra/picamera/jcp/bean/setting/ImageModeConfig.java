package com.zennetra.picamera.jcp.bean.setting;

public class ImageModeConfig {

}
