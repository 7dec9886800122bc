package com.welretor.audioswipe.activities;

import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;

public final class SplashActivityInjector {

  public static void injectAudioService(SplashActivity target, MiscEvents audioService) {
    // Direct field write, so audioService must stay non-private.
    target.audioService = audioService;
  }
}
