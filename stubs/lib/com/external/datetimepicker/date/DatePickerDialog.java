// Stand-in for the datetimepicker library's DatePickerDialog: a support DialogFragment around the platform's date picker dialog.
package com.external.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Shows a date picker; the picked date goes to the OnDateSetListener (month 0-based). With
 * setCloseOnSingleTapDay(true) a tap on a day picks it and closes the dialog at once.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener
{
	public interface OnDateSetListener
	{
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener mCallBack;
	private int mYear, mMonth, mDay;
	private boolean mCloseOnSingleTapDay;

	public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
	{
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mCallBack = callBack;
		dialog.mYear = year;
		dialog.mMonth = monthOfYear;
		dialog.mDay = dayOfMonth;
		return dialog;
	}

	public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay)
	{
		mCloseOnSingleTapDay = closeOnSingleTapDay;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Wraps the platform's date picker dialog, where the library draws its own month and year
		// views, so its look and extra options are absent here.
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		if (mCloseOnSingleTapDay)
		{
			dialog.getDatePicker().init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener()
			{
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					onDateSet(view, year, monthOfYear, dayOfMonth);
					dismiss();
				}
			});
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// The next showing starts at the date picked last.
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		if (mCallBack != null)
		{
			mCallBack.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}
}
