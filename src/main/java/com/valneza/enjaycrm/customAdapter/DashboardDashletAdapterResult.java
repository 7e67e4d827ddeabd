/*
 * Binds a list of Dashlet objects to dashboard rows. A dashlet with exactly one positive and no
 * negative entry becomes a compact single row; any other dashlet becomes a header with two nested
 * ListViews, each fed by the inner ListAdapter from that dashlet's positive or negative entry
 * maps. The dashlet's expand flag, flipped by toggleDashletExpanded, limits each nested list to
 * its first entry when true, and the adapter then redraws. Tapping a row with a non-zero count
 * opens ScoreCardActivity or RecordsListActivity; a zero count shows a Snackbar instead. Both
 * adapters format and tint their amount badges through GetConvertAmountToCurrency.
 */
package com.valneza.enjaycrm.customAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.ScoreCardActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Outer adapter with one row per Dashlet. It owns the dashlet list that toggleDashletExpanded and
 * clear change.
 */
public class DashboardDashletAdapterResult extends BaseAdapter {

    /**
     * Nested adapter for one dashlet's positive or negative entries. Each entry is a string map
     * read by the keys label, count, color, total_amount, total_amount_api, key, query and
     * positive_negative_value.
     */
    private static class ListAdapter extends BaseAdapter {

        private final Activity context;
        private final ArrayList<HashMap<String, String>> items;
        /**
         * Number of rows reported to the ListView. It can be smaller than items.size(): with 4
         * entries and the expand flag set, size is 1, so getView is only called for position 0.
         */
        private final int size;

        private final LayoutInflater inflater;
        private final String parent_color;
        /**
         * Passed through to the launched activity and used with moduleKey in the click handler to
         * choose the target activity.
         */
        private final int getall;
        private final String moduleKey;
        private final String dashboardType;

