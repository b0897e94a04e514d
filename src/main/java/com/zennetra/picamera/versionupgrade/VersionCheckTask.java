/*
 * Reads the version code last written to private preferences. If it is already 20402 or more,
 * nothing happens. Otherwise the current build's version code is written, and when no code was
 * stored yet, the empty upgrade step runs first.
 */
package com.zennetra.picamera.versionupgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BuildConfig;

public class VersionCheckTask implements Runnable {

    private static final String PREFERENCE_NAME = "picamera_version";

    /**
     * Runs the first-launch upgrade task once and records the stored version code.
     */
    @Override
    public void run() {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final int lastExecuteVersionCode = sp.getInt("versionCode", -1);
        // Example: a stored 20402 returns without writing, so later builds leave the stored code
        // as it is; a stored 20000 skips the upgrade step but is overwritten.
        if (lastExecuteVersionCode >= 20402) {
            return;
        }
        if (-1 == lastExecuteVersionCode) {//first running code.
            //no action
            UpgradeTask task = new EmptyUpgradeTask();
            task.execute();
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("versionCode", BuildConfig.VERSION_CODE);
        editor.apply();
    }
}
