/*
 * Confirmation callback for clearing a dynamic-form time. On confirm it empties the field, blanks
 * the activity's time string and hides the cancel icon. On decline it only dismisses the dialog.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class DynamicCreateClearTimeListener implements AlertDialogCustom.VolleyResponseListener {
	final DynamicCreateActivity activity;
	
	final EditText timeField;
	final ImageView cancelButton;
	
	DynamicCreateClearTimeListener(DynamicCreateActivity activity, EditText timeField,
                                   ImageView cancelButton) {
		this.activity = activity;
		this.timeField = timeField;
		this.cancelButton = cancelButton;
		
	}
	
	public void positiveClickListener() {
		this.timeField.setText("");
		// The activity keeps its own time string apart from the view, so without this line the old
		// time would stay in the activity after the field is cleared.
		this.activity.time = "";
		this.cancelButton.setVisibility(View.GONE);
		AlertDialogCustom.dismissDialog(this.activity);
	}
	
	public void negativeClickListener() {
		AlertDialogCustom.dismissDialog(this.activity);
	}
}
