package com.welretor.audioswipe.dagger.components;

import dagger.android.AndroidInjector;

/**
 * Receives the application instance when onCreate seeds the component.
 */
interface ApplicationInjectorBuilder extends AndroidInjector<AudioSwipeApplication> {
    void seedApplication(AudioSwipeApplication application);
    default void inject(AudioSwipeApplication application) { seedApplication(application); }
}
