package com.zennetra.picamera.annotation;

public @interface TargetJsonORM {
}
