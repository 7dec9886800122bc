/*
 * Dagger subcomponent whose factory builds an AndroidInjector that supplies SplashActivity's
 * @Inject members with their dependencies.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.activities.SplashActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<SplashActivity> { }

}
