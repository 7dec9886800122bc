/*
 * Connects AlbumsFragment's three public view fields to views in an inflated layout, and clears
 * them again. The constructor finds each id in source and throws if a view is missing or has the
 * wrong type. unbind then nulls all three fields.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.FastScroller;

public class AlbumsFragment_ViewBinding implements Unbinder {
  private AlbumsFragment target;

  public AlbumsFragment_ViewBinding(AlbumsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'recyclerView'", RecyclerView.class);
    target.pbLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.pbLoadingSpinner, "field 'pbLoadingSpinner'", ProgressBar.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    AlbumsFragment target = this.target;
    // target is cleared right after this check, so a second unbind call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.pbLoadingSpinner = null;
    target.fastScroller = null;
  }
}
