package com.welretor.audioswipe.dagger.components;

import dagger.android.AndroidInjector;

/**
 * The application's injection graph. onCreate builds it and injects the application with it.
 */
interface AudioSwipeComponent extends AndroidInjector<AudioSwipeApplication> {
}
