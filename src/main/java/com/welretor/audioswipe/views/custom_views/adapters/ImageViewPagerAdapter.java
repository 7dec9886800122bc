/*
 * Pager adapter that shows one album artwork page per album, loaded with Glide. Each loaded
 * drawable is handed to an optional glow view keyed by page position. With two or more albums, the
 * first page shows a two-by-two mosaic built from other albums instead of its own artwork. Each
 * page is inflated and bound through ButterKnife onto this adapter's fields, so those fields point
 * at the most recently created page. Loads are started right after binding, while the fields still
 * refer to that page.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.helpers.glide.GlideHelper;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.views.custom_views.GlowView;

import app.ui.helpers.AlbumArtUris;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Album> albums;
    private GlowView glowView;

    /**
     * Cursor for nextAlbumIndex, reset to 0 at the start of each mosaic.
     */
    private int rotationIndex;
    /**
     * Fixed at construction; later changes to the album list do not update it.
     */
    private boolean hasMultipleAlbums;

    @BindView(R.id.ivAlbumArtwork)
    ImageView mSingleImageView;
    @BindView(R.id.rlMultiImageView)
    FrameLayout mMultiImageView;
    @BindView(R.id.ivQuad1)
    ImageView mImageQuad1;
    @BindView(R.id.ivQuad2)
    ImageView mImageQuad2;
    @BindView(R.id.ivQuad3)
    ImageView mImageQuad3;
    @BindView(R.id.ivQuad4)
    ImageView mImageQuad4;

    public ImageViewPagerAdapter(Context context, ArrayList<Album> albums, GlowView glowView) {
        this.context = context;
        this.albums = albums;
        this.glowView = glowView;

        if(albums != null && albums.size() >= 2) {
            hasMultipleAlbums = true;
        }
    }

    @Override
    public int getCount() {

        // A null album list gives an empty pager.
        if(albums == null) {
            AppLogger.logError("ImageViewPagerAdap.", "mAlbums are null.");
            return 0;
        }

        return albums.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are
        // compared directly.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.viewpager_artwork_item, container, false);

            // Rebinds the shared fields to this page's views; everything below in this call uses
            // them.
            ButterKnife.bind(this, itemView);

            // Page 0 becomes the mosaic only when there are at least two albums, which
            // nextAlbumIndex needs.
            if(position == 0 && hasMultipleAlbums) {
                mSingleImageView.setVisibility(View.GONE);
                mMultiImageView.setVisibility(View.VISIBLE);
                loadQuadArtwork(albums, glowView, position);
            } else {
                mSingleImageView.setVisibility(View.VISIBLE);
                mMultiImageView.setVisibility(View.GONE);
                Uri artworkUri = AlbumArtUris.albumArtUri(albums.get(position).getArtworkId());
                GlideHelper.getRequestManager(context)
                        .loadUri(artworkUri)
                        .error(R.drawable.missing_artwork)
                        .dontAnimate()
                        .into(new DrawableImageViewTarget(mSingleImageView) {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // On clear, the glow cache gets the placeholder for this position,
                                // which may be null.
                                super.onLoadCleared(placeholder);
                                if(glowView != null) {
                                    glowView.cacheGlowDrawable(placeholder, position);
                                }
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);
                                if(glowView != null) {
                                    glowView.cacheGlowDrawable(resource, position);
                                }
                            }
                        });
            }

            // The container is cast to ViewPager. Any RuntimeException, including a failed cast or
            // inflation, is caught below, and the view, possibly unattached or null, is still
            // returned.
            ViewPager vp = (ViewPager) container;
            vp.addView(itemView);

        } catch (RuntimeException e) {
            AppLogger.logError("ImageViewPagerAdap.", "Could not instantiate the view pager item.");
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page key is the inflated root view, cast here to FrameLayout, so the page layout's
        // root must be one.
        container.removeView((android.widget.FrameLayout) object);
    }

    private void loadQuadArtwork(ArrayList<Album> albums, GlowView glowView, int position) {
        // Resetting the cursor makes every mosaic start from album 1.
        rotationIndex = 0;

        //Album 1
        Uri artworkUri = AlbumArtUris.albumArtUri(albums.get(nextAlbumIndex()).getArtworkId());
        // Only the fourth quadrant feeds the glow view, so the glow for page 0 follows that
        // album's artwork.
        GlideHelper.getRequestManager(context)
                .loadUri(artworkUri)
                .error(R.drawable.missing_artwork)
                .dontAnimate()
                .into(new DrawableImageViewTarget(mImageQuad4) {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        if(glowView != null) {
                            glowView.cacheGlowDrawable(placeholder, position);
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        if(glowView != null) {
                            glowView.cacheGlowDrawable(resource, position);
                        }
                    }
                });

        //Album 2
        artworkUri = AlbumArtUris.albumArtUri(albums.get(nextAlbumIndex()).getArtworkId());
        GlideHelper.getRequestManager(context).loadUri(artworkUri).error(R.drawable.missing_artwork).dontAnimate().into(new DrawableImageViewTarget(mImageQuad3));

        //Album 3
        artworkUri = AlbumArtUris.albumArtUri(albums.get(nextAlbumIndex()).getArtworkId());
        GlideHelper.getRequestManager(context).loadUri(artworkUri).error(R.drawable.missing_artwork).dontAnimate().into(new DrawableImageViewTarget(mImageQuad2));

        //Album 4
        artworkUri = AlbumArtUris.albumArtUri(albums.get(nextAlbumIndex()).getArtworkId());
        GlideHelper.getRequestManager(context).loadUri(artworkUri).error(R.drawable.missing_artwork).dontAnimate().into(new DrawableImageViewTarget(mImageQuad1));
    }

    // Cycles through the albums, skipping the first one
    private int nextAlbumIndex() {
        // With three albums the mosaic gets indices 1, 2, 1, 2, and with two it gets 1 four times.
        // With five or more it gets 1 to 4. A single album would yield index 1, outside the list,
        // so the mosaic is only built when there are at least two.
        rotationIndex = (rotationIndex + 1) % albums.size();

        if(rotationIndex == 0) {
            rotationIndex += 1;
        }

        return rotationIndex;
    }
}
