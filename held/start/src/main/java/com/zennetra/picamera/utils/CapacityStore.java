package com.zennetra.picamera.utils;

import com.zennetra.picamera.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide state of the running app: the started screens (the top one gets app-wide notices
 * such as "token invalid") and whether the mobile-data warning was already shown this run.
 */
public class CapacityStore {
    private final List<WeakReference<BaseActivity>> started = new ArrayList<>();
    private boolean playerTipMobileNetwork = false;

    /** A screen became visible; it is now the top one. */
    public synchronized void attach(BaseActivity activity) {
        detach(activity);
        started.add(new WeakReference<>(activity));
    }

    public synchronized void detach(BaseActivity activity) {
        Iterator<WeakReference<BaseActivity>> it = started.iterator();
        while (it.hasNext()) {
            BaseActivity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    /** The last visible screen that is still there, or null. */
    public synchronized BaseActivity getTopActivity() {
        for (int i = started.size() - 1; i >= 0; i--) {
            BaseActivity a = started.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    public synchronized boolean hasPlayerTipMobileNetwork() {
        return playerTipMobileNetwork;
    }

    public synchronized void setPlayerTipMobileNetwork(boolean shown) {
        playerTipMobileNetwork = shown;
    }
}
