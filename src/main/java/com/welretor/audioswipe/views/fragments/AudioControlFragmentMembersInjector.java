/*
 * Assigns the argument directly with no check, so a later call replaces the earlier AudioEvents
 * and passing null clears the field.
 */
package com.welretor.audioswipe.views.fragments;

import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;

/**
 * Static setter used for injection. It writes the fragment's audioEvents field as given.
 */
public final class AudioControlFragmentMembersInjector {

  public static void injectAudioEvents(
      AudioControlFragment fragment, AudioEvents audioEvents) {
    fragment.audioEvents = audioEvents;
  }
}
