package com.valneza.enjaycrm.activity.create;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Same as the begin-date reset but for et_End. Only the positive choice clears the field.
 */
class CampaignCreateClearEndTimeListener implements AlertDialogCustom.VolleyResponseListener {

    final /* synthetic */ CampaignCreateActivity this$0;

    CampaignCreateClearEndTimeListener(CampaignCreateActivity activity) {
        this.this$0 = activity;
    }

    public void positiveClickListener() {
        this.this$0.et_End.setText("");
        AlertDialogCustom.dismissDialog(this.this$0);
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.this$0);
    }
}
