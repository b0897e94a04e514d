package com.zennetra.picamera.record.model;

public class RecordFile {

}
