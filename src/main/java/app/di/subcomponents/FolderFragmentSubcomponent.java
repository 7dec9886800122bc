/*
 * Declares no modules of its own, so every binding that FolderFragment's @Inject members need must
 * come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.FolderFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects FolderFragment fields; built through its nested factory.
 */
@Subcomponent
public interface FolderFragmentSubcomponent extends AndroidInjector<FolderFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the FolderFragment
     * instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<FolderFragment> { }

}
