/*
 * Confirmation handler for clearing the chosen price book on a line-items screen: confirming
 * empties it, and either choice closes the dialog.
 */
package com.valneza.enjaycrm.quotation;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;

class ClearPriceBookListener implements AlertDialogCustom.VolleyResponseListener {
    private final LineItemsFragment fragment;

    ClearPriceBookListener(LineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void positiveClickListener() {
        // Both the shown text and the record id tag are cleared, so neither a visible name nor a
        // stale id stays behind.
        fragment.editPriceBook.setText("");
        fragment.editPriceBook.setTag(R.id.record_id,"");
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
