/*
 * Glide model loader that turns media-store audio URIs into an image stream, such as album art,
 * fetched through the content resolver at the requested size. The factory gives each loader it
 * builds the same resolver. buildLoadData pairs a key built from the Uri with a fetcher, and the
 * fetcher asks the provider for an image version of that URI.
 */
package com.welretor.audioswipe.helpers.glide;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.LocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class MediaStoreAudioLoader implements ModelLoader<Uri, InputStream> {

    public static final class AudioUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final ContentResolver resolver;

        public AudioUriLoaderFactory(ContentResolver resolver) {
            Intrinsics.checkParameterIsNotNull(resolver, "resolver");
            this.resolver = resolver;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            Intrinsics.checkParameterIsNotNull(multiFactory, "multiFactory");
            return new MediaStoreAudioLoader(resolver);
        }

        /**
         * Holds nothing to release.
         */
        @Override
        public void teardown() {
        }
    }

    private final ContentResolver resolver;

    private MediaStoreAudioLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    private static final class AudioStreamFetcher extends LocalUriFetcher<InputStream> {
        private final int width;
        private final int height;

        public AudioStreamFetcher(ContentResolver resolver, Uri uri, int width, int height) {
            super(resolver, uri);
            Intrinsics.checkParameterIsNotNull(resolver, "resolver");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            this.width = width;
            this.height = height;
        }

        @Override
        protected InputStream loadResource(
            Uri uri,
            ContentResolver contentResolver
        ) throws FileNotFoundException {
            try {
                Intrinsics.checkParameterIsNotNull(uri, "uri");
                Intrinsics.checkParameterIsNotNull(contentResolver, "contentResolver");
                AssetFileDescriptor fd;
                Bundle bundle = new Bundle(1);
                // The Point passes the target width and height to the provider as the preferred
                // image size, under the ContentResolver size extra.
                bundle.putParcelable("android.content.extra.SIZE", new Point(width, height));
                fd = contentResolver.openTypedAssetFile(uri, "image/*", bundle, null);
                if (fd != null) {
                    FileInputStream stream = fd.createInputStream();
                    if (stream != null) {
                        return stream;
                    }
                }
                // A missing descriptor and a missing stream both end up here.
                throw new FileNotFoundException("FileDescriptor is null for: " + uri);
            } catch (Throwable thrown) {
                // Every throwable, including the FileNotFoundException above, is rethrown
                // unchanged; the throw keyword here only satisfies the compiler, because
                // sneakyThrow never returns.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable, checked or not, without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable leaves this method
            // whatever its type.
            throw (T) thrown;
        }

        @Override
        protected void close(InputStream data) throws IOException {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // Glide calls this once it has finished with the stream the fetcher opened.
            data.close();
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        Intrinsics.checkParameterIsNotNull(options, "options");
        // The key is built from the Uri alone; width and height reach only the fetcher.
        com.bumptech.glide.signature.ObjectKey key = new com.bumptech.glide.signature.ObjectKey(model);
        AudioStreamFetcher fetcher = new AudioStreamFetcher(resolver, model, width, height);
        return new ModelLoader.LoadData<>(key, fetcher);
    }

    @Override
    public boolean handles(Uri model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        return isAudioUri(model);
    }

    private boolean isAudioUri(Uri uri) {
        return Intrinsics.areEqual("content", uri.getScheme())
            && Intrinsics.areEqual("media", uri.getAuthority())
            && uri.getPathSegments().contains("audio");
    }
}
