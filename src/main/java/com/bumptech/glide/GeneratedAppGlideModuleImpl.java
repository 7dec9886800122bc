/*
 * Plugs the app's Glide configuration into Glide's startup. Option and component calls pass
 * straight through to a single GlideModule made in the constructor, no module classes are
 * excluded, and every RequestManager Glide asks for is built as an AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.welretor.audioswipe.helpers.glide.AppRequestManager;
import com.welretor.audioswipe.helpers.glide.GlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The module class Glide looks up by name (through a constructor taking the application Context).
 * It hands the module calls on to the app's GlideModule, and installs the factory that makes
 * AppRequestManager, the type GlideHelper casts Glide.with(context) to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The Context argument is not used; the delegate is created once and serves every later
        // call.
        appGlideModule = new GlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules declared in the manifest is left to the app's
        // GlideModule.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every manager this factory returns is an AppRequestManager built from the same four
        // arguments Glide passes in, so no plain RequestManager comes from it.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context) {
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
