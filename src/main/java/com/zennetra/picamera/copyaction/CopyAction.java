package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.property.value.DataHolder;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Fills one property of a property set from the same property of another set (the defaults):
 * a property the device did not report, or reported empty, takes the other one. The subclasses
 * name the kind of property each field holds.
 */
public class CopyAction {

    /** Returns the holder to keep: target when it has a value, else source. */
    public DataHolder<?> copy(DataHolder<?> target, DataHolder<?> source) {
        if (source == null || isEmpty(source.getValue())) {
            return target;
        }
        if (target == null || isEmpty(target.getValue())) {
            return source;
        }
        return target;
    }

    protected boolean isEmpty(Object value) {
        if (value == null) return true;
        if (value.getClass().isArray()) return Array.getLength(value) == 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        return false;
    }
}
