/*
 * Fills MultiSelectFragment's mRecyclerView and fastScroller by looking up their ids in a view,
 * and unbind sets them back to null. Each lookup fails if its view is missing or has another type.
 * unbind works only once: it nulls target before clearing the fields, so a repeat call throws
 * IllegalStateException.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.FastScroller;

public class MultiSelectFragment_ViewBinding implements Unbinder {
  private MultiSelectFragment target;

  public MultiSelectFragment_ViewBinding(MultiSelectFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRecyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    MultiSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.fastScroller = null;
  }
}
