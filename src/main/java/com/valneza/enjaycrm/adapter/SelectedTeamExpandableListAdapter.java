/*
 * Draws a two-level checklist of categories and subcategories, keeping each tick as an
 * "is_checked" value of "YES" or "NO" inside the row maps. Ticking a group writes its value to the
 * group and all of its children. Ticking a child recounts the group's children and sets the group
 * to "YES" only when every child is "YES". The lists are static fields, so constructing a new
 * adapter replaces them for every instance, and they are copied to ConstantManager after each
 * group draw and each child tick so other code can read the current selection there.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.ConstantManager;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SelectedTeamExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Static and shared by all instances; each constructor call overwrites it.
     */
    public static ArrayList<HashMap<String, String>> parentItems;
    public static ArrayList<ArrayList<HashMap<String, String>>> childItems;
    private final Activity activity;
    private final LayoutInflater inflater;
    final MySharedPreference myPreference;
    /**
     * Scratch counter for a single child tick, reset to 0 before each count.
     */
    private int count = 0;
    /**
     * Chooses between two group layouts; child rows use one layout either way.
     */
    private  final boolean isFromMyCategoriesFragment;

    public SelectedTeamExpandableListAdapter(final Activity activity, final ArrayList<HashMap<String, String>> parentItemsPara,
                                                 final ArrayList<ArrayList<HashMap<String, String>>> childItemsPara, final boolean isFromMyCategoriesFragmentPara) {
        parentItems = parentItemsPara;
        childItems = childItemsPara;
        this.activity = activity;
        this.isFromMyCategoriesFragment = isFromMyCategoriesFragmentPara;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myPreference = MySharedPreference.getInstance(this.activity);
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No group or child objects or ids are exposed, since rows are reached through the static
        // lists by position; hasStableIds returns false to match.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderParent holder;
        // New group views get a ViewHolderParent stored as their tag, and recycled views reuse it.
        if (convertView == null) {
            if (isFromMyCategoriesFragment) {
                convertView = inflater.inflate(R.layout.group_list_layout_my_categories, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.group_list_layout_choose_categories, parent, false);
            }
            // FLAG_SECURE is applied only when a group view is first inflated.
            if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
            }
            holder = new ViewHolderParent();
            holder.tvMainCategoryName = convertView.findViewById(R.id.tvMainCategoryName);
            holder.cbMainCategory = convertView.findViewById(R.id.cbMainCategory);
            holder.ivCategory = convertView.findViewById(R.id.ivCategory);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderParent) convertView.getTag();
        }

        // The stored string drives the box. The comparison ignores case, so "yes" also ticks it,
        // and a missing is_checked throws NullPointerException.
        String value = parentItems.get(groupPosition).get("is_checked");
        Objects.requireNonNull(value);
        if (value.equalsIgnoreCase("YES")) {
            holder.cbMainCategory.setChecked(true);
            notifyDataSetChanged();
        } else {
            holder.cbMainCategory.setChecked(false);
            notifyDataSetChanged();

        }
        // A click listener, unlike a checked-change listener, does not fire on the setChecked
        // calls above, so binding never writes state back; only a user tap does. For example,
        // ticking a group of 4 children sets all 4 children and the group to "YES".
        holder.cbMainCategory.setOnClickListener(view -> {
            if (holder.cbMainCategory.isChecked()) {
                parentItems.get(groupPosition).put("is_checked", "YES");
                for (int i = 0; i < childItems.get(groupPosition).size(); i++) {
                    childItems.get(groupPosition).get(i).put("is_checked", "YES");
                }
                notifyDataSetChanged();
            } else {
                parentItems.get(groupPosition).put("is_checked", "NO");
                for (int i = 0; i < childItems.get(groupPosition).size(); i++) {
                    childItems.get(groupPosition).get(i).put("is_checked", "NO");
                }
                notifyDataSetChanged();
            }


        });


        ConstantManager.childItems = childItems;
        ConstantManager.parentItems = parentItems;

        holder.tvMainCategoryName.setText(parentItems.get(groupPosition).get("category_name"));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects childItems to hold a list for every group index, even if that list is empty.
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolderChild holder;
        HashMap<String, String> subCategory = childItems.get(groupPosition).get(childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_list_layout_choose_category, parent, false);
            holder = new ViewHolderChild();
            holder.tvSubCategoryName = convertView.findViewById(R.id.tvSubCategoryName);
            holder.cbSubCategory = convertView.findViewById(R.id.cbSubCategory);
            holder.viewDivider = convertView.findViewById(R.id.viewDivider);
            convertView.setTag(holder);
        } else
            holder = (ViewHolderChild) convertView.getTag();

        // Same rule as for groups: a case-insensitive "YES" ticks the box, and a missing value
        // throws NullPointerException.
        String value = childItems.get(groupPosition).get(childPosition).get("is_checked");
        Objects.requireNonNull(value);
        if (value.equalsIgnoreCase("YES")) {
            holder.cbSubCategory.setChecked(true);
            notifyDataSetChanged();
        } else {
            holder.cbSubCategory.setChecked(false);
            notifyDataSetChanged();
        }


        holder.tvSubCategoryName.setText(subCategory.get("sub_category_name"));


        // Click-only for the same reason as the group box; it writes this child's value and then
        // recomputes the group.
        holder.cbSubCategory.setOnClickListener(view -> {
            if (holder.cbSubCategory.isChecked()) {
                count = 0;
                childItems.get(groupPosition).get(childPosition).put("is_checked", "YES");
                notifyDataSetChanged();
            } else {
                count = 0;
                childItems.get(groupPosition).get(childPosition).put("is_checked", "NO");
                notifyDataSetChanged();
            }
            for (int i = 0; i < childItems.get(groupPosition).size(); i++) {

                String value1 = childItems.get(groupPosition).get(i).get("is_checked");
                Objects.requireNonNull(value1);
                if (value1.equalsIgnoreCase("YES")) {
                    count++;
                }

            }

            // For example, in a group of 3 children with 2 ticked, ticking the third makes count
            // 3, equal to the size, so the group becomes "YES"; unticking any one drops count to 2
            // and the group back to "NO".
            if (count == childItems.get(groupPosition).size()) {
                parentItems.get(groupPosition).put("is_checked", "YES");
                notifyDataSetChanged();
            } else {
                parentItems.get(groupPosition).put("is_checked", "NO");
                notifyDataSetChanged();
            }
            ConstantManager.childItems = childItems;
            ConstantManager.parentItems = parentItems;
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list treats children as not selectable, so changes come only through their
        // checkboxes.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Per-group view lookups, cached in the row's tag.
     */
    private static class ViewHolderParent {
        TextView tvMainCategoryName;
        CheckBox cbMainCategory;
        ImageView ivCategory;
    }

    private static class ViewHolderChild {
        TextView tvSubCategoryName;
        CheckBox cbSubCategory;
        View viewDivider;

    }
}
