/*
 * Shows one attendance record per row of a swipeable list, built from a shared list of maps, and
 * runs the row's actions. fillValues reads each row's map and renders the name, a designation from
 * the local database, the status label, the working hours, the in and out times and the addresses.
 * Swipe buttons pass through GetUserInfo, which loads the user's phone or email from the local
 * database before calling, texting, opening WhatsApp or composing mail. Admins can force-mark
 * attendance through the AttendanceMark service. The server's entry is merged into that row's map
 * and the list is refreshed, so the next fillValues shows the new values.
 */
package com.valneza.enjaycrm.Attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.AttendanceMark;
import com.google.gson.Gson;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are bound by BaseSwipeAdapter, which calls generateView for a new row view and then
 * fillValues on every bind. Every listener is attached again in fillValues, so each one holds the
 * position and views of its latest bind.
 */
public class AttendanceListAdapter extends BaseSwipeAdapter {

    /**
     * The constructor casts the given Context, so it must be an Activity or construction throws
     * ClassCastException; it is used to start activities and show dialogs.
     */
    final Activity context;
    /**
     * One map per row. fillValues calls toString on most keys, so a row missing any of them throws
     * NullPointerException. AttendanceMarkEntry changes it with putAll and clear empties it, and
     * the caller holds the same list object.
     */
    ArrayList<LinkedHashMap> linkedHashMapsData;
    /**
     * When true, a Present row whose raw in or out status contains "late" or "early" shows that in
     * or out status label instead of the attendance status label.
     */
    private final Boolean presentFlag;
    TextView attendanceStatus;
    /**
     * tempHeader holds the header text at the moment of a row tap. module_name stays "Attendance"
     * and is sent with the mark request, intents, dial and WhatsApp calls.
     */
    String tempHeader, module_name;
    ProgressBar progress_bar;
    DBDynamicForm db;
    /**
     * Rows from the last getUserFullInfo lookup; each GetUserInfo call overwrites it, and only its
     * first row is read.
     */
    ArrayList<HashMap<String,String>> userlist;
    private AttendanceMark attendanceMark;
    /**
     * Static, so it is shared by every instance and reassigned by each constructor.
     */
    private static MySharedPreference myPreference;
    /**
     * Supplied by the caller and started on a row's expanding view: animationUp when it collapses,
     * animationDown when it opens.
     */
    private final Animation animationUp, animationDown;
    /**
     * Milliseconds to wait after starting the collapse animation before the expanding view is set
     * to GONE.
     */
    private final int COUNTDOWN_RUNNING_TIME = 500;
    private String Clock_in_id = "";
   /**
    * Static and written by both WhatsApp paths just before a confirmation dialog opens. The
    * dialog's Yes callback reads them later, so the most recent click's values are the ones used.
    */
   static String WhatsAppMarket, WhatsAppPlayMarket;
    private static String WhatsAppTitle,WhatsAppDescription;
    private boolean forceMark;


    /**
     * Gets the preference, local database and attendance-mark singletons from the given context;
     * the list is kept by reference, not copied.
     */
    public AttendanceListAdapter(Context context, ArrayList<LinkedHashMap> linkedHashMapsData, Animation animationUp, Animation animationDown, Boolean presentFlag) {
        this.context = (Activity) context;
        this.linkedHashMapsData = linkedHashMapsData;
        this.animationDown = animationDown;
        this.animationUp = animationUp;
        this.presentFlag = presentFlag;
        this.module_name = "Attendance";
        myPreference = MySharedPreference.getInstance(context);
        db = DBDynamicForm.getInstance(context);
        attendanceMark = AttendanceMark.getInstance(context);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with no parent, so the row's root layout parameters are not resolved against
        // the list.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_scoreboard_list_row, null);
    }

