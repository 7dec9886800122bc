package com.welretor.audioswipe.helpers.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.p.a;

import i.n.c.g_2;

import java.io.InputStream;

public final class GlideModule extends a {

    @Override
    public void a(
        Context context,
        c_2 glide,
        i_2 registry
    ) {
        g_2.c(context, "context");
        g_2.c(glide, "glide");
        g_2.c(registry, "registry");

        // The audio Uri loader is registered only on Android Q and later. Older versions get no
        // such loader from this module.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            g_2.b(contentResolver, "context.contentResolver");
            registry.o(
                Uri.class,
                InputStream.class,
                new MediaStoreAudioLoader.AudioUriLoaderFactory(contentResolver)
            );
        }
    }

    @Override
    public boolean c() {
        return false;
    }
}
