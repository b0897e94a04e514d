package com.zennetra.picamera.device;

public class AgreementReporter {
}
