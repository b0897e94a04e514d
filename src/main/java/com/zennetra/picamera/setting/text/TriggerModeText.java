package com.zennetra.picamera.setting.text;

import android.content.Context;

import com.zennetra.picamera.R;

/**
 * The text of a line-crossing trigger direction: 0 A to B, 1 B to A, 2 both ways.
 */
public class TriggerModeText {

    public static String getText(Context context, int direction) {
        switch (direction) {
            case 0:
                return context.getString(R.string.acct_trigger_a_to_b);
            case 1:
                return context.getString(R.string.acct_trigger_b_to_a);
            case 2:
                return context.getString(R.string.acct_trigger_both);
            default:
                return String.valueOf(direction);
        }
    }
}
