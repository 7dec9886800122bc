package com.welretor.audioswipe.helpers.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager whose builders are AppRequestBuilder instances.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(
        Glide glide,
        Lifecycle lifecycle,
        RequestManagerTreeNode requestManagerTreeNode,
        Context context
    ) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The casts here and in the load methods below hold only if the superclass creates its
        // builders through as.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    public AppRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public <ResourceType>
    AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes the inherited fields glide and context and this manager to the builder constructor.
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Any other options type is first copied into a new AppRequestOptions, so super.setRequestOptions always
        // receives the subclass.
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }
}
