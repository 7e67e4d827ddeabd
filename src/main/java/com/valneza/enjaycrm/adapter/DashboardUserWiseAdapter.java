/*
 * Shows one dashboard tile per user, built from a list of UserWise items. Each tile shows the
 * user's name, their record count and an optional formatted amount, all tinted with the dashlet
 * color. getView reuses a cached ViewHolder through the view tag, and CustomGridLayoutBinding
 * fills it and sets the click target. A tap opens the per-user score card when getall is non-zero,
 * and otherwise a records list driven by a ScoreCard built from the tile's data.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.UserScoreCardActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.customModel.UserWise;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;

import java.util.ArrayList;

public class DashboardUserWiseAdapter extends BaseAdapter {

    private final MySharedPreference myPreference;
    private final Activity activity;
    private final String module_name;
    private final ArrayList<UserWise> userWiseArrayList;
    /**
     * Selects what a tap opens: non-zero opens the user score card, and 0 opens the records list.
     */
    private final int getall;
    private final String dash_color;
    /**
     * Left null by the constructor without a dashlet; it is then put into the score-card intent as
     * null.
     */
    private Dashlet dashlet;
    private final String dashboardType;

    public DashboardUserWiseAdapter(Activity activity, String module_name, ArrayList<UserWise> userWiseArrayList, int getall, String dash_color, Dashlet dashlet, String dashboardType) {
        this.activity = activity;
        this.module_name = module_name;
        this.userWiseArrayList = userWiseArrayList;
        this.getall = getall;
        this.dash_color = dash_color;
        this.dashlet = dashlet;
        this.dashboardType = dashboardType;
        myPreference = MySharedPreference.getInstance(activity);
    }

    public DashboardUserWiseAdapter(Activity activity, String module_name, ArrayList<UserWise> userWiseArrayList, int getall, String dash_color, String dashboardType) {
        this.activity = activity;
        this.module_name = module_name;
        this.userWiseArrayList = userWiseArrayList;
        this.getall = getall;
        this.dash_color = dash_color;
        this.dashboardType = dashboardType;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return userWiseArrayList.size();
    }

    @Override
    public UserWise getItem(int position) {
        return userWiseArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is stored in the view tag on first inflation, so a reused view skips the
     * findViewById lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_row_status, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // When APP_SCREEN_SECURED is on, FLAG_SECURE is set on the activity window for every tile
        // bound.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        CustomGridLayoutBinding(holder, position);
        return v;
    }

    private class ViewHolder {
        TextView tvStatusName, tv_count, txtContacts;
        View tvColorView;
        LinearLayout linear;

        ViewHolder(View convertView) {
            tvStatusName = convertView.findViewById(R.id.tvStatusName);
            tv_count = convertView.findViewById(R.id.tv_count);
            txtContacts = convertView.findViewById(R.id.txtContacts);
            tvColorView = convertView.findViewById(R.id.tvColorView);
            linear = convertView.findViewById(R.id.linear);
        }
    }

    private void CustomGridLayoutBinding(ViewHolder holder, final int position) {

        final UserWise userWise = getItem(position);

        // The tile and count backgrounds must be GradientDrawable shapes for these casts to work;
        // their fill color is changed in place on each bind.
        GradientDrawable bgShape = (GradientDrawable) holder.linear.getBackground();
        bgShape.setColor(Color.parseColor("#ffffff"));

        holder.tvStatusName.setTextColor(Utils.GetColorValue(dash_color));
        holder.tv_count.setTextColor(Utils.GetColorValue(dash_color));
        holder.tvColorView.setBackgroundColor(Utils.GetColorValue(dash_color));
        bgShape = (GradientDrawable) holder.txtContacts.getBackground();
        bgShape.setColor(Utils.GetColorValue(dash_color));

        holder.tvStatusName.setText(userWise.getAssignedUserName());
        holder.tv_count.setText(userWise.getCount());
        // The amount text is cleared first so a reused tile does not keep the previous user's
        // amount when neither branch below sets one.
        holder.txtContacts.setText("");

        // An API-supplied amount takes priority. Otherwise a non-"0" total is compact-formatted,
        // and a fraction starting "00" is dropped before the currency symbol is added. For
        // example, a formatted value of 12.00 becomes 12, while 12.50 is kept as it is.
        if (!getItem(position).getTotal_amount_api().isEmpty()) {
            holder.txtContacts.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
        } else {
            if (!getItem(position).getTotal_amount().equals("0")) {
                String amount = Utility.coolFormat(getItem(position).getTotal_amount());
                if (amount.contains(".")) {
                    String[] split = amount.split("\\.");
                    if (split[1].startsWith("00")) {
                        amount = amount.replace(".00", "");
                        amount = Utils.GetCurrencySymbol(activity, amount);
                        holder.txtContacts.setText(amount);
                    } else {
                        amount = Utils.GetCurrencySymbol(activity, amount);
                        holder.txtContacts.setText(amount);
                    }
                } else {
                    amount = Utils.GetCurrencySymbol(activity, amount);
                    holder.txtContacts.setText(amount);
                }
            }
        }

        // Visibility depends only on total_amount: a "0" or empty total hides the amount and keeps
        // its space, even when an API amount was written.
        if (getItem(position).getTotal_amount().equals("0") || getItem(position).getTotal_amount().isEmpty()) {
            holder.txtContacts.setVisibility(View.INVISIBLE);
        } else {
            holder.txtContacts.setVisibility(View.VISIBLE);
        }

        holder.linear.setOnClickListener(v -> {
            Intent i;
            // The score card is opened with getall set to 0, so a tap inside that screen takes the
            // records-list path.
            if (getall != 0) {
                i = new Intent(activity, UserScoreCardActivity.class);
                i.putExtra("dashlet", dashlet);
                i.putExtra("dashboardType", dashboardType);
                i.putExtra("user_name", getItem(position).getAssignedUserName());
                i.putExtra("user_count", getItem(position).getCount());
                i.putExtra("module_name", module_name);
                i.putExtra("getall", 0);
                i.putExtra("user_wise_query", userWise.getQuery());
                i.putExtra("assigned_user_id", userWise.getAssignedUserId());
                i.putExtra("dash_color", dash_color);
                activity.startActivity(i);
            } else {
                // The ScoreCard carries the user id, name, count, query, color and both amount
                // forms, so the records list can show this user's slice.
                ScoreCard scoreCard = new ScoreCard(getItem(position).getAssignedUserId(), getItem(position).getAssignedUserName(), getItem(position).getCount(),
                        getItem(position).getQuery(), dash_color, getItem(position).getTotal_amount(), "", getItem(position).getTotal_amount_api());
                scoreCard.setCount(getItem(position).getCount());

                i = new Intent(activity, RecordsListActivity.class);
                i.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                i.putExtra("module_name", module_name);
                i.putExtra("dashboardType", dashboardType);
                i.putExtra("getall", getall);
                i.putExtra("dash_color", dash_color);
                i.putExtra("fieldType", "");
                i.putExtra("scorecard", scoreCard);
                i.putExtra("is_from_user_wise", true);
                activity.startActivity(i);
            }
        });
    }

    public void clear() {
        userWiseArrayList.clear();
        notifyDataSetChanged();
    }
}
