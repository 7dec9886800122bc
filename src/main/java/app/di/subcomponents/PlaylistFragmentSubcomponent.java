/*
 * Declares no modules of its own, so every binding that PlaylistFragment's @Inject members need
 * must come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.PlaylistFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects PlaylistFragment fields; built through its nested factory.
 */
@Subcomponent
public interface PlaylistFragmentSubcomponent extends AndroidInjector<PlaylistFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the PlaylistFragment
     * instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<PlaylistFragment> { }

}
