package com.zennetra.picamera.utils;

import com.zennetra.picamera.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state that outlives a screen: the started screens (the top one gets the logout dialog)
 * and whether the mobile-network playing tip was shown in this run.
 */
public class CapacityStore {
    private final List<BaseActivity> activities = new ArrayList<>();
    private boolean playerTipMobileNetwork;

    public synchronized void attach(BaseActivity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void detach(BaseActivity activity) {
        activities.remove(activity);
    }

    public synchronized BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean hasPlayerTipMobileNetwork() {
        return playerTipMobileNetwork;
    }

    public void setPlayerTipMobileNetwork(boolean shown) {
        playerTipMobileNetwork = shown;
    }
}
