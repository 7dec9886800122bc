/*
 * Butter Knife view binding for QueueFragment. The constructor finds the fast scroller and the
 * recycler view in the given root view and stores them in the fragment's fields. unbind clears
 * both fields and the target, so a second unbind throws.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.EnhancedRecyclerView;
import com.welretor.audioswipe.views.custom_views.FastScroller;

public class QueueFragment_ViewBinding implements Unbinder {
  private QueueFragment target;

  public QueueFragment_ViewBinding(QueueFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from source or the view has a different
    // type.
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'fastScroller'", FastScroller.class);
    target.enhancedRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'enhancedRecyclerView'", EnhancedRecyclerView.class);
  }

  @Override
  public void unbind() {
    QueueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fastScroller = null;
    target.enhancedRecyclerView = null;
  }
}
