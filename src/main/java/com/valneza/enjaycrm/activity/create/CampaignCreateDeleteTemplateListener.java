/*
 * Confirming the delete removes the step's view from the activity's template container and then
 * drops its sequence entry, with both calls keyed by the delete icon's id. Declining only closes
 * the dialog.
 */
package com.valneza.enjaycrm.activity.create;

import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.mikepenz.iconics.view.IconicsTextView;

// Callback when the delete icon is confirmed; clears the step view and its sequence data.
class CampaignCreateDeleteTemplateListener implements AlertDialogCustom.VolleyResponseListener {
   final CampaignCreateActivity activity;

   final IconicsTextView deleteIcon;

   CampaignCreateDeleteTemplateListener(CampaignCreateActivity activity, IconicsTextView deleteIcon) {
      this.activity = activity;
      this.deleteIcon = deleteIcon;
   }

   public void positiveClickListener() {
      // Here the dialog is closed before the step changes, while the clear listeners close it
      // last. Both calls below must get the same icon id to stay in step.
      AlertDialogCustom.dismissDialog(this.activity);
      this.activity.RemovePreviousView(this.activity.ll_add_template_selection, this.deleteIcon.getId());
      this.activity.UpdateSequenceArray(this.deleteIcon.getId(), "", "", 1);
   }

   public void negativeClickListener() {
      AlertDialogCustom.dismissDialog(this.activity);
   }
}
