package com.welretor.audioswipe.helpers.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.r.a;

/**
 * These overrides narrow return types to AppRequestBuilder so chained calls keep this type. The
 * casts succeed only when the superclass returns this instance or another AppRequestBuilder, and
 * otherwise throw ClassCastException.
 */
public class AppRequestBuilder<TranscodeType>
        extends j<TranscodeType> implements Cloneable {

    /**
     * Package-private. AppRequestManager.i is the place that creates instances.
     */
    AppRequestBuilder(
        c_2 glide,
        k requestManager,
        Class<TranscodeType> transcodeClass,
        Context context
    ) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(com.bumptech.glide.r.e_2<TranscodeType> o) {
        // Returns this rather than the superclass result, so chaining always continues on this
        // same instance.
        super.o0(o);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(a<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.a(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast holds only if the superclass copy keeps this runtime class.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(Class<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.f(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(com.bumptech.glide.load.o.j o) {
        return (AppRequestBuilder<TranscodeType>) super.h(o);
    }

    /**
     * This is not an override. It calls super.i() and narrows the result to this builder type.
     */
    public AppRequestBuilder<TranscodeType> applyBaseOption() {
        return (AppRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public AppRequestBuilder<TranscodeType> j(l o) {
        return (AppRequestBuilder<TranscodeType>) super.j(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(int i) {
        return (AppRequestBuilder<TranscodeType>) super.k(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> B0(Uri o) {
        // Like o0, D0 and E0, this returns this instead of the superclass result, so the chain
        // always stays on this instance.
        super.B0(o);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(Integer o) {
        return (AppRequestBuilder<TranscodeType>) super.C0(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> D0(Object o) {
        super.D0(o);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> E0(String o) {
        super.E0(o);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> T() {
        return (AppRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.Y(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(int i) {
        return (AppRequestBuilder<TranscodeType>) super.Z(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(Drawable o) {
        return (AppRequestBuilder<TranscodeType>) super.a0(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b0(g_2 o) {
        return (AppRequestBuilder<TranscodeType>) super.b0(o);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> f0(h_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.f0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(com.bumptech.glide.load.g_2 o) {
        return (AppRequestBuilder<TranscodeType>) super.g0(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0(float v) {
        return (AppRequestBuilder<TranscodeType>) super.h0(v);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i0(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.i0(b);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j0(m<Bitmap> o) {
        return (AppRequestBuilder<TranscodeType>) super.j0(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.n0(b);
    }
}
