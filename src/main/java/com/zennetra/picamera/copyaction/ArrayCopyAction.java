package com.zennetra.picamera.copyaction;

import java.lang.reflect.Array;

/**
 * Copies a holder whose value is an array; the copy gets its own array.
 */
public class ArrayCopyAction extends HolderCopyAction {

    @Override
    protected Object copyValue(Object value) {
        if (value == null) {
            return null;
        }
        int n = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), n);
        System.arraycopy(value, 0, copy, 0, n);
        return copy;
    }
}
