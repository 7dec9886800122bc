/*
 * Dagger subcomponent whose nested factory creates the AndroidInjector used to supply an
 * AllAudioFragment's @Inject dependencies.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.AllAudioFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AllAudioFragmentSubcomponent extends AndroidInjector<AllAudioFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<AllAudioFragment> { }

}
