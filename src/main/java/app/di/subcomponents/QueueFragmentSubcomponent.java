/*
 * Dagger subcomponent whose factory produces the AndroidInjector that fills QueueFragment's
 * @Inject fields and methods with dependencies.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.views.fragments.standard.library.QueueFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface QueueFragmentSubcomponent extends AndroidInjector<QueueFragment> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<QueueFragment> { }

}
