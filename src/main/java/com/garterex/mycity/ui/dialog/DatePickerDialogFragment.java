/*
 * Shows the platform date picker and passes the chosen date on as text. onCreateDialog opens the
 * picker on today's date in the device's calendar. onDateSet formats the result for the listener,
 * which must be set before a date is picked.
 */
package com.garterex.mycity.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.garterex.mycity.callback.OnStringReadyListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker opening on today; the picked date goes to the listener as "dd/MM/yyyy".
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnStringReadyListener listener;

    public void setOnStringReadyListener(OnStringReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Day 5 of month index 2 gives "05/03/" followed by the year. ENGLISH keeps the digits Latin
     * whatever the device locale.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker counts months from 0.
        listener.onStringReady(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month + 1, year));
    }
}
