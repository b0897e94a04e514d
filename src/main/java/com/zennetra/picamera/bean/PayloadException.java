/*
 * A checked exception that carries an arbitrary object alongside its message, so a catcher can
 * read it back with getData.
 */
package com.zennetra.picamera.bean;

public class PayloadException extends Exception {

    private Object data;

    public PayloadException(String message, Object data) {
        super(message);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
