/*
 * Shows search results grouped by module in an expandable list, where each group row is a module
 * header with its icon and result count, and each child row is a record with a coloured initials
 * badge. Tapping a child opens a detail screen chosen by the group's module name. When From is
 * "BWFromCRMNew", tapping a child instead opens a dialog listing the record's numbers; the numbers
 * ticked there go back to the calling activity through setResult, and that activity finishes.
 * Group index i in parentItems pairs with childItems.get(i), and getGroupView also copies both
 * list references into ConstantManager's static fields. SimpleAdapterMultiSelect backs the number
 * picker: it flips each map's "selected" value and keeps the dialog's Add button enabled only
 * while at least one number is ticked.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.ConstantManager;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.StringTokenizer;

public class GlobalSearchAdapter extends BaseExpandableListAdapter {

    /**
     * Read only for the APP_SCREEN_SECURED flag when a header row is first inflated.
     */
    final MySharedPreference myPreference;
    /**
     * One map per group; only its "module_name" value is read, to pick the header icon, the label
     * and the detail screen.
     */
    private final ArrayList<HashMap<String, String>> parentItems;
    /**
     * Record maps per group, read for "name", "sub_title", "id" and "number"; childItems must hold
     * an entry for every group index or getChildrenCount and the view methods throw
     * IndexOutOfBoundsException.
     */
    private final ArrayList<ArrayList<HashMap<String, String>>> childItems;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final DBDynamicForm dbDynamicForm;
    /**
     * Compared with "BWFromCRMNew" inside each row click, so it must be non-null or the click
     * throws NullPointerException.
     */
    private final String From;
    /**
     * Most recently shown number-picker dialog; it is handed to SimpleAdapterMultiSelect so that
     * adapter can enable or disable the positive button.
     */
    private AlertDialog dialog;

    /**
     * The lists are stored as given, not copied, so clear() also empties the caller's lists, and
     * later changes the caller makes to them show up after notifyDataSetChanged.
     */
    public GlobalSearchAdapter(Activity activity, ArrayList<HashMap<String, String>> parentItems,
            ArrayList<ArrayList<HashMap<String, String>>> childItems, String From) {
        this.parentItems = parentItems;
        this.childItems = childItems;
        this.activity = activity;
        this.From = From;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myPreference = MySharedPreference.getInstance(activity);
        dbDynamicForm = DBDynamicForm.getInstance(activity);
    }

    /**
     * Empties both lists in place and notifies the list view, which then redraws with zero groups.
     */
    public void clear() {
        parentItems.clear();
        childItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    /**
     * Rows are bound straight from childItems in getChildView, so no item object is handed out
     * here or in getGroup.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Binds one module header; the holder is built only when a new view is inflated, and recycled
     * views reuse it through the tag.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        ViewHolderParent holder;
        if (view == null) {
            view = inflater.inflate(R.layout.header_item, parent, false);

            // FLAG_SECURE is set on the whole activity window, not on this row, so setting it once
            // per inflated header covers the entire screen.
            if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
                //prevent screenshot or record video in android
                activity.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }

            holder = new ViewHolderParent();
            holder.txtHeader = view.findViewById(R.id.txtHeader);
            holder.arrow_image = view.findViewById(R.id.spinner_image);
            holder.moduleIcon = view.findViewById(R.id.moduleIcon);
            holder.iconicsImageView = view.findViewById(R.id.iconicImageView);
            holder.relativeModuleBackground = view.findViewById(R.id.relative_module_background);
            // The background does not depend on the group, so it is set once at inflate time
            // instead of on every bind.
            holder.relativeModuleBackground
                    .setBackgroundColor(Utility.lighterPrimaryColor(activity, 0.3f));
            view.setTag(holder);
        } else {
            holder = (ViewHolderParent) view.getTag();
        }

        final String moduleName = parentItems.get(groupPosition).get("module_name");

        // Visibilities are reset on every bind because a recycled header may last have shown a
        // CheckList group with the image icon.
        holder.moduleIcon.setVisibility(View.VISIBLE);
        holder.iconicsImageView.setVisibility(View.GONE);

        if (moduleName != null) {
            // CheckList uses a drawable tinted white in the image view instead of a font icon;
            // moduleIcon becomes INVISIBLE rather than GONE, so it still keeps its space in the
            // layout.
            if (moduleName.equals("CheckList")) {
                holder.moduleIcon.setVisibility(View.INVISIBLE);
                holder.iconicsImageView.setVisibility(View.VISIBLE);

                Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_tasks_solid);

                if (drawable != null) {
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable); // wrap the drawable

                    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(activity, R.color.white));
                }
                holder.iconicsImageView.setScaleX(0.8f);
                holder.iconicsImageView.setScaleY(0.8f);
                holder.iconicsImageView.setImageDrawable(drawable);
            } else {
                holder.moduleIcon.setText(Utils.setStringIcons(moduleName));
            }
        }

        holder.moduleIcon.setTextColor(view.getResources().getColor(R.color.white));
        // The module name and the column names "module_name" and "module_plural" go to
        // getModuleName; for example, if that returns "Contacts" and the group has 3 children, the
        // header reads "Contacts (3) ".
        final String record_count = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
        String headerString = FromHtml.getText(record_count) + " (" + childItems.get(groupPosition).size() + ") ";

        holder.txtHeader.setText(headerString);

        // The arrow points up while the group is expanded and down while it is collapsed; it is
        // rebound every time because expand and collapse both redraw the header.
        if (isExpanded) {
            holder.arrow_image.setText(R.string.faw_angle_up);
        } else {
            holder.arrow_image.setText(R.string.faw_angle_down);
        }

        // The same list objects, not copies, are published on every header bind, so code that
        // reads ConstantManager sees this adapter's current data.
        ConstantManager.childItems = childItems;
        ConstantManager.parentItems = parentItems;

        return view;
    }

    /**
     * Binds one record row and replaces its click listener, so the listener always captures this
     * row's map and groupPosition.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view,
            ViewGroup parent) {
        ViewHolderChild holder;
        final HashMap<String, String> map = childItems.get(groupPosition).get(childPosition);
        if (view == null) {

            view = inflater.inflate(R.layout.global_list_row, parent, false);
            holder = new ViewHolderChild();
            holder.headerView = view.findViewById(R.id.headerView);
            holder.relativeLayout = view.findViewById(R.id.relative);
            holder.txt_Initials = view.findViewById(R.id.txt_Initials);
            holder.sub_title = view.findViewById(R.id.sub_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolderChild) view.getTag();
        }

        final Resources mRes = activity.getResources();

        // A random colour from mdcolor_300 is drawn on every bind, so a row's badge colour can
        // change when the row scrolls out of view and back.
        final int mcolor[] = mRes.getIntArray(R.array.mdcolor_300);
        final Random random = new Random();
        final int index = random.nextInt(mcolor.length);
        final int randomMdColor = mcolor[index];

        // The sub-title row shows only when the map has a "sub_title" key; otherwise it collapses
        // to GONE.
        if (map != null && map.containsKey("sub_title")) {
            holder.sub_title.setVisibility(View.VISIBLE);
            holder.sub_title.setText(map.get("sub_title"));
        } else {
            holder.sub_title.setVisibility(View.GONE);
        }
        // A missing map or name becomes "", so the initials, the FromHtml rendering and the header
        // text never receive null.
        String name = (map != null) ? map.get("name") : null;
        if (name == null) {
            name = "";
        }
        holder.txt_Initials.setBackground(null);

        String initials = Utils.separateFullName(name);
        holder.txt_Initials.setText(FromHtml.getText(initials));
        holder.txt_Initials.setTypeface(holder.txt_Initials.getTypeface(), Typeface.BOLD);

        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.OVAL);
        mDrawable.setColor(randomMdColor);
        holder.txt_Initials.setBackground(mDrawable);
        holder.headerView.setText(FromHtml.getText(name));

        holder.relativeLayout.setOnClickListener(v -> {

            String record_name1 = map.get("name");
            // Number-picker mode: it collects the record's numbers as checkable entries instead of
            // opening a detail screen.
            if (From.equals("BWFromCRMNew")) {
                final ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                String mobile = map.get("number");
                if (mobile == null) {
                    mobile = "";
                } else {
                    // Strips brackets and quotes so an array-like string becomes a comma list; for
                    // example, ["111","222"] becomes 111,222 and yields two tokens.
                    // StringTokenizer drops empty tokens but does not trim, so "111", "222" would
                    // give a second token that starts with a space.
                    mobile = mobile.replaceAll("\\[", "").replaceAll("\\]", "");
                    mobile = mobile.replaceAll("\"", "");
                }

                if (!mobile.isEmpty()) {
                    StringTokenizer st = new StringTokenizer(mobile, ",");
                    while (st.hasMoreTokens()) {
                        HashMap<String, String> numberMap = new HashMap<>();
                        numberMap.put("title", st.nextToken());
                        numberMap.put("sub_title", "Mobile");
                        // Every number starts ticked, so the Add button is enabled when the dialog
                        // first opens.
                        numberMap.put("selected", "true");
                        arrayList.add(numberMap);
                    }
                }

                final View mDialogView = LayoutInflater.from(activity).inflate(R.layout.opportunity_call, null);
                ListView listView = mDialogView.findViewById(R.id.number_list);
                // With no numbers, only a warning toast appears and no dialog is built.
                if (arrayList.size() > 0) {
                    AlertDialog.Builder mAlert = new AlertDialog.Builder(activity);
                    mAlert.setMessage("\nSelect Numbers to add");
                    mAlert.setTitle(record_name1);
                    mAlert.setIcon(R.mipmap.ic_launcher);
                    mAlert.setView(mDialogView);
                    // Add receives the same arrayList whose "selected" values the picker rows have
                    // been changing, so it sees the user's final ticks.
                    mAlert.setPositiveButton("Add", (dialog, which) -> addNumbers(arrayList));
                    mAlert.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    });
                    // Row taps are handled by the listeners that SimpleAdapterMultiSelect sets on
                    // each row's layout and checkbox, not by this list-level listener.
                    listView.setOnItemClickListener((parent1, view1, position, id) -> {
                    });
                    dialog = mAlert.show();
                    // the adapter needs the shown dialog to toggle its "Add" button
                    listView.setAdapter(new SimpleAdapterMultiSelect(activity, arrayList, dialog));
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, "No Number found with record.");
                }
            } else {
                // The group's module name decides the detail screen, and every case passes the
                // same three extras: record_id, module_name and record_name.
                String module_name = parentItems.get(groupPosition).get("module_name");
                String record_id = map.get("id");
                if (module_name != null) {
                    switch (module_name) {
                        // These six modules all open ContactDetailActivity; the module_name extra
                        // tells that screen which one it is showing.
                        case "Account":
                        case "Bulk":
                        case "Lead":
                        case "B2c":
                        case "RefreshMart":
                        case "Contact":
                            Intent intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra("record_id", record_id);
                            intent.putExtra("module_name", module_name);
                            intent.putExtra("record_name", record_name1);
                            activity.startActivity(intent);
                            break;
                        case "Campaign":
                            Intent intent2 = new Intent(activity, CampaignDetailActivity.class);
                            intent2.putExtra("record_id", record_id);
                            intent2.putExtra("module_name", module_name);
                            intent2.putExtra("record_name", record_name1);
                            activity.startActivity(intent2);
                            break;
                        case "Call":
                            Intent intent3 = new Intent(activity, CallDetailActivity.class);
                            intent3.putExtra("record_id", record_id);
                            intent3.putExtra("module_name", module_name);
                            intent3.putExtra("record_name", record_name1);
                            activity.startActivity(intent3);
                            break;
                        case "Email":
                            Intent intent1 = new Intent(activity, EmailDetailActivity.class);
                            intent1.putExtra("record_id", record_id);
                            intent1.putExtra("module_name", module_name);
                            intent1.putExtra("record_name", record_name1);
                            activity.startActivity(intent1);
                            break;
                        // Any module not listed above, including CheckList, opens
                        // DynamicDetailsActivity.
                        default:
                            Intent intent5 = new Intent(activity, DynamicDetailsActivity.class);
                            intent5.putExtra("record_id", record_id);
                            intent5.putExtra("module_name", module_name);
                            intent5.putExtra("record_name", record_name1);
                            activity.startActivity(intent5);
                            break;
                    }
                } else {
                    // Reached only when the group map has no "module_name"; no screen opens in
                    // that case.
                    ToastMsgCustom.ShowErrorMsg(activity, "Module name not exist...!");
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps are handled by the click listener set on each
        // row's relativeLayout.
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
     * Keeps the numbers whose "selected" value is "true", converts each with getLast10Digit,
     * returns them under "numbers" with RESULT_OK and finishes the activity. For example, with
     * three numbers and the second unticked, two numbers are returned. Every map built in
     * getChildView has a "selected" key, so requireNonNull passes for them.
     */
    private void addNumbers(ArrayList<HashMap<String, String>> arrayList) {

        ArrayList<String> mList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            String selected = arrayList.get(i).get("selected");
            Objects.requireNonNull(selected);
            if (selected.equals("true")) {
                String number10 = Utility.getLast10Digit(arrayList.get(i).get("title"), activity);
                mList.add(number10);
            }
        }
        Intent result = new Intent();
        // ArrayList has no dedicated putExtra overload, so it is stored through the Serializable
        // overload.
        result.putExtra("numbers", mList);

        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Checkable list over the caller's arrayList; it writes "true" or "false" into each map's
     * "selected" entry in place instead of keeping a separate selection state.
     */
    private static class SimpleAdapterMultiSelect extends BaseAdapter {

        final ArrayList<HashMap<String, String>> arrayList;
        final Context context1;
        /**
         * May be null, and disableAdd checks for that; otherwise its positive button must already
         * exist, which holds because the dialog is shown before this adapter is attached.
         */
        final AlertDialog dialog;

        SimpleAdapterMultiSelect(Context context, ArrayList<HashMap<String, String>> mliHashMapArrayList,
                AlertDialog dialog) {
            this.arrayList = mliHashMapArrayList;
            this.context1 = context;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_rows_multi_select,
                        parent, false);
            }
            TextView titleView = convertView.findViewById(R.id.titleView);
            TextView subtitleView = convertView.findViewById(R.id.subtitleView);

            CheckBox select_checkBox = convertView.findViewById(R.id.checkbox_select);
            RelativeLayout relativeLayout = convertView.findViewById(R.id.RelativeLayout);

            // Missing values become "", so the length, match and equals checks below never see
            // null.
            String title = getItem(position).get("title");
            String subtitle = getItem(position).get("sub_title");
            String selected = getItem(position).get("selected");

            if (title == null) {
                title = "";
            }
            if (subtitle == null) {
                subtitle = "";
            }
            if (selected == null) {
                selected = "";
            }

            // Masking is tried only when the text has at least 10 characters and the whole string
            // matches Patterns.PHONE; a shorter value such as "12345" is shown unchanged. Any
            // exception from the masking call falls back to the raw text.
            if (title.length() >= 10 && title.matches(Patterns.PHONE.toString())) {
                try {
                    titleView.setText(Utils
                            .ApplyMaskingIfConfigured(context1, title.trim().length(), title, "MASK_PHONE_NUMBER"));
                } catch (Exception e) {
                    e.printStackTrace();
                    titleView.setText(title);
                }
            } else {
                titleView.setText(title);
            }

            // The same masking rule is applied to the subtitle; the picker's subtitles are all
            // "Mobile", so they are shown as plain text.
            if (subtitle.length() >= 10 && subtitle.matches(Patterns.PHONE.toString())) {
                try {
                    subtitleView.setText(Utils
                            .ApplyMaskingIfConfigured(context1, subtitle.trim().length(), subtitle,
                                    "MASK_PHONE_NUMBER"));
                } catch (Exception e) {
                    e.printStackTrace();
                    subtitleView.setText(subtitle);
                }
            } else {
                subtitleView.setText(subtitle);
            }

            // Only the exact string "true" counts as ticked; "" or "false" leave the checkbox
            // clear.
            boolean sel = selected.equals("true");

            select_checkBox.setChecked(sel);

            // A tap on the row toggles the checkbox by hand and mirrors the change into the map,
            // then rechecks the Add button.
            relativeLayout.setOnClickListener(v -> {
                if (select_checkBox.isChecked()) {
                    select_checkBox.setChecked(false);
                    getItem(position).put("selected", "false");
                } else {
                    select_checkBox.setChecked(true);
                    getItem(position).put("selected", "true");
                }
                disableAdd(arrayList);
            });

            // A CheckBox has already toggled itself when onClick runs, so isChecked here is the
            // new state that gets written to the map.
            select_checkBox.setOnClickListener(v -> {
                if (select_checkBox.isChecked()) {
                    getItem(position).put("selected", "true");
                } else {
                    getItem(position).put("selected", "false");
                }
                disableAdd(arrayList);
            });

            return convertView;
        }

        /**
         * Counts the unticked entries and enables Add unless every entry is unticked. For example,
         * with 3 numbers and none ticked, notSel is 3, which equals the size, so Add is disabled;
         * after one tick, notSel is 2 and Add is enabled.
         */
        private void disableAdd(ArrayList<HashMap<String, String>> arrayList) {
            int notSel = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                if (!arrayList.get(i).get("selected").equals("true")) {
                    notSel++;
                }
            }

            if (dialog != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(notSel != arrayList.size());
            }
        }
    }

    /**
     * Holds the child row's views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolderChild {
        RelativeLayout relativeLayout;
        TextView headerView, txt_Initials, sub_title;
    }

    /**
     * Holds the header row's views and is stored as the view's tag when the header is first
     * inflated.
     */
    private static class ViewHolderParent {
        RelativeLayout relativeModuleBackground;
        TextView txtHeader;
        IconicsTextView arrow_image, moduleIcon;
        IconicsImageView iconicsImageView;
    }

}
