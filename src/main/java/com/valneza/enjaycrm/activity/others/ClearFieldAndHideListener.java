/*
 * Dialog callback for the check-out screen. Confirming empties one text field, hides its clear
 * button and closes the dialog; cancelling only closes the dialog.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearFieldAndHideListener implements AlertDialogCustom.VolleyResponseListener {
    final CheckOutActivity activity;
    final EditText editText;
    final ImageView button;
    ClearFieldAndHideListener(CheckOutActivity activity, EditText editText, ImageView button){
        this.activity=activity;
        this.editText=editText;
        this.button=button;
    }
    @Override
    public void positiveClickListener() {
        editText.setText("");
        // GONE also removes the button from the layout, so it takes no space until it is shown
        // again.
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(activity);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);

    }
}
