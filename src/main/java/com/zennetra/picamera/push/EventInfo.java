package com.zennetra.picamera.push;

/**
 * An event a device pushed: its identifier (for example "DeviceStatus") and its parameters as JSON.
 */
public class EventInfo {
    private final String identifier;
    private final String params;
    private final long time;

    public EventInfo(String identifier, String params, long time) {
        this.identifier = identifier;
        this.params = params;
        this.time = time;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getParams() {
        return params;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "EventInfo{" + identifier + ", " + params + ", " + time + "}";
    }
}
