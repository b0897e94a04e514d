package com.anythink.core.api;

/** Stand-in for the TopOn ad SDK: the app's device ids for the SDK. */
public abstract class ATPrivacyConfig {
    public String getDevOaid() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevGaid() {
        return null;
    }
}
