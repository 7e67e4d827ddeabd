package com.valneza.enjaycrm.fragment;

import android.view.View;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Confirmation callback that clears this module's advanced search.
 */
class ModuleListClearAdvanceSearchListener implements AlertDialogCustom.VolleyResponseListener {
    final ModuleListFragment fragment;

    ModuleListClearAdvanceSearchListener(ModuleListFragment fragment) {
        this.fragment = fragment;
    }

    public void positiveClickListener() {
        // Any open action mode is finished and the toolbar shown again before the list is rebuilt.
        if (this.fragment.actionMode != null) {
            this.fragment.actionMode.finish();
            this.fragment.ShowHideToolbar(true);
        }
        AlertDialogCustom.dismissDialog(this.fragment.getActivity());
        // The stored search for this module is emptied so it is not restored later.
        this.fragment.myPreference.saveData("Advance Search" + this.fragment.moduleName, "");
        this.fragment.advanceSearchBase64 = "";
        this.fragment.main_filter = this.fragment.myPreference.getData("MAIN_FILTER" + this.fragment.moduleName);
        if (this.fragment.moduleListAdapter != null) {
            this.fragment.moduleListAdapter.clear();
        }
        // The adapter was just cleared, so paging restarts from the first record.
        this.fragment.offset = 0;
        this.fragment.AdvanceSearchInfo(View.GONE);
        this.fragment.CheckSavedFiltersAndApply("");
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.fragment.getActivity());
    }
}
