/*
 * Fills PlaylistsFragment's three view fields with views looked up by id in a given root, and sets
 * them back to null on unbind.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.FastScroller;

public class PlaylistsFragment_ViewBinding implements Unbinder {
  private PlaylistsFragment target;

  public PlaylistsFragment_ViewBinding(PlaylistsFragment target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type to be present, and the string names the
    // field in any error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRecyclerView'", RecyclerView.class);
    target.pbLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.pbLoadingSpinner, "field 'pbLoadingSpinner'", ProgressBar.class);
    target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'mFastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    PlaylistsFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.pbLoadingSpinner = null;
    target.mFastScroller = null;
  }
}
