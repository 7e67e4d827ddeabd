/*
 * Confirmation-dialog callback for ConvertLeadFragment that clears a date. Confirming blanks both
 * text fields and the two stored date preferences and hides the clear button, and either answer
 * closes the dialog.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ConvertLeadClearDateListener implements AlertDialogCustom.VolleyResponseListener{
    final ConvertLeadFragment fragment;
    final EditText editText1;
    final EditText editText2;

    final ImageView button;
    ConvertLeadClearDateListener(ConvertLeadFragment fragment, EditText editText1, EditText editText2, ImageView button){
        this.fragment = fragment;
        this.editText1 = editText1;
        this.editText2 = editText2;

        this.button = button;
    }
    @Override
    public void positiveClickListener() {
        editText1.setText("");
        editText2.setText("");
        // Emptying the saved date and its timestamp stops later reads of these preferences from
        // returning the cleared date.
        this.fragment.myPreference.saveData("selected date TimeStamp","");
        this.fragment.myPreference.saveData("selected date","");
        button.setVisibility(View.GONE);
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
