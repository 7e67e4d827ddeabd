/*
 * Confirmation callback for clearing a dynamic-form date. Confirming empties the field and hides
 * its cancel icon, while declining leaves both as they are. Either way the dialog is dismissed.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class DynamicCreateClearDateListener implements AlertDialogCustom.VolleyResponseListener {
	final DynamicCreateActivity activity;
	
	final EditText dateField;
	final ImageView cancelButton;
	
	DynamicCreateClearDateListener(DynamicCreateActivity activity, EditText dateField,
                                   ImageView cancelButton) {
		this.activity = activity;
		this.dateField = dateField;
		this.cancelButton = cancelButton;
		
	}
	
	public void positiveClickListener() {
		this.dateField.setText("");
		// Unlike the date/time reset, no saved preference values are touched here.
		this.cancelButton.setVisibility(View.GONE);
		AlertDialogCustom.dismissDialog(this.activity);
	}
	
	public void negativeClickListener() {
		AlertDialogCustom.dismissDialog(this.activity);
	}
}
