package com.welretor.audioswipe.helpers.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m;
import com.bumptech.glide.r.f_2;

/**
 * Request manager whose builders are AppRequestBuilder instances.
 */
public class AppRequestManager extends k {

    public AppRequestManager(
        c_2 glide,
        h_2 lifecycle,
        m requestManagerTreeNode,
        Context context
    ) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> j() {
        // The casts here and in the load methods below hold only if the superclass creates its
        // builders through i.
        return (AppRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public AppRequestBuilder<Drawable> k() {
        return (AppRequestBuilder<Drawable>) super.k();
    }

    public AppRequestBuilder<Drawable> loadUri(Uri o) {
        return (AppRequestBuilder<Drawable>) super.p(o);
    }

    public AppRequestBuilder<Drawable> loadResourceId(Integer o) {
        return (AppRequestBuilder<Drawable>) super.q(o);
    }

    public AppRequestBuilder<Drawable> loadString(String o) {
        return (AppRequestBuilder<Drawable>) super.r(o);
    }

    @Override
    public <ResourceType>
    AppRequestBuilder<ResourceType> i(Class<ResourceType> o) {
        // Passes the inherited fields e and f and this manager to the builder constructor.
        return new AppRequestBuilder<>(this.e, this, o, this.f);
    }

    @Override
    protected void w(f_2 options) {
        // Any other options type is first copied into a new AppRequestOptions, so super.w always
        // receives the subclass.
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().a(options);
        }
        super.w(options);
    }
}
