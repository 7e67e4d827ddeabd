/*
 * A positive choice empties the date and time fields, writes empty strings to the "selected date
 * TimeStamp" and "selected date" preference keys, hides the cancel icon and closes the dialog. A
 * negative choice only closes it. The preference writes go through the activity's myPreference, so
 * the reset reaches past the two on-screen fields.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

// Callback when date/time reset icon is confirmed; clears fields and saved timestamp.
class DynamicCreateClearDateTimeListener implements AlertDialogCustom.VolleyResponseListener {
	final DynamicCreateActivity activity;
	
	final EditText dateField;
	final EditText timeField;
	final ImageView cancelButton;
	
	DynamicCreateClearDateTimeListener(DynamicCreateActivity activity, EditText dateField,
                                       EditText timeField, ImageView cancelButton) {
		this.activity = activity;
		this.dateField = dateField;
		this.timeField = timeField;
		this.cancelButton = cancelButton;
		
	}
	
	public void positiveClickListener() {
		this.dateField.setText("");
		this.timeField.setText("");
		// Both keys are blanked together, matching the campaign date/time reset.
		this.activity.myPreference.saveData("selected date TimeStamp","");
		this.activity.myPreference.saveData("selected date","");
		this.cancelButton.setVisibility(View.GONE);
		AlertDialogCustom.dismissDialog(this.activity);
	}
	
	public void negativeClickListener() {
		AlertDialogCustom.dismissDialog(this.activity);
	}
}
