package com.welretor.audioswipe.dagger.components;

import dagger.android.c_2;

public final class ActivityInjectorSetter {

    /**
     * Overwrites any stored injector. A null argument is stored as given.
     */
    public static void setActivityInjector(
            AudioSwipeApplication application,
            c_2<Object> dispatchingActivityInjector) {
        application.dispatchingActivityInjector = dispatchingActivityInjector;
    }
}
