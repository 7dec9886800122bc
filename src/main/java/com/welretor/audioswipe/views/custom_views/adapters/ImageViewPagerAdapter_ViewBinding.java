/*
 * Binding that ButterKnife.bind creates for the pager adapter. The constructor copies six artwork
 * views from a page into the adapter's fields, and unbind clears them again. Each lookup throws if
 * the page lacks the id or the view has another type.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;

public class ImageViewPagerAdapter_ViewBinding  implements Unbinder {
    private ImageViewPagerAdapter target;

    public ImageViewPagerAdapter_ViewBinding(ImageViewPagerAdapter target, View view) {
        this.target = target;

        // Called again for every page the adapter binds, overwriting the previous page's views in
        // the same fields.
        target.mSingleImageView = Utils.findRequiredViewAsType(view, R.id.ivAlbumArtwork, "field 'mSingleImageView'", ImageView.class);
        target.mMultiImageView = Utils.findRequiredViewAsType(view, R.id.rlMultiImageView, "field 'mMultiImageView'", FrameLayout.class);
        target.mImageQuad1 = Utils.findRequiredViewAsType(view, R.id.ivQuad1, "field 'mImageQuad1'", ImageView.class);
        target.mImageQuad2 = Utils.findRequiredViewAsType(view, R.id.ivQuad2, "field 'mImageQuad2'", ImageView.class);
        target.mImageQuad3 = Utils.findRequiredViewAsType(view, R.id.ivQuad3, "field 'mImageQuad3'", ImageView.class);
        target.mImageQuad4 = Utils.findRequiredViewAsType(view, R.id.ivQuad4, "field 'mImageQuad4'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds the target already cleared and throws IllegalStateException.
        ImageViewPagerAdapter target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target reference is dropped first so this binding no longer holds the adapter.
            this.target = null;
            target.mSingleImageView = null;
            target.mMultiImageView = null;
            target.mImageQuad1 = null;
            target.mImageQuad2 = null;
            target.mImageQuad3 = null;
            target.mImageQuad4 = null;
        }
    }
}
