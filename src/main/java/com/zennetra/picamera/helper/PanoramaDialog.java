package com.zennetra.picamera.helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zennetra.picamera.R;
import com.zennetra.picamera.feature.FeatureFlags;

/**
 * Guards an action that would disturb a panorama being made: with none being made the action runs
 * at once, otherwise the user is asked first.
 */
public class PanoramaDialog {
    public interface Callback {
        default void onConfirm() {
        }

        default void onNext() {
        }
    }

    private final Activity activity;
    private AlertDialog dialog;

    public PanoramaDialog(Activity activity) {
        this.activity = activity;
    }

    /** Runs onConfirm, after asking while a panorama is being made. */
    public void run(Callback callback) {
        if (!FeatureFlags.isActive()) {
            callback.onConfirm();
            return;
        }
        showDialog(callback);
    }

    /** Runs onNext, after asking while a panorama is being made. */
    public void show(Callback callback) {
        if (!FeatureFlags.isActive()) {
            callback.onNext();
            return;
        }
        showDialog(callback);
    }

    public void showDialog(Callback callback) {
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.live_panorama_making)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                        callback.onNext();
                    }
                })
                .show();
    }

    public boolean isShowingDialog() {
        return dialog != null && dialog.isShowing();
    }
}
