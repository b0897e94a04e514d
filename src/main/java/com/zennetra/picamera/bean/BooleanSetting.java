/*
 * Holds one on/off flag in memory and mirrors each change to the player-mute preference through
 * PreferenceHelper; the field starts false, so call loadEnabled to read the stored value.
 */
package com.zennetra.picamera.bean;

import android.content.Context;

import com.zennetra.picamera.utils.PreferenceHelper;

public class BooleanSetting {
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;

        // Write to persistent cache right here.
        PreferenceHelper.setPlayerMute(context, enabled);
    }

    public void loadEnabled(Context context) {
        enabled = PreferenceHelper.isPlayerMute(context);
    }
}
