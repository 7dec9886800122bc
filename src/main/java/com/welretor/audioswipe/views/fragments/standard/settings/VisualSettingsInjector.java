package com.welretor.audioswipe.views.fragments.standard.settings;

import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;

public final class VisualSettingsInjector {
  /**
   * Writes the package-private settings field, so this class must stay in the fragment's package.
   */
  public static void inject(VisualSettingsFragment visualSettingsFragment, MiscEvents settings) {
    visualSettingsFragment.settings = settings;
  }
}
