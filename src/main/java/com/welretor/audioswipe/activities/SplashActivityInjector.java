package com.welretor.audioswipe.activities;

import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;

public final class SplashActivityInjector {

  public static void injectMiscEvents(SplashActivity target, MiscEvents miscEvents) {
    // Direct field write, so miscEvents must stay non-private.
    target.miscEvents = miscEvents;
  }
}
