/*
 * Shows auto-responder rules, each a map of strings, as rows with the filter name, the received
 * and sent text, a status colour and a relative created time. Edit opens CreateRuleActivity with
 * the rule id. Delete asks for confirmation, sends a delete for module "RuleEngine" through
 * SetEntry, and on success removes the rule from the local database and asks the fragment to
 * reload. Row selection is kept in two SparseBooleanArrays and drives the row background. Clicks
 * go to the RecordClickListener, which must be set with setOnItemClick before any row is tapped.
 * filter() rebuilds the shown list from a copy taken at construction.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.CreateRuleActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.fragment.AutoResponderFragment;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.iconics.view.IconicsTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class AutoResponderRecyclerAdapter extends RecyclerView.Adapter<AutoResponderRecyclerAdapter.ViewHolder> {
    /**
     * Per instance, so each adapter only delivers clicks to the listener set on it.
     */
    private RecordClickListener recordClickListener;
    /**
     * Static, so the index is shared by every instance of this adapter; -1 means no current row.
     */
    private static int currentSelectedIndex = -1;
    /**
     * Positions currently selected, each mapped to true; its size is the selection count.
     */
    private final SparseBooleanArray selectedItems;
    /**
     * Positions toggled by toggleSelection; applyIconAnimation reads it only once
     * reverseAllAnimations is true.
     */
    private final SparseBooleanArray animationItemsIndex;
    /**
     * Set by clearSelections; once true, unselected rows recorded in animationItemsIndex also
     * reset the current index.
     */
    private boolean reverseAllAnimations = false;
    /**
     * Assigned in onCreateViewHolder, which RecyclerView calls before any bind, so binding and the
     * delete callbacks can use it.
     */
    DBDynamicForm db;
    ArrayList<HashMap<String, String>> rulesList, similarPatternRulesList;
    public AutoResponderFragment autoResponderFragment;
    /**
     * Both hold the holder most recently passed to onBindViewHolder, so selectMultiple and
     * onItemClear act on that row rather than on the row at a given position.
     */
    ViewHolder boundHolder, lastBoundHolder;
    AutoResponderFragment fragmentCopy;
    FragmentManager fragmentManager;
    final Activity context;
    MySharedPreference mySharedPreference;
    final SetEntry setEntry;
    /**
     * Copy of the rows taken at construction; filter searches it because rulesList itself is
     * cleared and refilled.
     */
    ArrayList<HashMap<String, String>> rulesFilterList = new ArrayList<>();
    ArrayList<HashMap<String, String>> ruleSimilarPatternFilterList = new ArrayList<>();


    /**
     * rulesList is kept by reference, so filter and clear change the caller's list, while the two
     * filter lists are independent copies.
     */
    public AutoResponderRecyclerAdapter(Activity context, AutoResponderFragment autoResponderFragment, ArrayList<HashMap<String, String>> rulesList,
                                        ArrayList<HashMap<String, String>> similarPatternRulesList, FragmentManager fragmentManager) {
        this.autoResponderFragment = autoResponderFragment;
        fragmentCopy = autoResponderFragment;
        this.context = context;
        this.rulesList = rulesList;
        this.fragmentManager = fragmentManager;
        this.similarPatternRulesList = similarPatternRulesList;
        rulesFilterList.addAll(rulesList);
        ruleSimilarPatternFilterList.addAll(similarPatternRulesList);
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
        setEntry = SetEntry.getInstance(context);
        this.mySharedPreference = MySharedPreference.getInstance(context);
    }

    @Override
    public AutoResponderRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the layout id returned by getItemViewType, so this inflates
        // auto_responder_list.
        View v = LayoutInflater.from(context).inflate(viewType, viewGroup, false);
        db = DBDynamicForm.getInstance(context);
        return new AutoResponderRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boundHolder = holder;
        lastBoundHolder = holder;
        HashMap<String, String> rulesHashMap = rulesList.get(position);
        holder.filter.setText(rulesHashMap.get("filter"));

        String receivedMessage;
        // Every rule map needs a "filter" value, because requireNonNull throws on null here.
        if (Objects.requireNonNull(rulesHashMap.get("filter")).equals("Similar Pattern")) {
            // A Similar Pattern rule stores its patterns comma-separated and only the first one is
            // shown; for "hi,hello,hey" the text is the Intent label followed by "hi".
            String[] similarPatternWorkingHours = rulesHashMap.get("similar_pattern_message").split(",");
            // With no comma, split returns the whole string, so both branches show the same text.
            if (rulesHashMap.get("similar_pattern_message").contains(",")) {
                receivedMessage = context.getResources().getString(R.string.Intent) + similarPatternWorkingHours[0];
            } else {
                receivedMessage = context.getResources().getString(R.string.Intent) + rulesHashMap.get("similar_pattern_message");
            }
        } else {
            receivedMessage = context.getResources().getString(R.string.Intent) + rulesHashMap.get("message_receive_content");
        }
        holder.message_received.setText(receivedMessage);

        String sentMessage = context.getResources().getString(R.string.response) + rulesHashMap.get("message_send_content");
        holder.message_sent.setText(sentMessage);

        // When a rule has no stored sequence, its current position is saved as one in the
        // autoresponder table; the third row gets "2". The in-memory map is not updated.
        if (rulesHashMap.get("autoresponder_message_sequence") == null || Objects.equals(rulesHashMap.get("autoresponder_message_sequence"), "")) db.updateMessageStatus("autoresponder", rulesHashMap.get("id"), "autoresponder_message_sequence", String.valueOf(position));

        if (rulesHashMap.get("filter") != null) {
            if (Objects.requireNonNull(rulesHashMap.get("filter")).equals("Similar Pattern")) {
                if (rulesHashMap.get("similar_pattern_message") != null) {
                    String[] similarPatternWorkingHours = Objects.requireNonNull(rulesHashMap.get("similar_pattern_message")).split(",");
                    // The badge counts every pattern, including the one shown: "a,b" gives " +2"
                    // and a single pattern hides it.
                    if (similarPatternWorkingHours.length > 1) {
                        holder.count.setVisibility(View.VISIBLE);
                        holder.count.setText(" +" + similarPatternWorkingHours.length);
                        holder.count.setVisibility(View.VISIBLE);
                    } else {
                        holder.count.setVisibility(View.GONE);
                    }
                } else {
                    holder.count.setVisibility(View.GONE);
                }
            } else {
                holder.count.setVisibility(View.GONE);
            }
        }

        // "active" gives green and any other non-null status gives red; a null status leaves the
        // colours the holder already had.
        if (rulesHashMap.get("status") != null) {
            if (Objects.requireNonNull(rulesHashMap.get("status")).equals("active")) {
                holder.status.setBackgroundColor(Color.parseColor("#4CAF50"));
                holder.filter.setTextColor(Color.parseColor("#4CAF50"));
            } else {
                holder.status.setBackgroundColor(Color.parseColor("#FF0000"));
                holder.filter.setTextColor(Color.parseColor("#FF0000"));
            }
        }

        // The stored value is reformatted by Utility.getDateTime, then parsed with the user's
        // DATE_FORMAT and TIME_FORMAT in the login time zone to get epoch milliseconds. On a parse
        // failure, dateCreated stays 0.
        if (rulesHashMap.get("date_created") != null) {
            long dateCreated = 0;
            try {
                String messageDate = rulesHashMap.get("date_created");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mySharedPreference.getData("DATE_FORMAT") + " " + mySharedPreference.getData("TIME_FORMAT"));
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(mySharedPreference.getData("LOGIN_TIMEZONE")));
                Date date = simpleDateFormat.parse(Utility.getDateTime(context, messageDate, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));
                if (date != null) {
                    dateCreated = date.getTime();  // get time in milliseconds
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.date.setReferenceTime(dateCreated);
        }

        // Activated state follows selectedItems so that the row's selected look survives a rebind.
        holder.linear.setTag(position);
        holder.linear.setActivated(selectedItems.get(position, false));
        // The listeners capture the position at bind time; a row moved without a rebind reports
        // its old position.
        applyClickEvents(position, holder.linear);
        applyIconAnimation(position, holder.linear);
        holder.edit.setOnClickListener(v -> {
            Intent intent = new Intent(context, CreateRuleActivity.class);
            intent.putExtra("edit_id", rulesHashMap.get("id"));
            context.startActivity(intent);
        });

        // While the request runs, the spinner replaces the delete icon. The error path puts the
        // icon back.
        holder.del.setOnClickListener(view -> AlertDialogCustom.showConfirmationDialog(context, "Confirmation", "Are you sure you want to delete ? ",
                context.getString(R.string.yes), context.getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.del.setVisibility(View.GONE);
                        String loginUrl = mySharedPreference.getData("LOGIN_URL");
                        String ruleid = rulesHashMap.get("id");
                        setEntry.set_entry(loginUrl, "setentry-delete", ruleid, "", "RuleEngine",
                                new LinkedHashMap<>(), new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                                    @Override
                                    public void onError(String responseMessage) {
                                        Utils.ErrorHandling(context, responseMessage);
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.del.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        if (response == null || response.isEmpty()) {
                                            AlertDialogCustom.dismissDialog(context);
                                            Utils.showAlertDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                            return;
                                        }
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.del.setVisibility(View.VISIBLE);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The comparison matches only a numeric 200, so a
                                            // status sent as the string "200" takes the error
                                            // branch.
                                            if (jsonObject.get("status").equals(200)) {
                                                if (jsonObject.has("error_message")) {
                                                    Utils.showAlertDialog(context, context.getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                } else {
                                                    AlertDialogCustom.dismissDialog(context);
                                                    // The local row is deleted before getRulesList runs,
                                                    // so the fragment's reload no longer finds it.
                                                    db.deleteRule(rulesHashMap.get("id"));
                                                    notifyDataSetChanged();
                                                    autoResponderFragment.getRulesList();
                                                    ToastMsgCustom.ShowSuccessMsg(context, jsonObject.get("message").toString());
                                                }
                                            } else {
                                                AlertDialogCustom.dismissDialog(context);
                                                Utils.showAlertDialog(context, String.valueOf(jsonObject.get("status")), context.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                            }
                                        } catch (JSONException e) {
                                            AlertDialogCustom.dismissDialog(context);
                                            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(context);
                    }
                }));
    }

    @Override
    public int getItemCount() {
        return rulesList.size();
    }

    // Filters rules by received or sent message text
    public void filter(String charText) {
        // The query and each value are lowercased with the default locale, so matching ignores
        // case; "Hi" matches "hi there".
        charText = charText.toLowerCase(Locale.getDefault());
        rulesList.clear();
        // An empty query restores every row from the construction-time copy.
        if (charText.length() == 0) {
            rulesList.addAll(rulesFilterList);
        } else {
            for (HashMap<String, String> wp : rulesFilterList) {
                Iterator<Map.Entry<String, String>> it = wp.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    // A row matches when either its received or its sent text contains the query.
                    // The contains check stops a row matching on both from being added twice.
                    if (pairs.getKey().equals("message_receive_content")) {
                        String text = pairs.getValue();
                        // A missing text counts as empty, so it matches only an empty query, which
                        // the branch above already handles.
                        if (text == null) text = "";
                        if (text.toLowerCase().contains(charText)) {
                            if (!rulesList.contains(wp))
                                rulesList.add(wp);
                        }
                    }
                    if (pairs.getKey().equals("message_send_content")) {
                        String text1 = pairs.getValue();
                        if (text1 == null) text1 = "";
                        if (text1.toLowerCase().contains(charText)) {
                            if (!rulesList.contains(wp))
                                rulesList.add(wp);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes the caller makes show up in the adapter.
     */
    public ArrayList<HashMap<String, String>> getList() {
        return rulesList;
    }

    public void selectMultiple(int position) {
        // Uses the last bound holder, not the holder at position.
        applyIconAnimation(position, boundHolder.linear);
    }

    public void setOnItemClick(RecordClickListener recordClickListener) {
        this.recordClickListener = recordClickListener;
    }

    public interface RecordClickListener {
        void onMessageRowClicked(int position, LinearLayout linearLayout);

        void onRowLongClicked(int position, LinearLayout linearLayout);

        void onIconClicked(int position, LinearLayout linearLayout);
    }

    private void applyClickEvents(int position, LinearLayout linearLayout) {
        // recordClickListener is not null-checked, so a click before setOnItemClick throws.
        linearLayout.setOnClickListener(view -> recordClickListener.onMessageRowClicked(position, linearLayout));
        linearLayout.setOnLongClickListener(view -> {
            recordClickListener.onRowLongClicked(position, linearLayout);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    /**
     * Selected rows get background_selected and all others white. currentSelectedIndex returns to
     * -1 when it equals this position, or, after clearSelections, when this unselected row appears
     * in animationItemsIndex.
     */
    public void applyIconAnimation(int position, LinearLayout linearLayout) {
        if (selectedItems.get(position, false)) {
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.background_selected));
            if (currentSelectedIndex == position) {
                resetCurrentIndex();
            }
        } else {
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            if (reverseAllAnimations && animationItemsIndex.get(position, false)
                    || currentSelectedIndex == position) {
                resetCurrentIndex();
            }
        }
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    /**
     * animationItemsIndex is kept, so after this call the rebind of every row resets the current
     * index for previously toggled rows.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles both arrays together and marks pos as current; the row's colour changes only when it
     * is bound again.
     */
    public void toggleSelection(int pos) {
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
        } else {
            selectedItems.put(pos, true);
            animationItemsIndex.put(pos, true);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        // SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order.
        for (int i = 0; i < selectedItems.size(); i++) items.add(selectedItems.keyAt(i));
        return items;
    }

    /**
     * Empties the shared list without notifying observers; the filter copy is untouched, so
     * filter("") brings the rows back.
     */
    public void clear() {
        if (rulesList != null) {
            rulesList.clear();
        }
    }

    public HashMap<String, String> getItem(int position) {
        return rulesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements DragRVTouchHelper.ItemTouchHelperViewHolder {
        public TextView filter;
        TextView message_received, message_sent, count;
        FrameLayout status;
        RelativeTimeTextView date;
        LinearLayout linear, layoutContainer;
        IconicsTextView edit, del;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutContainer = itemView.findViewById(R.id.swipe_layout);
            status = itemView.findViewById(R.id.status);
            message_received = itemView.findViewById(R.id.message_received);
            message_sent = itemView.findViewById(R.id.message_sent);
            filter = itemView.findViewById(R.id.filter);
            date = itemView.findViewById(R.id.date);
            linear = itemView.findViewById(R.id.linear);
            count = itemView.findViewById(R.id.count);
            edit = itemView.findViewById(R.id.edit);
            del = itemView.findViewById(R.id.delete);
            progressBar = itemView.findViewById(R.id.progress_delete);
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public void onItemClear(int position) {
            // Whitens the last bound row, re-enables pull-to-refresh on the fragment and drops the
            // selection without notifying the adapter; animationItemsIndex is kept.
            lastBoundHolder.linear.setBackgroundColor(context.getResources().getColor(R.color.white));
            fragmentCopy.pullToRefresh.setEnabled(true);
            selectedItems.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The only view type is the layout id itself, which lets onCreateViewHolder inflate it
        // directly.
        return R.layout.auto_responder_list;

    }
}
