package com.valneza.enjaycrm.activity.create;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Callback for confirming the begin-time reset. Only the positive choice empties et_begin, and
 * both choices dismiss the dialog.
 */
class CampaignCreateClearBeginTimeListener implements AlertDialogCustom.VolleyResponseListener {

    final CampaignCreateActivity activity;

    CampaignCreateClearBeginTimeListener(CampaignCreateActivity activity) {
        this.activity = activity;
    }

    public void positiveClickListener() {
        this.activity.et_begin.setText("");
        AlertDialogCustom.dismissDialog(this.activity);
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.activity);
    }
}
