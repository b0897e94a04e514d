package com.zennetra.picamera.bean.aliprotocol;

public class AliProtocolParams {

}
