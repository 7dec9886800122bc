/*
 * Butter Knife binding for SettingsMenuFragment. The constructor finds rvList in the source view
 * and stores it in the fragment's recyclerView field. unbind clears that field and drops the
 * target, so a second unbind throws.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;

public class SettingsMenuFragment_ViewBinding implements Unbinder {
  private SettingsMenuFragment target;

  public SettingsMenuFragment_ViewBinding(SettingsMenuFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when rvList is missing or is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SettingsMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
