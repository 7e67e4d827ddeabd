package com.valneza.enjaycrm.activity.create;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Same as the begin-time reset but for et_End. Only the positive choice clears the field.
 */
class CampaignCreateClearEndTimeListener implements AlertDialogCustom.VolleyResponseListener {

    final CampaignCreateActivity activity;

    CampaignCreateClearEndTimeListener(CampaignCreateActivity activity) {
        this.activity = activity;
    }

    public void positiveClickListener() {
        this.activity.et_End.setText("");
        AlertDialogCustom.dismissDialog(this.activity);
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.activity);
    }
}
