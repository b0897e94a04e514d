package com.zennetra.picamera.iotdevice.xpt20.dialog;

public class SettingDialogs {
}
