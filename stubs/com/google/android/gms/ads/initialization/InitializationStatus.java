// Stand-in for Google Mobile Ads 18.x/19.x (com.google.android.gms:play-services-ads), which no
// package registry here serves. Written from this project's callers (app/ads, AudioSwipeApplication,
// AudioSwipeActivity); only the members they call exist. It never loads an advert: banners stay
// empty, rewarded videos fail to load (the listener is told so) and isLoaded() is false.
package com.google.android.gms.ads.initialization;

/** The callers only print it. */
public interface InitializationStatus {
}
