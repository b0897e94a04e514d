package com.zennetra.picamera.annotation;

import com.zennetra.picamera.copyaction.CopyAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How DeviceProperty.mergeFrom fills this property from another property set (the defaults).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AutoCopyAction {
    Class<? extends CopyAction> value();
}
