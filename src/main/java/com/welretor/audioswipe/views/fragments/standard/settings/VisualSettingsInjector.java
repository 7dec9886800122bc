package com.welretor.audioswipe.views.fragments.standard.settings;

import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;

public final class VisualSettingsInjector {
  /**
   * Writes the package-private miscEvents field, so this class must stay in the fragment's package.
   */
  public static void inject(VisualSettingsFragment visualSettingsFragment, MiscEvents miscEvents) {
    visualSettingsFragment.miscEvents = miscEvents;
  }
}
