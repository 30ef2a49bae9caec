package com.lorvivik.connexoon.ui.custom.datePicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DialogHandler extends DialogFragment
{
	private TimePickerDialog.OnTimeSetListener mListener = null;
	private int minutes = -1;
	private static final String STATE_MINUTES = "minutes";

	/**
	 * For the system's re-creation: the minutes come back from the saved state; the listener, held
	 * only in a field, does not, so the chosen time then goes to the hosting activity.
	 */
	public DialogHandler()
	{
	}

	public DialogHandler(TimePickerDialog.OnTimeSetListener listener, int minutes)
	{
		this.mListener = listener;
		this.minutes = minutes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			minutes = savedInstanceState.getInt(STATE_MINUTES, minutes);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_MINUTES, minutes);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    final Calendar c = Calendar.getInstance();
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    int minute = c.get(Calendar.MINUTE);

	    // Both values read from the calendar are overwritten here, so the dialog opens at the
	    // given minutes of day rather than the current time: 605 gives 10:05. A negative count,
	    // such as the -1 field default, yields negative hour and minute.
	    hour = minutes/60;
	    minute = minutes%60;

	    // Create a new instance of TimePickerDialog and return it
	    TimePickerDialog tpd = null;
	    
	    // Without a listener, a TimeSettings built on the hosting activity receives the chosen
	    // time.
	    if(mListener!=null)
	    	tpd = new TimePickerDialog(getActivity(), mListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
	    else
	    {
	    	TimeSettings mTimeListener = new TimeSettings(getActivity());
	    	tpd = new TimePickerDialog(getActivity(), mTimeListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
	    }
	    
	    return tpd;
	}
}
