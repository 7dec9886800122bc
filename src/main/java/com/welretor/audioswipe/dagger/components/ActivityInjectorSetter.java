/*
 * Package-level bridge that lets code outside the application class store the activity injector in
 * its package-private field, replacing any earlier value.
 */
package com.welretor.audioswipe.dagger.components;

import dagger.android.DispatchingAndroidInjector;

public final class ActivityInjectorSetter {

    public static void setActivityInjector(
            AudioSwipeApplication application,
            DispatchingAndroidInjector<Object> dispatchingActivityInjector) {
        application.dispatchingActivityInjector = dispatchingActivityInjector;
    }
}
