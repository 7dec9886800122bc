/*
 * Connects the EqualiserFragment's layout to the fragment. The constructor looks up eight views
 * and stores them in the fragment's fields. It also wires three listeners: selecting a spinner
 * item calls onPresetSpinnerItemSelected, and the reset and apply buttons call their click
 * handlers. It keeps references to those three views so unbind can detach the listeners. unbind
 * may run only once per binding.
 */
package com.welretor.audioswipe.views.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;

public class EqualiserFragment_ViewBinding implements Unbinder {
  private EqualiserFragment target;

  /**
   * Kept only so unbind can remove the item-selected listener.
   */
  private View presetsView;

  private View resetButtonView;

  private View applyButtonView;

  public EqualiserFragment_ViewBinding(EqualiserFragment target, View source) {
    this.target = target;

    target.disableUIOverlay = Utils.findRequiredViewAsType(source, R.id.disabledOverlay, "field 'disableUIOverlay'", LinearLayout.class);
    target.bandsLinearLayout = Utils.findRequiredViewAsType(source, R.id.llBands, "field 'bandsLinearLayout'", LinearLayout.class);
    target.frequenciesLinearLayout = Utils.findRequiredViewAsType(source, R.id.llFrequencies, "field 'frequenciesLinearLayout'", LinearLayout.class);
    target.minBandLevelTextView = Utils.findRequiredViewAsType(source, R.id.tvMinLevel, "field 'minBandLevelTextView'", TextView.class);
    target.maxBandLevelTextView = Utils.findRequiredViewAsType(source, R.id.tvMaxLevel, "field 'maxBandLevelTextView'", TextView.class);
    target.bassBoostSeekBar = Utils.findRequiredViewAsType(source, R.id.sbBassBoost, "field 'bassBoostSeekBar'", SeekBar.class);
    target.virtualiserSeekBar = Utils.findRequiredViewAsType(source, R.id.sbVirtualizer, "field 'virtualiserSeekBar'", SeekBar.class);
    View view;
    // The lookup and the cast are separate because this one view serves both a field and a
    // listener; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.spinnerPresets, "field 'presetsSpinner' and method 'onPresetSpinnerItemSelected'");
    target.presetsSpinner = Utils.castView(view, R.id.spinnerPresets, "field 'presetsSpinner'", Spinner.class);
    presetsView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onPresetSpinnerItemSelected();
      }

      // Losing the selection is ignored; only actual selections publish a preset.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReset, "method 'onResetButtonClicked'");
    resetButtonView = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks that arrive before the first
    // one has been handled, so a fast double tap publishes only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onResetButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApply, "method 'onApplyButtonClicked'");
    applyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onApplyButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EqualiserFragment target = this.target;
    // A second call throws instead of detaching listeners that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.disableUIOverlay = null;
    target.bandsLinearLayout = null;
    target.frequenciesLinearLayout = null;
    target.minBandLevelTextView = null;
    target.maxBandLevelTextView = null;
    target.bassBoostSeekBar = null;
    target.virtualiserSeekBar = null;
    target.presetsSpinner = null;

    ((AdapterView<?>) presetsView).setOnItemSelectedListener(null);
    presetsView = null;
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
  }
}
