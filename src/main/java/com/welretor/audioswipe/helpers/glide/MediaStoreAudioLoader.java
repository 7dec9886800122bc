package com.welretor.audioswipe.helpers.glide;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n.l;
import com.bumptech.glide.load.p.n;
import com.bumptech.glide.load.p.o;
import com.bumptech.glide.load.p.r;

import i.n.c.g_2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves image data for audio content Uris as an InputStream read through the ContentResolver.
 */
public final class MediaStoreAudioLoader implements n<Uri, InputStream> {

    public static final class AudioUriLoaderFactory implements o<Uri, InputStream> {
        private final ContentResolver resolver;

        public AudioUriLoaderFactory(ContentResolver resolver) {
            g_2.c(resolver, "resolver");
            this.resolver = resolver;
        }

        @Override
        public n<Uri, InputStream> b(r multiFactory) {
            g_2.c(multiFactory, "multiFactory");
            return new MediaStoreAudioLoader(resolver);
        }
    }

    private final ContentResolver resolver;

    private MediaStoreAudioLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    private static final class AudioStreamFetcher extends l<InputStream> {
        private final int width;
        private final int height;

        public AudioStreamFetcher(ContentResolver resolver, Uri uri, int width, int height) {
            super(resolver, uri);
            g_2.c(resolver, "resolver");
            g_2.c(uri, "uri");
            this.width = width;
            this.height = height;
        }

        @Override
        protected InputStream d(
            Uri uri,
            ContentResolver contentResolver
        ) throws FileNotFoundException {
            try {
                g_2.c(uri, "uri");
                g_2.c(contentResolver, "contentResolver");
                AssetFileDescriptor fd;
                // Capacity 1 fits the single size entry. The requested width and height are passed
                // as the size hint to the provider.
                Bundle bundle = new Bundle(1);
                bundle.putParcelable("android.content.extra.SIZE", new Point(width, height));
                // Requests any image type for the audio item. A null descriptor, or a null stream
                // from it, ends in FileNotFoundException.
                fd = contentResolver.openTypedAssetFile(uri, "image/*", bundle, null);
                if (fd != null) {
                    FileInputStream stream = fd.createInputStream();
                    if (stream != null) {
                        return stream;
                    }
                }
                throw new FileNotFoundException("FileDescriptor is null for: " + uri);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable, checked or not, without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        @Override
        protected void c(InputStream data) throws IOException {
            g_2.c(data, "data");
            data.close();
        }

        @Override
        public Class<InputStream> a() {
            return InputStream.class;
        }
    }

    @Override
    public n.a<InputStream> a(Uri model, int width, int height, i_2 options) {
        g_2.c(model, "model");
        g_2.c(options, "options");
        com.bumptech.glide.s.d_2 key = new com.bumptech.glide.s.d_2(model);
        // A new fetcher is created for each call and carries the requested width and height.
        AudioStreamFetcher fetcher = new AudioStreamFetcher(resolver, model, width, height);
        return new n.a<>(key, fetcher);
    }

    @Override
    public boolean b(Uri model) {
        g_2.c(model, "model");
        return isAudioUri(model);
    }

    private boolean isAudioUri(Uri uri) {
        return g_2.a("content", uri.getScheme())
            && g_2.a("media", uri.getAuthority())
            && uri.getPathSegments().contains("audio");
    }
}
