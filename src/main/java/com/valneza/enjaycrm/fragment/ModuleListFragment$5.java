package com.valneza.enjaycrm.fragment;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Confirmation callback that clears this module's advanced search.
 */
class ModuleListFragment$5 implements AlertDialogCustom.VolleyResponseListener {
    final /* synthetic */ ModuleListFragment this$0;

    ModuleListFragment$5(ModuleListFragment this$0) {
        this.this$0 = this$0;
    }

    public void positiveClickListener() {
        // Any open action mode is finished and the toolbar shown again before the list is rebuilt.
        if (this.this$0.actionMode != null) {
            this.this$0.actionMode.finish();
            this.this$0.ShowHideToolbar(true);
        }
        AlertDialogCustom.dismissDialog(this.this$0.getActivity());
        // The stored search for this module is emptied so it is not restored later.
        this.this$0.myPreference.saveData("Advance Search" + this.this$0.moduleName, "");
        this.this$0.advanceSearchBase64 = "";
        this.this$0.main_filter = this.this$0.myPreference.getData("MAIN_FILTER" + this.this$0.moduleName);
        if (this.this$0.moduleListAdapter != null) {
            this.this$0.moduleListAdapter.clear();
        }
        // The adapter was just cleared, so paging restarts from the first record.
        this.this$0.offset = 0;
        this.this$0.AdvanceSearchInfo(8);
        this.this$0.CheckSavedFiltersAndApply("");
    }

    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this.this$0.getActivity());
    }
}
