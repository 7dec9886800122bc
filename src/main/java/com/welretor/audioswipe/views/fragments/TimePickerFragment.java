/*
 * Dialog fragment that opens a TimePickerDialog set to ten minutes after this fragment instance
 * was created. It uses a 24-hour layout when the device setting asks for one. The chosen time goes
 * to the listener given to setOnTimeSetListener, which has to be set before the dialog is created.
 */
package com.welretor.audioswipe.views.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

import java.util.Calendar;

public class TimePickerFragment extends AppCompatDialogFragment {

  private final Calendar calendar = Calendar.getInstance();
  /**
   * Captured once, when the instance is constructed, and used as the fixed base for every dialog.
   */
  private final long createdMillis = calendar.getTimeInMillis();
  private TimePickerDialog.OnTimeSetListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A missing listener is only logged; the dialog is still built, and the chosen time then
    // reaches no one.
    if (listener == null) {
      AppLogger.logError("TimePickerDialog", "Listener is null.");
    }
    // Starts again from the creation time on every call, so each dialog from this instance opens
    // 10 minutes after it. 23:55 becomes 00:05.
    calendar.setTimeInMillis(createdMillis);
    addMinutes(10);
    return createTimePickerDialog();
  }

  private void addMinutes(int minutes) {
    calendar.add(Calendar.MINUTE, minutes);
  }

  private TimePickerDialog createTimePickerDialog() {
    return new TimePickerDialog(
        getActivity(),
        R.style.TimePicker,
        listener,
        getHour(),
        getMinute(),
        DateFormat.is24HourFormat(getActivity()));
  }

  /**
   * Reads the shared calendar: before onCreateDialog runs it gives the creation time, and after it
   * gives the time shifted by ten minutes.
   */
  public int getHour() {
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  public int getMinute() {
    return calendar.get(Calendar.MINUTE);
  }

  /**
   * The listener is read only when the dialog is created, so setting it later does not affect a
   * dialog that is already showing.
   */
  public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
    this.listener = listener;
  }
}
