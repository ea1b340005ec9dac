// Plain stand-in of the ad SDK (reward videos) for running the game under Robolectric,
// written from the game's callers only.
package com.bytedance.sdk.openadsdk;

// Nothing of the slot is read: the stand-in has every ad at hand.
public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String id) {
            return this;
        }

        public Builder setOrientation(int o) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
