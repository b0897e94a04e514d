package com.zennetra.picamera.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the copy action that mergeFrom uses to fill this property field from another property set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoCopyAction {
    Class<? extends com.zennetra.picamera.copyaction.CopyAction> value();
}
