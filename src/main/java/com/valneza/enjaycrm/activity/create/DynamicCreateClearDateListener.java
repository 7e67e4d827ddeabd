package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Callback for a plain field reset that empties the text and hides the cancel icon. Unlike the
 * time reset, it changes no activity state or preference.
 */
class DynamicCreateClearDateListener implements AlertDialogCustom.VolleyResponseListener {
	final /* synthetic */ DynamicCreateActivity this$0;
	
	final /* synthetic */ EditText val$et;
	final /* synthetic */ ImageView val$canceltxt;
	
	DynamicCreateClearDateListener(DynamicCreateActivity activity, EditText et,
                                   ImageView canceltxt) {
		this.this$0 = activity;
		this.val$et = et;
		this.val$canceltxt = canceltxt;
		
	}
	
	public void positiveClickListener() {
		this.val$et.setText("");
		this.val$canceltxt.setVisibility(View.GONE);
		AlertDialogCustom.dismissDialog(this.this$0);
	}
	
	public void negativeClickListener() {
		AlertDialogCustom.dismissDialog(this.this$0);
	}
}
