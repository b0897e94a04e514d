package com.zennetra.picamera.bean;

import com.zennetra.picamera.message.model.MessageRecord;

/**
 * The kinds of alarm message, by the event type the message center gives them; the value is the
 * number the alarm settings use for the kind.
 */
public enum MessageType {
    MOVE(1),
    HUMAN(2),
    CAR(3),
    PET(4),
    NOISE(5),
    BOUNDARY(6),
    ZONE(7),
    FIRE(8),
    FALLDOWN(9),
    OCCLUSION1(10),
    PHONECALL(11);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The kind named by the record's event type (any case); MOVE for an unknown one. */
    public static MessageType fromRecord(MessageRecord record) {
        String type = record == null ? null : record.getEventType();
        for (MessageType t : values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return MOVE;
    }
}
