/*
 * Dagger subcomponent whose factory produces an AndroidInjector that supplies the @Inject
 * dependencies of a DashboardMenuFragment instance.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.dashboard.DashboardMenuFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface DashboardMenuFragmentSubcomponent extends AndroidInjector<DashboardMenuFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<DashboardMenuFragment> { }

}
