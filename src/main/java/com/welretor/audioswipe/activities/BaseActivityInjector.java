package com.welretor.audioswipe.activities;

import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;

public final class BaseActivityInjector {

  public static void injectAppEvents(BaseActivity target, AppEvents appEvents) {
    // Direct field write, so appEvents must stay non-private.
    target.appEvents = appEvents;
  }
}
