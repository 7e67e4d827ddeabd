/*
 * Handles the reply to a tag request made from ContactInformationFragment, holding the views and
 * the list it must update. On success it stops the chip's progress drawable, restores the close
 * icon, drops finalHashMap from the shared tag list and rebuilds the tag area through CreateAddTag
 * with the shortened list. On error it only restores the chip and shows the message, so the list
 * and views stay as they were.
 */
package com.valneza.enjaycrm.fragment;

import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;

class ContactTagResponseListener implements TagModuleConcept.SetTagDataResponseError{
    final ContactInformationFragment fragment;
    final CircularProgressDrawable cpDrawable;
    final Chip chip;
    /**
     * This raw list is the caller's own object, so removing an entry here changes the list that
     * CreateAddTag redraws.
     */
    final ArrayList arrayList;
    final HashMap finalHashMap;
    final ChipGroup chipGroup;
    final LinearLayout l_layout_child1;
    final String display_label;
    final boolean MoreOrLess;

    ContactTagResponseListener(ContactInformationFragment fragment, CircularProgressDrawable cpDrawable, Chip chip, ArrayList arrayList, HashMap finalHashMap, ChipGroup chipGroup, LinearLayout l_layout_child1, String display_label, boolean moreOrLess){
        this.fragment = fragment;
        this.cpDrawable = cpDrawable;
        this.chip = chip;
        this.arrayList = arrayList;
        this.finalHashMap = finalHashMap;
        this.chipGroup = chipGroup;
        this.l_layout_child1 = l_layout_child1;
        this.display_label = display_label;
        this.MoreOrLess = moreOrLess;

    }

    @Override
    public void SetTagDataResponse(ArrayList<HashMap<String, String>> arrayList1) {
        cpDrawable.stop();
        chip.setCloseIconResource(R.drawable.ic_close);
        chip.setCloseIconVisible(true);

        // ArrayList.remove matches by equals, so the first map equal to finalHashMap is removed;
        // if none matches, the tags are redrawn unchanged.
        arrayList.remove(finalHashMap);
        chipGroup.removeAllViews();
        AlertDialogCustom.dismissDialog(fragment.getActivity());

        // Both containers are emptied before CreateAddTag adds fresh views, so no old chips stay
        // behind.
        l_layout_child1.removeAllViews();
        fragment.CreateAddTag(l_layout_child1, display_label, arrayList, MoreOrLess);
    }

    @Override
    public void SetTagDataError(String error) {
        cpDrawable.stop();
        chip.setCloseIconResource(R.drawable.ic_close);
        chip.setCloseIconVisible(true);
        AlertDialogCustom.dismissDialog(fragment.getActivity());
        Utils.showAlertDialog(fragment.getActivity(), "", error, "MESSAGE_ERROR_TYPE");
    }
}
