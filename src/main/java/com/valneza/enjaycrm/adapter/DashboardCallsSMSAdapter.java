/*
 * Binds a list of call, SMS and WhatsApp activity records, each held as a string map, into
 * swipeable rows with quick actions. generateView inflates a row, and fillValues then fills the
 * row for one position: it reads the map, picks an icon, sets the header and sub-header text, and
 * shows a relative time parsed from a UTC date. fillValues also wires click handlers for the
 * detail screen, the popup menu, SMS, WhatsApp, call, remove, delete and favorite. The remove,
 * delete and favorite callbacks change the shared mapArrayList in place, and remove and delete
 * then call notifyDataSetChanged so the rows rebind against the changed list.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class DashboardCallsSMSAdapter extends BaseSwipeAdapter {

    public final MySharedPreference myPreference;
    ArrayList<HashMap<String, String>> mapArrayList;
    HashMap<String, String> headerSubHeaderField;
    /**
     * These view fields are reassigned on every fillValues call, so they always point to the views
     * of the row bound most recently, not to any fixed row.
     */
    public TextView headerView;
    public TextView durationView;
    public TextView subHeaderView;
    public ImageView iconView;
    /**
     * One flag is shared by every row and overwritten on each bind and each favorite callback; the
     * per-row truth lives in each map's isfavorite entry.
     */
    private boolean favorite;
    private final Activity activity;
    /**
     * Counts successful deletes made through this adapter instance, starting at 0 for each new
     * adapter; the running total is written to the DELETE_COUNT preference after each delete.
     */
    private int delete_count = 0;
    /**
     * When this is 1, the remove action is shown; for any other value the remove layout keeps
     * whatever visibility the inflated layout gives it.
     */
    private final int relatedRecords;

    /**
     * The list is stored as given, so removals and favorite updates made here also change the
     * caller's list.
     */
    public DashboardCallsSMSAdapter(Activity activity, HashMap<String, String> headerSubHeaderField,
                                    ArrayList<HashMap<String, String>> mapArrayList, int relatedRecords) {
        this.activity = activity;
        this.mapArrayList = mapArrayList;
        this.relatedRecords = relatedRecords;
        this.headerSubHeaderField = headerSubHeaderField;
        myPreference = MySharedPreference.getInstance(activity);
    }

    /**
     * Runs only when the swipe adapter has no view to reuse; fillValues does the per-position
     * binding afterwards.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_sms_list_row, parent, false);
        // When the APP_SCREEN_SECURED preference is on, FLAG_SECURE is set on the whole activity
        // window each time a row is generated, and nothing here clears it.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {

        iconView = convertView.findViewById(R.id.iconView);
        headerView = convertView.findViewById(R.id.headerView);
        subHeaderView = convertView.findViewById(R.id.subHeader);
        TextView optionView = convertView.findViewById(R.id.optionView);
        durationView = convertView.findViewById(R.id.durationView);
        RelativeTimeTextView dateView = convertView.findViewById(R.id.dateView);
        SwipeLayout swipeLayout = (SwipeLayout) (convertView.findViewById(R.id.swipe));
        RelativeLayout relativeLayoutEdit = convertView.findViewById(R.id.relativeLayoutEdit);
        RelativeLayout relativeLayoutDelete = convertView.findViewById(R.id.relativeLayoutDelete);
        RelativeLayout relativeLayoutCall = convertView.findViewById(R.id.relativeLayoutCall);
        RelativeLayout relativeLayoutSMS = convertView.findViewById(R.id.relativeLayoutSMS);
        RelativeLayout relativeLayoutWhatsApp = convertView.findViewById(R.id.relativeLayoutWhatsApp);
        RelativeLayout relativeLayoutRemove = convertView.findViewById(R.id.relativeLayoutRemove);
        IconicsTextView favorite_icon_view = convertView.findViewById(R.id.favoriteIconView);
        ProgressBar progressBar = convertView.findViewById(R.id.progress_bar);

        // GetHashmapValue returns "" for a missing key, so the equals calls below do not meet null
        // from absent fields.
        HashMap<String, String> hashmap = mapArrayList.get(position);
        String id = GetHashmapValue(hashmap, "id");
        String child_module_name = GetHashmapValue(hashmap, "child_module_name");
        String call_dirction = GetHashmapValue(hashmap, "direction");
        String parent_field_value = GetHashmapValue(hashmap, "source_number");
        String destination_number = GetHashmapValue(hashmap, "destination_number");
        String base_icon_field_value = GetHashmapValue(hashmap, "call_status");
        String description = GetHashmapValue(hashmap, "description");
        // The date source depends on the module: Call uses start_date and also fills duration,
        // Message uses message_date, and anything else, including "whatsapp", gets an empty date,
        // so its date view is blanked further down.
        String date, duration = "";
        if (child_module_name.equals("Call")) {
            date = GetHashmapValue(hashmap, "start_date");
            duration = GetHashmapValue(hashmap, "duration");
        } else if (child_module_name.equals("Message")) {
            date = GetHashmapValue(hashmap, "message_date");
        } else {
            date = "";
        }
        String date_field_value = date;
        String parent_type = GetHashmapValue(hashmap, "parent_type");
        String parent_id = GetHashmapValue(hashmap, "parent_id");
        String parent_module = GetHashmapValue(hashmap, "parent_module");
        String call_back_done = GetHashmapValue(hashmap, "call_back_done");
        // Sets the star icon from isfavorite and installs the toggle handler for this position.
        GetFavorite(position, favorite_icon_view, progressBar);

        if (relatedRecords == 1) {
            relativeLayoutRemove.setVisibility(View.VISIBLE);
        }
        // The edit action is always hidden, even though a click handler is attached to it below.
        relativeLayoutEdit.setVisibility(View.GONE);

        if (parent_type == null) {
            parent_type = "";
        }
        // For an inbound record the number shown is the source (the other party calling in); for
        // every other direction, including an empty one, it is the destination number.
        String mobile;
        if ("Inbound".equals(call_dirction)) {
            mobile = parent_field_value;
        } else {
            mobile = destination_number;
        }

        // When the record has neither a parent name nor a number, the record's own name is used,
        // and "Unknown" if that is empty too. The header is then never blank, and the else branch
        // of the header logic below is taken.
        if (parent_type.isEmpty() && mobile.isEmpty()) {
            parent_type = GetHashmapValue(hashmap, "name");
            if (parent_type.isEmpty()) {
                parent_type = "Unknown";
            }
        }
        String record_name = parent_type;

        if (base_icon_field_value == null) {
            base_icon_field_value = "";
        }
        if (call_dirction == null) {
            call_dirction = "";
        }

        // Planned records always get the calendar-clock icon, whatever their direction. A Call
        // needs both a direction and a Held or Not Held status for a phone icon, green when held
        // and red when not; for example, Outbound with Not Held gives a red outgoing phone.
        // Message and whatsapp rows choose by direction alone, and every other combination falls
        // back to the block icon.
        switch (child_module_name) {
            case "Call":
                if ("Planned".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20));
                } else if ("Inbound".equals(call_dirction) && "Held".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorGreen).sizeDp(20));
                } else if ("Outbound".equals(call_dirction) && "Held".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorGreen).sizeDp(20));
                } else if ("Inbound".equals(call_dirction) && "Not Held".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorRed).sizeDp(20));
                } else if ("Outbound".equals(call_dirction) && "Not Held".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorRed).sizeDp(20));
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
            case "Message":
                if ("Planned".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20));
                } else if ("Inbound".equals(call_dirction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_message_text).colorRes(R.color.colorGreen).sizeDp(20));
                } else if ("Outbound".equals(call_dirction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_message_reply_text).colorRes(R.color.colorOrange).sizeDp(20));
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
            case "whatsapp":
                if ("Planned".equals(base_icon_field_value)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20));
                } else if ("Inbound".equals(call_dirction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_whatsapp).colorRes(R.color.colorWhatsApp).sizeDp(20));
                } else if ("Outbound".equals(call_dirction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_whatsapp).colorRes(R.color.colorWhatsApp).sizeDp(20));
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
            default:
                iconView.setImageDrawable(new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                break;
        }

        // Stored dates are in UTC. They are parsed as UTC into epoch milliseconds for the
        // relative-time view. A parse failure sets time1 to 0 instead of stopping the row from
        // binding.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time1;
        Date appleDate;

        // An empty date (any module other than Call or Message) throws here and leaves time1 at 0,
        // but the empty check further down blanks the date view in that case, so 0 is never shown.
        try {
            appleDate = sdf.parse(date_field_value);
            time1 = appleDate.getTime();

        } catch (ParseException e) {
            time1 = 0;
            e.printStackTrace();
        }

        // records whose call back is done get a check mark before the header
        if (parent_type.isEmpty()) {
            if (call_back_done.equals("1")) {
                headerView.setText(Html.fromHtml(getColoredSpanned(getColorByCode(), "\u2713 ") + mobile));
            } else
                headerView.setText(mobile);
            if (child_module_name.equals("Message")) {
                subHeaderView.setText(FromHtml.getText(description));
            } else {
                subHeaderView.setText("Unsaved");
            }
        } else {
            if (call_back_done.equals("1")) {
                headerView.setText(Html.fromHtml(getColoredSpanned(getColorByCode(), "\u2713 ") + FromHtml.getText(parent_type)));
            } else headerView.setText(FromHtml.getText(parent_type));
            if (child_module_name.equals("Message")) {
                subHeaderView.setText(FromHtml.getText(description));
            } else {
                subHeaderView.setText(mobile);
            }
        }

        durationView.setText(duration);

        // A non-empty date that failed to parse still reaches setReferenceTime, with time1 equal
        // to 0.
        if (!date_field_value.isEmpty()) {
            dateView.setReferenceTime(time1);
        } else {
            dateView.setText("");
        }

        if (myPreference.getData("TRUE_NUMBER_ENABLE").equals("true")) {
        }

        // Colors and compound drawables are set on every bind, so a reused row view keeps no look
        // from the record it showed before.
        headerView.setTextColor(Color.BLACK);
        subHeaderView.setTextColor(Color.BLACK);
        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The detail screen gets the record id and the module name, the pair it needs to load this
        // record.
        swipeLayout.getSurfaceView().setOnClickListener(v -> {
            Intent intent = new Intent(activity, CallDetailActivity.class);
            intent.putExtra("record_id", id);
            intent.putExtra("module_name", child_module_name);
            activity.startActivity(intent);
        });

        optionView.setOnClickListener(view -> Utils.OpenPopUpOptionMenu(activity, optionView, record_name, mobile, parent_module, parent_id, null));

        // The quick actions read the map from the list at click time, not at bind time, so they
        // see any favorite update made since the row was bound.
        relativeLayoutSMS.setOnClickListener(view -> {
            Utils.QuickAction_Subpanel_List(activity, child_module_name, mapArrayList.get(position), "SMS");
        });

        relativeLayoutWhatsApp.setOnClickListener(view -> {
            Utils.QuickAction_Subpanel_List(activity, child_module_name, mapArrayList.get(position), "WhatsApp");
        });

        // On a successful unlink, the entry at the bound position is dropped, all open swipe rows
        // are closed, and the list is rebound so the remaining rows take their new positions.
        relativeLayoutRemove.setOnClickListener(view -> Utils.RemoveRelationship(activity, child_module_name, id, mapArrayList.get(position), status -> {
            if (status) {
                mapArrayList.remove(position);
                mItemManger.closeAllItems();
                notifyDataSetChanged();
            }
        }));

        relativeLayoutCall.setOnClickListener(v -> Utils.QuickAction_Subpanel_List(activity, child_module_name, mapArrayList.get(position), "CALL"));

        relativeLayoutEdit.setOnClickListener(view -> Utils.QuickAction_Subpanel_List(activity, child_module_name, mapArrayList.get(position), "EDIT"));

        // The delete action is shown only when IS_USER_ADMIN is exactly "1".
        if (!myPreference.getData("IS_USER_ADMIN").equals("1")) {
            relativeLayoutDelete.setVisibility(View.GONE);
        } else {
            relativeLayoutDelete.setVisibility(View.VISIBLE);
        }
        // A successful delete removes the row the same way as remove and raises the stored delete
        // count. A failure only shows an error toast and leaves the list untouched.
        relativeLayoutDelete.setOnClickListener(view -> {
            Utils.deleteRecord(activity, id, child_module_name, status -> {
                if (status) {
                    if (mapArrayList.size() > 0) {
                        mapArrayList.remove(position);
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();

                        delete_count = delete_count + 1;
                        myPreference.saveData("DELETE_COUNT", delete_count + "");
                    }
                } else ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
            });
        });
    }

    /**
     * Returns "" for a missing key; a key that is present but mapped to null yields the string
     * "null" through String.valueOf.
     */
    private String GetHashmapValue(HashMap<String, String> hashmap, String key) {
        return hashmap.containsKey(key) ? String.valueOf(hashmap.get(key)) : "";
    }

    /**
     * Boolean.parseBoolean makes only "true", in any letter case, count as favorite; a missing or
     * other value shows the empty star. On click, the progress bar replaces the star until the
     * server call returns. The state is read again from the list at click time, so a second tap on
     * the same row sends the opposite value (0 to unset, 1 to set). The icon and the list change
     * only on success, but the star is shown again whatever the result.
     */
    private void GetFavorite(int position, IconicsTextView favorite_icon_view, ProgressBar progressBar) {
        String id = GetHashmapValue(mapArrayList.get(position), "id");
        String child_module_name = GetHashmapValue(mapArrayList.get(position), "child_module_name");
        favorite = Boolean.parseBoolean(GetHashmapValue(mapArrayList.get(position), "isfavorite"));

        if (favorite) {
            favorite_icon_view.setText(R.string.faw_star);
        } else {
            favorite_icon_view.setText(R.string.faw_star_o);
        }

        favorite_icon_view.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            favorite_icon_view.setVisibility(View.GONE);
            favorite = Boolean.parseBoolean(GetHashmapValue(mapArrayList.get(position), "isfavorite"));
            if (favorite) {
                Utility.setFavorite(activity, child_module_name, id, 0, status -> {
                    if (status) {
                        favorite = false;
                        favorite_icon_view.setText(R.string.faw_star_o);
                        SetValueOfField(position, String.valueOf(favorite));
                    }
                    progressBar.setVisibility(View.GONE);
                    favorite_icon_view.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(activity, child_module_name, id, 1, status -> {
                    if (status) {
                        favorite = true;
                        favorite_icon_view.setText(R.string.faw_star);
                        SetValueOfField(position, String.valueOf(favorite));
                    }
                    progressBar.setVisibility(View.GONE);
                    favorite_icon_view.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Builds a new ordered map with the same entries as the one at this position, swapping in the
     * new isfavorite value. If the map has no isfavorite key, none is added, so the copy is the
     * same as before.
     */
    private void SetValueOfField(int position, String validate) {
        if (mapArrayList.size() > 0) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : mapArrayList.get(position).entrySet()) {
                if (entry.getKey().equals("isfavorite")) {
                    map.put("isfavorite", validate);
                } else {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            // The new map replaces the old list element instead of editing it, so a caller holding
            // the old map does not see the change.
            if (validate != null) {
                mapArrayList.set(position, map);
            }
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapArrayList.get(position);
    }

    /**
     * The id is just the position, so ids shift when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the caller's list, since the same list object is shared, and then refreshes the
     * view.
     */
    public void clear() {
        mapArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Wraps the text in a bold font tag with the given color; the result is meant to be parsed by
     * Html.fromHtml, as the header code does.
     */
    private String getColoredSpanned(String color, String text) {
        String input = "<font color=" + color + "><b>" + text + "</b></font>";
        return input;
    }

    /**
     * Always returns the same green, used for the call-back check mark.
     */
    private String getColorByCode() {
        String color_code;
        color_code = "#25a904";
        return color_code;
    }
}
