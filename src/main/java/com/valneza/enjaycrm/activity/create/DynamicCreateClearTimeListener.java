package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Callback when a time reset is confirmed.
 */
class DynamicCreateClearTimeListener implements AlertDialogCustom.VolleyResponseListener {
	final /* synthetic */ DynamicCreateActivity this$0;
	
	final /* synthetic */ EditText val$text;
	final /* synthetic */ ImageView val$canceltxt;
	
	DynamicCreateClearTimeListener(DynamicCreateActivity activity, EditText text,
                                   ImageView canceltxt) {
		this.this$0 = activity;
		this.val$text = text;
		this.val$canceltxt = canceltxt;
		
	}
	
	public void positiveClickListener() {
		this.val$text.setText("");
		// Clears the activity's time along with the field, so the held value does not outlive the
		// text shown.
		this.this$0.time = "";
		this.val$canceltxt.setVisibility(View.GONE);
		AlertDialogCustom.dismissDialog(this.this$0);
	}
	
	public void negativeClickListener() {
		AlertDialogCustom.dismissDialog(this.this$0);
	}
}
