package com.zennetra.picamera.bean;

/**
 * The kinds of alarm message a camera sends, with the code the cloud uses for each and the event
 * type text of a message record.
 */
public enum MessageType {
    OTHER(0, ""),
    HUMAN(1, "human"),
    MOVE(2, "move"),
    BOUNDARY(3, "boundary"),
    ZONE(4, "zone"),
    OCCLUSION1(5, "occlusion"),
    PET(6, "pet"),
    CAR(7, "car"),
    FIRE(8, "fire"),
    FALLDOWN(9, "falldown"),
    NOISE(10, "noise"),
    PHONECALL(11, "phonecall");

    private final int value;
    private final String eventType;

    MessageType(int value, String eventType) {
        this.value = value;
        this.eventType = eventType;
    }

    public int getValue() {
        return value;
    }

    public String getEventType() {
        return eventType;
    }

    /** The type of a message's event type text (its name or its code); OTHER when unknown. */
    public static MessageType fromEventType(String eventType) {
        if (eventType != null) {
            String t = eventType.trim();
            for (MessageType type : values()) {
                if (type != OTHER && (type.eventType.equalsIgnoreCase(t) || String.valueOf(type.value).equals(t))) {
                    return type;
                }
            }
        }
        return OTHER;
    }
}
