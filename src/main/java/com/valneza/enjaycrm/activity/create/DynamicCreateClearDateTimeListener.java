package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

// Callback when date/time reset icon is confirmed; clears fields and saved timestamp.
class DynamicCreateClearDateTimeListener implements AlertDialogCustom.VolleyResponseListener {
	final /* synthetic */ DynamicCreateActivity this$0;
	
	final /* synthetic */ EditText val$et_date;
	final /* synthetic */ EditText val$et_time;
	final /* synthetic */ ImageView val$canceltxt;
	
	DynamicCreateClearDateTimeListener(DynamicCreateActivity activity, EditText etDate,
                                       EditText etTime, ImageView canceltxt) {
		this.this$0 = activity;
		this.val$et_date = etDate;
		this.val$et_time = etTime;
		this.val$canceltxt = canceltxt;
		
	}
	
	public void positiveClickListener() {
		this.val$et_date.setText("");
		this.val$et_time.setText("");
		// Writes the same preference keys as the campaign date-and-time reset. Unlike that one, it
		// touches no sequence entry or record_id tag.
		this.this$0.myPreference.saveData("selected date TimeStamp","");
		this.this$0.myPreference.saveData("selected date","");
		this.val$canceltxt.setVisibility(View.GONE);
		AlertDialogCustom.dismissDialog(this.this$0);
	}
	
	public void negativeClickListener() {
		AlertDialogCustom.dismissDialog(this.this$0);
	}
}
