/*
 * Screen for equaliser settings. When its view is created, it subscribes to four streams from
 * equaliserService (bands, bass boost, virtualiser and presets) and rebuilds the matching controls
 * on each emission. User changes on seek bars, the preset spinner, the switch and the buttons are
 * published back through the same object. The enabled flag lives in EqualizerPreferences and is
 * shown by an overlay that blocks the controls when the equaliser is off. onAttach must run before
 * onCreateView, because every observer uses equaliserService.
 */
package com.welretor.audioswipe.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import fragment.control.FragmentControl;
import app.settings.prefs.EqualizerPreferences;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEvents;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.equaliser.BassBoostState;
import com.welretor.audioswipe.models.equaliser.EqualiserBand;
import com.welretor.audioswipe.models.equaliser.VirtualizerState;
import com.welretor.audioswipe.views.custom_views.VerticalSeekBar;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class EqualiserFragment extends BaseFragment {
  /**
   * Holds the four stream subscriptions; all are disposed together in onDestroy.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Read by every observe method and every publish call, so it must be set before onCreateView
   * runs.
   */
  EqualiserEvents equaliserService;
  /**
   * Keeps only the first state received; later emissions never replace it.
   */
  private VirtualizerState virtualiserSettings;
  private BassBoostState bassBoostSettings;
  /**
   * Used as the layout parent when inflating band views, which are inflated without attaching and
   * added by hand.
   */
  private ViewGroup container;
  private Context context;
  private ArrayList<EqualiserBand> bands;

  @BindView(R.id.disabledOverlay)
  public LinearLayout disableUIOverlay;

  @BindView(R.id.llBands)
  public LinearLayout bandsLinearLayout;

  @BindView(R.id.llFrequencies)
  public LinearLayout frequenciesLinearLayout;

  @BindView(R.id.tvMinLevel)
  public TextView minBandLevelTextView;

  @BindView(R.id.tvMaxLevel)
  public TextView maxBandLevelTextView;

  @BindView(R.id.sbBassBoost)
  public SeekBar bassBoostSeekBar;

  @BindView(R.id.sbVirtualizer)
  public SeekBar virtualiserSeekBar;

  @BindView(R.id.spinnerPresets)
  public Spinner presetsSpinner;

  @OnItemSelected(R.id.spinnerPresets)
  public void onPresetSpinnerItemSelected() {
    // The spinner position is sent as the preset index, narrowed to short. Selections made in code
    // can also reach this handler through the listener set up by the binding class.
    equaliserService.publishPreset((short) presetsSpinner.getSelectedItemPosition());
  }

  @OnClick(R.id.btnReset)
  public void onResetButtonClicked() {
    // Differs from apply only in the flag passed: false here, true there.
    equaliserService.publishStoreValues(false);
    Utils.showToast(getActivity(), getString(R.string.reset_lower), false);
  }

  @OnClick(R.id.btnApply)
  public void onApplyButtonClicked() {
    equaliserService.publishStoreValues(true);
    Utils.showToast(getActivity(), getString(R.string.applied), false);
  }

  @Override
  public void onAttach(Context context) {
    // Injection runs before super.onAttach, so equaliserService is ready for every later lifecycle
    // method.
    AndroidSupportInjection.inject(this);
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.equaliser_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and the
    // enable switch never appears.
    setHasOptionsMenu(true);
    this.container = container;
    this.context = getContext();

    // The subscriptions start only after super.onCreateView has bound the views that the handlers
    // write to, so an immediate emission finds them ready.
    observeBands();
    observeBassBoost();
    observeVirtualiser();
    observePresets();

    updateOverlay(EqualizerPreferences.isEqualizerEnabled(getActivity()));
    AppLogger.logInfo("EqualiserFragment", "EqualiserFragment Created");
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((BaseActivity) getActivity()).refreshToolbar();
    disposables.dispose();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the Up/navigation item is handled here. onResume turns it into a cancel icon that
    // closes the fragment.
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    closeAndRestore();
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    setupMenuSwitch(menu);
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    setTitle(getString(R.string.equaliser));
    Toolbar toolbar = ((BaseActivity) getActivity()).getToolbar();
    if (toolbar != null) {
      // Clears any subtitle left by the previous screen and turns navigation into a close action.
      toolbar.setSubtitle("");
      toolbar.setNavigationIcon(R.drawable.ic_cancel_light);
      toolbar.setNavigationContentDescription(getString(R.string.close));
    } else {
      AppLogger.logError("EqualiserFragment", "Toolbar is null.");
    }
    super.onResume();
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_equaliser, container, false);
  }

  private void clearBands() {
    bandsLinearLayout.removeAllViews();
    frequenciesLinearLayout.removeAllViews();
  }

  private String formatLevel(int level) {
    // Integer division by 100 truncates toward zero: -1500 shows as -15 and 1250 as 12.
    return getString(R.string.x_db, level / 100);
  }

  /**
   * Turns seek-bar progress (0 to max-min) back into a band level by adding min, then bounds it to
   * [min, max]. With min -1500 and max 1500, progress 2000 gives 500, and progress 3200 gives
   * 1700, which is capped to 1500.
   */
  private short clampLevel(int level, int min, int max) {
    int value = level + min;
    if (value > max) {
      value = max;
    } else if (value < min) {
      value = min;
    }
    return (short) value;
  }

  private void setEqualiserEnabled(boolean enabled) {
    EqualizerPreferences.setEqualizerEnabled(getActivity(), enabled);
    updateOverlay(enabled);
  }

  /**
   * When disabled, the overlay is visible, clickable and focusable, so it takes the touches meant
   * for the controls beneath it.
   */
  private void updateOverlay(boolean isEnable) {
    if (isEnable) {
      disableUIOverlay.setVisibility(View.GONE);
    } else {
      disableUIOverlay.setVisibility(View.VISIBLE);
    }
    disableUIOverlay.setClickable(!isEnable);
    disableUIOverlay.setFocusable(!isEnable);
  }

  /**
   * Each emission rebuilds every band view through onBandsUpdated.
   */
  private void observeBands() {
    disposables.add(
        equaliserService
            .getBandsObservable()
            .subscribe(equaliserBands -> onBandsUpdated(equaliserBands)));
  }

  private void observeBassBoost() {
    disposables.add(
        equaliserService
            .getBassBoostObservable()
            .subscribe(bassBoostState -> onBassBoostUpdated(bassBoostState)));
  }

  private void observePresets() {
    disposables.add(
        equaliserService
            .getPresetsObservable()
            .subscribe(presets -> onPresetsUpdated(presets)));
  }

  private void observeVirtualiser() {
    disposables.add(
        equaliserService
            .getVirtualiserObservable()
            .subscribe(virtualizerState -> updateVirtualiser(virtualizerState)));
  }

  private void closeAndRestore() {
    AppLogger.logInfo("EqualiserFragment", "Closing menu and restoring values.");
    try {
      // The fragment is closed by its tag; any failure is only logged.
      FragmentControl.closeFragment(getActivity().getSupportFragmentManager(), "EqualiserFragment");
    } catch (Exception ex) {
      AppLogger.logError(
          "EqualiserFragment", "Could not close the fragment and restore the applied state.");
    }
  }

  private void addBandView(LinearLayout bandView, LinearLayout frequencyView, EqualiserBand band) {
    VerticalSeekBar seekBar = bandView.findViewById(R.id.vsbLayout);
    TextView labelTextView = frequencyView.findViewById(R.id.tvFrequency);

    // The seek bar runs from 0 to the band's span, with progress offset by minLevel. With min
    // -1500, max 1500 and level 300, max is 3000 and progress is 1800.
    seekBar.setMax(band.getMaxLevel() - band.getMinLevel());
    seekBar.setProgress(band.getLevel() - band.getMinLevel());

    AppLogger.logDebug("EqualiserFragment", "Band level: " + band.getLevel());

    // The listener is attached after setProgress, so setting the starting position does not
    // publish.
    seekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            band.setLevel((short) progress);
            // This converts progress back through clampLevel: progress 1800 with min -1500 gives
            // 300. It publishes on every change, because fromUser is not checked.
            band.setLevel(clampLevel(progress, band.getMinLevel(), band.getMaxLevel()));
            equaliserService.publishBand(band);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            AppLogger.logDebug("EqualiserFragment", "Starting to track.");
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            AppLogger.logDebug("EqualiserFragment", "Finishing track.");
            // After the user finishes dragging a band, the preset spinner moves to position 0.
            presetsSpinner.setSelection(0);
            AppLogger.logDebug("EqualiserFragment", "Resetting blockingPresetUpdates");
          }
        });
    // Each band adds one label and one slider, in the same order, so labels line up with their
    // sliders.
    labelTextView.setText(band.getLabel(getContext()));
    frequenciesLinearLayout.addView(frequencyView);
    bandsLinearLayout.addView(bandView);
  }

  private void showBands(ArrayList<EqualiserBand> bands) {
    try {
      LayoutInflater layoutInflater = LayoutInflater.from(this.context);
      // The min and max labels come from the first band only. An empty list would throw here and
      // be caught below, but onBandsUpdated passes only non-empty lists.
      minBandLevelTextView.setText(formatLevel(bands.get(0).getMinLevel()));
      maxBandLevelTextView.setText(formatLevel(bands.get(0).getMaxLevel()));
      // Old views are removed first, so repeated emissions replace the bands instead of adding
      // more.
      clearBands();
      for (EqualiserBand band : bands) {
        AppLogger.logDebug("EqualiserFragment", "Band: " + band.getIndex());
        LinearLayout bandView =
            (LinearLayout)
                layoutInflater.inflate(R.layout.equaliser_band, this.container, false);
        LinearLayout frequencyView =
            (LinearLayout)
                layoutInflater.inflate(
                    R.layout.equaliser_frequency, this.container, false);
        addBandView(bandView, frequencyView, band);
      }
    } catch (Exception ex) {
      AppLogger.logError("EqualiserFragment", "Could not create the bands layout: " + ex);
    }
  }

  /**
   * Any failure, such as a missing item or action view, is logged, and the menu shows without a
   * working switch.
   */
  private void setupMenuSwitch(Menu menu) {
    try {
      MenuItem menuItem = menu.findItem(R.id.menu_equaliser_switch);
      View actionView = MenuItemCompat.getActionView(menuItem);
      final SwitchCompat switchView = actionView.findViewById(R.id.switch_compat);
      switchView.setChecked(EqualizerPreferences.isEqualizerEnabled(getActivity()));
      // The listener is attached after setChecked, so showing the stored state does not publish a
      // change.
      switchView.setOnCheckedChangeListener(
          (compoundButton, isChecked) -> onSwitchChanged(compoundButton, isChecked));
    } catch (Exception ex) {
      AppLogger.logError("EqualiserFragment", "Could not hide menu buttons. " + ex);
    }
  }

  private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
    try {
      // The preference and overlay are updated before publishing. If publishEnabled throws, the
      // saved flag stays changed and the not-supported toast appears.
      setEqualiserEnabled(isChecked);
      equaliserService.publishEnabled(isChecked);
    } catch (Exception ex) {
      AppLogger.logError("EqualiserFragment", "Equaliser enable/hide exception: " + ex);
      Utils.showToast(getActivity(), getString(R.string.equaliser_not_supported), true);
    }
  }

  private void onBandsUpdated(ArrayList<EqualiserBand> equaliserBands) {
    AppLogger.logInfo("EqualiserFragment", "Bands update.");
    // A null or empty list counts as unsupported: a toast appears and false is written to
    // preferences.
    if (equaliserBands != null && equaliserBands.size() > 0) {
      AppLogger.logDebug("EqualiserFragment", "Bands: " + equaliserBands.size());
      // Only the first list received is kept; the display is still rebuilt from each new list.
      if (this.bands == null) {
        this.bands = equaliserBands;
      }
      showBands(equaliserBands);
    } else {
      Utils.showToast(getActivity(), getString(R.string.equaliser_not_supported), true);
      setEqualiserEnabled(false);
    }
  }

  private void updateVirtualiser(VirtualizerState virtualizerState) {
    AppLogger.logInfo("EqualiserFragment", "Virtualiser update.");
    if (virtualiserSettings == null) {
      virtualiserSettings = virtualizerState;
    }
    // setProgress runs before the listener is replaced. The listener from the previous emission
    // ignores the change because it checks fromUser.
    virtualiserSeekBar.setProgress(virtualizerState.getStrength());
    virtualiserSeekBar.setEnabled(virtualizerState.isSupported());
    virtualiserSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
              // Changes the emitted state object in place and publishes that same instance.
              virtualizerState.setStrength((short) progress);
              equaliserService.publishVirtualiser(virtualizerState);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // Do nothing
          }
        });
  }

  private void onBassBoostUpdated(BassBoostState bassBoostState) {
    AppLogger.logInfo("EqualiserFragment", "BassBoost update.");
    if (bassBoostSettings == null) {
      bassBoostSettings = bassBoostState;
    }
    bassBoostSeekBar.setProgress(bassBoostState.getStrength());
    bassBoostSeekBar.setEnabled(bassBoostState.isSupported());
    bassBoostSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
              // Changes the emitted bass boost state in place and publishes that same instance;
              // changes not made by the user are ignored.
              bassBoostState.setStrength((short) progress);
              equaliserService.publishBassBoost(bassBoostState);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // No need to do anything.
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // No need to do anything.
          }
        });
  }

  private void onPresetsUpdated(List<String> presets) {
    AppLogger.logInfo("EqualiserFragment", "Presets update.");
    final ArrayAdapter<String> presetAdapters =
        new ArrayAdapter<>(getActivity(), R.layout.spinner_item, presets);
    presetsSpinner.setAdapter(presetAdapters);
    // Restores the stored preset index; setting the selection in code can also fire the
    // item-selected handler.
    presetsSpinner.setSelection(EqualizerPreferences.getEqualizerPreset(getActivity()));
  }
}
