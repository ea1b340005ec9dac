// Plain stand-in of the ad SDK (reward videos) for running the game under Robolectric,
// written from the game's callers only.
package com.bytedance.sdk.openadsdk;

// Nothing of the configuration is read: TTAdSdk only checks that one was given.
public class TTAdConfig {
    public static class Builder {
        public Builder appId(String id) {
            return this;
        }

        public Builder debug(boolean on) {
            return this;
        }

        public Builder useMediation(boolean on) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
