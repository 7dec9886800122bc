package com.welretor.audioswipe.dagger.components;

import dagger.android.b_2;

/**
 * Receives the application instance when onCreate seeds the component.
 */
interface ApplicationInjectorBuilder extends b_2<AudioSwipeApplication> {
    void seedApplication(AudioSwipeApplication application);
}
