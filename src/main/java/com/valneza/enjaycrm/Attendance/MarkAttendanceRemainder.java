/*
 * Refreshes the user's attendance state from the server and plans attendance reminders, as a
 * broadcast receiver that acts only when a login token is stored. save_user_details sends a User
 * save request through SaveUserDetails. The reply's attendance_in_out record is copied into shared
 * preferences. Its attendance_config supplies shift times, week-off days and holiday and allowed
 * flags. When attendance is allowed and today is neither a holiday nor a week-off day, check-in
 * and check-out reminders are set with AlarmManager, each paired with a later alarm that clears
 * it. scheduleNotification must run before each alarm intent is made, because it builds the shared
 * notification field that the intent carries.
 */
package com.valneza.enjaycrm.Attendance;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SaveUserDetails;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendanceRemainder extends BroadcastReceiver {

    /**
     * Set by onReceive and save_user_details and read later by scheduleNotification and
     * schedule_Intime_Notification, so those methods rely on that order. max_in_time is reset to
     * empty when a config lacks it, so a value from an earlier reply is not reused.
     */
    private String FName,LName,Token,max_in_time;
    /**
     * Built by scheduleNotification just before each alarm intent is made, then put into that
     * intent as an extra. When one reply schedules both reminders, the field is rebuilt for each,
     * so each intent carries its own notification.
     */
    private Notification notification;
    private MySharedPreference myPreference;
    /**
     * With no stored token nothing is requested or scheduled. The preference singleton is fetched
     * first because save_user_details and its response callback both read it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        myPreference = MySharedPreference.getInstance(context);

        Token = myPreference.getData("LOGIN_TOKEN");
        if(!TextUtils.isEmpty(Token))
            save_user_details(context);
    }

    /**
     * Sends a User request and handles the reply asynchronously in onResponse, where all
     * preference updates and scheduling happen. The names are read here into fields so the
     * notification title can use them later.
     */
    public void save_user_details(final Context context){
        FName = myPreference.getData("LOGIN_FNAME");
        LName = myPreference.getData("LOGIN_LNAME");

        String userid = myPreference.getData("LOGIN_USER_ID");

        // Users whose id is "1" or "2" never get a request, so no reminders are planned for them.
        if(Token != null && !Token.equals("") && !userid.equals("1") && !userid.equals("2")) {

            // The inner list is sent empty; only the entry_list of the reply is used below.
            LinkedHashMap inner_name_value_list = new LinkedHashMap();

            LinkedHashMap<String, Object> request_data = new LinkedHashMap<String, Object>();
            request_data.put("module_name", "User");
            request_data.put("name_value_list", inner_name_value_list);


            // Errors go to onError, which does nothing, so a failed request leaves stored
            // attendance data and any earlier alarms unchanged.
            SaveUserDetails.getInstance(context).save_user_details(myPreference.getData("LOGIN_USER_ID"), request_data, Request.Priority.HIGH, new SaveUserDetails.VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject list = new JSONObject(response);
                            // The parsed status is compared with the Integer 200, so only a
                            // numeric 200 lets the reply be processed; any other status is ignored
                            // silently.
                            if (list.get("status").equals(200)) {

                                // A reply with error_message is logged to Intercom as an event
                                // carrying the message, and any open dialog is dismissed. No
                                // attendance data is read from such a reply.
                                if(list.has("error_message")){
                                    AlertDialogCustom.dismissDialog(context);

                                    Map<String, Object> parm = new HashMap<String, Object>();
                                    parm.put("error_message", list.getString("error_message"));
                                    Intercom.client().logEvent("Lat-App-SaveUser-ErrorMessage", parm);
                                }else{

                                    // A missing entry_list makes getJSONObject throw
                                    // JSONException, which the outer catch absorbs.
                                    JSONObject entry_list = list.getJSONObject("entry_list");

                                    if (entry_list.length() > 0) {

                                        // An absent or empty attendance_in_out leaves the stored
                                        // id, in_time, out_time and attendance_status untouched.
                                        if (entry_list.has("attendance_in_out") && entry_list.getJSONObject("attendance_in_out").length() != 0) {

                                            JSONObject data = entry_list.getJSONObject("attendance_in_out");

                                            // Save Check in out data
                                            String id = "";
                                            // A missing key is stored as an empty string, which
                                            // the checks below treat as not yet checked in or out.
                                            if (data.has("id"))
                                                id = data.getString("id");

                                            String in_time = "";
                                            if (data.has("in_time"))
                                                in_time = data.getString("in_time");

                                            String out_time = "";
                                            if (data.has("out_time"))
                                                out_time = data.getString("out_time");

                                            String app_status = "";
                                            if (data.has("attendance_status"))
                                                app_status = data.getString("attendance_status");

                                            // These values must be saved before the config block,
                                            // because it reads in_time and out_time back from
                                            // preferences to decide which reminders to schedule.
                                            myPreference.saveData("id", id);
                                            myPreference.saveData("in_time", in_time);
                                            myPreference.saveData("out_time", out_time);
                                            myPreference.saveData("attendance_status", app_status);

                                        }

                                        if (entry_list.has("attendance_config") && entry_list.getJSONObject("attendance_config").length() != 0) {

                                            // Defaults are empty times, no week off, not a holiday
                                            // and not allowed. So a config without
                                            // attendance_allowed set to true never schedules
                                            // reminders.
                                            String attendance_in_time = "", attendance_out_time = "", week_off = "";
                                            boolean is_holiday = false;
                                            boolean is_App_allowed = false;

                                            JSONObject attendance_config = entry_list.getJSONObject("attendance_config");

                                            if (attendance_config.has("in_time"))
                                                attendance_in_time = attendance_config.getString("in_time");

                                            if (attendance_config.has("out_time"))
                                                attendance_out_time = attendance_config.getString("out_time");

                                            // Reset when absent, so schedule_Intime_Notification
                                            // falls back to in time plus 30 minutes instead of
                                            // using a value from an earlier reply.
                                            if (attendance_config.has("max_in_time"))
                                                max_in_time = attendance_config.getString("max_in_time");
                                            else
                                                max_in_time = "";

                                            if (attendance_config.has("week_off"))
                                                week_off = attendance_config.getString("week_off");

                                            // A non-boolean is_holiday_today makes getBoolean
                                            // throw; the empty catch keeps is_holiday false.
                                            try {
                                                if (attendance_config.has("is_holiday_today")) {
                                                    boolean h = attendance_config.getBoolean("is_holiday_today");
                                                    if (h)
                                                        is_holiday = true;
                                                }

                                            } catch (Exception e) {

                                            }

                                            // As above: a non-boolean attendance_allowed leaves
                                            // is_App_allowed false, which blocks scheduling.
                                            try {
                                                if (attendance_config.has("attendance_allowed")) {
                                                    boolean h = attendance_config.getBoolean("attendance_allowed");
                                                    if (h)
                                                        is_App_allowed = true;
                                                }

                                            } catch (Exception e) {

                                            }

                                            // Becomes true when today's weekday name is in the
                                            // converted week_off list; it then blocks both
                                            // reminders.
                                            boolean is_Showowof = false;
                                            // in_time and out_time must look like "H:mm". An empty
                                            // or malformed value throws NumberFormatException,
                                            // which is caught below and ends this response. For
                                            // in_time "09:30" the reminder is at 09:00 today.
                                            String[] intime = attendance_in_time.split(":");
                                            int settime1 = Integer.parseInt(intime[0]);
                                            int settime2 = Integer.parseInt(intime[1]);

                                            // Today's date with the time replaced. If this moment
                                            // is already past, AlarmManager delivers the alarm at
                                            // once.
                                            Calendar calSet1 = Calendar.getInstance();
                                            calSet1.set(Calendar.HOUR_OF_DAY, settime1);
                                            calSet1.set(Calendar.MINUTE, settime2);
                                            calSet1.set(Calendar.SECOND, 0);
                                            calSet1.add(Calendar.MINUTE, -30); // remind 30 minutes before in time

                                            // Same parsing for out_time: for "18:00" the reminder
                                            // is at 17:50 today.
                                            String[] outtime = attendance_out_time.split(":");
                                            settime1 = Integer.parseInt(outtime[0]);
                                            settime2 = Integer.parseInt(outtime[1]);

                                            Calendar calSet2 = Calendar.getInstance();
                                            calSet2.set(Calendar.HOUR_OF_DAY, settime1);
                                            calSet2.set(Calendar.MINUTE, settime2);
                                            calSet2.set(Calendar.SECOND, 0);
                                            calSet2.add(Calendar.MINUTE, -10); // remind 10 minutes before out time

                                            // Full weekday name in the default locale, such as
                                            // "Saturday". It is matched exactly against the
                                            // converted week_off labels.
                                            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                                            Date date = new Date();

                                            String day = dayFormat.format(date);

                                            // The list holds one element per day of the week_off
                                            // list ("saturday,sunday"). Each is replaced by its
                                            // "weeks" label when the lookup returns a non-empty one.
                                            List<String> arr = new ArrayList<String>(Utils.ConvertStringToList(week_off, ","));
                                            // Any exception in the lookup is printed and leaves
                                            // is_Showowof false, so reminders are still scheduled.
                                            try {

                                                if (!arr.isEmpty()) {
                                                    for (int i = 0; i < arr.size(); i++) {

                                                        String demo = Utils.GetMultiSelectValueBasedOnKey(context, "weeks", arr.get(i), "").toString();
                                                        if (demo != null && !demo.isEmpty()) {

                                                            arr.set(i, demo);
                                                        }
                                                    }
                                                    // contains is exact and case-sensitive: an entry
                                                    // left as "saturday" does not match "Saturday".
                                                    is_Showowof = arr.contains(day);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // A reminder is scheduled only while its matching time
                                            // is still empty. After check-in only the out reminder
                                            // is set; once both times are stored, neither is.
                                            if (is_App_allowed && !is_holiday && !is_Showowof) {
                                                if (myPreference.getData("in_time").isEmpty()) {
                                                    schedule_Intime_Notification(context, attendance_in_time, calSet1.getTimeInMillis());
                                                }
                                                if (myPreference.getData("out_time").isEmpty()) {
                                                    schedule_Outtime_Notification(context, attendance_out_time, calSet2.getTimeInMillis());
                                                }
                                            }
                                        }
                                        // Runs whenever a check-in time is stored, even if this
                                        // response had no config. It removes the ongoing check-in
                                        // notification under id KEY_ATTENDANCE_IN.
                                        if(!myPreference.getData("in_time").isEmpty()){
                                            myPreference.saveBooleanData("ATTENDANCE_REMINDER_IN",true);
                                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            if(manager != null)
                                                manager.cancel(Constant.KEY_ATTENDANCE_IN);
                                        }
                                        // Check-out counterpart: marks the out reminder as done
                                        // and removes the notification with id KEY_ATTENDANCE_OUT.
                                        if(!myPreference.getData("out_time").isEmpty()){
                                            myPreference.saveBooleanData("ATTENDANCE_REMINDER_OUT",true);
                                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            if(manager != null)
                                                manager.cancel(Constant.KEY_ATTENDANCE_OUT);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // Malformed JSON or a bad time string stops handling here. Preference
                            // values saved before the failure stay, and an alarm already set stays
                            // set.
                            e.printStackTrace();
                        }
                    }
                }

                // Network errors are ignored: nothing is retried, logged or scheduled.
                @Override
                public void onError(String message) {

                }
            });


        }
    }
    /**
     * Builds the check-in notification, then sets two alarms. The first, at timeInMillis, hands
     * the notification to intime_Notification; the second fires clear_checkin_Notification. The
     * clear time is today's max_in_time when present, otherwise in time plus 30 minutes. For
     * in_time "09:30" and no max_in_time, the reminder fires at 09:00 and the clear at 10:00.
     */
    public void schedule_Intime_Notification(Context context, String attendance_in_time, long timeInMillis) {
        // Must come before the extra is added, because it fills the notification field. With an
        // empty Token the field keeps its previous value, which may be null.
        scheduleNotification(context, "In");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, AttendanceRemainder.intime_Notification.class);
        notificationIntent.putExtra(AttendanceRemainder.NOTIFICATION, notification);

        PendingIntent pending_NotificationIntent;
        // Android 12 and later require an explicit mutability flag, so FLAG_MUTABLE is passed
        // there. Older versions get FLAG_UPDATE_CURRENT, which puts the new notification extra
        // into a matching existing PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending_NotificationIntent = PendingIntent.getBroadcast(context,
                    Constant.KEY_ATTENDANCE_IN, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending_NotificationIntent = PendingIntent.getBroadcast(context,
                    Constant.KEY_ATTENDANCE_IN, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (alarmManager != null) {
            // set() is inexact. Setting an alarm with an equal PendingIntent replaces the earlier
            // one, so a later run does not add a second reminder of this kind.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pending_NotificationIntent);
        }

        //Cancel Notification
        Calendar calSet = Calendar.getInstance();
        // Starts from the reminder's day, so only hour, minute and second change below.
        calSet.setTimeInMillis(timeInMillis);

        // A "H:mm" max_in_time is used as the clear time directly: "10:15" clears at 10:15. A
        // malformed value throws NumberFormatException up to the catch in onResponse, after the
        // reminder alarm is already set.
        if(max_in_time != null && !max_in_time.isEmpty()){
            String[] intime = max_in_time.split(":");
            int settime1 = Integer.parseInt(intime[0]);
            int settime2 = Integer.parseInt(intime[1]);

            calSet.set(Calendar.HOUR_OF_DAY, settime1);
            calSet.set(Calendar.MINUTE, settime2);
            calSet.set(Calendar.SECOND, 0);
        }else {
            // Without max_in_time the clear time is in time plus 30 minutes.
            String[] intime = attendance_in_time.split(":");
            int settime1 = Integer.parseInt(intime[0]);
            int settime2 = Integer.parseInt(intime[1]);

            calSet.set(Calendar.HOUR_OF_DAY, settime1);
            calSet.set(Calendar.MINUTE, settime2);
            calSet.set(Calendar.SECOND, 0);
            calSet.add(Calendar.MINUTE,30);
        }

        Intent cancel_NotificationIntent = new Intent(context, AttendanceRemainder.clear_checkin_Notification.class);

        PendingIntent pending_cancelNotificationIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Same request code KEY_ATTENDANCE_IN as the reminder but a different receiver class.
            // So the two PendingIntents stay distinct and neither alarm replaces the other.
            pending_cancelNotificationIntent = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_IN, cancel_NotificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending_cancelNotificationIntent = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_IN, cancel_NotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pending_cancelNotificationIntent);
        }

    }

    /**
     * Check-out counterpart of schedule_Intime_Notification, using request code KEY_ATTENDANCE_OUT.
     */
    private void schedule_Outtime_Notification(Context context, String attendance_out_time, long timeInMillis) {
        // Builds the check-out notification before the extra is added, as in the check-in method.
        scheduleNotification(context, "Out");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, AttendanceRemainder.outtime_Notification.class);
        notificationIntent.putExtra(AttendanceRemainder.NOTIFICATION, notification);

        PendingIntent pending_NotificationIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending_NotificationIntent = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_OUT, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending_NotificationIntent = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_OUT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pending_NotificationIntent);
        }

        //Cancel Notification

        Calendar calSet = Calendar.getInstance();
        // The clear time is always out time plus 30 minutes, with no maximum value. For "18:00"
        // the reminder fires at 17:50 and the clear at 18:30.
        calSet.setTimeInMillis(timeInMillis);

        String[] outtime = attendance_out_time.split(":");
        int settime1 = Integer.parseInt(outtime[0]);
        int settime2 = Integer.parseInt(outtime[1]);

        calSet.set(Calendar.HOUR_OF_DAY, settime1);
        calSet.set(Calendar.MINUTE, settime2);
        calSet.set(Calendar.SECOND, 0);
        calSet.add(Calendar.MINUTE, 30);

        Intent cancel_NotificationIntent = new Intent(context, AttendanceRemainder.clear_checkout_Notification.class);

        PendingIntent pending_cancelNotificationIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending_cancelNotificationIntent = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_OUT, cancel_NotificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending_cancelNotificationIntent = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_OUT, cancel_NotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pending_cancelNotificationIntent);
        }
    }

    /**
     * Builds the reminder into the notification field but does not post it; posting is left to the
     * receiver that gets the alarm. In_out "Out" picks the clock-out text, and any other value
     * picks the clock-in text. Nothing is built when Token is empty.
     */
    private void scheduleNotification(Context context, String In_out) {

        if(Token != null && !Token.equals("")){

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"Don't forgot to mark your attendance");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The name is "First Last", or whichever part is non-empty. When both are empty the
            // title is "Hey" followed by two spaces and "there", because the default starts with a
            // space.
            String name = " there";
            if (FName != null && !FName.equals("") && LName != null && !LName.equals(""))
                name = FName + " " + LName;
            else if (LName != null && !LName.equals("") && (FName == null || FName.equals("")))
                name = LName;
            else if (FName != null && !FName.equals("") && (LName == null || LName.equals("")))
                name = FName;

            // The general message is only a starting value; the if/else below always replaces it.
            String title = context.getString(R.string.notification_title_genral_msg);
            if (In_out.equals("Out"))
                title = context.getString(R.string.notification_title_clockout);
            else
                title = context.getString(R.string.notification_title_clockin);

            // The log line begins with the current time in Date.toString form, with no separator
            // before the text.
            Logger.addRecordToLog(context, Calendar.getInstance().getTime()+"Attendance scheduleNotification() : " + title + "\r\n");

            // Tapping opens MainActivity with attendance_remainder "yes" and attendance_type "In"
            // or "Out".
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra("attendance_remainder", "yes");
            activityIntent.putExtra("attendance_type", In_out);

            PendingIntent contentIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // In and Out use their own request codes for MainActivity, so each keeps its own
                // attendance_type extra.
                contentIntent = PendingIntent.getActivity(context, In_out.equals("Out") ? Constant.KEY_ATTENDANCE_OUT : Constant.KEY_ATTENDANCE_IN, activityIntent, PendingIntent.FLAG_MUTABLE);
            }else{
                contentIntent = PendingIntent.getActivity(context, In_out.equals("Out") ? Constant.KEY_ATTENDANCE_OUT : Constant.KEY_ATTENDANCE_IN, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Index 0 of each typed array gives the icon and the color. ic_launcher and white are
            // used if that index holds no resource, and both arrays are recycled right after
            // reading.
            TypedArray logoIds = context.getResources().obtainTypedArray(R.array.app_logo_id);
            TypedArray logoColors = context.getResources().obtainTypedArray(R.array.app_logo_color);
            int smallIcon = logoIds.getResourceId(0, R.mipmap.ic_launcher);
            int colorId = logoColors.getResourceId(0, R.color.white);
            logoIds.recycle();
            logoColors.recycle();

            // Ongoing, so the user cannot swipe it away. It goes away only through a cancel of id
            // KEY_ATTENDANCE_IN or KEY_ATTENDANCE_OUT or the clear alarms.
            builder.setContentTitle("Hey "+name).setContentText(title)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(smallIcon)
                    .setColor(ContextCompat.getColor(context, colorId))
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // From Android 8 a notification needs a channel, and the builder's channel id must
            // equal the created channel's id. Creating a channel that already exists does not
            // change its importance, lights or vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Don't forgot to mark your attendance", "Attendance Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                builder.setChannelId("Don't forgot to mark your attendance");

                if (manager != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
            }
            // Stored in the field for the calling method to put into its alarm intent.
            notification = builder.build();
        }
    }
}
