/*
 * Fills a single-value field from the tag picker's result: each picked entry writes its name into
 * the edit text and its id under R.id.record_id, and is appended to the caller's list.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.widget.EditText;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.TagModuleConcept;

import java.util.ArrayList;
import java.util.HashMap;

class AdvanceSearchActivitySingleTagPickListener implements TagModuleConcept.TagListReturnFomPop {
    final AdvanceSearchActivity activity;
    final EditText editText;
    final ArrayList arrayList;

    AdvanceSearchActivitySingleTagPickListener(AdvanceSearchActivity activity, EditText editText, ArrayList arrayList) {
        this.activity = activity;
        this.editText = editText;
        this.arrayList = arrayList;
    }

    @Override
    public void ReturnSelectedTag(ArrayList<HashMap<String, String>> selectedTags) {

        if (selectedTags.size() > 0) {
            // Each pass overwrites the text and tag, so with several picks the last entry's name
            // and id remain, while the list, which is never cleared here, keeps them all.
            for (int i = 0; i < selectedTags.size(); i++) {
                HashMap<String, String> hashMap = selectedTags.get(i);
                editText.setText(hashMap.get("name"));
                editText.setTag(R.id.record_id, hashMap.get("id"));

                arrayList.add(hashMap);
            }

        }
    }
}
