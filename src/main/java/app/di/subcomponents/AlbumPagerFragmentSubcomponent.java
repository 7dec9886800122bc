/*
 * Dagger subcomponent whose factory builds an AndroidInjector that fills the @Inject fields and
 * methods of an AlbumPagerFragment.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AlbumPagerFragmentSubcomponent extends AndroidInjector<AlbumPagerFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<AlbumPagerFragment> { }

}
