package com.valneza.enjaycrm.fragment;

import androidx.appcompat.app.AlertDialog;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;

/**
 * Confirmation callback for saving the default list layout.
 */
class ModuleListFragment$15 implements AlertDialogCustom.VolleyResponseListener {
    final /* synthetic */ ModuleListFragment this$0;
    final /* synthetic */ AlertDialog val$alertDialog_select;

    ModuleListFragment$15(ModuleListFragment this$0, AlertDialog alertDialog) {
        this.this$0 = this$0;
        this.val$alertDialog_select = alertDialog;
    }

    public void positiveClickListener() {
        // The layout is applied first. Then the confirmation and the selection dialog are both
        // closed, and success is shown.
        this.this$0.DefaultListHeaderSubHeader();
        AlertDialogCustom.dismissDialog(this.this$0.getActivity());
        this.val$alertDialog_select.dismiss();
        ToastMsgCustom.ShowSuccessMsg(this.this$0.getActivity(), this.this$0.getString(R.string.default_list_save));
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.this$0.getActivity());
    }
}
