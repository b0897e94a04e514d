package com.evrenex.lib_link_visual;

/**
 * Keeps the cloud session's blade (the refreshed token) that the host hands over after each token
 * refresh, for the Flutter pages' cloud calls.
 */
public class CastManager {
    private static final CastManager INSTANCE = new CastManager();
    private volatile String blade;

    public static CastManager getInstance() {
        return INSTANCE;
    }

    public void setBlade(String blade) {
        this.blade = blade;
    }

    public String getBlade() {
        return blade;
    }
}
