/*
 * Confirmation callback for clearing a campaign step's date and time together. A positive choice
 * empties both fields, writes an empty "interval" into the sequence data keyed by the date-time
 * layout's id, blanks the record_id tags on both layouts, resets two saved preference values and
 * hides the cancel icon before dismissing. A negative choice only dismisses the dialog.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;

class CampaignCreateClearDateTimeListener implements AlertDialogCustom.VolleyResponseListener {
    final CampaignCreateActivity activity;

    final EditText dateField;
    final EditText timeField;
    final LinearLayout dateTimeLayout;
    final LinearLayout 	intervalLayout;
    final ImageView cancelButton;

    CampaignCreateClearDateTimeListener(CampaignCreateActivity activity, EditText dateField, EditText timeField, LinearLayout dateTimeLayout, LinearLayout intervalLayout, ImageView cancelButton) {
        this.activity = activity;
        this.dateField = dateField;
        this.timeField = timeField;
        this.dateTimeLayout = dateTimeLayout;
        this.intervalLayout = intervalLayout;
        this.cancelButton = cancelButton;

    }

    public void positiveClickListener() {
        this.dateField.setText("");
        this.timeField.setText("");
        this.activity.UpdateSequenceArray(this.dateTimeLayout.getId(), "interval", "", 0);
        this.dateTimeLayout.setTag(R.id.record_id, "");
        this.intervalLayout.setTag(R.id.record_id, "");
        // These are the same two preference keys that the dynamic-form date/time reset writes as
        // empty strings, so a reset on either screen leaves them blank.
        this.activity.myPreference.saveData("selected date TimeStamp","");
        this.activity.myPreference.saveData("selected date","");
        this.cancelButton.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(this.activity);

    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.activity);
    }
}
