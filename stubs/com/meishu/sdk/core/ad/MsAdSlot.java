package com.meishu.sdk.core.ad;

/** Stand-in for the Meishu ad SDK: what to load. */
public class MsAdSlot {
    private String pid;
    private int width;
    private int height;

    public String getPid() {
        return pid;
    }

    public static class Builder {
        private final MsAdSlot slot = new MsAdSlot();

        public Builder setPid(String pid) {
            slot.pid = pid;
            return this;
        }

        public Builder setWidth(int width) {
            slot.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            slot.height = height;
            return this;
        }

        public Builder setIsHideSkipBtn(boolean hide) {
            return this;
        }

        public Builder setFetchCount(int count) {
            return this;
        }

        public MsAdSlot build() {
            return slot;
        }
    }
}
