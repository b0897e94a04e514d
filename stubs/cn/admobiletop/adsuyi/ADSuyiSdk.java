package cn.admobiletop.adsuyi;

import android.content.Context;

import cn.admobiletop.adsuyi.config.ADSuyiInitConfig;

/** Stand-in for the AdSuyi ad SDK (no registry serves it): it keeps its configuration and serves no ads. */
public class ADSuyiSdk {
    private static final ADSuyiSdk INSTANCE = new ADSuyiSdk();
    private static boolean personalizedAdEnabled;
    private ADSuyiInitConfig config;

    public static ADSuyiSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ADSuyiInitConfig config) {
        this.config = config;
    }

    /** The OAID the app's device-info controller gives, or "". */
    public String getOAID() {
        if (config == null || config.getCustomDeviceInfoController() == null) {
            return "";
        }
        String oaid = config.getCustomDeviceInfoController().getOaid();
        return oaid == null ? "" : oaid;
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        personalizedAdEnabled = enabled;
    }

    public static boolean isPersonalizedAdEnabled() {
        return personalizedAdEnabled;
    }
}
