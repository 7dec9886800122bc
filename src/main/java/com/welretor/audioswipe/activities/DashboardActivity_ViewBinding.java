/*
 * Binds three views of the dashboard layout onto a DashboardActivity and clears them again, on top
 * of the base activity binding. The constructor lets the superclass bind its own views first, then
 * looks each view up by id in the given source view.
 */
package com.welretor.audioswipe.activities;

import android.view.View;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.ClockView;

public class DashboardActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DashboardActivity target;

  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is a required one, so a layout without one of these ids fails here instead of
    // leaving a null field.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    target.screenTintView = Utils.findRequiredView(source, R.id.dashboardFullscreenContainer, "field 'screenTintView'");
    target.clock = Utils.findRequiredViewAsType(source, R.id.clockDashboard, "field 'clock'", ClockView.class);
  }

  @Override
  public void unbind() {
    DashboardActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.screenTintView = null;
    target.clock = null;

    super.unbind();
  }
}
