/*
 * Replaces the current tag selection with what the multi-tag picker returned. It sets the count
 * chip, empties the chip group and the caller's list, and refills that list with the picked tags.
 * It then stores their comma-joined ids on the edit text under R.id.record_id and passes the list
 * to AdvanceSearchActivity.CreateAddTag.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;

class AdvanceSearchActivityMultiTagPickListener implements TagModuleConcept.TagListReturnFomPop {
    final AdvanceSearchActivity activity;
    final Chip chipCountTag;
    final ChipGroup chipGroup;
    /**
     * Owned by the caller and changed in place, so the activity sees the new selection through the
     * same list object.
     */
    final ArrayList arrayList;
    final EditText editText;
    final LinearLayout lvFieldValue;
    final String SelectionType;
    final RelativeLayout relMain;
    final String display_label;

    AdvanceSearchActivityMultiTagPickListener(AdvanceSearchActivity activity, Chip chipCountTag, ChipGroup chipGroup, ArrayList arrayList, EditText editText, LinearLayout lvFieldValue, String SelectionType, RelativeLayout relMain, String display_label) {
        this.activity = activity;
        this.chipCountTag = chipCountTag;
        this.chipGroup = chipGroup;
        this.arrayList = arrayList;
        this.editText = editText;
        this.lvFieldValue = lvFieldValue;
        this.SelectionType = SelectionType;
        this.relMain = relMain;
        this.display_label = display_label;
    }

    @Override
    public void ReturnSelectedTag(ArrayList<HashMap<String, String>> selectedTags) {
        // An empty result returns at once, leaving the previous chips, list and stored ids
        // untouched.
        if (selectedTags.size() > 0) {
            chipCountTag.setText(selectedTags.size() + " Selected");
            chipGroup.removeAllViews();
            arrayList.clear();


            // Ids are joined by commas with no trailing separator, so ids 4 and 9 give "4,9"; the
            // StringBuilder object itself becomes the tag.
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < selectedTags.size(); i++) {
                HashMap<String, String> hashMap = selectedTags.get(i);

                if (id.length() == 0) {
                    id.append(hashMap.get("id"));
                } else {
                    id.append(",").append(hashMap.get("id"));
                }

                arrayList.add(i, hashMap);
            }

            editText.setTag(R.id.record_id, id);
            lvFieldValue.requestFocus();
            activity.CreateAddTag(SelectionType, relMain, display_label, arrayList, "");
        }
    }
}
