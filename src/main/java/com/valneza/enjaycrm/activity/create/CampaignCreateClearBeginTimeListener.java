package com.valneza.enjaycrm.activity.create;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Callback for confirming the begin-date reset. Only the positive choice empties et_begin, and
 * both choices dismiss the dialog.
 */
class CampaignCreateClearBeginTimeListener implements AlertDialogCustom.VolleyResponseListener {

    final /* synthetic */ CampaignCreateActivity this$0;

    CampaignCreateClearBeginTimeListener(CampaignCreateActivity activity) {
        this.this$0 = activity;
    }

    public void positiveClickListener() {
        this.this$0.et_begin.setText("");
        AlertDialogCustom.dismissDialog(this.this$0);
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.this$0);
    }
}
