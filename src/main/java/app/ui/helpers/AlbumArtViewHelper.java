/*
 * Shows album artwork in an ImageView through Glide and copies the same drawable into an optional
 * GlowView. setArtwork hands a ready drawable to Glide as the placeholder, center-scaled, with the
 * masked glow; setArtworkUri loads a URI fit-centered, with a missing-artwork error drawable and
 * the plain glow. Each call builds a fresh target whose callbacks read useMask when Glide calls
 * back, not when the request starts. setVisible, unlike the glow callbacks, expects a non-null
 * GlowView.
 */
package app.ui.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.helpers.glide.GlideHelper;
import com.welretor.audioswipe.views.custom_views.GlowView;

public class AlbumArtViewHelper {

    /**
     * Set to true by setArtwork and false by setArtworkUri; selects the masked or unmasked glow
     * setter.
     */
    private boolean useMask;
    private final Context context;
    private final ImageView imageView;
    private final GlowView glowView;

    public AlbumArtViewHelper(Context context, ImageView imageView, GlowView glowView) {
        this.context = context;
        this.imageView = imageView;
        this.glowView = glowView;
    }

    /**
     * Creates the artwork target.
     *
     * @return the artwork target.
     */
    private DrawableImageViewTarget createArtworkTarget() {
        // Each callback first lets the base target put the drawable into the ImageView, then
        // mirrors that same drawable into the glow.
        return new DrawableImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                // Receives whatever drawable Glide passes to onLoadFailed, so the glow still
                // follows the image view on failure.
                showGlowDrawable(placeholder);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                showGlideDrawable(resource);
            }
        };
    }

    private void showGlowDrawable(Drawable drawable) {
        if (glowView != null) {
            if (useMask) {
                glowView.setDrawableForGlowWithMask(drawable);
            } else {
                glowView.setDrawableForGlow(drawable);
            }
        }
    }

    private void showGlideDrawable(Drawable drawable) {
        if (glowView != null) {
            if (useMask) glowView.setDrawableForGlowWithMask(drawable);
            else glowView.setGlideDrawableForGlow(drawable);
        } else {
            AppLogger.logError("AlbumAViewHelper", "GlowView is null.");
        }
    }

    /**
     * Sets the artwork scaling to center.
     */
    private void setCenterScale() {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    /**
     * Sets the artwork scaling to fitCenter.
     */
    private void setFitCenterScale() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Sets the artwork for the image view.
     *
     * @param drawable the drawable to show as album artwork.
     */
    public void setArtwork(Drawable drawable) {
        setCenterScale();
        // Must be set before the request so the callbacks pick the masked glow for this drawable.
        useMask = true;
        GlideHelper.getRequestManager(context)
                .load("")
                .placeholder(drawable)
                .dontAnimate()
                .into(createArtworkTarget());
    }

    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        imageView.setVisibility(visibility);
        // No null check on glowView here, unlike the glow helpers above.
        glowView.setVisibility(visibility);
    }

    public void setArtworkUri(Uri uri) {
        AppLogger.logDebug("AlbumAViewHelper", "Setting album artwork: " + uri);
        setFitCenterScale();
        useMask = false;
        GlideHelper.getRequestManager(context)
                .load(uri)
                .error(R.drawable.missing_artwork)
                .dontAnimate()
                .into(createArtworkTarget());
    }
}
