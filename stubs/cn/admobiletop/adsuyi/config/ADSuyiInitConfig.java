package cn.admobiletop.adsuyi.config;

/** Stand-in for the AdSuyi ad SDK: its init settings. */
public class ADSuyiInitConfig {
    private String appId;
    private CustomDeviceInfoController controller;

    public String getAppId() {
        return appId;
    }

    public CustomDeviceInfoController getCustomDeviceInfoController() {
        return controller;
    }

    public static class Builder {
        private final ADSuyiInitConfig config = new ADSuyiInitConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder agreePrivacyStrategy(boolean agree) {
            return this;
        }

        public Builder isCanUseOaid(boolean can) {
            return this;
        }

        public Builder isCanUseWifiState(boolean can) {
            return this;
        }

        public Builder isCanUseLocation(boolean can) {
            return this;
        }

        public Builder isCanUsePhoneState(boolean can) {
            return this;
        }

        public Builder filterThirdQuestion(boolean filter) {
            return this;
        }

        public Builder setCustomDeviceInfoController(CustomDeviceInfoController controller) {
            config.controller = controller;
            return this;
        }

        public ADSuyiInitConfig build() {
            return config;
        }
    }
}