        public ListAdapter(Activity context, ArrayList<HashMap<String, String>> items, int size, int getall, String dashboardType, String parent_color,int position,String moduleKey) {
            this.context = context;
            this.items = items;
            this.size = size;
            this.getall = getall;
            this.moduleKey=moduleKey;
            this.dashboardType = dashboardType;
            this.parent_color = parent_color;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the size given to the constructor, not the item count, so the caller decides how
         * many leading entries are shown.
         */
        public int getCount() {
            return size;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through the ViewHolder kept in its tag. It then rebinds every
         * field and replaces the click listener, because a recycled row still holds the previous
         * entry's values.
         */
        public View getView(final int position, View v, ViewGroup parent) {
            final ViewHolder holder;
            View vi = v;
            if (vi == null) {
                // With a null parent the inflated root's own layout params from XML are not
                // applied.
                vi = inflater.inflate(R.layout.grid_row_module, null);

                holder = new ViewHolder();
                holder.tvColorView = vi.findViewById(R.id.tvColorView);
                holder.txtContacts = vi.findViewById(R.id.txtContacts);
                holder.tv_count = vi.findViewById(R.id.tv_count);
                holder.tvModuleName = vi.findViewById(R.id.tvModuleName);
                holder.linear = vi.findViewById(R.id.linear);
                vi.setTag(holder);
            }else {
                holder = (ViewHolder) vi.getTag();
            }

            // Missing keys fall back to defaults: amount "0", API amount "", and empty label,
            // count and colour. A blank amount therefore hides the badge instead of failing.
            final HashMap<String, String> temp = items.get(position);
            if (temp != null && holder != null) {
                if (holder.tvColorView != null) {
                    holder.tvColorView.setVisibility(View.GONE);
                }

                String total_amount = temp.containsKey("total_amount")?temp.get("total_amount"):"0";
                String total_amount_api = temp.containsKey("total_amount_api")?temp.get("total_amount_api"):"";

                if (holder.txtContacts != null) {
                    // The badge tint uses the entry's own colour, not the parent dashlet's colour.
                    GetConvertAmountToCurrency(context, total_amount, holder.txtContacts, temp.get("color"),total_amount_api);
                }

                String label = temp.containsKey("label") ? temp.get("label") : "";
                String count = temp.containsKey("count") ? temp.get("count") : "";
                String color = temp.containsKey("color") ? temp.get("color") : "";

                if (holder.tvModuleName != null) {
                    holder.tvModuleName.setText(Html.fromHtml(label));
                    holder.tvModuleName.setTextColor(Utils.GetColorValue(color));
                }
                if (holder.tv_count != null) {
                    holder.tv_count.setText(Html.fromHtml(count));
                    holder.tv_count.setTextColor(Utils.GetColorValue(color));
                }

                if(holder.linear!=null){
                    // A 2 px left padding offsets nested rows from the header.
                    holder.linear.setPadding(2,0,0,0);
                    holder.linear.setOnClickListener(v1 -> {
                        // The lambda captures temp, so each click uses the entry bound at the time
                        // of binding. A count of "0" skips navigation and shows the Snackbar.
                        if (!temp.get("count").equals("0")) {
                            Intent intent;
                            // The negative and positive branches choose the same activities and
                            // put the same extras. Only the entry's positive_negative_value
                            // decides which branch runs.
                            if (temp.get("positive_negative_value").equals("negative")) {
                                // Routing: getall 1 or 2 opens RecordsListActivity for the Email
                                // and SG_Out_Mail_Recipient modules and ScoreCardActivity for any
                                // other module. Any other getall value opens RecordsListActivity.
                                // For example, getall 1 with module Accounts opens
                                // ScoreCardActivity.
                                if(getall == 1 || getall == 2){
                                    if (moduleKey.equals("Email") || moduleKey.equals("SG_Out_Mail_Recipient")){
                                        intent = new Intent(context, RecordsListActivity.class);
                                        intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                    }else {
                                        intent = new Intent(context, ScoreCardActivity.class);
                                    }
                                }else {
                                    intent = new Intent(context, RecordsListActivity.class);
                                }
                                intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                intent.putExtra("module_name", moduleKey);
                                intent.putExtra("getall", getall);
                                // Turns the resolved colour int into its decimal string. The extra
                                // and the ScoreCard carry the colour in that form.
                                String dashColor = String.valueOf(Utils.GetColorValue(color));
                                intent.putExtra("dash_color", dashColor);

                                // The ScoreCard carries this entry's key, label, count and query
                                // along with its formatted amounts. It is tagged "secondary" so
                                // the receiver can tell that it came from a nested entry.
                                ScoreCard scoreCard = new ScoreCard(temp.get("key"), temp.get("label"), temp.get("count"), temp.get("query"), dashColor, total_amount, "secondary",total_amount_api);
                                intent.putExtra("scorecard", scoreCard);
                                intent.putExtra("is_from_user_wise", false);
                                intent.putExtra("dashboardType", dashboardType);
                                intent.putExtra("is_from_scorecardAdapter", true);
                                context.startActivity(intent);
                            } else {
                                if(getall == 1 || getall == 2){
                                    if (moduleKey.equals("Email") || moduleKey.equals("SG_Out_Mail_Recipient")){
                                        intent = new Intent(context, RecordsListActivity.class);
                                        intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                    }else {
                                        intent = new Intent(context, ScoreCardActivity.class);
                                    }
                                }else {
                                    intent = new Intent(context, RecordsListActivity.class);
                                }

                                intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                intent.putExtra("module_name", moduleKey);
                                intent.putExtra("getall", getall);
                                String dashColor = String.valueOf(Utils.GetColorValue(color));
                                intent.putExtra("dash_color", dashColor);

                                ScoreCard scoreCard = new ScoreCard(temp.get("key"), temp.get("label"), temp.get("count"), temp.get("query"), dashColor, total_amount, "secondary",total_amount_api);
                                intent.putExtra("scorecard", scoreCard);
                                intent.putExtra("is_from_user_wise", false);
                                intent.putExtra("dashboardType", dashboardType);
                                intent.putExtra("is_from_scorecardAdapter", true);
                                context.startActivity(intent);
                            }
                        } else {
                            // Shown when a row with no records is tapped. It is anchored to the
                            // tapped view so it can find a parent to attach to.
                            Snackbar snackbar = Snackbar.make(holder.linear, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            // The cast needs the Snackbar view's layout params to be
                            // MarginLayoutParams. The 10 px margins let the bar float off the
                            // screen edges.
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                            params.setMargins(10, 10, 10, 10);
                            snackbar.getView().setLayoutParams(params);
                            snackBarView.setBackgroundResource(com.abdeveloper.library.R.color.black);
                            snackbar.show();
                        }
                    });
                }
            }
            return vi;
        }


        /**
         * Cached child views of a nested row, stored in the row's tag.
         */
        private static class ViewHolder {
            View tvColorView;
            TextView txtContacts;
            TextView tv_count;
            TextView tvModuleName;
            LinearLayout linear;
        }
    }

    /**
     * Flips the dashlet's expand flag and sets the arrow icon to match: a false flag becomes true
     * with angle-up, and a true flag becomes false with angle-down. It is package-visible, so
     * other classes in this package can call it.
     */
    void toggleDashletExpanded(boolean expand_flag, ViewHolder holder, Dashlet dashlet, int position, View v) {
                if (!expand_flag) {
                    holder.spinner_image.setText(R.string.faw_angle_up);
                    dashlet.setExpand_flag(true);
                } else {
                    holder.spinner_image.setText(R.string.faw_angle_down);
                    dashlet.setExpand_flag(false);
                }
                // Writes the dashlet back at its position and asks for a redraw. getView then
                // reads the new flag and rebuilds the nested lists with the new sizes.
                dashletArrayList.set(position, dashlet);
                notifyDataSetChanged();
    }

    /**
     * Child views of one outer row. spinner_image, the two ListViews and main_rl are only looked
     * up for the header layout and stay null for a compact row.
     */
    static class ViewHolder {
        View tvColorView;
        TextView txtContacts;
        TextView tv_count;
        TextView tvModuleName;
        IconicsTextView spinner_image;
        ListView positive_ll;
        ListView negative_ll;
        RelativeLayout main_rl;

    }

    /**
     * Fills and tints an amount badge. A non-empty API amount takes priority over grand_total;
     * otherwise a non-"0" grand_total is short-formatted and given a currency symbol.
     */
    private static void GetConvertAmountToCurrency(Activity context, String grand_total, TextView txtContacts, String color,String total_amount_api) {
        txtContacts.setText("");
        // The API amount is shown as returned by Utils.GetTotal_amount_api, without the .00
        // trimming below.
        if(!total_amount_api.isEmpty()){
            txtContacts.setText(Utils.GetTotal_amount_api(total_amount_api));
        }else if(!grand_total.equals("0")){
            String grand_qoute = Utility.coolFormat(grand_total);
            // A formatted value whose fraction starts with "00" loses ".00", so "12.00" becomes
            // "12", while "12.50" is kept as it is. Both cases then go through GetCurrencySymbol.
            if(grand_qoute.contains(".")){
                String str[] = grand_qoute.split("\\.");
                if(str[1].startsWith("00")){
                    grand_qoute = grand_qoute.replace(".00","");
                    txtContacts.setText(Utils.GetCurrencySymbol(context,grand_qoute));
                }else{
                    txtContacts.setText(Utils.GetCurrencySymbol(context,grand_qoute));
                }
            }else{
                txtContacts.setText(Utils.GetCurrencySymbol(context,grand_qoute));
            }
        }
        // Visibility depends only on grand_total. An entry with an API amount but a total of "0"
        // or "" still gets its badge text set, yet the badge is hidden.
        if(grand_total.equals("0") || grand_total.isEmpty()){
            txtContacts.setVisibility(View.INVISIBLE);
        }
        // The background must be a GradientDrawable or this cast throws. mutate() gives this view
        // its own drawable state, so the tint does not spread to other views that share the same
        // background resource.
        GradientDrawable drawable = (GradientDrawable)txtContacts.getBackground().mutate();
        drawable.setColor(Utils.GetColorValue(color));
    }

    /**
     * Shared with the caller. clear() and toggleDashletExpanded change this list directly.
     */
    private final ArrayList<Dashlet> dashletArrayList;
    private final Activity activity;
    private final int getall;
    private final String dashboardType;

    /**
     * getall and dashboardType are passed on to every launched activity and to each nested
     * ListAdapter.
     */
    public DashboardDashletAdapterResult(Activity activity, ArrayList<Dashlet> dashletArrayList, int getall, String dashboardType) {
        this.activity = activity;
        this.dashletArrayList = dashletArrayList;
        this.getall = getall;
        this.dashboardType = dashboardType;
    }

    /**
     * Empties the caller's list as well, since the list is held by reference, then redraws with no
     * rows.
     */
    public void clear() {
        dashletArrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dashletArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return dashletArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Dashlet dashlet = (Dashlet) dashletArrayList.get(position);
        ArrayList<HashMap<String, String>> positive_array = dashlet.getPositive_array();
        ArrayList<HashMap<String, String>> negative_array = dashlet.getNegative_array();
        View vi;

        // A dashlet with exactly one positive entry and no negative entries is drawn as a single
        // compact row; any other mix gets the header layout with nested positive and negative
        // lists. The same test is repeated below to choose how to bind, so both checks must change
        // together.
        if (positive_array.size() == 1 && negative_array.size() == 0) {
            vi = LayoutInflater.from(activity).inflate(R.layout.grid_row_module, parent, false);
        } else {
            vi = LayoutInflater.from(activity).inflate(R.layout.result_dashboard_header, parent, false);
        }

        // Both layouts provide these four ids. The later null-free calls on them depend on that.
        final ViewHolder holder = new ViewHolder();
        holder.tvColorView = vi.findViewById(R.id.tvColorView);
        holder.txtContacts = vi.findViewById(R.id.txtContacts);
        holder.tv_count = vi.findViewById(R.id.tv_count);
        holder.tvModuleName = vi.findViewById(R.id.tvModuleName);
        // The dashlet colour is stored as a decimal int string, so it goes straight through
        // Integer.parseInt with no colour parsing.
        holder.tvColorView.setBackgroundColor(Integer.parseInt(dashlet.getColor()));
        if (positive_array.size() == 1 && negative_array.size() == 0) {

            LinearLayout linearLayout = vi.findViewById(R.id.linear);
            // In the compact layout the row shows the only positive entry, with the module label
            // appended to its label.
            HashMap<String, String> temp = positive_array.get(0);

            String total_amount_api = temp.containsKey("total_amount_api")?temp.get("total_amount_api"):"";
            GetConvertAmountToCurrency(activity, temp.containsKey("total_amount")?temp.get("total_amount"):"0", holder.txtContacts, dashlet.getColor(),total_amount_api);
            holder.tvModuleName.setText(Html.fromHtml(temp.get("label") + " " + dashlet.getModuleLabel()));
            holder.tvModuleName.setTextColor(Integer.parseInt(dashlet.getColor()));

            holder.tv_count.setText(Html.fromHtml(temp.get("count")));
            holder.tv_count.setTextColor(Integer.parseInt(dashlet.getColor()));

            // Opens ScoreCardActivity with the whole dashlet and an empty scorecard extra. This
            // differs from nested rows, which send a ScoreCard built from the entry.
            linearLayout.setOnClickListener(v -> {
                String str_query = temp.get("query");
                String count = temp.containsKey("count") ? temp.get("count") : "";
                // Both "0" and a missing count, which defaults to "", count as no records.
                if (!count.equals("0") && !count.equals("")) {
                    Intent intent = new Intent(activity, ScoreCardActivity.class);
                    intent.putExtra("dashlet", dashlet);
                    intent.putExtra("getall", getall);
                    intent.putExtra("dashboardType", dashboardType);
                    intent.putExtra("dash_color", dashlet.getColor());
                    intent.putExtra("scorecard", "");
                    intent.putExtra("is_from_user_wise", false);
                    activity.startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(linearLayout, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                    params.setMargins(10, 10, 10, 10);
                    snackbar.getView().setLayoutParams(params);
                    snackBarView.setBackgroundResource(com.abdeveloper.library.R.color.black);
                    snackbar.show();
                }
            });
        } else {

            // These views exist only in the header layout, so they are looked up only on this
            // path.
            holder.spinner_image = vi.findViewById(R.id.spinner_image);
            holder.positive_ll = vi.findViewById(R.id.positive_list);
            holder.negative_ll = vi.findViewById(R.id.negative_list);
            holder.main_rl = vi.findViewById(R.id.main_rl);

            // The header shows the module label followed by the dashlet's total count in brackets;
            // tv_count repeats the count.
            holder.tvModuleName.setText(FromHtml.getText(dashlet.getModuleLabel()+" ("+FromHtml.getText(String.valueOf(dashlet.getCount()))+")"));
            holder.tv_count.setText("("+FromHtml.getText(String.valueOf(dashlet.getCount()))+")");
            holder.tvModuleName.setTextColor(Integer.parseInt(dashlet.getColor()));
            holder.tv_count.setTextColor(Integer.parseInt(dashlet.getColor()));

            // With one entry on each side, limiting each list to one entry changes nothing, so the
            // arrow is hidden.
            if (negative_array.size() == 1 && positive_array.size() == 1) {
                holder.spinner_image.setVisibility(View.GONE);
            }

            // A true flag makes both nested lists show only their first entry and sets the arrow
            // to angle-up; a false flag shows all entries with angle-down.
            final boolean expand_flag = dashlet.isExpand_flag();

            if (expand_flag) {
                holder.spinner_image.setText(R.string.faw_angle_up);
            } else {
                holder.spinner_image.setText(R.string.faw_angle_down);
            }

            // Tapping the header opens ScoreCardActivity for the whole dashlet, as the compact row
            // does. A count of "0" shows the Snackbar instead.
            holder.main_rl.setOnClickListener(v -> {
                String str = dashlet.getCountQuery();
                String count = String.valueOf(dashlet.getCount());
                if(!count.equals("0") && !count.equals("")){
                    Intent intent = new Intent(activity, ScoreCardActivity.class);
                    intent.putExtra("dashlet", dashlet);
                    intent.putExtra("getall", getall);
                    intent.putExtra("dashboardType", dashboardType);
                    intent.putExtra("dash_color", dashlet.getColor());
                    intent.putExtra("scorecard", "");
                    intent.putExtra("is_from_user_wise", false);
                    activity.startActivity(intent);
                }else {
                    Snackbar snackbar = Snackbar.make(holder.main_rl, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                    params.setMargins(10, 10, 10, 10);
                    snackbar.getView().setLayoutParams(params);
                    snackBarView.setBackgroundResource(com.abdeveloper.library.R.color.black);
                    snackbar.show();
                }
            });

            // The listener receives this adapter and the flag value captured at bind time. Each
            // redraw builds a new listener, so the captured flag matches the one just drawn.
            holder.spinner_image.setOnClickListener(new DashboardDashletAdapterResultClickListener(this, expand_flag, holder, dashlet, position));
            int positive_size;
            int negative_size;

            // Hides whichever list has no entries. When both are empty, the else branch leaves
            // both visible, but neither gets an adapter below.
            if (positive_array.size() > 0 && negative_array.size() == 0) {
                holder.negative_ll.setVisibility(View.GONE);
            } else if (negative_array.size() > 0 && positive_array.size() == 0) {
                holder.positive_ll.setVisibility(View.GONE);
            } else {
                holder.negative_ll.setVisibility(View.VISIBLE);
                holder.positive_ll.setVisibility(View.VISIBLE);
            }

            if (positive_array.size() > 0) {
                positive_size = positive_array.size();
                // A set expand flag cuts the list to its first entry. For example, 3 positive
                // entries become 1 visible row.
                if (expand_flag) {
                    positive_size = 1;
                }
                ListAdapter adapter = new ListAdapter(activity, positive_array, positive_size, getall, dashboardType, dashlet.getColor(), position,dashlet.getModuleKey());
                holder.positive_ll.setAdapter(adapter);
                // Runs after setAdapter, so the list it is given already holds the new adapter and
                // row count.
                Utils.setListViewHeightBasedOnChildren(holder.positive_ll);

                notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }

            // The same steps as the positive list, applied to the negative entries, with each list
            // getting its own ListAdapter instance.
            if (negative_array.size() > 0) {
                negative_size = negative_array.size();
                if (expand_flag) {
                    negative_size = 1;
                }
                ListAdapter adapter = new ListAdapter(activity, negative_array, negative_size, getall, dashboardType, dashlet.getColor(), position,dashlet.getModuleKey());
                holder.negative_ll.setAdapter(adapter);
                Utils.setListViewHeightBasedOnChildren(holder.negative_ll);
                notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        }
        return vi;
    }
}
