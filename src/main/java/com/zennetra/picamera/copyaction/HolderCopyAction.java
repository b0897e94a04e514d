package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.property.value.BoxedValue;

/**
 * Copies a holder into a new holder of the same class with the same value and time.
 */
public class HolderCopyAction implements CopyAction {

    @SuppressWarnings("unchecked")
    @Override
    public Object copy(Object source) {
        BoxedValue<Object> from = (BoxedValue<Object>) source;
        try {
            BoxedValue<Object> to = from.getClass().getDeclaredConstructor().newInstance();
            to.setValue(copyValue(from.getValue()));
            to.setTime(from.getTime());
            return to;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Object copyValue(Object value) {
        return value;
    }
}
