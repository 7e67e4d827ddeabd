/*
 * Confirmation-dialog callback for ConvertLeadFragment. On confirm it empties one text field and
 * hides that field's clear button, and both answers dismiss the dialog.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ConvertLeadClearTextListener implements AlertDialogCustom.VolleyResponseListener{
    final ConvertLeadFragment fragment;
    final EditText editText;
    final ImageView button;
    ConvertLeadClearTextListener (ConvertLeadFragment fragment, EditText editText, ImageView button){
        this.fragment = fragment;
        this.editText = editText;
        this.button = button;
    }

    @Override
    public void positiveClickListener() {
        editText.setText("");
        // Only the field's text is reset here, with no preference or fragment field touched.
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
