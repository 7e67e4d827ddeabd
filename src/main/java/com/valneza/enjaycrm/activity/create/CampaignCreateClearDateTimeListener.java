package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Callback when the date-and-time reset is confirmed. It clears both fields, the step's interval
 * entry, the record_id tags and the saved date preferences.
 */
class CampaignCreateClearDateTimeListener implements AlertDialogCustom.VolleyResponseListener {
    final /* synthetic */ CampaignCreateActivity this$0;

    final /* synthetic */ EditText val$et_date;
    final /* synthetic */ EditText val$et_time;
    final /* synthetic */ LinearLayout val$LL_datetime;
    final /* synthetic */ LinearLayout 	val$ll_temp_dateTimeInterval_main;
    final /* synthetic */ ImageView val$canceltxt;

    CampaignCreateClearDateTimeListener(CampaignCreateActivity activity, EditText etDate, EditText etTime, LinearLayout dateTimeLayout, LinearLayout intervalLayout, ImageView canceltxt) {
        this.this$0 = activity;
        this.val$et_date = etDate;
        this.val$et_time = etTime;
        this.val$LL_datetime = dateTimeLayout;
        this.val$ll_temp_dateTimeInterval_main = intervalLayout;
        this.val$canceltxt = canceltxt;

    }

    public void positiveClickListener() {
        this.val$et_date.setText("");
        this.val$et_time.setText("");
        this.this$0.UpdateSequenceArray(this.val$LL_datetime.getId(), "interval", "", 0);
        this.val$LL_datetime.setTag(R.id.record_id, "");
        this.val$ll_temp_dateTimeInterval_main.setTag(R.id.record_id, "");
        // Blanks the saved "selected date" keys too, so a later read of them returns empty rather
        // than the removed date.
        this.this$0.myPreference.saveData("selected date TimeStamp","");
        this.this$0.myPreference.saveData("selected date","");
        this.val$canceltxt.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(this.this$0);

    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.this$0);
    }
}
