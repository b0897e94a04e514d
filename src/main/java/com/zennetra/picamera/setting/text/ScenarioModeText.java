package com.zennetra.picamera.setting.text;

import android.content.Context;

import com.zennetra.picamera.R;

/**
 * The text of a detection scenario: 1 indoor, 0 outdoor.
 */
public class ScenarioModeText {

    public static String getText(Context context, int indoor) {
        return context.getString(indoor == 1 ? R.string.acct_scenario_indoor : R.string.acct_scenario_outdoor);
    }
}
