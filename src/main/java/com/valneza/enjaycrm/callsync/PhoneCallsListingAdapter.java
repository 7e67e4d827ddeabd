/*
 * Binds a swipeable list of call and SMS log entries, each optionally shown under a date-section
 * header such as "Today" or "Older", and wires each row's select checkbox, the section's
 * select-all box and the call, SMS and WhatsApp swipe actions. The list passed in is kept as the
 * live list the rows read and edit, while a snapshot copy taken at construction is what filtering
 * restores from. Selection lives on each item, and five section flags remember whether each
 * header's select-all box should appear checked. Every change to either calls notifyDataSetChanged
 * so all visible rows rebind from that state.
 */
package com.valneza.enjaycrm.callsync;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.enjaycrm.Actions.SMSComposeActivity;
import com.valneza.enjaycrm.Actions.WhatsAppComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhoneCallsListingAdapter extends BaseSwipeAdapter {

    final Activity activity;
    /**
     * The caller's list itself, not a copy: clear and filter change it in place, so the caller
     * sees the same changes.
     */
    private final List<CallogsList> Logs;
    /**
     * The public view fields below are reassigned on every fillValues call, so they point at
     * whichever row was bound most recently, not at any particular item.
     */
    public TextView headerView;
    public TextView durationView;
    public TextView dateView;
    public RelativeLayout mainLayout;
    /**
     * Snapshot of every entry as passed to the constructor; clear leaves it untouched, so a later
     * filter("") restores the full list.
     */
    private final ArrayList<CallogsList> Logs_second;
    /**
     * Parses item dates, which must match this exact pattern; anything else falls into the
     * ParseException path in fillValues.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Each flag mirrors the select-all checkbox of one date section and is read back when that
     * section's header row is bound. Select-all sets a flag; unchecking any single row in the
     * section clears it. Checking rows one by one never sets it.
     */
    private boolean isTodaySelected = false;
    private boolean isYesterdaySelected = false;
    private boolean isLastWeekSelected = false;
    private boolean isLast30DaysSelected = false;
    private boolean isOlderSelected = false;
    public final MySharedPreference myPreference;
    /**
     * These four hold the WhatsApp app choice made on the latest swipe click, because the dialog
     * callback reads them later rather than capturing locals.
     */
    String WhatsAppMarket;
    String WhatsAppPlayMarket;
    private String WhatsAppTitle;
    private String WhatsAppDescription;

    PhoneCallsListingAdapter(Activity context, List<CallogsList> Logs) {
        this.activity = context;
        this.Logs = Logs;
        this.Logs_second = new ArrayList<>();
        this.Logs_second.addAll(Logs);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        myPreference = MySharedPreference.getInstance(activity);
    }

    /**
     * Runs only when the swipe library needs a new row view. Each time, if the secure-screen
     * preference is on, the whole activity window is marked FLAG_SECURE, which blocks screenshots
     * and screen recording. Nothing here ever clears that flag.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.phonecalls_sms_list_row, parent, false);

    }

    @Override
    public void fillValues(int position, View convertView) {
        ImageView iconView = convertView.findViewById(R.id.iconView);
        headerView = convertView.findViewById(R.id.headerView);
        TextView subHeaderView = convertView.findViewById(R.id.subHeader);
        durationView = convertView.findViewById(R.id.durationView);
        RelativeTimeTextView dateView = convertView.findViewById(R.id.dateView);
        mainLayout = convertView.findViewById(R.id.mainLayout);
        TextView headerTextView = convertView.findViewById(R.id.header_view);
        CheckBox selectAllCheckBox = convertView.findViewById(R.id.cb_select_all);
        CheckBox checkBox = convertView.findViewById(R.id.cb_select);
        CallogsList callListItem = getItem(position);
        // The listener is installed and the tag updated before setChecked below. On a recycled
        // row, if setChecked changes the box state, the callback then resolves the tag to this
        // row's position, not to the row the view showed before.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            getItem((Integer) compoundButton.getTag()).setSelected(b);
            // Only an uncheck touches a section flag: one deselected row means the section is no
            // longer fully selected, so its select-all box must show unchecked. A switch on a
            // String throws NullPointerException if getTag returns null.
            if (!b) {
                switch (getItem((Integer) compoundButton.getTag()).getTag()) {
                    case "Today":
                        isTodaySelected = b;
                        break;
                    case "Yesterday":
                        isYesterdaySelected = b;
                        break;
                    case "Last 7 days":
                        isLastWeekSelected = b;
                        break;
                    case "Last 30 days":
                        isLast30DaysSelected = b;
                        break;
                    case "Older":
                        isOlderSelected = b;
                        break;
                }
            }
            notifyDataSetChanged();
        });
        checkBox.setTag(position);
        checkBox.setChecked(callListItem.getSelected());

        // Tapping anywhere on the row toggles the item's selection. It flips the stored value and
        // pushes it into the checkbox, which also fires the checkbox listener above with the same
        // state.
        mainLayout.setOnClickListener(v -> {
            boolean tempIsChecked = !Logs.get(position).getSelected();
            Logs.get(position).setSelected(tempIsChecked);
            checkBox.setChecked(tempIsChecked);
            if (!tempIsChecked) {
                switch (Logs.get(position).getTag()) {
                    case "Today":
                        isTodaySelected = tempIsChecked;
                        break;
                    case "Yesterday":
                        isYesterdaySelected = tempIsChecked;
                        break;
                    case "Last 7 days":
                        isLastWeekSelected = tempIsChecked;
                        break;
                    case "Last 30 days":
                        isLast30DaysSelected = tempIsChecked;
                        break;
                    case "Older":
                        isOlderSelected = tempIsChecked;
                        break;
                }
            }
            notifyDataSetChanged();
        });
        // Select-all marks every item whose tag equals the header text now shown in this row. For
        // example, on a "Yesterday" header, checking the box selects every item tagged "Yesterday"
        // and sets isYesterdaySelected. The flag is chosen by this item's header text, so both
        // must use the same section names.
        selectAllCheckBox.setOnClickListener(v -> {
            boolean isChecked = selectAllCheckBox.isChecked();
            if (isChecked) {
                for (CallogsList callDetails : Logs) {
                    if (callDetails.getTag().contentEquals(headerTextView.getText())) {
                        callDetails.setSelected(true);
                    }
                }
            } else {
                for (CallogsList callDetails : Logs) {
                    if (callDetails.getTag().contentEquals(headerTextView.getText())) {
                        callDetails.setSelected(false);
                    }
                }
            }

            switch (callListItem.getHeadertext()) {
                case "Today":
                    isTodaySelected = isChecked;
                    break;
                case "Yesterday":
                    isYesterdaySelected = isChecked;
                    break;
                case "Last 7 days":
                    isLastWeekSelected = isChecked;
                    break;
                case "Last 30 days":
                    isLast30DaysSelected = isChecked;
                    break;
                case "Older":
                    isOlderSelected = isChecked;
                    break;
            }
            notifyDataSetChanged();
        });

        // A header item is still a normal log row. The header text and select-all box are simply
        // shown above it, with the box restored from the matching section flag.
        if (callListItem.isHeaderFlag()) {
            String headerText = callListItem.getHeadertext();
            selectAllCheckBox.setVisibility(View.VISIBLE);
            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.setText(headerText);
            switch (headerText) {
                case "Today":
                    selectAllCheckBox.setChecked(isTodaySelected);
                    break;
                case "Yesterday":
                    selectAllCheckBox.setChecked(isYesterdaySelected);
                    break;
                case "Last 7 days":
                    selectAllCheckBox.setChecked(isLastWeekSelected);
                    break;
                case "Last 30 days":
                    selectAllCheckBox.setChecked(isLast30DaysSelected);
                    break;
                case "Older":
                    selectAllCheckBox.setChecked(isOlderSelected);
                    break;
            }
        } else {
            // Hidden explicitly because a recycled view may have shown a header for an earlier
            // position.
            headerTextView.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
        }

        RelativeLayout relativeLayoutCall = convertView.findViewById(R.id.relativeLayoutCall);
        RelativeLayout relativeLayoutSMS = convertView.findViewById(R.id.relativeLayoutSMS);
        RelativeLayout relativeLayoutWhatsApp = convertView.findViewById(R.id.relativeLayoutWhatsApp);
        // All three swipe actions are forced visible on each bind, so no row keeps a hidden state
        // from a recycled view.
        relativeLayoutCall.setVisibility(View.VISIBLE);
        relativeLayoutSMS.setVisibility(View.VISIBLE);
        relativeLayoutWhatsApp.setVisibility(View.VISIBLE);

        // Icon choice: an SMS is green when inbound and orange when outbound. A CALL uses an
        // incoming or outgoing phone icon, green when the status is "Held" and red when "Not
        // Held". Any other direction or status gets the accent-coloured block icon. The subject
        // must be non-null because a String switch on null throws.
        switch (callListItem.getSubject()) {
            case "SMS":
                switch (callListItem.getDirection()) {
                    case "Inbound":
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_message_text).colorRes(R.color.colorGreen).sizeDp(20));
                        break;
                    case "Outbound":
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_message_reply_text).colorRes(R.color.colorOrange).sizeDp(20));
                        break;
                    default:
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;

            case "CALL":
                if (callListItem.getDirection().equals("Inbound")) {
                    if (callListItem.getStatus().equals("Held")) {
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorGreen).sizeDp(20));
                    } else if (callListItem.getStatus().equals("Not Held")) {
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorRed).sizeDp(20));
                    } else {
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                    }
                } else if (callListItem.getDirection().equals("Outbound")) {
                    if (callListItem.getStatus().equals("Held")) {
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorGreen).sizeDp(20));
                    } else if (callListItem.getStatus().equals("Not Held")) {
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorRed).sizeDp(20));
                    } else {
                        iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                    }
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
        }

        // Stays 0 when the date is null, empty, unparsable or parses to null, so the relative-time
        // view always receives a number.
        long dateInMilliseconds = 0L;
        try {
            String date = callListItem.getSDate();
            if (date != null && !date.isEmpty()) {
                Date formattedDate = dateFormat.parse(date);
                if (formattedDate != null) {
                    dateInMilliseconds = formattedDate.getTime();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A non-empty name wins; otherwise the number is passed to the masking helper along with
        // its trimmed length. If masking throws, the raw unmasked number is shown instead.
        if (!callListItem.getPnName().isEmpty()) {
            headerView.setText(callListItem.getPnName());
        } else {
            try {
                String destinationNo = Utils.ApplyMaskingIfConfigured(activity, callListItem.getDestiNo().trim().length(), callListItem.getDestiNo(), "MASK_PHONE_NUMBER");
                headerView.setText(destinationNo);
            } catch (Exception e) {
                e.printStackTrace();
                headerView.setText(callListItem.getDestiNo());
            }
        }

        // SMS rows show the message body converted from HTML. Call rows show the masked number,
        // with the same raw-number fallback as the title.
        if (callListItem.getSubject().equals("SMS")) {
            String description_html = FromHtml.getText(callListItem.getDescription());
            subHeaderView.setText(description_html);
        } else {
            try {
                subHeaderView.setText(Utils.ApplyMaskingIfConfigured(activity, callListItem.getDestiNo().trim().length(), callListItem.getDestiNo(), "MASK_PHONE_NUMBER"));
            } catch (Exception e) {
                e.printStackTrace();
                subHeaderView.setText(callListItem.getDestiNo());
            }
        }

        // The total time must be a plain integer string; a non-numeric or null value makes
        // Integer.parseInt throw here and the row fails to bind.
        durationView.setText(Utils.mFormatTime(Integer.parseInt(callListItem.getTotalTime())));
        dateView.setReferenceTime(dateInMilliseconds);

        //send sms
        relativeLayoutSMS.setOnClickListener(v -> {
            // The item is looked up at click time from the captured position. String.valueOf on
            // the Pattern gives its regex source, and matches requires the whole number to fit
            // that phone pattern before the SMS composer opens.
            CallogsList item = Logs.get(position);
            if (item.getDestiNo().matches(String.valueOf(Patterns.PHONE))) {
                Intent smsComposeIntent = new Intent(activity, SMSComposeActivity.class);
                smsComposeIntent.putExtra("number", item.getDestiNo());
                // The composer is given an empty module name for entries opened from this list.
                smsComposeIntent.putExtra("module_name", "");
                activity.startActivity(smsComposeIntent);
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid Number..");
            }
        });

        //Open Whatsapp
        relativeLayoutWhatsApp.setOnClickListener(v -> {
            CallogsList item = Logs.get(position);
            if (item.getDestiNo().matches(String.valueOf(Patterns.PHONE))) {
                boolean isAppInstalled;
                String messageApp;

                // The preference chooses between the Business and the regular WhatsApp package.
                // The dialog text and both store links are built from that choice.
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    messageApp = "com.whatsapp.w4b";
                    isAppInstalled = Utility.appInstalledOrNot(messageApp, activity);
                    WhatsAppTitle = "WhatsApp Business not installed";
                    WhatsAppDescription = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                    WhatsAppMarket = "market://details?id=" + messageApp;
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=" + messageApp;
                } else {
                    messageApp = "com.whatsapp";
                    isAppInstalled = Utility.appInstalledOrNot(messageApp, activity);
                    WhatsAppTitle = "WhatsApp Messenger not installed";
                    WhatsAppDescription = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                    WhatsAppMarket = "market://details?id=" + messageApp;
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=" + messageApp;
                }

                // When the chosen app is present, the in-app WhatsApp composer is opened with the
                // number and a source marker. Otherwise the user is asked to install it.
                if (isAppInstalled) {
                    Intent whatsAppComposeIntent = new Intent(activity, WhatsAppComposeActivity.class);
                    whatsAppComposeIntent.putExtra("From", "PhoneCallsListingAdapter");
                    whatsAppComposeIntent.putExtra("mobile_number", item.getDestiNo());
                    whatsAppComposeIntent.putExtra("type", "WhatsApp");
                    whatsAppComposeIntent.putExtra("module_name", "");
                    activity.startActivity(whatsAppComposeIntent);
                } else {
                    AlertDialogCustom.showConfirmationDialog(activity, WhatsAppTitle, WhatsAppDescription, activity.getString(R.string.yes), "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            Uri uri = Uri.parse(WhatsAppMarket);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // These flags open the store page as a separate document task that is
                            // not kept in this app's back history.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                activity.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WhatsAppPlayMarket)));
                            }
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    });
                }

            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid Number..");
            }
        });

        //Open Calls
        relativeLayoutCall.setOnClickListener(v -> {
            CallogsList item = Logs.get(position);
            if (item.getDestiNo().matches(String.valueOf(Patterns.PHONE))) {
                Utils.ClickToDialPhone(activity, item.getDestiNo(), item.getDestiNo(), "", "");
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid Number..");
            }

        });

    }

    /**
     * Tells the swipe library which child view inside each row is the swipe layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return Logs.size();
    }

    @Override
    public CallogsList getItem(int position) {
        return Logs.get(position);
    }

    /**
     * The position itself is the id, so ids are not stable across filtering or clearing.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * Empties only the visible list; the snapshot survives, so filtering can bring entries back.
     */
    public void clear() {
        Logs.clear();
        notifyDataSetChanged();
    }

    //Filter
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Logs.clear();
        // An empty search restores every snapshot entry in its original order.
        if (charText.length() == 0) {
            Logs.addAll(Logs_second);
        } else {
            for (CallogsList wp : Logs_second) {
                if (wp.getPnName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getDestiNo().toLowerCase(Locale.getDefault()).contains(charText)) {
                    Logs.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
