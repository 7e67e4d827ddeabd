/*
 * Confirmation callback for clearing a campaign step's scheduled date. A positive choice empties
 * the date field, hides its cancel icon, blanks the record_id tags on the date and interval
 * layouts, and writes an empty "interval" into the activity's sequence data before closing the
 * dialog. A negative choice only closes the dialog. All views come in through the constructor and
 * are held for that one dialog.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;

// Callback when the scheduled-day icon is confirmed; clears the interval selection.
class CampaignCreateClearDateListener implements AlertDialogCustom.VolleyResponseListener {
   final CampaignCreateActivity activity;

   final EditText dateField;
   final ImageView cancelButton;
   final LinearLayout dateLayout;
   final LinearLayout 	intervalLayout;

   CampaignCreateClearDateListener(CampaignCreateActivity activity, EditText dateField, ImageView cancelButton, LinearLayout dateLayout, LinearLayout intervalLayout) {
      this.activity = activity;
      this.dateField = dateField;
      this.cancelButton = cancelButton;
      this.dateLayout = dateLayout;
      this.intervalLayout = intervalLayout;

   }

   public void positiveClickListener() {
      this.dateField.setText("");
      this.cancelButton.setVisibility(View.GONE);
      this.dateLayout.setTag(R.id.record_id, "");
      this.intervalLayout.setTag(R.id.record_id, "");
      // The sequence entry is keyed by the date layout's id and passes 0 as the last argument, as
      // the date/time reset does, while the step delete passes 1.
      this.activity.UpdateSequenceArray(this.dateLayout.getId(), "interval", "", 0);
      AlertDialogCustom.dismissDialog(this.activity);
   }

   public void negativeClickListener() {
      AlertDialogCustom.dismissDialog(this.activity);
   }
}
