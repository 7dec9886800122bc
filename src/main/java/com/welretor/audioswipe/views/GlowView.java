/*
 * Shows a glow built from an image: each setter shrinks its source to a 10x10 bitmap and
 * invalidates, and onDraw stretches that bitmap across the view using the size captured in
 * onSizeChanged. Setters log and swallow failures, leaving the previous glow bitmap in place.
 */
package com.welretor.audioswipe.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.m;
import com.welretor.audioswipe.audioswipe.Logger;

/**
 * Draws a small downscaled copy of an image, scaled up over the view as a glow.
 */
public class GlowView extends View {

    private Bitmap glowBitmap;
    /**
     * Stays 0 until the first layout, so a draw before then scales the bitmap to nothing.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public GlowView(Context context) {
        super(context);
    }

    public GlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GlowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
        viewWidth = width;
        viewHeight = height;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        try {
            if (glowBitmap != null) {
                canvas.save();
                // Scaling by size over 10 maps the 10x10 bitmap onto the whole view; a 300x200
                // view gives factors 30 and 20, so each source pixel covers a 30x20 block.
                canvas.scale(viewWidth / 10f, viewHeight / 10f);
                canvas.drawBitmap(glowBitmap, 0, 0, null);
                canvas.restore();
            } else {
                Logger.error("GlowView", "mGlowBitmap is null.");
            }
        } catch (Exception e) {
            Logger.error("GlowView", "Could not calculate the gradient. " + e);
        }
    }

    public void setBitmapForGlow(Bitmap bitmap){
        Logger.info("GlowView", "Drawable assigned to GlowView");
        try {
            // Passing false turns off filtering while shrinking; a null bitmap makes the call
            // throw, which is only logged here.
            glowBitmap = Bitmap.createScaledBitmap(bitmap, 10, 10, false);
            this.invalidate();
        } catch (Exception e) {
            Logger.error("GlowView", "Unable to set the drawable." + e);
        }
    }

    public void setGlideDrawableForGlow(Drawable drawable){
        Logger.info("GlowView", "Drawable assigned to GlowView");
        try {
            // The drawable's current state must be of type m, otherwise the cast throws and only a
            // log entry results.
            m glideDrawable = (m) drawable.getCurrent();
            glowBitmap = Bitmap.createScaledBitmap(glideDrawable.b(), 10, 10, false);
            this.invalidate();
        } catch (Exception e) {
            Logger.error("GlowView", "Unable to set the drawable." + e);
        }
    }

    public void setDrawableForGlow(Drawable drawable){
        Logger.info("GlowView", "Drawable assigned to GlowView");

        try {
            // Only bitmap-backed drawables are accepted; any other drawable type is logged and
            // ignored.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    glowBitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 10, 10, false);
                    this.invalidate();
                } else {
                    Logger.error("GlowView", "Bitmap is null.");
                }
            } else {
                Logger.error("GlowView", "Drawable is not a bitmap drawable.");
            }
        } catch (Exception e) {
            Logger.error("GlowView", "Unable to set the drawable." + e);
        }
    }
}