    /**
     * Looks up all row widgets, binds the values from the position's map and attaches the row's
     * listeners. It can run again for the same position after any notifyDataSetChanged, so every
     * branch below decides the visibility of the views it touches.
     */
    @Override
    public void fillValues(int position, View convertView) {
        SwipeLayout swipeLayoutCopy = convertView.findViewById(R.id.swipe);
        TextView headerViewCopy = convertView.findViewById(R.id.headerView);
        // The record name sent to the details screen is the header's current text, which is the
        // shortened name when the name was over 17 characters.
        swipeLayoutCopy.getSurfaceView().setOnClickListener(v -> {
            tempHeader = headerViewCopy.getText().toString();
            OnRecordClick((linkedHashMapsData.get(position).get("id")).toString(), tempHeader, position);
        });

        RelativeLayout relativeLayoutForceMark = (RelativeLayout )convertView.findViewById(R.id.relativeLayoutForceMark);
        RelativeLayout relativeLayoutCall = (RelativeLayout )convertView.findViewById(R.id.relativeLayoutCall);
        RelativeLayout relativeLayoutSMS = (RelativeLayout )convertView.findViewById(R.id.relativeLayoutSMS);
        RelativeLayout relativeLayoutWhatsApp = (RelativeLayout )convertView.findViewById(R.id.relativeLayoutWhatsApp);
        RelativeLayout relativeLayoutEmail = (RelativeLayout )convertView.findViewById(R.id.relativeLayoutEmail);
        RelativeLayout expandingView = (RelativeLayout )convertView.findViewById(R.id.expandingView);
        // Get Widget ID
        TextView subHeader = (TextView) convertView.findViewById(R.id.subHeader);
        TextView attendanceStatus = (TextView) convertView.findViewById(R.id.attendance_Status);
        TextView durationView = (TextView) convertView.findViewById(R.id.durationView);
        TextView intime = (TextView) convertView.findViewById(R.id.intime);
        TextView outTime = (TextView) convertView.findViewById(R.id.outTime);
        RecyclerView attachmentRecyclerView = (RecyclerView) convertView.findViewById(R.id.attendanceAttachment);
        IconicsTextView clicktoexpand = convertView.findViewById(R.id.ClicktoExpand);
        IconicsTextView imgin = convertView.findViewById(R.id.img_in);
        IconicsTextView imgout = convertView.findViewById(R.id.img_out);
        IconicsTextView imgHrs = convertView.findViewById(R.id.img_hrs);
        IconicsTextView forceMarkImage  = (IconicsTextView)convertView.findViewById(R.id.forcMarkImageView);
        LinearLayout timeview  = (LinearLayout) convertView.findViewById(R.id.timeview);
        ProgressBar progress_bar = convertView.findViewById(R.id.progress_bar);

        // The map is read once here, but most fields below index linkedHashMapsData again, which
        // gives the same map for this position.
        LinkedHashMap lhmMap = linkedHashMapsData.get(position);

        String Name = (lhmMap.get("name")).toString();
        String AttendanceStatus = (linkedHashMapsData.get(position).get("attendance_status")).toString();
        String WorkingHours = (linkedHashMapsData.get(position).get("working_hours")).toString();
        String AssignedUserId = (linkedHashMapsData.get(position).get("assigned_user_id")).toString();
        String IN_Status =  (linkedHashMapsData.get(position).get("in_status")).toString();
        String OUT_Status =  (linkedHashMapsData.get(position).get("out_status")).toString();
        // The designation comes from the local database by assigned user id, not from the row map.
        String designation = db.getUserDesignation(AssignedUserId);
        String InTime = (linkedHashMapsData.get(position).get("in_time")).toString();
        String OutTime = (linkedHashMapsData.get(position).get("out_time")).toString();
        String header;

        // The force-mark button appears only for an attendance_admin user and only while out_time
        // is empty. When in_time is already set, the icon switches to a user-check glyph, and
        // AttendanceMarkEntry then sends this record's id instead of an empty one.
        if (myPreference.getBooleanData("attendance_admin")) {

            if (OutTime.equals("")) {
                relativeLayoutForceMark.setVisibility(View.VISIBLE);
                if (!InTime.isEmpty()) {
                    forceMarkImage.setText(context.getResources().getString(R.string.fo5_user_check));
                }
            } else {
                relativeLayoutForceMark.setVisibility(View.GONE);
            }
        } else {
            relativeLayoutForceMark.setVisibility(View.GONE);
        }

        // The length test is on the trimmed name. For example, a 24-character name shows its
        // first 17 characters plus "...", which is 20 characters in all.
        if (Name.trim().length() > 17) {
            header = Name.trim().substring(0, 17) + "...";
        } else {
            header = Name.trim();
        }

        headerViewCopy.setText(header);
        subHeader.setText(designation);
        // Get Value
        String attendanceStatusValue = Utils.GetkeyBasedOnDomValue(context, "attendance_status", AttendanceStatus);
        String IN_StatusValue = Utils.GetkeyBasedOnDomValue(context, "in_status", IN_Status);
        String OUT_StatusValue = Utils.GetkeyBasedOnDomValue(context, "out_status", OUT_Status);

        // An empty attendance status label hides the view; nothing in this method makes it visible
        // again, while AttendanceMarkEntry sets it back to VISIBLE.
        if (attendanceStatusValue.isEmpty()) {
            attendanceStatus.setVisibility(View.GONE);
        }

        // Get color for view
        String attendanceViewColor = Utils.getAttendanceViewColor((linkedHashMapsData.get(position).get("attendance_status")).toString());
        // For a Present row, an empty out label falls back to the in label first. For example,
        // in_status containing "late", an empty out_status and presentFlag true show the in-status
        // label. The late and early checks use the raw keys, and both show the same out-or-in
        // label.
        if ("Present".equals(AttendanceStatus)) {
            if (OUT_StatusValue.isEmpty()) {
                OUT_StatusValue = IN_StatusValue;
            }
            if ((OUT_Status.contains("late") || IN_Status.contains("late")) && presentFlag) {
                attendanceStatus.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + OUT_StatusValue + "</font>"));
            } else if ((OUT_Status.contains("early") || IN_Status.contains("early")) && presentFlag) {
                attendanceStatus.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + OUT_StatusValue + "</font>"));
            } else {
                attendanceStatus.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + attendanceStatusValue + "</font>"));
            }
        } else {

            attendanceStatus.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + attendanceStatusValue + "</font>"));
        }

        // working_hours is a count of minutes, optionally with a decimal part. When it is empty,
        // both the duration and its icon go INVISIBLE, so the row keeps their space.
        if (!WorkingHours.equals("")) {
            String format = FormattedDuration(WorkingHours);
            durationView.setText(Html.fromHtml("<small>" + "( " + format + " )" + "</small>"));
            durationView.setText(format);
            durationView.setVisibility(View.VISIBLE);
            imgHrs.setVisibility(View.VISIBLE);
        } else {
            imgHrs.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
        }
        // With no in_time, the whole time row is hidden; with no out_time, only the out icon is,
        // and setAdapterTime also hides the out text.
        if (InTime.equals("")) {
            timeview.setVisibility(View.INVISIBLE);
        }
        if (OutTime.equals("")) {
            imgout.setVisibility(View.INVISIBLE);
        }

        setAdapterTime(InTime, intime, imgin, OutTime, outTime, imgout);

        //Address
           String address = (linkedHashMapsData.get(position).get("in_address")).toString();
        if(address.isEmpty()){
            String Latitude = linkedHashMapsData.get(position).get("in_latitude").toString();
            String Longitude = linkedHashMapsData.get(position).get("in_longitude").toString();
            if (!Latitude.isEmpty() && !Longitude.isEmpty())
                address = Utils.getCompleteAddressString(context, Double.parseDouble(Latitude), Double.parseDouble(Longitude));
        }
        String outaddress = (linkedHashMapsData.get(position).get("out_address")).toString();

        // Same fallback for the clock-out address, using the out coordinates.
        if(outaddress.isEmpty()){
            String Latitude = linkedHashMapsData.get(position).get("out_latitude").toString();
            String Longitude = linkedHashMapsData.get(position).get("out_longitude").toString();
            if (! Latitude.isEmpty() &&  ! Longitude.isEmpty())
                outaddress = Utils.getCompleteAddressString(context, Double.parseDouble(Latitude), Double.parseDouble(Longitude));
        }
        // force_mark is the only key here that may be absent; it then counts as "0".
        String Forcemark = "0";
        if (linkedHashMapsData.get(position).containsKey("force_mark")) {
            Forcemark = (linkedHashMapsData.get(position).get("force_mark")).toString();
        }

        // A new one-element list and adapter are made on every bind. After a force mark the new
        // addresses appear only when fillValues runs again for this row.
        ArrayList<HashMap<String, String>> attcmntmap = new ArrayList<>();
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("inAddress", address);
        mapData.put("outAddress", outaddress);
        mapData.put("forcemark", Forcemark);
        attcmntmap.add(mapData);

        AttendanceClockINOUTAddressAdapter attendanceAttachmentAdapter = new AttendanceClockINOUTAddressAdapter(attcmntmap);
        attachmentRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        attachmentRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        attachmentRecyclerView.setAdapter(attendanceAttachmentAdapter);

        // Collapsing starts the up animation and sets GONE only after COUNTDOWN_RUNNING_TIME, so
        // the animation can play; the 16 ms ticks do nothing. Expanding sets VISIBLE before the
        // down animation so it can be seen. Swiping is turned off while the row is open and back
        // on after collapse.
        clicktoexpand.setOnClickListener(v -> {
            if (expandingView.isShown()) {
                expandingView.startAnimation(animationUp);
                // Hide the view once the collapse animation has run
                new CountDownTimer(COUNTDOWN_RUNNING_TIME, 16) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        expandingView.setVisibility(View.GONE);
                    }
                }.start();
                clicktoexpand.setText(R.string.cmd_plus_circle);
                clicktoexpand.setTextColor(v.getResources().getColor(R.color.checkinGreen));
                swipeLayoutCopy.setSwipeEnabled(true);
            } else {
                expandingView.setVisibility(View.VISIBLE);
                expandingView.startAnimation(animationDown);
                clicktoexpand.setText(R.string.cmd_minus_circle);
                clicktoexpand.setTextColor(v.getResources().getColor(R.color.checkoutRed));
                swipeLayoutCopy.setSwipeEnabled(false);
            }

        });

        // Call, SMS and email all go through GetUserInfo with this position; it loads the contact
        // data.
        relativeLayoutCall.setOnClickListener(v -> GetUserInfo("CALL", position));

        relativeLayoutSMS.setOnClickListener(v -> GetUserInfo("SMS", position));

        relativeLayoutWhatsApp.setOnClickListener(v -> {
            boolean exists = false;
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                exists = Utility.appInstalledOrNot("com.whatsapp.w4b", context);
                WhatsAppTitle = "WhatsApp Business not installed";
                WhatsAppDescription = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
            } else {
                exists = Utility.appInstalledOrNot("com.whatsapp", context);
                WhatsAppTitle = "WhatsApp Messenger not installed";
                WhatsAppDescription = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                WhatsAppMarket = "market://details?id=com.whatsapp";
                WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp";
            }

            if (exists) {
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS") || myPreference.getBooleanData("WHATSAPP_MESSENGER")) {
                    GetUserInfo("WhatsApp",position);
                } else {
                    Utils.ShowWhatsappSetting(context);
                }
            } else {
                AlertDialogCustom.showConfirmationDialog(context, WhatsAppTitle, WhatsAppDescription, "Yes", "No", true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        Uri uri = Uri.parse(WhatsAppMarket);
                        Intent whatsapp = new Intent(Intent.ACTION_VIEW, uri);
                        whatsapp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            context.startActivity(whatsapp);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WhatsAppPlayMarket)));
                        }
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(context);
                    }
                });
            }
        });

        relativeLayoutEmail.setOnClickListener(v -> GetUserInfo("EMAIL", position));
        // Open swipe items are closed first, then the mark runs with this row's own views, so its
        // progress and status can be updated in place.
        relativeLayoutForceMark.setOnClickListener(v -> {
            mItemManger.closeAllItems();
            AttendanceMarkEntry(position,relativeLayoutForceMark,progress_bar,attendanceStatus,attendanceAttachmentAdapter, timeview, forceMarkImage,InTime);
        });
    }

    /**
     * Parses each time with the same pattern it then formats with, so a valid value comes back as
     * the same wall-clock string. That string is handed to Utility.getTimeWithTimeZone with "UTC"
     * as its source zone argument.
     */
    private void setAdapterTime(String inTime, TextView intime, IconicsTextView imgin, String outTime, TextView outtime, IconicsTextView imgout) {

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!inTime.equals("")) {
            try {
                Date inDate = spf.parse(inTime);
                Calendar cal_curr_time = Calendar.getInstance();
                cal_curr_time.setTime(inDate);
                String finalInTime = spf.format(cal_curr_time.getTime());
                intime.setText(Utility.getTimeWithTimeZone(context, finalInTime, "yyyy-MM-dd HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                imgin.setVisibility(View.VISIBLE);
            } catch (ParseException e1) {
                e1.printStackTrace();
                intime.setText("");
            }
        }
        if (!outTime.equals("")) {
            try {
                Date outDate = spf.parse(outTime);
                Calendar cal_curr_time = Calendar.getInstance();
                cal_curr_time.setTime(outDate);
                String finalOutTime = spf.format(cal_curr_time.getTime());
                outtime.setText(Utility.getTimeWithTimeZone(context, finalOutTime, "yyyy-MM-dd HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                outtime.setVisibility(View.VISIBLE);
                imgout.setVisibility(View.VISIBLE);
            } catch (ParseException e1) {
                e1.printStackTrace();
                outtime.setText("");
            }
        } else {
            outtime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the row's progress bar and hides its status, then sends a force-mark request for this
     * row's user with force_mark "1". The listener reverses those visibility changes on error or
     * on a non-200 status.
     */
    private void AttendanceMarkEntry(int pos, RelativeLayout relativeLayoutForceMark, ProgressBar progress_bar,
                                     TextView attendanceStatus, AttendanceClockINOUTAddressAdapter attendanceAttachmentAdapter,
                                     LinearLayout timeview, IconicsTextView forcimageview,String InTime) {
        LinkedHashMap map = new LinkedHashMap<>();
        progress_bar.setVisibility(View.VISIBLE);
        attendanceStatus.setVisibility(View.GONE);
        notifyDataSetChanged();
        // An empty in time sends an empty id; otherwise the existing record id is sent with the
        // force mark.
        if (InTime.isEmpty()) {
            map.put("id", "");
        } else {
            map.put("id", (linkedHashMapsData.get(pos).get("id")).toString());
        }
        map.put("assigned_user_id", (linkedHashMapsData.get(pos).get("assigned_user_id")).toString());
        // The name comes from assigned_user_id_name as stored, without toString, so a missing key
        // puts null in the request.
        map.put("name", (linkedHashMapsData.get(pos).get("assigned_user_id_name")));
        map.put("force_mark", "1");

        attendanceMark.mark_attendance(myPreference.getData("LOGIN_URL"), module_name, map, new AttendanceMark.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(context);
                Utils.ErrorHandling(context, message);
                progress_bar.setVisibility(View.GONE);
                relativeLayoutForceMark.setVisibility(View.VISIBLE);
                attendanceStatus.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null && !response.isEmpty()) {
                        JSONObject responses_body = new JSONObject(response);
                        // JSONObject.get gives an Integer for a plain numeric 200, so only that
                        // value equals 200 here; a quoted "200" goes to the else branch.
                        if (responses_body.get("status").equals(200)) {
                            progress_bar.setVisibility(View.GONE);
                            attendanceStatus.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                            // A 200 response can still carry error_message; it is only shown as an
                            // info toast, and the row map is left unchanged.
                            if (responses_body.has("error_message")) {
                                ToastMsgCustom.ShowInfoMsg(context, responses_body.getString("error_message"));
                            } else {
                                JSONObject object = responses_body.getJSONObject("entry_list");
                                // Gson reads the entry into a plain HashMap, turning JSON numbers
                                // into Double. putAll then overwrites the row's keys with the same
                                // names, and the refresh redraws the row from them.
                                HashMap treeMap = new Gson().fromJson(object.toString(), HashMap.class);
                                linkedHashMapsData.get(pos).putAll(treeMap);

                                timeview.setVisibility(View.VISIBLE);
                                forcimageview.setText(context.getResources().getString(R.string.fo5_user_check));
                                attendanceAttachmentAdapter.notifyDataSetChanged();
                                notifyDataSetChanged();
                                ToastMsgCustom.ShowSuccessMsg(context, "Attendance Marked Sucessful.");
                            }
                        } else {
                            progress_bar.setVisibility(View.GONE);
                            relativeLayoutForceMark.setVisibility(View.VISIBLE);
                            attendanceStatus.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    } else {
                        Utils.showAlertDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showAlertDialog(context,context.getString(R.string.error),context.getString(R.string.catch_error),"MESSAGE_ERROR_TYPE");
                }
            }
        });

    }

    /**
     * Turns a minute count into hours and minutes. For "135.00", the last three characters (point
     * and two digits) are removed to give "135", which becomes 2 h 15 m. For "90" it gives 1 h 30
     * m. A remainder that is not an integer throws NumberFormatException.
     */
    private String FormattedDuration(String WorkingHours) {
        String format;
        if (WorkingHours.contains(".")) {
            format = WorkingHours.substring(0, WorkingHours.length() - 3);
        } else {
            format = WorkingHours;
        }
        int hour = Integer.parseInt(format) / 60;
        int min = Integer.parseInt(format) % 60;

        format = hour + " h " + min + " m";

        return format;
    }

    /**
     * The user's phone numbers come from a JSON array stored in the "phone" column. EMAIL skips
     * parsing them. If that JSON is malformed, the action ends with an error message.
     */
    private void GetUserInfo(String type, int pos) {
        // Checks the assigned user id, then reads that user's first local record. A missing or
        // empty id or no record shows a warning toast, and a JSON error shows an alert.
        String assigneduserid = (linkedHashMapsData.get(pos).get("assigned_user_id")).toString();
        if (assigneduserid != null && !assigneduserid.equals("")) {
            String assiguserName = String.valueOf(linkedHashMapsData.get(pos).get("name"));
            try {
                userlist = db.getUserFullInfo(assigneduserid);
                if (userlist.size() > 0) {
                    String user_id = userlist.get(0).get("id");
                    ArrayList<String> phoneList = new ArrayList<>();
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    if (!type.equals("EMAIL")) {
                        String field_value = userlist.get(0).get("phone");
                        JSONArray multifieldJSONArray = new JSONArray(field_value);
                        ArrayList<HashMap<String, Object>> phone_list = Utils.Get_MultiField_JSONData_To_ArrayMap(multifieldJSONArray);
                        // The map links each phone field key to its number. The key is looked up
                        // again from the chosen number and passed on with it.
                        map = Utils.GetMultiFieldDataOnSingleArrayList(context, phone_list, "phone_number");
                        Collection<String> values = map.values();
                        phoneList = new ArrayList<>(values);
                    }
                    // For CALL and SMS, one number acts at once, several open a "Pick a Number"
                    // list, and none shows a warning. CALL passes module_name and the database
                    // user id. SMS passes "User" and the assigned user id.
                    switch (type) {
                        case "CALL":
                            if (phoneList.size() == 1) {
                                String phone_nnum = phoneList.get(0);
                                String key = Utils.GetKeyFromValueInMap(phone_nnum, map);
                                Utils.ClickToDialPhone(context, phone_nnum, key, module_name,user_id);
                            } else if (phoneList.size() > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Pick a Number");
                                ArrayList<String> finalPhoneList = phoneList;
                                LinkedHashMap<String, String> finalMap = map;
                                builder.setItems(phoneList.toArray(new String[0]), (dialog, which) -> {
                                    String phone_nnum = finalPhoneList.get(which);
                                    String key = Utils.GetKeyFromValueInMap(phone_nnum, finalMap);
                                    Utils.ClickToDialPhone(context, phone_nnum, key, module_name,user_id);
                                });
                                builder.show();
                            } else {
                                ToastMsgCustom.ShowWarningMsg(context, context.getString(R.string.phone_number_not_available));
                            }
                            break;
                        case "SMS":
                            if (phoneList.size() == 1) {
                                String phone_nnum = phoneList.get(0);
                                String key = Utils.GetKeyFromValueInMap(phone_nnum, map);
                                Utils.getSMSTemplate(context, "User", assigneduserid, key, "SMS", assiguserName);
                            } else if (phoneList.size() > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Pick a Number");
                                ArrayList<String> finalPhoneList = phoneList;
                                LinkedHashMap<String, String> finalMap = map;
                                builder.setItems(phoneList.toArray(new String[0]), (dialog, which) -> {
                                    String phone_nnum = finalPhoneList.get(which);
                                    String key = Utils.GetKeyFromValueInMap(phone_nnum, finalMap);
                                    Utils.getSMSTemplate(context, "User", assigneduserid, key, "SMS", assiguserName);
                                });
                                builder.show();
                            } else {
                                ToastMsgCustom.ShowWarningMsg(context, context.getString(R.string.phone_number_not_available));
                            }
                            break;
                        // Checks WhatsApp installation again here and rewrites the static market
                        // links; the dialog title and text stay local. One number opens the
                        // template at once, several open a picker; both pass module_name and the
                        // type.
                        case "WhatsApp":
                            if (phoneList.size() > 0) {
                                boolean exists = false;
                                String title = "", desc = "";
                                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                                    exists = Utility.appInstalledOrNot("com.whatsapp.w4b", context);
                                    title = "WhatsApp Business not installed";
                                    desc = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                                    WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
                                } else {
                                    exists = Utility.appInstalledOrNot("com.whatsapp", context);
                                    title = "WhatsApp Messenger not installed";
                                    desc = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                                    WhatsAppMarket = "market://details?id=com.whatsapp";
                                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp";
                                }

                                if (exists) {
                                    if (phoneList.size() == 1) {
                                        String phone_nnum = phoneList.get(0);
                                        String key = Utils.GetKeyFromValueInMap(phone_nnum, map);
                                        Utils.getSMSTemplate(context, module_name, assigneduserid, key, type, assiguserName);
                                    } else if (phoneList.size() > 1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle("Pick a Number");
                                        ArrayList<String> finalPhoneList = phoneList;
                                        LinkedHashMap<String, String> finalMap = map;
                                        builder.setItems(phoneList.toArray(new String[0]), (dialog, which) -> {
                                            String phone_nnum = finalPhoneList.get(which);
                                            String key = Utils.GetKeyFromValueInMap(phone_nnum, finalMap);
                                            Utils.getSMSTemplate(context, module_name, assigneduserid, key, type, assiguserName);
                                        });
                                        builder.show();
                                    }
                                } else {
                                    final String finalTitle = title;
                                    final String finalDesc = desc;
                                    AlertDialogCustom.showConfirmationDialog(
                                            context,
                                            finalTitle,
                                            finalDesc,
                                            context.getString(R.string.yes),
                                            context.getString(R.string.no),
                                            true, new AlertDialogCustom.VolleyResponseListener() {
                                                @Override
                                                public void positiveClickListener() {
                                                    Uri uri = Uri.parse(WhatsAppMarket);
                                                    Intent whatsapp = new Intent(Intent.ACTION_VIEW, uri);
                                                    whatsapp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                    try {
                                                        context.startActivity(whatsapp);
                                                    } catch (ActivityNotFoundException e) {
                                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WhatsAppPlayMarket)));
                                                    }
                                                }

                                                @Override
                                                public void negativeClickListener() {
                                                    AlertDialogCustom.dismissDialog(context);
                                                }
                                            });
                                }
                            } else {
                                ToastMsgCustom.ShowWarningMsg(context, context.getString(R.string.phone_number_not_available));
                            }
                            break;
                        // The email list is built from the single email column, so it holds zero
                        // or one address. The ISEMPTY preference chooses the in-app composer over
                        // opening the address through Utils.SendMailUsingGmailAPP.
                        case "EMAIL":
                            String emailId = userlist.get(0).get("email");
                            ArrayList<String> emailList = new ArrayList<>();
                            if (emailId != null && !emailId.isEmpty()) emailList.add(emailId);
                            if (emailList.size() > 0) {
                                if (emailList.size() == 1) {
                                    if (myPreference.getBooleanData("ISEMPTY")) {
                                        Intent intent = new Intent(context, EmailComposeActivity.class);
                                        intent.putExtra("to_email", emailList.get(0));
                                        intent.putExtra("module_name","User");
                                        intent.putExtra("record_id", assigneduserid);
                                        intent.putExtra("field_text", assiguserName);
                                        intent.putExtra("Type", "CREATE_RECORD");
                                        context.startActivity(intent);
                                    } else {
                                        Utils.SendMailUsingGmailAPP(context, emailList.get(0), "", "", "", "");
                                    }
                                } else {
                                    Utils.SelectEmailPOP(context, emailList, map, emailADD -> {
                                        Intent intent = new Intent(context, EmailComposeActivity.class);
                                        intent.putExtra("to_email", emailADD);
                                        intent.putExtra("module_name","User");
                                        intent.putExtra("record_id", assigneduserid);
                                        intent.putExtra("field_text", assiguserName);
                                        intent.putExtra("Type", "CREATE_RECORD");
                                        context.startActivity(intent);
                                    });
                                }
                            } else {
                                ToastMsgCustom.ShowWarningMsg(context, context.getString(R.string.email_address_not_available));
                            }
                            break;
                    }
                } else {
                    ToastMsgCustom.ShowWarningMsg(context, "User Data not found");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
            }
        } else {
            ToastMsgCustom.ShowWarningMsg(context, "User not found");
        }

    }

    /**
     * A row with no in_time whose attendance_status is Absent shows a warning, because no record
     * has been marked. Any other row opens the details screen with its id, the module name and the
     * header text.
     */
    private void OnRecordClick(String index, String s, int pos) {
        if (linkedHashMapsData.get(pos).get("in_time").toString().equals("") && linkedHashMapsData.get(pos).get("attendance_status").equals("Absent")) {
            Utils.showAlertDialog(context, context.getString(R.string.warning), context.getString(R.string.attendNotMarked), "MESSAGE_WARNING_TYPE");
        } else {
            Intent i = new Intent(context, DynamicDetailsActivity.class);
            i.putExtra("record_id", index);
            i.putExtra("module_name", module_name);
            i.putExtra("record_name", s);
            context.startActivity(i);
        }
    }

    /**
     * Empties the list passed to the constructor, so the caller's list is emptied too, then
     * refreshes the views.
     */
    public void clear() {
        linkedHashMapsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Each position is its own view type, so a recycled row view only comes back for the same
     * position, and its listeners and expanded state stay with that row. The type count has to
     * stay equal to getCount so that every type, from 0 to count minus one, is in range; an empty
     * list still reports one type, as the list view needs at least one.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when the list is reordered or shrunk.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Pairs with getViewTypeCount so each position has its own type.
        return position;
    }

    @Override
    public int getCount() {
        return linkedHashMapsData.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the row map's string form, not the map itself.
        return linkedHashMapsData.get(position).toString();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the swipe layout id that fillValues looks up in each row.
        return R.id.swipe;
    }

}
