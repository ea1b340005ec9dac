// Plain stand-in of the ad SDK (reward videos) for running the game under Robolectric,
// written from the game's callers only.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    // The stand-in has every ad at hand: the listener gets a loaded and cached ad at once.
    public void loadRewardVideoAd(AdSlot slot, TTAdNative.RewardVideoAdListener listener) {
        if (slot == null) {
            listener.onError(-1, "AdSlot is null");
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd(slot);
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
        listener.onRewardVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
