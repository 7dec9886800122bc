package com.welretor.audioswipe.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.c.c_2;

import com.google.android.material.appbar.AppBarLayout;
import com.welretor.audioswipe.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.toolbar = c_2.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = c_2.c(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void a() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appBarLayout = null;
  }
}
