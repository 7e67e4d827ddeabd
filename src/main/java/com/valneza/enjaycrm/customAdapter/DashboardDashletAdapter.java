/*
 * Binds a list of Dashlet tiles to a grid of cards, showing each tile's label, record count and an
 * optional amount badge, and opens ScoreCardActivity with the tapped tile when its count is
 * non-zero. getView picks colours by module key: today's and overdue activities get fixed green
 * and red themes, while all other tiles take the colour stored on the Dashlet. The adapter keeps
 * the caller's list by reference, so clear() empties that same list. The getall and dashboardType
 * values given at construction are passed unchanged to every screen it launches.
 */
package com.valneza.enjaycrm.customAdapter;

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

import androidx.cardview.widget.CardView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.ScoreCardActivity;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class DashboardDashletAdapter extends BaseAdapter {
    private final Activity context;
    private final ArrayList<Dashlet> dashletArrayList;
    /**
     * The adapter does not read this value itself; it is forwarded as the "getall" extra to
     * ScoreCardActivity.
     */
    private final int getall;
    private final MySharedPreference myPreference;
    /**
     * Compared against "Open" to decide the label prefix, and forwarded as the "dashboardType"
     * extra.
     */
    private final String dashboardType;

    public DashboardDashletAdapter(Activity context, ArrayList<Dashlet> dashletArrayList, int getall, String dashboardType) {
        this.context = context;
        // Stored by reference, not copied, so changes the caller makes and clear() below act on
        // the same list.
        this.dashletArrayList = dashletArrayList;
        this.getall = getall;
        myPreference = MySharedPreference.getInstance(context);
        this.dashboardType = dashboardType;
    }

    @Override
    public int getCount() {
        return dashletArrayList.size();
    }

    @Override
    public Dashlet getItem(int i) {
        return dashletArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled, so every styling and text step below must set its value on each call
        // rather than rely on the inflated defaults.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_row_module, parent, false);
        }
        // Runs for every row bound and sets FLAG_SECURE on the whole host window when the stored
        // preference is true; nothing here removes the flag.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        final TextView moduleName = (TextView)view.findViewById(R.id.tvModuleName);
        final TextView countText = (TextView) view.findViewById(R.id.tv_count);
        final View colorView=view.findViewById(R.id.tvColorView);
        final TextView contactsText = (TextView) view.findViewById(R.id.txtContacts);
        final CardView card = (CardView) view.findViewById(R.id.card);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear);

        // The badge background is mutated before recolouring, so changing it on one row does not
        // alter the drawable state shared with other rows built from the same layout.
        if(getItem(position).getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES)){
            card.setCardBackgroundColor(context.getResources().getColor(R.color.green_light));
            colorView.setBackgroundColor(context.getResources().getColor(R.color.green_dark));
            countText.setTextColor(context.getResources().getColor(R.color.green_dark));
            contactsText.setTextColor(context.getResources().getColor(R.color.white));
            moduleName.setTextColor(context.getResources().getColor(com.abdeveloper.library.R.color.black));
            ((GradientDrawable)contactsText.getBackground().mutate()).setColor(context.getResources().getColor(R.color.green_dark));
        }else{
            if(getItem(position).getModuleKey().equals(Constant.KEY_OVERDUE_ACTIVITIES)){
                card.setCardBackgroundColor(context.getResources().getColor(R.color.red_light));
                countText.setTextColor(context.getResources().getColor(R.color.red_dark));
                colorView.setBackgroundColor(context.getResources().getColor(R.color.red_dark));
                contactsText.setTextColor(context.getResources().getColor(R.color.white));
                moduleName.setTextColor(context.getResources().getColor(com.abdeveloper.library.R.color.black));
                ((GradientDrawable)contactsText.getBackground().mutate()).setColor(context.getResources().getColor(R.color.red_dark));
            }
            else{
                ((GradientDrawable)linearLayout.getBackground()).setColor(Color.parseColor("#ffffff"));
                // Any module key other than the two activity keys uses the Dashlet's own colour
                // for the title, count, accent strip and badge.
                moduleName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
                countText.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
                colorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
                ((GradientDrawable)contactsText.getBackground().mutate()).setColor(Utils.GetColorValue(getItem(position).getColor()));
            }
        }

        if(dashboardType.equals("Open")) {
            // Only on the "Open" dashboard are the Call and Message tiles prefixed; for example,
            // label "Call" shows as "Today's Call". Elsewhere the label is shown as is.
            if (getItem(position).getModuleKey().equals("Call") || getItem(position).getModuleKey().equals("Message")) {
                moduleName.setText("Today's " + getItem(position).getModuleLabel());
            } else {
                moduleName.setText(getItem(position).getModuleLabel());
            }
        }else{
            moduleName.setText(getItem(position).getModuleLabel());
        }
        countText.setText(String.valueOf(getItem(position).getCount()));

        // Cleared first so that a recycled row never shows the previous tile's amount.
        contactsText.setText("");
        // An API-supplied amount string takes precedence; the raw total is formatted only when
        // there is no API amount and the total is not "0".
        if(!getItem(position).getTotal_amount_api().isEmpty()){
            contactsText.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
        }else if(!getItem(position).getTotal_amount().equals("0")){
            String amount=Utility.coolFormat(getItem(position).getTotal_amount());
            if(amount.contains(".")){
                String[] lineSplits = amount.split("\\.");
                // A fractional part starting with "00" is dropped, so a formatted value "12.00" is
                // shown as "12", while "12.50" keeps its decimals.
                if(lineSplits[1].startsWith("00")){
                    contactsText.setText(Utils.GetCurrencySymbol(context,amount.replace(".00","")));
                }else{
                    contactsText.setText(Utils.GetCurrencySymbol(context,amount));
                }
            }else{
                contactsText.setText(Utils.GetCurrencySymbol(context,amount));
            }

        }

        // Visibility depends only on the raw total, so a tile whose total is "0" or empty hides
        // the badge even when an API amount was written into it.
        if (getItem(position).getTotal_amount().equals("0") || getItem(position).getTotal_amount().isEmpty() ) {
            contactsText.setVisibility(View.INVISIBLE);
        } else {
            contactsText.setVisibility(View.VISIBLE);
        }

            // The listener is reattached on each bind so that the captured position matches the
            // tile now shown in this recycled view.
            linearLayout.setOnClickListener(v -> {
                // Guards against clicks that arrive after clear() has emptied the list.
                if (dashletArrayList.size() > 0) {
                    // A zero or empty count shows a black snackbar with 10-pixel margins instead
                    // of opening a score card.
                    if (getItem(position).getCount() == 0 || getItem(position).getCount().toString().equals("0") || getItem(position).getCount().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(linearLayout, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                        params.setMargins(10, 10, 10, 10);
                        snackbar.getView().setLayoutParams(params);
                        snackbarView.setBackgroundResource(com.abdeveloper.library.R.color.black);
                        snackbar.show();
                    } else {
                        Intent scoreCardActivity = new Intent(context, ScoreCardActivity.class);
                        // Passing the Dashlet as an extra requires it to be Serializable or
                        // Parcelable.
                        scoreCardActivity.putExtra("dashlet", getItem(position));
                        scoreCardActivity.putExtra("getall", getall);
                        scoreCardActivity.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                        scoreCardActivity.putExtra("dashboardType", dashboardType);
                        // The two activity tiles send their theme colour resolved to an int and
                        // converted to a decimal string, plus the count query and a today_activity
                        // flag. Other tiles send their stored colour string unchanged.
                        if(getItem(position).getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES) || getItem(position).getModuleKey().equals(Constant.KEY_OVERDUE_ACTIVITIES)){
                            if(getItem(position).getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES)){
                                scoreCardActivity.putExtra("dash_color",String.valueOf(context.getResources().getColor(R.color.green_dark)));
                            }else{
                                scoreCardActivity.putExtra("dash_color",String.valueOf(context.getResources().getColor(R.color.red_dark)));
                            }
                            scoreCardActivity.putExtra("activityQuery", getItem(position).getCountQuery());
                            scoreCardActivity.putExtra("today_activity", true);
                        }
                        else{
                            scoreCardActivity.putExtra("dash_color", getItem(position).getColor());
                        }

                        scoreCardActivity.putExtra("is_from_scorecardAdapter", false);
                        scoreCardActivity.putExtra("scorecard", "");
                        context.startActivity(scoreCardActivity);
                    }
                }
            });
        return view;
    }
    /**
     * Empties the caller's list and tells the grid to rebind, after which getCount returns 0.
     */
    public void clear() {
        dashletArrayList.clear();
        notifyDataSetChanged();
    }
}
