package com.valneza.enjaycrm.fragment;

import androidx.appcompat.app.AlertDialog;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;

/**
 * Confirmation callback for saving the default list layout.
 */
class ModuleListSaveDefaultListListener implements AlertDialogCustom.VolleyResponseListener {
    final ModuleListFragment fragment;
    final AlertDialog alertDialogSelect;

    ModuleListSaveDefaultListListener(ModuleListFragment fragment, AlertDialog alertDialogSelect) {
        this.fragment = fragment;
        this.alertDialogSelect = alertDialogSelect;
    }

    public void positiveClickListener() {
        // The layout is applied first. Then the confirmation and the selection dialog are both
        // closed, and success is shown.
        this.fragment.DefaultListHeaderSubHeader();
        AlertDialogCustom.dismissDialog(this.fragment.getActivity());
        this.alertDialogSelect.dismiss();
        ToastMsgCustom.ShowSuccessMsg(this.fragment.getActivity(), this.fragment.getString(R.string.default_list_save));
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.fragment.getActivity());
    }
}
