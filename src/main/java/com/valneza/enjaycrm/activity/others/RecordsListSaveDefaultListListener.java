/*
 * Handles the buttons of the confirmation shown when the current list is about to be saved as the
 * default. Confirming saves the header setup through the activity, closes the confirmation and the
 * selection dialog, then shows a success toast. Cancelling closes only the confirmation.
 */
package com.valneza.enjaycrm.activity.others;

import androidx.appcompat.app.AlertDialog;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;

class RecordsListSaveDefaultListListener implements AlertDialogCustom.VolleyResponseListener {
    final RecordsListActivity recordsList;
    final AlertDialog alertDialogSelect;

    RecordsListSaveDefaultListListener(RecordsListActivity recordsList, AlertDialog alertDialogSelect) {
        this.recordsList = recordsList;
        this.alertDialogSelect = alertDialogSelect;
    }

    @Override
    public void positiveClickListener() {
        recordsList.DefaultListHeaderSubHeader();
        AlertDialogCustom.dismissDialog(recordsList);
        alertDialogSelect.dismiss();
        ToastMsgCustom.ShowSuccessMsg(recordsList, recordsList.getString(R.string.default_list_save));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(recordsList);
    }
}
