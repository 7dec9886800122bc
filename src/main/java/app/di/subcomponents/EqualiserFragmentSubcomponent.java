/*
 * Dagger subcomponent whose factory creates the AndroidInjector used to fill EqualiserFragment's
 * @Inject fields and methods.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.EqualiserFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface EqualiserFragmentSubcomponent extends AndroidInjector<EqualiserFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<EqualiserFragment> { }

}
