/*
 * Gives a contact screen's ViewPager its fragments: position 0 gets the information fragment,
 * built from the response string, and every other position gets the history fragment for the same
 * record. The number of pages is the tab count passed to the constructor.
 */
package com.valneza.enjaycrm.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valneza.enjaycrm.fragment.ContactHistoryFragment;
import com.valneza.enjaycrm.fragment.ContactInformationFragment;

public class ContactPagerAdapter extends FragmentStatePagerAdapter {
    final int mNumOfTabs;
    final String module_name, record_id, record_name;
    private final String response;

    public ContactPagerAdapter(FragmentManager fm, int NumOfTabs, String record_id, String modulename, String record_name, String respones) {
        // Only the visible page's fragment reaches RESUMED; the others held by the pager stop at
        // STARTED.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
        this.record_id = record_id;
        this.module_name = modulename;
        this.record_name = record_name;
        this.response = respones;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // With three tabs, positions 1 and 2 each get a separate history fragment.
        if (position != 0) {
            return ContactHistoryFragment.newInstance(record_id, module_name, record_name);
        } else {
            return ContactInformationFragment.newInstance(record_id, module_name, response);
        }
    }

    @Override
    public int getCount() {
        // Must match the number of tabs shown, or the pager and the tabs disagree on how many
        // pages exist.
        return mNumOfTabs;
    }
}
