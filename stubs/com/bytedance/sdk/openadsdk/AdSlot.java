// Plain stand-in of the ad SDK (reward videos) for running the game under Robolectric,
// written from the game's callers only.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public final String codeId;
    public final int orientation;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        orientation = b.orientation;
    }

    public static class Builder {
        private String codeId;
        private int orientation;

        public Builder() {
        }

        public AdSlot.Builder setCodeId(String id) {
            codeId = id;
            return this;
        }

        public AdSlot.Builder setOrientation(int o) {
            orientation = o;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
