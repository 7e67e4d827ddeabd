/*
 * Dialog callback that, on confirmation, empties the time field, resets the fragment's time value
 * and hides the clear button; cancelling only dismisses the dialog.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearTimeListener implements AlertDialogCustom.VolleyResponseListener {
    final BasicDetailsFragment fragment;
    final EditText editText;
    final ImageView button;

    ClearTimeListener(BasicDetailsFragment fragment, EditText editText, ImageView button) {
        this.fragment = fragment;
        this.editText = editText;
        this.button = button;
    }

    @Override
    public void positiveClickListener() {
        editText.setText("");
        // Cleared alongside the visible text, so the fragment's time value and the field both read
        // as empty.
        fragment.time = "";
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
