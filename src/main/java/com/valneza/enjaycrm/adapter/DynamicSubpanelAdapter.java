/*
 * Renders the subpanels of a parent record; each row shows a title with its record count, a module
 * icon and optional create and link buttons. Tapping the row opens the related records, or a
 * filtered record list for a Tag parent. The add button opens a create screen bound to the parent,
 * and the select button opens a list for linking existing records. Row data is copied into shared
 * fields during rendering and again in each listener, so every listener re-reads its entry by
 * position before building its intent. Preferences are read for the secure flag, the theme color
 * and an account filter value, and written for two flags.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.others.DynamicRelateRecordListActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.model.SubpanelList;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

public class DynamicSubpanelAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<SubpanelList> Subpanel_List;
    /**
     * Local form database, consulted only to decide whether a module has an account_id field for
     * the link-list filter.
     */
    private final DBDynamicForm dbDynamicForm;
    private final MySharedPreference myPreference;


    private LayoutInflater inflater;

    private String title;
    private String relationship_name;
    private String parent_id;
    private String parent_module;
    private String parent_related_field;
    private String table_name;
    private String module_name;
    private String query;
    /**
     * Record count as text. Rendering shows "N/A" when it is missing, while the row click turns a
     * missing count into "null".
     */
    private String count;
    private final String parent_name;
    private String custom_module_name;

    FrameLayout ll;

    //Static Values
    private String Static_relationship_initialFilter_accountId_value;

    public DynamicSubpanelAdapter(Activity activity, List<SubpanelList> moduleList, String parent_name) {
        this.activity = activity;
        this.Subpanel_List = moduleList;
        this.parent_name = parent_name;
        dbDynamicForm = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return Subpanel_List.size();
    }

    @Override
    public Object getItem(int position) {
        return Subpanel_List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.dynamic_subpanel_row, parent, false);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView moduleName = view.findViewById(R.id.textViewSubpanel);
        IconicsTextView addButtonSubpanel = view.findViewById(R.id.addButtonSubpanel);
        IconicsTextView selectButtonSubpanel = view.findViewById(R.id.selectButtonSubpanel);
        IconicsTextView icons = view.findViewById(R.id.imageViewSubpanel);
        IconicsImageView iconsImageView = view.findViewById(R.id.iconicImageView);
        ll = view.findViewById(R.id.flSubpanel);

        SubpanelList subpanelList = Subpanel_List.get(position);

        parent_id = subpanelList.getParentID();
        parent_module = subpanelList.getParentModule();
        module_name = subpanelList.getModuleName();
        table_name = subpanelList.getTableName();
        parent_related_field = subpanelList.getParent_field_name();
        relationship_name = subpanelList.getRelationship_name();
        custom_module_name = subpanelList.getCustom_module_name();

        //Fetch Static Values
        Static_relationship_initialFilter_accountId_value = myPreference.getData("Static_relationship_initialFilter_accountId_value");

        // A non-empty custom module name replaces module_name for the icon choice and the
        // Quotation check below. The click listeners re-read the plain module name from the entry
        // instead.
        if(custom_module_name!=null && !custom_module_name.isEmpty()){
            module_name = custom_module_name;
        }

        count = subpanelList.getRecord_count();

        // Keeps the header from showing null, and means the Integer.parseInt check below is
        // skipped for a missing count.
        if (count == null) {
            count = "N/A";
        }

        title = subpanelList.getTitleName();

        // Button flags arrive as strings, so only the exact text "true" shows a button; any other
        // value hides it.
        if (subpanelList.getButtonCreate().equals("true"))
            addButtonSubpanel.setVisibility(View.VISIBLE);
        else
            addButtonSubpanel.setVisibility(View.GONE);

        if (subpanelList.getButtonRelate().equals("true"))
            selectButtonSubpanel.setVisibility(View.VISIBLE);
        else
            selectButtonSubpanel.setVisibility(View.GONE);

        // Check Sales Stage -------------
        if ("Quotation".equals(module_name) && !"N/A".equals(count) && Integer.parseInt(count) > 0) {
            myPreference.saveBooleanData("Opportunity_sales_stage", true);
        }

        // Header text: a title "Quotation" with count "2" gives "Quotation (2)".
        moduleName.setText(FromHtml.getText(title + " (" + count + ")"));
        icons.setVisibility(View.VISIBLE);
        iconsImageView.setVisibility(View.GONE);
        // Visibility is reset just above because recycled rows keep their old state. CheckList
        // rows show the image icon and hide the font icon completely.
        if (module_name.equals("CheckList")) {
            iconsImageView.setVisibility(View.VISIBLE);
            icons.setVisibility(View.GONE);
        } else {
            icons.setText(Utils.setStringIcons(module_name));
        }

        int fetch_Theme_Color = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        icons.setTextColor(ContextCompat.getColor(activity, fetch_Theme_Color));

        ll.setOnClickListener(v -> {
            // Re-read by position because the adapter's fields hold the values of whichever row
            // was rendered or clicked last.
            SubpanelList subpanelList1 = Subpanel_List.get(position);
            title = subpanelList1.getTitleName();
            parent_id = subpanelList1.getParentID();
            parent_module = subpanelList1.getParentModule();
            module_name = subpanelList1.getModuleName();
            table_name = subpanelList1.getTableName();
            parent_related_field = subpanelList1.getParent_field_name();
            relationship_name = subpanelList1.getRelationship_name();
            count = subpanelList1.getRecord_count();
            query =  subpanelList1.getQuery();

            // A missing count becomes the text "null", which is not "0", so the row still opens a
            // record list.
            if (count == null) {
                count = "null";
            }

            if (!count.equals("0")) {
                Intent intent;
                // A Tag parent opens the general record list with the subpanel's query and
                // DETAIL_VIEW, passing parent_id as record_id. Any other parent opens the relate
                // record list, keyed by relationship and parent.
                if(!parent_module.equals("Tag")) {
                    intent = new Intent(activity, DynamicRelateRecordListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("relationship_name", relationship_name);
                    intent.putExtra("parent_related_field", parent_related_field);
                    intent.putExtra("table_name", table_name);
                    intent.putExtra("relate_module", module_name);
                    intent.putExtra("parent_type", parent_module);
                    intent.putExtra("parent_id", parent_id);
                } else {
                    intent = new Intent(activity, RecordsListActivity.class);
                    intent.putExtra("relate_module", module_name);
                    intent.putExtra("name", title);
                    intent.putExtra("record_id", parent_id);
                    intent.putExtra("module_name", module_name);
                    intent.putExtra("query", query);
                    intent.putExtra("from", parent_module);
                    intent.putExtra("LIST_TYPE", "DETAIL_VIEW");
                }
                activity.startActivity(intent);
            } else {

                // A count of exactly "0" opens nothing and shows a long snackbar instead, with
                // 10-pixel margins and a black background.
                Snackbar snackbar = Snackbar.make(ll, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();

                params.setMargins(10, 10, 10, 10);
                snackbar.getView().setLayoutParams(params);
                snackBarView.setBackgroundResource(com.abdeveloper.library.R.color.black);
                snackbar.show();
            }
        });

        addButtonSubpanel.setOnClickListener(v -> {
            SubpanelList subpanelList12 = Subpanel_List.get(position);
            title = subpanelList12.getTitleName();
            parent_id = subpanelList12.getParentID();
            parent_module = subpanelList12.getParentModule();
            module_name = subpanelList12.getModuleName();
            table_name = subpanelList12.getTableName();
            parent_related_field = subpanelList12.getParent_field_name();

            Intent intent;
            // Uses the entry captured at render time rather than subpanelList12; both come from
            // the same position. Quotation modules, in any letter case, open the quotation screen
            // instead of the generic create form.
            if (subpanelList.getModuleName().equalsIgnoreCase("Quotation")) {
                intent = new Intent(activity, QuotationMainActivity.class);
            } else {
                intent = new Intent(activity, DynamicCreateActivity.class);
            }

            // Every create launch is marked RELATE_RECORD and carries the parent's module, id,
            // name and related field name. parent_name is the value given to the constructor and
            // is the same for all rows.
            intent.putExtra("CREATE_TYPE", "RELATE_RECORD");
            intent.putExtra("title", title);
            intent.putExtra("module_name", module_name);
            intent.putExtra("parent_module", parent_module);
            intent.putExtra("table_name", table_name);
            intent.putExtra("parent_id", parent_id);
            intent.putExtra("parent_name", parent_name);
            intent.putExtra("parent_related_field", parent_related_field);
            activity.startActivity(intent);
        });

        selectButtonSubpanel.setOnClickListener(v -> {
            SubpanelList subpanelList13 = Subpanel_List.get(position);
            title = subpanelList13.getTitleName();
            parent_id = subpanelList13.getParentID();
            parent_module = subpanelList13.getParentModule();
            module_name = subpanelList13.getModuleName();
            table_name = subpanelList13.getTableName();
            parent_related_field = subpanelList13.getParent_field_name();
            relationship_name = subpanelList13.getRelationship_name();
            custom_module_name = subpanelList13.getCustom_module_name();

            if(relationship_name == null || relationship_name.isEmpty()){
                //When relationship_name is empty,passing module_name as relationship_name
                relationship_name = module_name;
            }

            Intent intent = new Intent(activity, RecordsListActivity.class);
            intent.putExtra("LIST_TYPE", "LINK_LIST");
            intent.putExtra("field_text", title);
            intent.putExtra("relate_module", module_name);
            intent.putExtra("table_name", table_name);
            intent.putExtra("parent_type", parent_module);
            intent.putExtra("parent_id", parent_id);
            intent.putExtra("parent_related_field", parent_related_field);
            intent.putExtra("relationship_name", relationship_name);
            intent.putExtra("custom_module_name", custom_module_name);

            // When the form database reports an account_id field for this module, the intent also
            // carries the stored account value, with account_id as the initial filter field.
            if (dbDynamicForm.getCheck_AccountID_Field_Exists(module_name)) {
                intent.putExtra("Initial_filter_id", Static_relationship_initialFilter_accountId_value);
                intent.putExtra("Initial_filter_select_parent_field", "account_id");
            }
            // The flag is written before startActivity, so it is already true when the list screen
            // starts.
            myPreference.saveBooleanData("isSaved", true);
            activity.startActivity(intent);
        });

        return view;
    }

}
