package app.di.subcomponents;

import android.content.Context;

public final class ContextModuleProvideContextFactory implements h.a.a {
  /**
   * Hands the module's context and a null-return message to f.a.d_2.c.
   */
  public static Context provideContext(ContextModule instance) {
    return f.a.d_2.c(
        instance.getContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
