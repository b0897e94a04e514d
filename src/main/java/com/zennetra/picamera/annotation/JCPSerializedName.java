package com.zennetra.picamera.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key of a JCP reply parameter that fills this field (JcpParser.fillFields).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JCPSerializedName {
    String value();

    /** A reply without this key can't fill the bean. */
    boolean isMustExists() default true;
}
