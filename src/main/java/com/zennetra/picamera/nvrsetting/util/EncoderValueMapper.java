package com.zennetra.picamera.nvrsetting.util;

/**
 * Rate-control values of the video encoder and the words shown for them: "CBR" is shown as
 * constant bitrate, "VBR" as variable bitrate (either case); other values are shown as they are.
 */
public final class EncoderValueMapper {

    private static final String[][] RATE_CONTROLS = {
            {"CBR", "Constant bitrate (CBR)"},
            {"VBR", "Variable bitrate (VBR)"},
    };

    private EncoderValueMapper() {
    }

    public static String toDisplayText(String value) {
        if (value == null) {
            return "";
        }
        for (String[] pair : RATE_CONTROLS) {
            if (pair[0].equalsIgnoreCase(value)) {
                return pair[1];
            }
        }
        return value;
    }

    /**
     * The value of a shown text (the inverse of toDisplayText).
     */
    public static String toValue(String displayText) {
        if (displayText == null) {
            return null;
        }
        for (String[] pair : RATE_CONTROLS) {
            if (pair[1].equals(displayText)) {
                return pair[0];
            }
        }
        return displayText;
    }
}
