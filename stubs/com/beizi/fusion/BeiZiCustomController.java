package com.beizi.fusion;

/** Stand-in for the Beizi ad SDK: what the SDK may read. */
public abstract class BeiZiCustomController {
    public boolean isCanUseLocation() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUseOaid() {
        return false;
    }

    public boolean isCanUseGaid() {
        return false;
    }
}
