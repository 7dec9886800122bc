/*
 * Fills MediaRoutesFragment's lvReceivers and pbLoadingSpinner by looking up their ids in a view,
 * and unbind sets them back to null. Each lookup fails if the view is missing or has another type.
 * unbind works only once: it nulls target first, so a second call throws.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;

public class MediaRoutesFragment_ViewBinding implements Unbinder {
  private MediaRoutesFragment target;

  public MediaRoutesFragment_ViewBinding(MediaRoutesFragment target, View source) {
    this.target = target;

    target.lvReceivers = Utils.findRequiredViewAsType(source, R.id.lvReceivers, "field 'lvReceivers'", ListView.class);
    target.pbLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.pbLoadingSpinner, "field 'pbLoadingSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MediaRoutesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvReceivers = null;
    target.pbLoadingSpinner = null;
  }
}
