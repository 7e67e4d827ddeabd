/*
 * Dialog callback for the check-out screen's time field. Confirming empties the field, resets the
 * activity's time and hides the clear button; cancelling only closes the dialog.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearTimeListener implements AlertDialogCustom.VolleyResponseListener {
    final CheckOutActivity activity;
    final EditText editText;
    final ImageView button;
    ClearTimeListener(CheckOutActivity activity, EditText editText, ImageView button){
        this.activity=activity;
        this.editText=editText;
        this.button=button;
    }
    @Override
    public void positiveClickListener() {
        editText.setText("");
        // Resets the stored time together with the visible text, so later reads of time do not
        // return the cleared value.
        activity.time = "";
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(activity);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);

    }
}
