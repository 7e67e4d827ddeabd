/*
 * Supplies the pages of a tabbed pager: a call-log page and a contact page, both built from the
 * same list of call log entries and the same bottom sheet behavior. The tab title list sets the
 * page count and titles. getItem builds a real page only when the title at position 0 or 1 matches
 * the expected label. refreshList replaces the shared list and pushes it to the fragment class of
 * the selected tab through that class's static refreshList.
 */
package com.valneza.enjaycrm.dialer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valneza.enjaycrm.model.CallogsList;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class DialPadPagerAdapter extends FragmentStatePagerAdapter {
    private final BottomSheetBehavior sheetBehavior;
    private final ArrayList<String> tabList;
    private ArrayList<CallogsList> contactArrayList;

    public DialPadPagerAdapter(FragmentManager supportFragmentManager,
                               int length, ArrayList<String> tabList
            , ArrayList<CallogsList> contactArrayList, BottomSheetBehavior sheetBehavior) {
        // The length argument is passed as FragmentStatePagerAdapter's behavior flag, not as a
        // page count; getCount comes from tabList instead.
        super(supportFragmentManager, length);
        this.tabList = tabList;
        this.contactArrayList = contactArrayList;
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public Fragment getItem(int position) {
        // An empty plain Fragment is returned when position and title don't match; for example, a
        // tab list whose first entry is "Contacts" gives a blank page at position 0.
        Fragment fragment = new Fragment();
        if (position == 0 && tabList.get(position).equalsIgnoreCase("recents")) {
            fragment = CallLogFragment.newInstance(contactArrayList, sheetBehavior);
        } else if (position == 1 && tabList.get(position).equalsIgnoreCase("contacts")) {
            fragment = ContactFragment.newInstance(contactArrayList, sheetBehavior);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    public void refreshList(ArrayList<CallogsList> contactArrayList, int selectedTabPosition) {
        // A null list becomes an empty one, so neither the stored list nor a fragment is handed
        // null.
        if (contactArrayList == null) {
            contactArrayList = new ArrayList<>();
        }
        this.contactArrayList = contactArrayList;

        // Positions other than 0 or 1 only update the stored list and refresh no page.
        if (selectedTabPosition == 0) {
            CallLogFragment.refreshList(contactArrayList);
        } else if (selectedTabPosition == 1) {
            ContactFragment.refreshList(contactArrayList);
        }
    }
}
