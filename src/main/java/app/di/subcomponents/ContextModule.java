/*
 * Dagger module that provides, wherever Context is injected, the one Context handed to its
 * constructor.
 */
package app.di.subcomponents;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ContextModule {

    private Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    Context getContext() {
        return context;
    }

}
