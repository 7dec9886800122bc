/*
 * Dagger subcomponent whose factory creates an AndroidInjector filling the @Inject members of a
 * BaseActivity instance.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.activities.BaseActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface BaseActivitySubcomponent extends AndroidInjector<BaseActivity> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<BaseActivity> { }

}
