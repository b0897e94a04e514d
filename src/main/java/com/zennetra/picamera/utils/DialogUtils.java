package com.zennetra.picamera.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sky.clientcommon.Logger;

/**
 * Shows a dialog fragment under a tag, replacing one already shown under that tag, and also when
 * the activity has saved its state (the dialog is then lost on restore rather than crashing).
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";

    public static void show(FragmentManager manager, DialogFragment dialog, String tag) {
        if (manager == null || dialog == null) {
            Logger.w(TAG, "show: no manager or dialog, tag " + tag);
            return;
        }
        if (dialog.isAdded()) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        Fragment old = manager.findFragmentByTag(tag);
        if (old != null) {
            ft.remove(old);
        }
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }
}
