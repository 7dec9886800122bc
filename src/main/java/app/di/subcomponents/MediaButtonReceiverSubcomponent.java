/*
 * Dagger subcomponent whose factory builds an AndroidInjector that injects the @Inject
 * dependencies of a MediaButtonReceiver.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.media_router.MediaButtonReceiver;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface MediaButtonReceiverSubcomponent extends AndroidInjector<MediaButtonReceiver> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<MediaButtonReceiver> { }

}
