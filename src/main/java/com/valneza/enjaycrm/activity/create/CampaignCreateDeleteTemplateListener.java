package com.valneza.enjaycrm.activity.create;

import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.mikepenz.iconics.view.IconicsTextView;

// Callback when the delete icon is confirmed; clears the step view and its sequence data.
class CampaignCreateDeleteTemplateListener implements AlertDialogCustom.VolleyResponseListener {
   final /* synthetic */ CampaignCreateActivity this$0;

   final /* synthetic */ IconicsTextView val$icontxt_delete;

   CampaignCreateDeleteTemplateListener(CampaignCreateActivity activity, IconicsTextView deleteIcon) {
      this.this$0 = activity;
      this.val$icontxt_delete = deleteIcon;
   }

   public void positiveClickListener() {
      AlertDialogCustom.dismissDialog(this.this$0);
      // The view removal and the sequence update both use the delete icon's id. The trailing 1
      // differs from the 0 that the schedule-only resets pass.
      this.this$0.RemovePreviousView(this.this$0.ll_add_template_selection, this.val$icontxt_delete.getId());
      this.this$0.UpdateSequenceArray(this.val$icontxt_delete.getId(), "", "", 1);
   }

   public void negativeClickListener() {
      AlertDialogCustom.dismissDialog(this.this$0);
   }
}
