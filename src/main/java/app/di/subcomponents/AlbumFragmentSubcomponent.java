/*
 * Declares no modules of its own, so every binding that AlbumFragment's @Inject members need must
 * come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.AlbumFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects AlbumFragment fields; built through its nested factory.
 */
@Subcomponent
public interface AlbumFragmentSubcomponent extends AndroidInjector<AlbumFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the AlbumFragment
     * instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<AlbumFragment> { }

}
