/*
 * Butter Knife binding that first lets the base binding run, then fills the activity's annotated
 * view fields from the inflated layout, and clears them again on unbind.
 */
package com.welretor.audioswipe.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.welretor.audioswipe.R;

public class AudioSwipeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AudioSwipeActivity target;

  public AudioSwipeActivity_ViewBinding(AudioSwipeActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws if the id is missing from the layout, and the string names the field
    // in that error.
    target.parentView = Utils.findRequiredView(source, R.id.parentView, "field 'parentView'");
    target.screenTintView = Utils.findRequiredView(source, R.id.screenTint, "field 'screenTintView'");
    target.activityAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'activityAdView'", AdView.class);
    target.appBarAdMarginHelper = Utils.findRequiredView(source, R.id.appBarAdMarginHelper, "field 'appBarAdMarginHelper'");
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.adLayout, "field 'adLayout'", LinearLayout.class);
  }

  @Override public void unbind() {
    AudioSwipeActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentView = null;
    target.screenTintView = null;
    target.activityAdView = null;
    target.appBarAdMarginHelper = null;
    target.adLayout = null;

    super.unbind();
  }
}
