package cn.admobiletop.adsuyi.config;

/** Stand-in for the AdSuyi ad SDK: the app's source of device ids. */
public abstract class CustomDeviceInfoController {
    public String getOaid() {
        return null;
    }

    public String getVaid() {
        return null;
    }
}
