/*
 * Dagger subcomponent whose factory yields an AndroidInjector that injects the dependencies
 * declared with @Inject in AudioControlFragment.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.AudioControlFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AudioControlFragmentSubcomponent extends AndroidInjector<AudioControlFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<AudioControlFragment> { }

}
