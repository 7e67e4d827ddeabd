/*
 * Fills a grid of score-card cells from a list of ScoreCard items, each cell showing a label, a
 * count, a colour strip and an optional amount badge. getView reuses or inflates a cell, applies
 * the secure-screen preference to the whole window, sets text and colours, and installs a click
 * handler. The handler opens ScoreCardActivity or RecordsListActivity only for cells whose count
 * is not "0", passing the key, colour, getall mode and the ScoreCard itself as intent extras.
 * module_name is set once per adapter and picks both the colour rules and how the intent's key is
 * chosen.
 */
package com.valneza.enjaycrm.customAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.ScoreCardActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;

import java.util.ArrayList;

public class DashboardScoreCardAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The constructor stores the caller's list reference, so clear() also empties the list the
     * caller holds.
     */
    private final ArrayList<ScoreCard> scoreCardArrayList;
    /**
     * Only the values 1 and 2 send a tap to ScoreCardActivity; any other value always opens
     * RecordsListActivity.
     */
    private final int getall;
    private final String module_name;
    /**
     * Fallback colour for cells whose own colour is "#ffffff", or empty outside the activity
     * modules; it is also forwarded in the intent for non-activity modules.
     */
    final String dash_color;
    private final MySharedPreference myPreference;
    private final String dashboardType;

    public DashboardScoreCardAdapter(final Activity activity, String module_name, ArrayList<ScoreCard> scoreCardArrayList, int getall, String dash_color, String dashboardType) {
        this.activity = activity;
        this.scoreCardArrayList = scoreCardArrayList;
        this.getall = getall;
        this.module_name = module_name;
        this.dash_color = dash_color;
        this.dashboardType = dashboardType;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return scoreCardArrayList.size();
    }

    @Override
    public ScoreCard getItem(int position) {
        return scoreCardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled convertView keeps its earlier text, colours and visibility, so every field
        // below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_row_status, parent, false);
        }

        //Flag secure set for Application screen
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView tvStatusName = convertView.findViewById(R.id.tvStatusName);
        TextView tvCount = convertView.findViewById(R.id.tv_count);
        View tvColorView = convertView.findViewById(R.id.tvColorView);

        LinearLayout linearLayout = convertView.findViewById(R.id.linear);

        TextView txtContacts = convertView.findViewById(R.id.txtContacts);

        tvStatusName.setText(getItem(position).getLabel());
        tvCount.setText(getItem(position).getCount());
        // Clearing the badge first stops a recycled cell from showing the previous item's amount
        // when neither amount branch below applies.
        txtContacts.setText("");

        //Add Currency symbol
        if (!getItem(position).getTotal_amount_api().isEmpty())
            txtContacts.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
        else if (!getItem(position).getTotalAmount().equals("0")) {
            // When the formatted value has a fraction starting with "00", ".00" is removed, so
            // "12.00" becomes "12" while "12.5" is kept.
            String currencyValue = Utility.coolFormat(getItem(position).getTotalAmount());
            if (currencyValue.contains(".")){
                String[] splitValue = currencyValue.split("\\.");
                if (splitValue[1].startsWith("00"))
                    txtContacts.setText(Utils.GetCurrencySymbol(activity, currencyValue.replace(".00","")));
                else
                    txtContacts.setText(Utils.GetCurrencySymbol(activity, currencyValue));
            } else
                txtContacts.setText(Utils.GetCurrencySymbol(activity, currencyValue));
        }

        // Visibility depends only on getTotalAmount, so text taken from getTotal_amount_api is
        // still hidden when the total amount is "0" or empty.
        if (getItem(position).getTotalAmount().equals("0") || getItem(position).getTotalAmount().isEmpty())
            txtContacts.setVisibility(View.INVISIBLE);
        else
            txtContacts.setVisibility(View.VISIBLE);

        // Because module_name is fixed per adapter, every cell of a Payment_Collection adapter
        // gets this size.
        if (module_name.equals("Payment_Collection"))
            tvCount.setTextSize(14);

        //Set Font Color
        if (getItem(position).getColor().equals("#ffffff")) {
            // The "#ffffff" test comes first, so even the activity modules use dash_color for a
            // white item. mutate() gives this badge its own drawable state, so recolouring it does
            // not recolour other views that share the same background.
            tvStatusName.setTextColor(Utils.GetColorValue(dash_color));
            tvCount.setTextColor(Utils.GetColorValue(dash_color));
            tvColorView.setBackgroundColor(Utils.GetColorValue(dash_color));
            ((GradientDrawable) txtContacts.getBackground().mutate()).setColor(Utils.GetColorValue(dash_color));
        } else if (module_name.equals("today") || module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)) {
            // For the activity modules the item colour is used even when it is empty, because this
            // branch is tested before the empty-colour check.
            tvStatusName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvCount.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvColorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
            ((GradientDrawable) txtContacts.getBackground().mutate()).setColor(Utils.GetColorValue(getItem(position).getColor()));
        } else if (getItem(position).getColor().equals("")) {
            // Reached only outside the activity modules, so an empty item colour there falls back
            // to dash_color.
            tvStatusName.setTextColor(Utils.GetColorValue(dash_color));
            tvCount.setTextColor(Utils.GetColorValue(dash_color));
            tvColorView.setBackgroundColor(Utils.GetColorValue(dash_color));
            ((GradientDrawable) txtContacts.getBackground().mutate()).setColor(Utils.GetColorValue(dash_color));
        } else if (module_name.equals("Call") || module_name.equals("Message")) { 
            // This branch and the final else apply the same item colour.
            tvStatusName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvCount.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvColorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
            ((GradientDrawable) txtContacts.getBackground().mutate()).setColor(Utils.GetColorValue(getItem(position).getColor()));
        } else {
            tvStatusName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvCount.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvColorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
            ((GradientDrawable) txtContacts.getBackground().mutate()).setColor(Utils.GetColorValue(getItem(position).getColor()));
        }

        linearLayout.setOnClickListener(view -> {
            String key;

            // For the activity modules each cell carries its own key; for all other modules every
            // cell opens the adapter's module_name.
            if (module_name.equals("today") || module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES))
                key =  getItem(position).getKey();
            else
                key = module_name;

            // Cells whose count is "0" ignore taps.
            if (!getItem(position).getCount().equals("0")) {
                Intent intent;

                if (getall == 1 || getall == 2) {
                    // With getall 1 or 2, the "Email" and "SG_Out_Mail_Recipient" keys still go to
                    // RecordsListActivity; every other key goes to ScoreCardActivity.
                    if (key.equals("Email") || key.equals("SG_Out_Mail_Recipient")) {
                        intent = new Intent(activity, RecordsListActivity.class);
                        intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                    } else {
                        intent = new Intent(activity, ScoreCardActivity.class);
                    }
                } else {
                    intent = new Intent(activity, RecordsListActivity.class);
                }
                // Set for every target, so ScoreCardActivity also receives LIST_TYPE.
                intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");

                intent.putExtra("module_name", key);
                // The adapter's own module_name travels separately from the key, so the target can
                // tell which dashboard section the tap came from.
                intent.putExtra("from_overdue_today", module_name);
                intent.putExtra("dashboardType", dashboardType);
                intent.putExtra("getall", getall);

                // Activity modules pass the item's colour and an empty fieldType; other modules
                // pass dash_color and the item's fieldType.
                if (module_name.equals("today") || module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)) {
                    intent.putExtra("dash_color", getItem(position).getColor());
                    intent.putExtra("today_activity", true);
                    intent.putExtra("fieldType", "");
                } else {
                    intent.putExtra("dash_color", dash_color);
                    intent.putExtra("fieldType", getItem(position).getFieldType());
                }
                intent.putExtra("scorecard", getItem(position));
                intent.putExtra("is_from_user_wise", false);
                intent.putExtra("is_from_scorecardAdapter", true);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Empties the shared list and asks the grid to redraw with zero cells.
     */
    public void clear() {
        scoreCardArrayList.clear();
        notifyDataSetChanged();
    }
}
