package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;

// Callback when the scheduled-day icon is confirmed; clears the interval selection.
class CampaignCreateClearDateListener implements AlertDialogCustom.VolleyResponseListener {
   final /* synthetic */ CampaignCreateActivity this$0;

   final /* synthetic */ EditText val$edittxt;
   final /* synthetic */ ImageView val$canceltxt;
   final /* synthetic */ LinearLayout val$LL_date;
   final /* synthetic */ LinearLayout 	val$ll_temp_dateTimeInterval_main;

   CampaignCreateClearDateListener(CampaignCreateActivity activity, EditText edittxt, ImageView canceltxt, LinearLayout dateLayout, LinearLayout intervalLayout) {
      this.this$0 = activity;
      this.val$edittxt = edittxt;
      this.val$canceltxt = canceltxt;
      this.val$LL_date = dateLayout;
      this.val$ll_temp_dateTimeInterval_main = intervalLayout;

   }

   public void positiveClickListener() {
      // Clears the shown value, hides the cancel icon and blanks the record_id tag on both
      // layouts, so no old id stays attached after the reset.
      this.val$edittxt.setText("");
      this.val$canceltxt.setVisibility(View.GONE);
      this.val$LL_date.setTag(R.id.record_id, "");
      this.val$ll_temp_dateTimeInterval_main.setTag(R.id.record_id, "");
      // Clears the "interval" entry stored under the date layout's id, passing 0 where the delete
      // callback passes 1.
      this.this$0.UpdateSequenceArray(this.val$LL_date.getId(), "interval", "", 0);
      AlertDialogCustom.dismissDialog(this.this$0);
   }

   public void negativeClickListener() {
      AlertDialogCustom.dismissDialog(this.this$0);
   }
}
