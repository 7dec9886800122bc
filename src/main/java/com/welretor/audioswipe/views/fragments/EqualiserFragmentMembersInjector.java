/*
 * Assigns the argument directly with no check, so a later call replaces the earlier
 * EqualiserEvents and passing null clears the fragment's equaliserService.
 */
package com.welretor.audioswipe.views.fragments;

import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEvents;

/**
 * Static setter used for injection. It writes the fragment's equaliserService field as given.
 */
public final class EqualiserFragmentMembersInjector {

  public static void injectEqualiserService(
      EqualiserFragment fragment, EqualiserEvents equaliserService) {
    fragment.equaliserService = equaliserService;
  }
}
