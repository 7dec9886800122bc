// Stand-in for Google Mobile Ads 18.x/19.x (com.google.android.gms:play-services-ads), which no
// package registry here serves. Written from this project's callers (app/ads, AudioSwipeApplication,
// AudioSwipeActivity); only the members they call exist. It never loads an advert: banners stay
// empty, rewarded videos fail to load (the listener is told so) and isLoaded() is false.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/** A banner slot that stays empty. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is checked here; the library throws IllegalStateException unless the ad size and
     * unit ID are set first.
     */
    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "AdView.loadAd: no advert (no fill)");
    }

    public void destroy() {
        removeAllViews();
    }
}
