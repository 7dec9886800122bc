/*
 * Dagger subcomponent whose factory yields an AndroidInjector that fills the @Inject fields and
 * methods of a MediaRoutesFragment.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.MediaRoutesFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface MediaRoutesFragmentSubcomponent extends AndroidInjector<MediaRoutesFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<MediaRoutesFragment> { }

}
