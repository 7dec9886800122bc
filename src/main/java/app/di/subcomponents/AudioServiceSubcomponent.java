/*
 * Dagger subcomponent whose factory creates an AndroidInjector for AudioService, filling that
 * service's @Inject members when invoked.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.audioswipe.audio_service.AudioService;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AudioServiceSubcomponent extends AndroidInjector<AudioService> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<AudioService> { }

}
