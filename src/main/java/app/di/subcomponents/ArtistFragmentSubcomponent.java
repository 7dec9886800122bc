/*
 * Declares no modules of its own, so every binding that ArtistFragment's @Inject members need must
 * come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.ArtistFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects ArtistFragment fields; built through its nested factory.
 */
@Subcomponent
public interface ArtistFragmentSubcomponent extends AndroidInjector<ArtistFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the ArtistFragment
     * instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<ArtistFragment> { }

}
