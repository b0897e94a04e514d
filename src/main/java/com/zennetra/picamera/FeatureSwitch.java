/*
 * Holds one process-wide on/off flag in a static field, false until setEnabled changes it.
 */
package com.zennetra.picamera;

public class FeatureSwitch {
    private static boolean enabled = false;

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        FeatureSwitch.enabled = enabled;
    }

}
