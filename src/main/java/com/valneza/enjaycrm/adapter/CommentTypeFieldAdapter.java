/*
 * Lists the comments of one record, each showing the author's initials, "<relative time> By <full
 * name>" and the comment text, either linkified or shortened with a read-more link. Author ids are
 * turned into full names through DBDynamicForm on each bind and on each filter pass. The Filter
 * searches the full list by comment text or author name and swaps the shown list in
 * publishResults, and getCount, getItem and getView always read the shown list.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentTypeFieldAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    /**
     * Full, unfiltered list; it starts as the same reference as the shown list, and filtering only
     * reads it.
     */
    private final ArrayList<HashMap<String, String>> mapArrayListAll;
    /**
     * Shown list; publishResults swaps it for the filtered result.
     */
    ArrayList<HashMap<String, String>> mapArrayList;
    final MySharedPreference myPreference;
    String module_name, record_id, recordName;
    /**
     * Row view references kept as fields and looked up again on every getView, so they only point
     * at the row being bound.
     */
    TextView txt_Initials, txt_header, txt_subheader;
    RelativeTimeTextView timestamp;
    final DBDynamicForm db;

    public CommentTypeFieldAdapter(Activity activity, ArrayList<HashMap<String, String>> mapArrayList,
                                   String recordName, String module_name, String record_id) {
        this.activity = activity;
        this.mapArrayList = mapArrayList;
        this.mapArrayListAll = mapArrayList;
        this.recordName = recordName;
        this.module_name = module_name;
        this.record_id = record_id;
        this.myPreference = MySharedPreference.getInstance(activity);
        this.db = DBDynamicForm.getInstance(activity);
    }

    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mapArrayList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(arg2.getContext()).inflate(R.layout.comment_view_type_list_item, arg2, false);
        }

        // When the preference is on, FLAG_SECURE is set on the whole host window, which blocks
        // screenshots and screen recording of it.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        }

        txt_Initials = convertView.findViewById(R.id.txt_Initials);
        txt_header = convertView.findViewById(R.id.txt_header);
        Utils.setTextIsSelectable(txt_header, true, null);
        timestamp = convertView.findViewById(R.id.timestamp);
        txt_subheader = convertView.findViewById(R.id.txt_subheader);
        Utils.setTextIsSelectable(txt_subheader, true, null);

        HashMap<String, String> mapValues = mapArrayList.get(position);

        // A missing key or a null value becomes "", so the later string calls never see null.
        String updated_at = mapValues.containsKey("updated_at") ? mapValues.get("updated_at") : "";
        String updated_by = mapValues.containsKey("updated_by") ? mapValues.get("updated_by") : "";
        String comment = mapValues.containsKey("comment") ? mapValues.get("comment") : "";
        updated_by = updated_by == null ? "" : updated_by;
        updated_at = updated_at == null ? "" : updated_at;
        comment = comment == null ? "" : comment;

        String updatedname = db.getUserFullName(updated_by);

        Utils.SetBackgroundColorOnInitials(activity, txt_Initials, updatedname, true);
        // Relative time text such as "5 minutes ago", with null mapped to "".
        String lastupdated = Utils.GetRelativeTimeSpanToString(updated_at, activity);
        lastupdated = lastupdated == null ? "" : lastupdated;
        updatedname = updatedname != null ? updatedname : "";
        txt_subheader.setText(lastupdated + " By " + updatedname);

        // Tags on the header keep the record context and the "comment" view type on the view
        // itself, next to the text whose links are built below.
        txt_header.setTag(R.id.relate_module, module_name);
        txt_header.setTag(R.id.record_id, record_id);
        txt_header.setTag(R.id.record_name, recordName);
        txt_header.setTag(R.id.view_type, "comment");

        txt_header.setLinksClickable(true);
        txt_header.setMovementMethod(LinkMovementMethod.getInstance());

        // Comments shorter than 100 characters are linkified in place; a 150-character comment,
        // for example, goes to Utils.addReadMore.
        if (comment == null || comment.isEmpty() || comment.length() < 100) {
            Spannable spannable = new SpannableString(comment);
            spannable = Utils.LinkifyOnComment(activity, spannable, comment, module_name, record_id, recordName);
            txt_header.setText(spannable);
            txt_header.setLinksClickable(true);
            txt_header.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Utils.addReadMore(activity, comment, txt_header);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults arg1) {
                mapArrayList = (ArrayList<HashMap<String, String>>) arg1.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint restores the full list.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < (mapArrayListAll.size()); i++) {
                        // Each row's author name is looked up again on each filter pass.
                        String username = db.getUserFullName(mapArrayListAll.get(i).get("updated_by"));
                        // A row whose "comment" is missing or null can match only on the name.
                        String rowComment = mapArrayListAll.get(i).get("comment");
                        // Case-insensitive substring match on the comment or the author's full
                        // name; constraint "abc" matches "xABCy".
                        if ((rowComment != null && rowComment.toUpperCase().contains(constraint.toString().toUpperCase()))
                                || (username != null && username.toUpperCase().contains(constraint.toString().toUpperCase()))) {
                            // Adds the same map object, so filtered rows share their data with the
                            // full list.
                            HashMap<String, String> map = mapArrayListAll.get(i);
                            list.add(map);
                        }
                    }
                    filterResults.values = list;
                    filterResults.count = list.size();
                } else {
                    filterResults.values = mapArrayListAll;
                    filterResults.count = mapArrayListAll.size();
                }
                return filterResults;
            }
        };
        return filter;
    }
}
