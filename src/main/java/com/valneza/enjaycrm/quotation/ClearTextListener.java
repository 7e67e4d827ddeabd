/*
 * Dialog callback that, on confirmation, empties one text field and hides its clear button;
 * cancelling only dismisses the dialog.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearTextListener implements AlertDialogCustom.VolleyResponseListener {
    final BasicDetailsFragment fragment;
    final EditText editText;
    final ImageView button;

    ClearTextListener(BasicDetailsFragment fragment, EditText editText, ImageView button) {
        this.fragment = fragment;
        this.editText = editText;
        this.button = button;
    }

    @Override
    public void positiveClickListener() {
        // Only the visible text is cleared; no value stored on the fragment is touched.
        editText.setText("");
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
