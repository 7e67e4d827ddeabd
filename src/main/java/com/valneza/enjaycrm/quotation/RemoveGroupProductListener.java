/*
 * Confirmation handler for removing one product from a grouped product list. Confirming detaches
 * its row, drops its stored entry and recomputes the group total; either choice closes the dialog.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class RemoveGroupProductListener implements AlertDialogCustom.VolleyResponseListener {
    private final LineItemsFragment fragment;
    final View innerView;
    final View view;

    RemoveGroupProductListener(LineItemsFragment fragment, View innerView, View view) {
        this.fragment = fragment;
        this.innerView = innerView;
        this.view = view;
    }

    @Override
    public void positiveClickListener() {
        fragment.lv_AllGrpProducts.removeView(innerView);
        // The entry is keyed by the id of the outer view, boxed to an Integer, and removed before
        // the total is recalculated so the new total leaves this product out.
        fragment.lineItemHashList.remove(Integer.valueOf(view.getId()));
        fragment.calculateAllGrpTotal();
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
