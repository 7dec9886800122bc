package app.di.subcomponents;

import android.content.Context;

public final class ContextModuleProvideContextFactory {
  /**
   * Hands the module's context and a null-return message to Preconditions.checkNotNull.
   */
  public static Context provideContext(ContextModule instance) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.getContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
