package com.welretor.audioswipe.helpers.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.r.a;
import com.bumptech.glide.r.f_2;

/**
 * These overrides only narrow return types to AppRequestOptions so chained calls keep this type.
 * Each cast succeeds only if the superclass returns this instance or another AppRequestOptions,
 * and otherwise throws ClassCastException.
 */
public final class AppRequestOptions extends f_2 implements Cloneable {

    @Override
    public AppRequestOptions a(a<?> o) {
        return (AppRequestOptions) super.a(o);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions clone() {
        // The cast holds only if the superclass copy keeps this runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class<?> o) {
        return (AppRequestOptions) super.f(o);
    }

    @Override
    public AppRequestOptions h(j strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    public AppRequestOptions j(l transformation) {
        return (AppRequestOptions) super.j(transformation);
    }

    @Override
    public AppRequestOptions k(int i) {
        return (AppRequestOptions) super.k(i);
    }

    @Override
    public AppRequestOptions S() {
        // Called for its effect alone. This instance is returned whatever the superclass gives
        // back, so no cast is needed.
        super.S();
        return this;
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions Y(int width, int height) {
        return (AppRequestOptions) super.Y(width, height);
    }

    @Override
    public AppRequestOptions Z(int i) {
        return (AppRequestOptions) super.Z(i);
    }

    @Override
    public AppRequestOptions a0(Drawable drawable) {
        return (AppRequestOptions) super.a0(drawable);
    }

    @Override
    public AppRequestOptions b0(g_2 o) {
        return (AppRequestOptions) super.b0(o);
    }

    @Override
    public <Y> AppRequestOptions f0(h_2<Y> option, Y value) {
        return (AppRequestOptions) super.f0(option, value);
    }

    @Override
    public AppRequestOptions g0(com.bumptech.glide.load.g_2 o) {
        return (AppRequestOptions) super.g0(o);
    }

    @Override
    public AppRequestOptions h0(float v) {
        return (AppRequestOptions) super.h0(v);
    }

    @Override
    public AppRequestOptions i0(boolean b) {
        return (AppRequestOptions) super.i0(b);
    }

    @Override
    public AppRequestOptions j0(m<Bitmap> o) {
        return (AppRequestOptions) super.j0(o);
    }

    @Override
    public AppRequestOptions n0(boolean b) {
        return (AppRequestOptions) super.n0(b);
    }
}
