package com.lorvivik.connexoon.ui.custom.datePicker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * The time picker's listener when DialogHandler is given none: the chosen time goes to the hosting activity, when
 * that activity listens for it.
 */
public class TimeSettings implements TimePickerDialog.OnTimeSetListener {

    private final Activity mActivity;

    public TimeSettings(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // If the activity does not listen, the chosen time is dropped.
        if (mActivity instanceof TimePickerDialog.OnTimeSetListener) {
            ((TimePickerDialog.OnTimeSetListener) mActivity).onTimeSet(view, hourOfDay, minute);
        }
    }
}
