package com.valneza.enjaycrm.fragment;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * OK and Cancel callbacks of a confirmation dialog shown from a fragment. It is a
 * VolleyResponseListener, so AlertDialogCustom.showConfirmationDialog takes it: the positive
 * button calls clickedOkBtn and the negative one clickedCancelBtn.
 */
public interface AlertBtnCallback extends AlertDialogCustom.VolleyResponseListener {

    void clickedOkBtn();

    void clickedCancelBtn();

    @Override
    default void positiveClickListener() {
        clickedOkBtn();
    }

    @Override
    default void negativeClickListener() {
        clickedCancelBtn();
    }
}
