/*
 * Dagger subcomponent whose factory produces the AndroidInjector that supplies
 * AudioSwipeActivity's @Inject fields and methods with dependencies.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.activities.AudioSwipeActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AudioSwipeActivitySubcomponent extends AndroidInjector<AudioSwipeActivity> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<AudioSwipeActivity> { }

}
