// Plain stand-in of the ad SDK (reward videos) for running the game under Robolectric,
// written from the game's callers only.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public final String appId;
    public final boolean debug, useMediation;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        debug = b.debug;
        useMediation = b.useMediation;
    }

    public static class Builder {
        private String appId;
        private boolean debug, useMediation;

        public Builder() {
        }

        public TTAdConfig.Builder appId(String id) {
            appId = id;
            return this;
        }

        public TTAdConfig.Builder debug(boolean on) {
            debug = on;
            return this;
        }

        public TTAdConfig.Builder useMediation(boolean on) {
            useMediation = on;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
