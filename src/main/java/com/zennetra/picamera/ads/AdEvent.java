package com.zennetra.picamera.ads;

/**
 * What happened to an ad: loaded, clicked, closed, failed, or none to show.
 */
public class AdEvent {
    public enum Type {
        AD_LOADED,
        AD_CLICKED,
        AD_CLOSED,
        AD_ERROR,
        NO_AD
    }

    private final Type type;
    private final String message;

    public AdEvent(Type type) {
        this(type, null);
    }

    public AdEvent(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdEvent{" + type + (message != null ? ", " + message : "") + "}";
    }
}
