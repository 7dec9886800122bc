/*
 * Produces a soft colour glow by shrinking a source image to 4 by 4 pixels and stretching that
 * tiny bitmap with filtering across the whole view. The bitmap onDraw reads can come straight from
 * a drawable, from a per-index cache filled by cacheGlow and selected with setActiveGlowIndex, or
 * from a solid colour in setColour. When the mask flag is set, a fog texture is tiled over the
 * stretched glow. Failures are logged, and the view draws nothing while no glow bitmap is held.
 */
package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

public class GlowView extends View {
    private Bitmap                  glowBitmap;
    private SparseArray<Bitmap>     glowBitmaps;
    private Bitmap                  maskBitmap;
    private Paint                   glowPaint;
    private Paint                   maskPaint;
    private BitmapShader            maskShader;
    private int                     viewWidth = 0;
    private int                     viewHeight = 0;
    private int                     activeIndex = 0;
    /**
     * Only the drawable setters change this flag; setColour and the cached glows keep whatever was
     * set last.
     */
    private boolean                 useMask;


    public GlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaskPaint();
        initGlowPaint();
    }

    private Bitmap toBitmap(Drawable drawable) {
        // Renders any drawable at its intrinsic size into a new bitmap; a drawable reporting no
        // intrinsic size gives -1, which createBitmap rejects with an exception that the caller
        // catches and logs.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        try {
            // Filtering is off here; the blur comes later from the filtered glowPaint when the 4
            // by 4 result is stretched. A failure yields null, which onDraw treats as no glow.
            return Bitmap.createScaledBitmap(bitmap, 4, 4, false);
        } catch (Exception e) {
            AppLogger.logError("GlowView", "Unable to prepare the scaled drawable." + e);
            return null;
        }
    }

    /**
     * Initializes the fog mask paint that can be drawn over the glow.
     */
    private void initMaskPaint() {
        this.maskBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.mask_fog);
        this.maskShader = new BitmapShader(this.maskBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        this.maskPaint = new Paint();
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setFilterBitmap(true);
        this.maskPaint.setDither(true);
        this.maskPaint.setShader(this.maskShader);
    }

    private void initGlowPaint() {
        this.glowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.glowPaint.setAntiAlias(true);
        this.glowPaint.setFilterBitmap(true);
        this.glowPaint.setDither(true);
    }

    private float getScaledHeight() {
        // Integer division runs before the one percent margin: a height of 1002 gives 250 times
        // 1.01, 252.5, so the 4 pixel bitmap spans 1010 pixels.
        return this.viewHeight / 4 * 1.01f;
    }

    private float getScaledWidth() {
        return this.viewWidth / 4 * 1.01f;
    }

    public void cacheGlow(final Bitmap bitmap, final int index) {
        try {
            if (this.glowBitmaps == null) {
                this.glowBitmaps = new SparseArray<>();
            }

            // Only the first bitmap stored for an index is kept; a null from a failed scale leaves
            // the slot open for a later retry.
            if (this.glowBitmaps.get(index) == null) {
                this.glowBitmaps.put(index, scaleBitmap(bitmap));
            }

            if (index == this.activeIndex) {
                this.glowBitmap = this.glowBitmaps.get(index);
                invalidate();
            }
        } catch (RuntimeException e) {
            AppLogger.logError("GlowView", "Could not prepare the glow bitmap. " + e);
        }
    }

    public void cacheGlowDrawable(final Drawable drawable, final int index) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            cacheGlow(bitmap, index);
        } else {
            AppLogger.logError("GlowView", "Drawable is not a bitmap drawable.");
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.glowBitmap == null) {
            return;
        }

        try {
            // Scaling inside save and restore keeps the mask below in unscaled view coordinates,
            // so its repeating shader tiles the fog at its own size over the whole canvas.
            canvas.save();
            canvas.scale(getScaledWidth(), getScaledHeight());
            canvas.drawBitmap(this.glowBitmap, 0, 0, glowPaint);
            canvas.restore();
            if (this.useMask) {
                //Draw the mask over the image.
                canvas.drawPaint(this.maskPaint);
            }
        } catch (Exception e) {
            AppLogger.logError("GlowView", "Could not calculate the gradient. " + e);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setActiveGlowIndex(final int index) {
        // The index is stored even when nothing is cached for it yet, so a later cacheGlow with
        // that index shows its bitmap at once.
        this.activeIndex = index;

        if (this.glowBitmaps != null) {
            Bitmap bitmap = this.glowBitmaps.get(index);
            if (bitmap != null) {
                this.glowBitmap = bitmap;
                invalidate();
            }
        }
    }

    public void setColour(int glowColor) {
        if (this.glowBitmap == null) {
            this.glowBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
        // An existing glow bitmap is recoloured in place rather than replaced, so if it came from
        // the cache, that cached entry now holds the solid colour as well.
        this.glowBitmap.eraseColor(glowColor);
        invalidate();
    }

    public void setDrawableForGlow(final Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                this.useMask = false;
                this.glowBitmap = scaleBitmap(((BitmapDrawable) drawable).getBitmap());
                invalidate();
            } else {
                AppLogger.logError("GlowView", "Drawable is not a bitmap drawable.");
            }
        } catch (Exception e) {
            AppLogger.logError("GlowView", "Unable to set the drawable." + e);
        }
    }

    public void setDrawableForGlowWithMask(final Drawable drawable) {
        try {
            // The flag is set before conversion, so if toBitmap throws, the mask stays on over the
            // previous glow.
            this.useMask = true; //We need to mask out the image
            this.glowBitmap = scaleBitmap(toBitmap(drawable));
            invalidate();
        } catch (Exception e) {
            AppLogger.logError("GlowView", "Unable to set the drawable." + e);
        }
    }

    public void setGlideDrawableForGlow(final Drawable drawable) {
        try {
            this.useMask = false;
            // getCurrent returns the drawable a container is actually showing; anything other than
            // a BitmapDrawable makes the cast throw, which is logged and leaves the previous
            // bitmap with the mask already switched off.
            this.glowBitmap = scaleBitmap(((BitmapDrawable) drawable.getCurrent()).getBitmap());
            invalidate();
        } catch (Exception e) {
            AppLogger.logError("GlowView", "Unable to set the drawable." + e);
        }
    }
}
