package com.valneza.enjaycrm.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.valneza.enjaycrm.adapter.DateFilterListAdapter;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog that picks one bound of a date range. The chosen day is stored as yyyy-MM-dd under a
 * preference key picked from dateFilter and dashboardType, and then the listener is told.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	private Activity activity;
	private Listener mListener;

	String dashboardType;
	String dateFilter;

	private String selectedStartDate,selectedEndDate;

	MySharedPreference myPreference;

	/**
	 * The system recreates the dialog with this one after a rotation or a process restore; onCreate
	 * then reads the values back from the arguments.
	 */
	public DatePickerFragment() {
	}

	/**
	 * dateFilter must not be null, because both onCreateDialog and onDateSet call equals on it. The
	 * values are kept in the arguments, so that a recreated dialog has them too; the activity is
	 * the one the dialog is shown on, which onCreate takes.
	 */
	public DatePickerFragment(Activity activity,String dateFilter, String dashboardType, String selectedStartDate,String selectedEndDate) {
		Bundle args = new Bundle();
		args.putString("dateFilter", dateFilter);
		args.putString("dashboardType", dashboardType);
		args.putString("selectedStartDate", selectedStartDate);
		args.putString("selectedEndDate", selectedEndDate);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = requireActivity();
		dateFilter = requireArguments().getString("dateFilter");
		dashboardType = requireArguments().getString("dashboardType");
		selectedStartDate = requireArguments().getString("selectedStartDate");
		selectedEndDate = requireArguments().getString("selectedEndDate");
		myPreference = MySharedPreference.getInstance(activity);
	}
	public void setListener(DateFilterListAdapter listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		DatePickerDialog datePickerDialog;
		// The picker starts on today. That is replaced only when the stored bound matching
		// dateFilter is non-empty.
		int year = 0,month = 0,day = 0;
		final Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// When APP_SCREEN_SECURED is set, FLAG_SECURE on the host window keeps its content out of
		// screenshots and non-secure displays.
		if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null)
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// An empty stored date, or a dateFilter other than start_date or end_date, falls through
		// to today.
		if (dateFilter.equals("start_date")&&!TextUtils.isEmpty(selectedStartDate)) {
			Utils.String_DateConvertInt convertInt_dc = new Utils.String_DateConvertInt(activity, selectedStartDate, "date");
			year = convertInt_dc.getYear();
			// DatePickerDialog takes a zero-based month, as Calendar.MONTH gives, so getMonth has
			// to match that.
			month = convertInt_dc.getMonth();
			day = convertInt_dc.getDay();

			// Create a new instance of DatePickerDialog and return it
			datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
		} else if (dateFilter.equals("end_date")&&!TextUtils.isEmpty(selectedEndDate)) {
			Utils.String_DateConvertInt convertInt_dc = new Utils.String_DateConvertInt(activity, selectedEndDate, "date");
			year = convertInt_dc.getYear();
			month = convertInt_dc.getMonth();
			day = convertInt_dc.getDay();

			// Create a new instance of DatePickerDialog and return it
			datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
		} else {
			// Create a new instance of DatePickerDialog and return it
			datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
		}

		// Days after today cannot be picked. The limit is fixed when the dialog is built.
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		return datePickerDialog;
	}
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar selectedDate = Calendar.getInstance();
		// set(year, month, day, h, m, s) leaves milliseconds untouched, so the clock is zeroed
		// first. The result is local midnight with no stray milliseconds.
		selectedDate.setTimeInMillis(0);
		selectedDate.set(year, month, day, 0, 0, 0);
		String date_selected = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime());

		// Periodic and Report each have their own keys. Any other dashboardType, null included,
		// writes the RESULT keys. Comparing from the literal keeps a null dashboardType from
		// throwing.
		if (dateFilter.equals("start_date")) {
			if("Periodic".equals(dashboardType)){
				myPreference.saveData("DATE_CUSTOM_START_DATE_PERIODIC", date_selected);
			}else if("Report".equals(dashboardType)){
				myPreference.saveData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT", date_selected);
			}else {
				myPreference.saveData("DATE_CUSTOM_START_DATE_RESULT", date_selected);
			}
		} else if (dateFilter.equals("end_date")) {
			if("Periodic".equals(dashboardType)){
				myPreference.saveData("DATE_CUSTOM_END_DATE_PERIODIC", date_selected);
			}else if("Report".equals(dashboardType)){
				myPreference.saveData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT", date_selected);
			}else {
				myPreference.saveData("DATE_CUSTOM_END_DATE_RESULT", date_selected);
			}
		}

		// The listener is optional. The preference is saved either way.
		if (mListener != null) {
			mListener.returnData();
		}
	}
	public interface Listener {
		void returnData();
	}
}
