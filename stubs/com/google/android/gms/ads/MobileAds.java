// Stand-in for Google Mobile Ads 18.x/19.x (com.google.android.gms:play-services-ads), which no
// package registry here serves. Written from this project's callers (app/ads, AudioSwipeApplication,
// AudioSwipeActivity); only the members they call exist. It never loads an advert: banners stay
// empty, rewarded videos fail to load (the listener is told so) and isLoaded() is false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static final String TAG = "MobileAds(stand-in)";

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialize: no advert network is available");
        if (listener != null) {
            final InitializationStatus status = new InitializationStatus() {
                @Override
                public String toString() {
                    return "InitializationStatus{no adapters}";
                }
            };
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    /**
     * Each call returns a new ad here, while the library hands out one shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new UnfilledRewardedVideoAd();
    }
}
