package com.zennetra.picamera.jcp.bean;

public class EthernetConfig {

}
