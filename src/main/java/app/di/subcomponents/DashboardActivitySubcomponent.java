/*
 * Dagger subcomponent whose factory builds the AndroidInjector that fills DashboardActivity's
 * @Inject fields and methods with dependencies.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.activities.DashboardActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface DashboardActivitySubcomponent extends AndroidInjector<DashboardActivity> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<DashboardActivity> { }

}
