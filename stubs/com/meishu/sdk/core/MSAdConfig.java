package com.meishu.sdk.core;

/** Stand-in for the Meishu ad SDK (no registry serves it): its init settings. */
public class MSAdConfig {
    private String appId;
    private CustomController controller;

    public String getAppId() {
        return appId;
    }

    public CustomController getCustomController() {
        return controller;
    }

    public abstract static class CustomController {
        public String getOaid() {
            return null;
        }
    }

    public static class Builder {
        private final MSAdConfig config = new MSAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int mode) {
            return this;
        }

        public Builder enableOaid(boolean enable) {
            return this;
        }

        public Builder customController(CustomController controller) {
            config.controller = controller;
            return this;
        }

        public MSAdConfig build() {
            return config;
        }
    }
}
