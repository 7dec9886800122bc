/*
 * Declares no modules of its own, so every binding that VisualSettingsFragment's @Inject members
 * need must come from the parent component.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.settings.VisualSettingsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects VisualSettingsFragment fields; built through its nested
 * factory.
 */
@Subcomponent
public interface VisualSettingsFragmentSubcomponent extends AndroidInjector<VisualSettingsFragment> {

    /**
     * This is a factory despite its name: the inherited create method takes the
     * VisualSettingsFragment instance to inject.
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<VisualSettingsFragment> { }

}
