/*
 * Base class for the app's fragments. onCreateView asks the subclass for its layout through
 * createView, binds the annotated fields of that view with ButterKnife, and keeps the Unbinder.
 * onDestroyView then releases those bindings. Subclasses must call super.onCreateView, or their
 * bound fields stay null.
 */
package com.welretor.audioswipe.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welretor.audioswipe.audioswipe.AppLogger;

public abstract class BaseFragment extends com.welretor.audioswipe.views.fragments.standard.library.BaseFragment {

  protected Unbinder unbinder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The library base class's view is ignored; the subclass's view is the one that gets bound and
    // returned.
    View view = createView(inflater, container);
    this.unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // unbinder is null when onCreateView never ran, for example if inflation failed.
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  protected void hideMenuItem(MenuItem menuItem) {
    // Any exception from setVisible is logged rather than passed to the caller.
    try {
      if (menuItem != null) {
        menuItem.setVisible(false);
      }
    } catch (Exception ex) {
      AppLogger.logError("BaseFragment", "Could not hide the menu item: " + ex);
    }
  }

  /** Inflates the fragment's layout; the returned view is bound with ButterKnife. */
  public abstract View createView(LayoutInflater inflater, ViewGroup container);
}
