/*
 * A Gson ExclusionStrategy that lets primitives, arrays and java.* classes through. Otherwise it
 * serializes only classes annotated with TargetJsonORM and drops every field annotated with
 * IgnoreJsonORM.
 */
package com.zennetra.picamera.utils;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

public class GsonExclusionStrategy implements ExclusionStrategy {
    private final static String TAG = "GsonExclusionStrategy";

    /**
     * Prepended to the warning so the log shows which parse setup skipped the class.
     */
    private String prefix = "";

    public GsonExclusionStrategy() {

    }

    public GsonExclusionStrategy(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        if (aClass.isPrimitive()) {
            //基础类型
            return false;
        }
        if (aClass.isArray()) {
            //数组
            return false;
        }
        if (aClass.getName().startsWith("java.")) {
            //基础类型
            return false;
        }
        // Any class without TargetJsonORM is skipped; the warning is logged only when it also
        // lacks IgnoreJsonORM, so IgnoreJsonORM marks classes whose skipping is expected.
        boolean skip = aClass.getAnnotation(TargetJsonORM.class) == null;
        if (skip && aClass.getAnnotation(IgnoreJsonORM.class) == null) {
            Log.w(TAG, prefix + " parse ExclusionStrategy::shouldSkipClass true. class: " + aClass.getName());
        }
        return skip;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getAnnotation(IgnoreJsonORM.class) != null;
    }
}
