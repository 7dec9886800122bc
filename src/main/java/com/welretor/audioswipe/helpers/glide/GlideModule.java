/*
 * Glide app module that, on Android 10 (API 29) and later, registers a loader that turns
 * media-store audio URIs into image streams, and turns off manifest module lookup. On older
 * versions nothing is registered, so audio URIs go to Glide's default URI loaders.
 */
package com.welretor.audioswipe.helpers.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

public final class GlideModule extends AppGlideModule {

    @Override
    public void registerComponents(
        Context context,
        Glide glide,
        Registry registry
    ) {
        // Each check throws on a null argument and names the parameter in the message.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(glide, "glide");
        Intrinsics.checkParameterIsNotNull(registry, "registry");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            Intrinsics.checkExpressionValueIsNotNull(contentResolver, "context.contentResolver");
            // Prepending puts this loader ahead of the existing Uri to InputStream loaders; its
            // handles method limits it to audio URIs.
            registry.prepend(
                Uri.class,
                InputStream.class,
                new MediaStoreAudioLoader.AudioUriLoaderFactory(contentResolver)
            );
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
