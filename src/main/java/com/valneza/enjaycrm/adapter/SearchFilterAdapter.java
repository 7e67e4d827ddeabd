/*
 * Shows rows described by string maps in a searchable list, filtering on title and subtitle.
 * itemsAll keeps the list given to the constructor, while items holds whatever the last filter
 * published; getCount, getItem and getView all read items. ValueFilter builds a new list on a
 * worker thread, and publishResults swaps it into items on the UI thread before refreshing the
 * list. getView turns each map into a title, a subtitle, an optional module label and, only inside
 * CampaignCreateActivity, WhatsApp, email and SMS icons, treating a missing key, a null value and
 * the text "null" alike as empty.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFilterAdapter extends BaseAdapter implements Filterable {
    final Activity context;
    /**
     * Rows currently shown. It starts as the same list object as itemsAll and is replaced, never
     * edited, by publishResults.
     */
    List<Map<String, String>> items;
    /**
     * Unfiltered source that every filter pass scans; an empty constraint publishes this very list
     * object again.
     */
    private final List<Map<String, String>> itemsAll;
    final MySharedPreference myPreference;
    DBDynamicForm db;

    public SearchFilterAdapter(final Activity context, final List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
        this.itemsAll = items;
        this.myPreference = MySharedPreference.getInstance(context);
        db = DBDynamicForm.getInstance(context);
    }

    /**
     * Unlike getCount, this checks items for null first and returns 0 in that case.
     */
    public int returnArraySize() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Map<String, String> getItem(final int position) {
        // On an empty list this returns a fresh empty map instead of indexing, so the key checks
        // in getView simply find nothing.
        if (items.size() > 0) {
            return items.get(position);
        } else {
            return new HashMap<>();
        }
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        TextView titleView, subTitleView, moduleNameView;
        IconicsTextView smsImageView, emailImageView, whatsAppImageView;
        String title, subTitle, moduleName, targetModel, emailDescription, smsDescription;

        // Inflates only when no recycled view is offered; otherwise the old row's views are
        // reused, so every view below is set again for this row.
        if (v == null) {
            final LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.spinner_rows, parent, false);
        }
        // When the APP_SCREEN_SECURED preference is set, the hosting window is marked secure on
        // each row draw; the flag is only ever added here, never cleared.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        titleView = v.findViewById(R.id.titleView);
        subTitle = "";
        title = "";
        moduleName = "";
        targetModel = "";

        subTitleView = v.<TextView>findViewById(R.id.subtitleView);
        moduleNameView = v.<TextView>findViewById(R.id.txt_moduleName);
        whatsAppImageView = v.<IconicsTextView>findViewById(R.id.WhatsAppImageView);
        emailImageView = v.<IconicsTextView>findViewById(R.id.emailImageView);
        smsImageView = v.<IconicsTextView>findViewById(R.id.smsImageView);

        // Each key is read the same way: an absent key, a null value and the literal string "null"
        // all leave the default "", so later equals checks never see null.
        if(getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("target_model")){
            targetModel = getItem(position).get("target_model");
            if(targetModel == null || targetModel.equals("null"))
                targetModel = "";
        }

        if(getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("title")){
            title = getItem(position).get("title");
            if(title == null || title.equals("null"))
                title = "";
        }

        if(getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("subtitle")){
            subTitle = getItem(position).get("subtitle");
            if(subTitle == null || subTitle.equals("null"))
                subTitle = "";
        }

        titleView.setText(FromHtml.getText(title));
        subTitleView.setText(FromHtml.getText(subTitle));

        // Action icons appear only on the campaign screen: WhatsApp when the subtitle is
        // non-empty, email when email_description is non-empty and SMS when sms_description is
        // non-empty. Elsewhere all three are hidden, which also resets recycled rows.
        if(context instanceof CampaignCreateActivity){
            if(subTitle.equals("") || subTitle.isEmpty()){
                whatsAppImageView.setVisibility(View.GONE);
            }else {
                whatsAppImageView.setVisibility(View.VISIBLE);
            }

            emailDescription = "";
            if(getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("email_description")){
                emailDescription = getItem(position).get("email_description");
                if(emailDescription == null || emailDescription.equals("null"))
                    emailDescription = "";
            }

            if(emailDescription.equals("") || emailDescription.isEmpty()){
                emailImageView.setVisibility(View.GONE);
            }else {
                emailImageView.setVisibility(View.VISIBLE);
            }

            smsDescription = "";
            if(getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("sms_description")){
                smsDescription = getItem(position).get("sms_description");
                if(smsDescription == null || smsDescription.equals("null"))
                    smsDescription = "";
            }

            if(smsDescription.equals("") || smsDescription.isEmpty()){
                smsImageView.setVisibility(View.GONE);
            }else {
                smsImageView.setVisibility(View.VISIBLE);
            }
        }else{
            whatsAppImageView.setVisibility(View.GONE);
            emailImageView.setVisibility(View.GONE);
            smsImageView.setVisibility(View.GONE);
        }

        // template_type decides the label: "module_wise" with a non-empty target_model shows the
        // name from db.getModuleName, "quick_reply" shows the R.string.quick_reply text, any other
        // non-empty value is shown as it is, and an empty value hides the label.
        moduleName = "";
        if(getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("template_type")){
            moduleName = getItem(position).get("template_type");
            if(moduleName == null || moduleName.equals("null"))
                moduleName = "";
        }

        if("module_wise".equals(moduleName)){
            if(targetModel.equals("") || targetModel.isEmpty()) {
                moduleNameView.setVisibility(View.GONE);
            }else{
                moduleNameView.setVisibility(View.VISIBLE);
                moduleNameView.setText(db.getModuleName(targetModel, "module_name", "module_singular"));
            }
        }else{
            if(moduleName.equals("") || moduleName.isEmpty()) {
                moduleNameView.setVisibility(View.GONE);
            }else{
                if("quick_reply".equals(moduleName)){
                    moduleNameView.setText(R.string.quick_reply);
                }else {
                    moduleNameView.setText(moduleName);
                }
                moduleNameView.setVisibility(View.VISIBLE);
            }
        }

        // Stores the row's id on the title view under R.id.name, so code that holds the view can
        // recover which map it shows; a map without "id" stores null.
        titleView.setTag(R.id.name, getItem(position).get("id"));
        return v;
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call; every instance writes the same items field.
        return new ValueFilter();
    }

    private class ValueFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();

            // A null or empty constraint skips matching and restores itemsAll.
            if (constraint != null && constraint.length() > 0) {
                final ArrayList<Map<String, String>> fileterList = new ArrayList<Map<String, String>>();

                // Matching is a case-insensitive substring test. For example, the constraint "ab"
                // keeps a row titled "Lab Visit" because "LAB VISIT" contains "AB". Null entries
                // are skipped, and a row matches on either title or subtitle, so a null title with
                // a matching subtitle still passes.
                for (int i = 0; i < itemsAll.size(); i++) {
                    final Map<String, String> data = itemsAll.get(i);
                    if (data != null) {
                        String title = "", subTitle = "";

                        if(data.containsKey("title"))
                            title = data.get("title");

                        if(data.containsKey("subtitle"))
                            subTitle = data.get("subtitle");

                        if (title != null && title.toUpperCase().contains(constraint.toString().toUpperCase())
                                || (subTitle != null && subTitle.toUpperCase().contains(constraint.toString().toUpperCase()))) {
                            fileterList.add(data);
                        }
                    }
                }
                results.count = fileterList.size();
                results.values = fileterList;
            } else {
                results.count = itemsAll.size();
                results.values = itemsAll;
            }
            return results;

        }

        // Invoked in the UI thread to publish the filtering results in the
        // user interface.
        @SuppressWarnings({"unchecked"})
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread, so items only changes there, and the list refresh follows
            // immediately.
            items = (List<Map<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }
}
