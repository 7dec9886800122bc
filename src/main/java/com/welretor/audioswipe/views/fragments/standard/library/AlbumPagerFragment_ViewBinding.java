/*
 * Connects AlbumPagerFragment's view fields to the views of an inflated layout, and disconnects
 * them again. The constructor looks up each view by ID and type in the source view, and a missing
 * or wrongly typed view fails with the quoted field name. unbind sets the same fields to null and
 * drops its reference to the fragment, so a second unbind throws IllegalStateException. The
 * fragment must not touch these fields before binding or after unbind.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.GlowView;

public class AlbumPagerFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated call is detected.
     */
    private AlbumPagerFragment target;

    public AlbumPagerFragment_ViewBinding(AlbumPagerFragment target, View source) {
        this.target = target;

        // Each ID must exist in the layout with a type that matches the field.
        target.coordingatorLayout = Utils.findRequiredViewAsType(source, R.id.coordingatorLayout, "field 'coordingatorLayout'", CoordinatorLayout.class);
        target.mGlowView = Utils.findRequiredViewAsType(source, R.id.glowView, "field 'mGlowView'", GlowView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRecyclerView'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.pbLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.pbLoadingSpinner, "field 'pbLoadingSpinner'", ProgressBar.class);
        target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'mFastScroller'", FastScroller.class);
        target.mNoContentMessage = Utils.findRequiredViewAsType(source, R.id.tvNoContentMessage, "field 'mNoContentMessage'", TextView.class);
        target.mPageIndicatorPanel = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicatorPanel, "field 'mPageIndicatorPanel'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AlbumPagerFragment target = this.target;
        // Only the first unbind clears the fields; any further call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field stops the fragment from holding the old view hierarchy. The null
        // checks in updateHeader and showAlbum rely on this.
        target.coordingatorLayout = null;
        target.mGlowView = null;
        target.fab = null;
        target.mRecyclerView = null;
        target.tvTitle = null;
        target.tvSubtitle = null;
        target.mViewPager = null;
        target.pbLoadingSpinner = null;
        target.mFastScroller = null;
        target.mNoContentMessage = null;
        target.mPageIndicatorPanel = null;
    }
}
