/*
 * Fragment that shows the search layout. Inflation and ButterKnife binding come from BaseFragment
 * through createView. This class adds dependency injection in onAttach and a log line when the
 * view is created. Instances come from newInstance.
 */
package com.welretor.audioswipe.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

import dagger.android.support.AndroidSupportInjection;

public class SearchFragment extends BaseFragment {

  public static SearchFragment newInstance() {
    return new SearchFragment();
  }

  @Override
  public void onAttach(Context context) {
    // Injection runs before super.onAttach, so injected members exist before the later lifecycle
    // methods.
    AndroidSupportInjection.inject(this);
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The super call inflates the view through createView and binds it.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    AppLogger.logInfo("SearchFragment", "SearchFragment Created");
    return view;
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_search, container, false);
  }
}
