/*
 * Dialog callback that, on confirmation, empties a pair of date fields on BasicDetailsFragment,
 * erases the stored selected date and its timestamp from the fragment's preferences, and hides the
 * clear button; either choice dismisses the dialog.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearSelectedDateListener implements AlertDialogCustom.VolleyResponseListener {
    final BasicDetailsFragment fragment;
    final EditText firstEditText;
    final EditText secondEditText;
    final ImageView button;

    ClearSelectedDateListener(BasicDetailsFragment fragment, EditText firstEditText, EditText secondEditText, ImageView button) {
        this.fragment = fragment;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.button = button;
    }

    @Override
    public void positiveClickListener() {
        firstEditText.setText("");
        secondEditText.setText("");
        // Both keys are reset to empty strings so later reads find no selected date rather than
        // the old one.
        fragment.myPreference.saveData("selected date TimeStamp", "");
        fragment.myPreference.saveData("selected date", "");
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
