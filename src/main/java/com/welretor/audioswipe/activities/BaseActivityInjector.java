package com.welretor.audioswipe.activities;

import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;

public final class BaseActivityInjector {

  public static void injectService(BaseActivity target, AppEvents audioService) {
    // Direct field write, so audioServiceClient must stay non-private.
    target.audioServiceClient = audioService;
  }
}
