/*
 * Handles the two buttons of the dialog that clears the records list's advanced search. Confirming
 * drops any action mode and wipes the saved and in-memory search. It then restores the module's
 * main filter, empties the adapter, resets paging to offset 0 and reapplies saved filters.
 * Cancelling only closes the dialog.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class RecordsListClearAdvanceSearchListener implements AlertDialogCustom.VolleyResponseListener {
    final RecordsListActivity recordsList;

    RecordsListClearAdvanceSearchListener(RecordsListActivity recordsList) {
        this.recordsList = recordsList;
    }

    @Override
    public void positiveClickListener() {
        if (recordsList.actionMode != null) {
            recordsList.actionMode.finish();
            recordsList.ShowHideToolbar(true);
        }
        AlertDialogCustom.dismissDialog(recordsList);
        recordsList.myPreference.saveData("Advance Search" + recordsList.moduleName, "");
        recordsList.advanceSearchBase64 = "";
        recordsList.main_filter = recordsList.myPreference.getData("MAIN_FILTER" + recordsList.FinalModuleName);
        if (recordsList.moduleListAdapter != null) {
            recordsList.moduleListAdapter.clear();
        }
        // The offset goes back to 0 so the reload after clearing starts from the first page
        // instead of appending to the old results.
        recordsList.offset = 0;
        recordsList.AdvanceSearchInfo(View.GONE);
        recordsList.CheckSavedFiltersAndApply("");
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(recordsList);
    }
}
