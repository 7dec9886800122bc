/*
 * Binds the list, loading spinner and fast scroller fields of an ArtistsFragment to views under a
 * root view, and clears the same fields again on unbind.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.FastScroller;

public class ArtistsFragment_ViewBinding implements Unbinder {
    private ArtistsFragment target;

    public ArtistsFragment_ViewBinding(ArtistsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is absent under
        // the root view or the view has another type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRecyclerView'", RecyclerView.class);
        target.pbLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.pbLoadingSpinner, "field 'pbLoadingSpinner'", ProgressBar.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'fastScroller'", FastScroller.class);
    }

    @Override
    public void unbind() {
        ArtistsFragment target = this.target;
        // The target is cleared before the fields, so a second unbind finds it null and throws
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.pbLoadingSpinner = null;
        target.fastScroller = null;
    }
}
