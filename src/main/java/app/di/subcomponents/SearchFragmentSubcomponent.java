/*
 * Declares no modules of its own, so every binding that SearchFragment's @Inject members need must
 * come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.SearchFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects SearchFragment; built through its nested factory.
 */
@Subcomponent
public interface SearchFragmentSubcomponent extends AndroidInjector<SearchFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the SearchFragment
     * instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<SearchFragment> { }

}
