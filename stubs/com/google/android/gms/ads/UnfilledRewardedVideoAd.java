// Stand-in for Google Mobile Ads 18.x/19.x (com.google.android.gms:play-services-ads), which no
// package registry here serves. Written from this project's callers (app/ads, AudioSwipeApplication,
// AudioSwipeActivity); only the members they call exist. It never loads an advert: banners stay
// empty, rewarded videos fail to load (the listener is told so) and isLoaded() is false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** The rewarded video MobileAds hands out: every load fails with "no fill". */
class UnfilledRewardedVideoAd implements RewardedVideoAd {
    /** The error code an ad network gives when it has no advert to serve. */
    private static final int ERROR_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        Log.i(MobileAds.TAG, "loadAd(" + adUnitId + "): no advert (no fill)");
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(ERROR_NO_FILL);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void show() {
        Log.i(MobileAds.TAG, "show: no advert is loaded");
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void destroy(Context context) {
        listener = null;
    }
}
