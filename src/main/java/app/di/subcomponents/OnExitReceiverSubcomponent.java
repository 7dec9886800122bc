/*
 * Dagger subcomponent whose factory creates an AndroidInjector supplying the @Inject dependencies
 * of an OnExitBroadcastReceiver when it runs.
 */
package app.di.subcomponents;

import com.welretor.audioswipe.receivers.OnExitBroadcastReceiver;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface OnExitReceiverSubcomponent extends AndroidInjector<OnExitBroadcastReceiver> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<OnExitBroadcastReceiver> { }

}
