/*
 * Dialog callback for the check-out screen. Confirming empties both given text fields and closes
 * the dialog; no button is hidden. Cancelling only closes the dialog.
 */
package com.valneza.enjaycrm.activity.others;

import android.widget.EditText;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearTwoFieldsListener implements AlertDialogCustom.VolleyResponseListener {
    final CheckOutActivity activity;
    final EditText editText1,editText2;
    ClearTwoFieldsListener(CheckOutActivity activity,EditText editText1,EditText editText2){
        this.activity=activity;
        this.editText1=editText1;
        this.editText2=editText2;
    }

    @Override
    public void positiveClickListener() {
        editText1.setText("");
        editText2.setText("");
        AlertDialogCustom.dismissDialog(activity);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);

    }
}
