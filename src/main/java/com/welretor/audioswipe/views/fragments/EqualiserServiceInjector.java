package com.welretor.audioswipe.views.fragments;

import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEvents;

/**
 * Static setter used for injection. It writes the fragment's equaliserService field as given.
 */
public final class EqualiserServiceInjector {

  public static void injectEqualiserService(
      EqualiserFragment fragment, EqualiserEvents equaliserServiceController) {
    fragment.equaliserService = equaliserServiceController;
  }
}
