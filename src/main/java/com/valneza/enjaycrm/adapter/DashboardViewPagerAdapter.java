/*
 * Supplies a three-page ViewPager with the Open, Periodic and Result dashboard fragments and their
 * tab titles. The pager calls getItem only when it has no saved instance for a page.
 * instantiateItem and destroyItem keep registeredFragments in step with the fragments currently
 * attached, keyed by position. Only the current page is resumed, per the behavior passed to the
 * superclass.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valneza.enjaycrm.fragment.OpenDashboardFragment;
import com.valneza.enjaycrm.fragment.PeriodicDashboardFragment;
import com.valneza.enjaycrm.fragment.ResultDashboardFragment;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.Objects;

public class DashboardViewPagerAdapter extends FragmentStatePagerAdapter {
    final MySharedPreference myPreference;

    /**
     * Maps each position to its live fragment. It is filled in instantiateItem and emptied in
     * destroyItem, so it holds only pages the pager has attached.
     */
    final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public DashboardViewPagerAdapter(Activity activity, Resources resources, FragmentManager fm){
        super(fm,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0, 1 and 2 each build a fresh fragment. Any other position falls through to
        // requireNonNull on the still-null local, which throws NullPointerException.
        switch (position) {
            case 0:
                return new OpenDashboardFragment();
            case 1:
                return new PeriodicDashboardFragment();
            case 2:
                return new ResultDashboardFragment();
        }
        return Objects.requireNonNull(fragment);
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle, since a count above 3 would reach the
        // throwing fallthrough in getItem.
        return 3;
    }

    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Open";
            case 1:
                return "Periodic";
            case 2:
                return "Result";
        }
        // Positions outside 0–2 get no title.
        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state rather than one from
        // getItem, so the entry is recorded here, where both paths end.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed before the superclass detaches it, so the array never points at a destroyed
        // fragment.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
