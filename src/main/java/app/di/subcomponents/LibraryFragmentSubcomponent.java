/*
 * Declares no modules of its own, so every binding that LibraryFragment's @Inject members need
 * must come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.LibraryFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects LibraryFragment fields; built through its nested factory.
 */
@Subcomponent
public interface LibraryFragmentSubcomponent extends AndroidInjector<LibraryFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the LibraryFragment
     * instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<LibraryFragment> { }

}
