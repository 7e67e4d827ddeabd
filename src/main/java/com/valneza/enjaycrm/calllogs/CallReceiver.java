/*
 * Watches phone-state broadcasts, optionally shows a caller card while the phone rings, and after
 * each call turns fresh call-log rows into CallogsList entries for BackgroundLogService. On
 * ringing, onReceive may call GlobalSearchForCallInfoPOP, whose web response is handed to
 * ShowIncomingCallPopUp on the main thread as a draggable overlay window. Every state goes through
 * onCallStateChanged; a return to idle schedules getLastCallDuration 4.5 seconds later. That
 * method queries the system call log from the saved start time, merges rows with entries already
 * in calllogs, and enqueues the list as a JobIntentService job. Shared state is the static
 * lastState, which debounces repeated broadcasts, and the CALL_START_DATE_TIME and
 * CALL_END_DATE_TIME preference keys that bracket a call and are cleared when the log is read.
 */
package com.valneza.enjaycrm.calllogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.graphics.drawable.DrawableCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetContact_numberSearch;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field except lastState belongs to the instance and is refilled from preferences on each
 * onReceive; lastState is static, so it is the only value that carries from one receiver instance
 * to another.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * The user's own number from LOGIN_PHONE_MOBILE; it fills the local side of each description
     * and of the source or destination number.
     */
    private String mobile_number;
    private String LoginToken;
    private DBDynamicForm db;
    /**
     * Entries built by getLastCallDuration and sent to BackgroundLogService; the list is never
     * cleared here, so later calls on the same instance are merged against earlier entries.
     */
    final ArrayList<CallogsList> calllogs =new ArrayList<CallogsList>();
    private WindowManager mWindowManager;
    MySharedPreference myPreference;
    private CallogsList callogsList;
    /**
     * Overlay window type chosen by API level in ShowIncomingCallPopUp before the layout params
     * are built.
     */
    int layout_params;
    /**
     * Starts at IDLE, so a first IDLE broadcast counts as "no change" and does not trigger a log
     * read.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Milliseconds between the idle broadcast and the call-log query posted in onCallStateChanged.
     */
    final int delay_time = 4500;
    /**
     * Formats call-log dates in the default locale and time zone; SimpleDateFormat is not
     * thread-safe, and here it is only used inside getLastCallDuration.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences, own number, database and token are read again on every broadcast, so
        // changed settings take effect on the next state change.
        myPreference =  MySharedPreference.getInstance(context);
        mobile_number = myPreference.getData("LOGIN_PHONE_MOBILE");
        db = DBDynamicForm.getInstance(context);
        LoginToken = myPreference.getData("LOGIN_TOKEN");
        // Nothing at all happens, not even state tracking, unless device calling or auto logging
        // is on; the two flags are read through different getters.
        if(myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED") || myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED")){
            // The start mark is set 3 seconds before now so the later "date >= ?" query also
            // catches a row stamped slightly before this broadcast.
            Calendar callCalendar = Calendar.getInstance();
            callCalendar.add(Calendar.SECOND, -3);
            // Only the first broadcast of a call sets the start mark; ringing, off-hook and idle
            // broadcasts that follow leave it unchanged until getLastCallDuration clears it.
            // Example: a first broadcast at 12:00:05 stores the millis of 12:00:02, and that value
            // becomes the query bound.
            if(myPreference.getData("CALL_START_DATE_TIME").equals("")){
                myPreference.saveData("CALL_START_DATE_TIME",String.valueOf(callCalendar.getTimeInMillis()));
            }

                String state = "";
                String number = "";
            // Without extras, state stays "" and matches none of the branches below, so the
            // broadcast is ignored.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                state = extras.getString(TelephonyManager.EXTRA_STATE);
                number = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }
            String phoneNumber = number;
            // The ringing branch is the only one that uses the incoming number.
            if(state!=null && !state.isEmpty() && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                /* display window service */
                if(phoneNumber !=null && !phoneNumber.isEmpty() && LoginToken !=null && !LoginToken.isEmpty()){
                    // On API 23 and above without overlay permission, the user gets a toast and
                    // the system overlay settings screen instead of the card;
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                    // context.
                    if (context!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                        ToastMsgCustom.ShowInfoMsg(context,context.getResources().getString(R.string.display_overlay_permission));
                        Intent overlayIntent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(overlayIntent);
                    }else{
                        // An Intercom event records the incoming number and the two settings that
                        // decide whether a card is shown.
                        Map<String, Object> map = new HashMap<>();
                        map.put("Lat-call-log-setting", "CallReceiver");
                        map.put("incoming-number",phoneNumber);
                        map.put("device-calling-enabled",myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED"));
                        map.put("show-call-popup",!myPreference.getBooleanData("SUGGESTION_SHOW_CALL_POP"));
                        Intercom.client().logEvent("Lat-call-log-setting",map);
                        // The card is looked up only while SUGGESTION_SHOW_CALL_POP is false.
                        if(!myPreference.getBooleanData("SUGGESTION_SHOW_CALL_POP"))
                            GlobalSearchForCallInfoPOP(context,phoneNumber);
                    }
                }
                // The state change is recorded whether or not a card was requested, so off-hook
                // and idle handling still see the right previous state.
                onCallStateChanged(context,TelephonyManager.CALL_STATE_RINGING);
            }else if (state!=null && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                onCallStateChanged(context,TelephonyManager.CALL_STATE_OFFHOOK);
            }else if (state!=null && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // The end mark is set 3 seconds after now; getLastCallDuration only clears it and
                // bases its query on the start mark alone.
                Calendar callCalendarEnd = Calendar.getInstance();
                callCalendarEnd.add(Calendar.SECOND, 3);
                myPreference.saveData("CALL_END_DATE_TIME",String.valueOf(callCalendarEnd.getTimeInMillis()));
                onCallStateChanged(context,TelephonyManager.CALL_STATE_IDLE);
            }
        }
    }


    //Deals with actual events
    public void onCallStateChanged(Context context, int state) {
        // Repeated broadcasts for the same state are dropped. Since lastState is static, this also
        // holds when each broadcast arrives on a new receiver instance.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        // Only the move into IDLE starts a log read; RINGING and OFFHOOK just update lastState.
        if(state == TelephonyManager.CALL_STATE_IDLE){
            // A Handler created without a looper uses the current thread's looper, which is the
            // main thread for onReceive, so the delayed read runs there.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // The start mark is read when the delay ends, not when it is posted, so it is the
                // value saved for this call unless a newer broadcast changed it in between.
                getLastCallDuration(context,myPreference.getData("CALL_START_DATE_TIME"));
            }, delay_time);
        }
        lastState = state;
    }

    /**
     * Reads every call-log row dated at or after start_date_time, newest first, builds one entry
     * per accepted row while folding in matching earlier entries, then enqueues the whole list
     * when logging is allowed.
     */
    public void getLastCallDuration(Context context,String start_date_time) {
        Cursor cur=null;
        // Both marks are cleared before querying so the next call's first broadcast sets a fresh
        // start time; the value to query with is already held in start_date_time.
        myPreference.saveData("CALL_START_DATE_TIME","");
        myPreference.saveData("CALL_END_DATE_TIME","");
        try {
            // Both permissions are needed for the query; without them no rows are read and only
            // the dispatch step at the end runs on what calllogs already holds.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // The start millis are bound as a string argument; sorting by date descending puts
                // the newest call first.
                cur= context.getContentResolver().
                        query( CallLog.Calls.CONTENT_URI,
                                null, "date>= ?",
                                new String[] { start_date_time },
                                CallLog.Calls.DATE + " DESC");
                if (cur!=null){
                    // Column indexes are looked up once and reused for every row.
                    int number = cur.getColumnIndex(CallLog.Calls.NUMBER);
                    int type = cur.getColumnIndex(CallLog.Calls.TYPE);
                    int date = cur.getColumnIndex(CallLog.Calls.DATE);
                    int duration = cur.getColumnIndex(CallLog.Calls.DURATION);
                    // destino_Uptime holds a duration in seconds as text while entries are merged;
                    // source_Uptime holds the source number used for outbound merges.
                    String destino_Uptime="", source_Uptime="";

                    // an unknown call type keeps the numbers of the previous row
                    String srcNo="", destNo="";
                    while ( cur.moveToNext() ) {
                        // each row starts without a built entry, so a filtered-out row adds nothing
                        callogsList = null;
                        // Number, type, date and duration are all read as strings; type and date
                        // are parsed next, and a non-numeric value throws into the catch below,
                        // ending the loop.
                        String phNum= cur.getString(number);
                        String listPosition= cur.getString(type);
                        String listPosition1 = cur.getString(date);
                        Date callDayTime = new Date(Long.parseLong(listPosition1));
                        // The call time in millis becomes "yyyy-MM-dd HH:mm:ss" text, which is
                        // stored in the entry and also passed to Utils.getEndDate.
                        final String date_time = df.format(callDayTime.getTime());
                        String listDuration = cur.getString(duration);
                        String desc = "";
                        String direction="-";
                        String HoldStatus="Held";
                        // The numeric type selects direction, description and held status in the
                        // switch below.
                        int iType = Integer.parseInt( listPosition);
                        // 8, 9, 10, 100 and 101 are numeric types not defined in CallLog.Calls
                        switch( iType)
                        {
                            // Inbound types put the caller as source and the user as destination;
                            // a duration of "0" marks the call "Not Held".
                            case CallLog.Calls.INCOMING_TYPE:
                            case 8:
                            case 10:
                            case 100:
                                desc = "Incoming call from : "+phNum+" to : "+mobile_number;
                                srcNo=phNum;
                                destNo=mobile_number;
                                direction="Inbound";
                                if(listDuration.equals("0")){
                                    HoldStatus="Not Held";
                                }
                                break;
                            // Outbound types put the user as source and the dialled number as
                            // destination; again a duration of "0" means "Not Held".
                            case CallLog.Calls.OUTGOING_TYPE:
                            case 9:
                            case 101:
                                desc = "Outgoing call to : "+phNum+" from : "+mobile_number;
                                srcNo=mobile_number;
                                destNo=phNum;
                                direction="Outbound";
                                if(listDuration.equals("0")){
                                    HoldStatus="Not Held";
                                }
                                break;
                            // Missed and rejected calls are always "Not Held" with the duration
                            // forced to "0", whatever the log row says.
                            case CallLog.Calls.MISSED_TYPE:
                            case CallLog.Calls.REJECTED_TYPE:
                                desc = "Incoming call from : "+phNum+" to : "+mobile_number;
                                direction="Inbound";
                                HoldStatus="Not Held";
                                listDuration="0";
                                srcNo=phNum;
                                destNo=mobile_number;
                                break;

                            // With direction set to "Error", neither the Outbound nor the Inbound
                            // merge below can match this row.
                            default:
                                desc = "Error";
                                direction = "Error";
                                HoldStatus = "Error";
                                break;
                        }

                        String block_number="";
                        // When entries already exist, each one is compared with this row;
                        // otherwise the else branch builds a single entry straight from the row.
                        if(calllogs.size()>0){
                            // The combined duration starts from this row's own seconds and grows
                            // as matching earlier entries are folded in.
                            destino_Uptime = listDuration;
                            for (int i = 0; i < calllogs.size(); i++) {
                                CallogsList call_list = calllogs.get(i);

                                // An outbound row matches an earlier entry with the same
                                // destination number; that entry is removed and, if this call was
                                // held, its total time is added.
                                if(direction.equals("Outbound")) {
                                    if (call_list.getDestiNo().equals(destNo)) {
                                        String callDuration = call_list.getTotalTime();
                                        source_Uptime=srcNo;
                                        calllogs.remove(i);
                                        // The block-list lookup uses the last 10 digits of the
                                        // remote number, so formatting differences do not stop a
                                        // match.
                                        if(phNum!=null && !phNum.equals(""))
                                            block_number = db.getBlockList(getLast10Digit(phNum));

                                        if(!HoldStatus.equals("Not Held")) {
                                                if (call_list.getDestiNo().equals(destNo)) {
                                                    // Example: this row lasted 45 seconds and the
                                                    // earlier entry's total is "1:30"; timeToSec gives
                                                    // 90, so destino_Uptime becomes "135" and is turned
                                                    // back into time text with Utils.secToTime.
                                                    destino_Uptime = String.valueOf(Integer.parseInt(destino_Uptime) + timeToSec(callDuration));
                                                }
                                        }
                                        // With APP_LOG_CALL on, the entry is built whatever the
                                        // block list says; otherwise both inner branches build it
                                        // only when the block-list result is not "0", so
                                        // CALL_LOG_AUTO does not change the outcome.
                                        if (myPreference.getBooleanData("APP_LOG_CALL")) {
                                            callogsList = new CallogsList(desc, direction, date_time, destNo, source_Uptime, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                        } else {
                                            if(myPreference.getBooleanData("CALL_LOG_AUTO") && !block_number.equals("0")){
                                                callogsList = new CallogsList(desc, direction, date_time, destNo, source_Uptime, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                            }else{
                                                if (!block_number.equals("0")) {
                                                    callogsList = new CallogsList(desc, direction, date_time, destNo, source_Uptime, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                                }
                                            }
                                        }
                                        // Skips the inbound check and the standalone build for
                                        // this earlier entry once it has been merged.
                                        continue;
                                    }
                                }
                                // An inbound row matches an earlier entry with the same source
                                // number, which is the caller for inbound calls.
                                if(direction.equals("Inbound")) {
                                    if (call_list.getSourceNo().equals(srcNo)) {
                                        String callDuration = call_list.getTotalTime();
                                        calllogs.remove(i);
                                        if(phNum!=null && !phNum.equals(""))
                                            block_number = db.getBlockList(getLast10Digit(phNum));

                                        if(!HoldStatus.equals("Not Held")) {
                                            if (call_list.getSourceNo().equals(srcNo)) {
                                                destino_Uptime = String.valueOf(Integer.parseInt(destino_Uptime) + timeToSec(callDuration));
                                            }
                                        }
                                        if (myPreference.getBooleanData("APP_LOG_CALL")) {
                                            callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                        } else {
                                            if(myPreference.getBooleanData("CALL_LOG_AUTO") && !block_number.equals("0")) {
                                                callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                            }else{
                                                if(!block_number.equals("0")){
                                                    callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                }
                                // No merge happened for this earlier entry, so a standalone entry
                                // is built from this row with the duration gathered so far and the
                                // same block-list rules.
                                block_number="";
                                if(phNum!=null && !phNum.equals(""))
                                    block_number = db.getBlockList(getLast10Digit(phNum));

                                if(myPreference.getBooleanData("APP_LOG_CALL")) {
                                    callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                }else{
                                    if(myPreference.getBooleanData("CALL_LOG_AUTO") && !block_number.equals("0")) {
                                        callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                    }else{
                                        if(!block_number.equals("0")) {
                                            callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(destino_Uptime)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(destino_Uptime))));
                                        }
                                    }
                                }
                            }
                            // At most one entry is added per row: the last one built while
                            // scanning the earlier entries.
                            if(callogsList!=null) {
                                calllogs.add(callogsList);
                            }
                        }
                        else{
                            // The first row seen by an empty list is built from its own duration
                            // with the same APP_LOG_CALL and block-list rules as above.
                            block_number="";
                            if(phNum!=null && !phNum.equals(""))
                                block_number = db.getBlockList(getLast10Digit(phNum));
                            if(myPreference.getBooleanData("APP_LOG_CALL")) {
                                callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(listDuration)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(listDuration))));
                            }else{
                                if(myPreference.getBooleanData("CALL_LOG_AUTO") && !block_number.equals("0")) {
                                    callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(listDuration)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(listDuration))));
                                }else{
                                    if(!block_number.equals("0")) {
                                        callogsList = new CallogsList(desc, direction, date_time, destNo, srcNo, Utils.secToTime(Integer.parseInt(listDuration)), HoldStatus, "", false, false,"","","",Utils.getEndDate(context,date_time,Utils.secToTime(Integer.parseInt(listDuration))));
                                    }else{
                                        // A blocked number with APP_LOG_CALL off produces no entry
                                        // and clears both time marks again.
                                        myPreference.saveData("CALL_START_DATE_TIME","");
                                        myPreference.saveData("CALL_END_DATE_TIME","");
                                    }
                                }
                            }
                            if(callogsList!=null) {
                                calllogs.add(callogsList);
                            }
                        }

                    }
                }

            }
        } catch (java.lang.Exception e) {

        } finally {
            // The cursor is closed whether the loop finished or threw; any exception inside the
            // try ends reading silently, and entries already added stay in calllogs.
            if (cur != null){
                cur.close();
            }
        }
        // Nothing is dispatched when no entry was built, for example when every row was blocked.
        if(calllogs.size()>0){
            // CALL_LOG is read with getBooleanDataTrue, unlike the other flags. Auto logging
            // dispatches straight away. Device calling also needs overlay permission on API 23 and
            // above; without it the settings screen is opened instead. Below API 23 it dispatches
            // straight away.
            if(myPreference.getBooleanDataTrue("CALL_LOG") && LoginToken!= null && !LoginToken.isEmpty()) {
                // Job id 101 is used for every enqueue because JobIntentService expects one fixed
                // id per service class; the list goes through the Serializable overload of
                // putExtra.
                if(myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED")){
                    Intent  intent = new Intent(context, BackgroundLogService.class);
                    intent.putExtra("calllogs", calllogs);
                    JobIntentService.enqueueWork(context, BackgroundLogService.class, 101, intent);
                }else{
                    if(myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED") ){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                            if(Settings.canDrawOverlays(context)){
                                Intent  intent = new Intent(context, BackgroundLogService.class);
                                intent.putExtra("calllogs", calllogs);
                                JobIntentService.enqueueWork(context, BackgroundLogService.class, 101, intent);
                            }else{
                                ToastMsgCustom.ShowInfoMsg(context,context.getResources().getString(R.string.display_overlay_permission));
                                Intent overlayIntent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(overlayIntent);
                            }
                        }else{
                            Intent  intent = new Intent(context, BackgroundLogService.class);
                            intent.putExtra("calllogs", calllogs);
                            JobIntentService.enqueueWork(context, BackgroundLogService.class, 101, intent);
                        }
                    }
                }
            }
            else{
                // With CALL_LOG off or no token, entries are still sent when APP_LOG_CALL is on,
                // one of the two calling modes is enabled and a token exists.
                if(myPreference.getBooleanData("APP_LOG_CALL")) {
                    if(myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED") || myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED")) {
                        if (LoginToken != null && !LoginToken.isEmpty()) {
                            Intent intent = new Intent(context, BackgroundLogService.class);
                            intent.putExtra("calllogs", calllogs);
                            JobIntentService.enqueueWork(context, BackgroundLogService.class, 101, intent);
                        }
                    }
                }
            }
        }
    }


    /**
     * Removes spaces, hyphens, plus signs, asterisks and parentheses, then keeps only the last 10
     * characters when more remain. Example: "+12 (345) 678-9012" becomes "123456789012" and then
     * "3456789012"; shorter numbers come back unchanged, and null or "" gives "".
     */
    String getLast10Digit(String phNum){
        if(phNum!= null && !phNum.equals("") ){
            phNum = phNum.replaceAll(" ","");
            phNum = phNum.replaceAll("-","");
            phNum = phNum.replaceAll("\\+","");
            phNum = phNum.replaceAll("\\*","");
            phNum = phNum.replaceAll("\\(","");
            phNum = phNum.replaceAll("\\)","");

            if(phNum.length()==10){
                return phNum;
            }else if(phNum.length()>10){
                phNum = phNum.substring(phNum.length()-10);
                return phNum;
            }
            return phNum;
        }
        return "";
    }

    /** Converts a colon-separated time text (or plain seconds) into seconds. */
    private static int timeToSec(String time){
        int sec = 0;
        // Each part multiplies the total so far by 60 before adding itself. Example: "01:02:03"
        // gives 1, then 62, then 3723; "45" gives 45; a part that is not a number throws
        // NumberFormatException.
        for (String part : time.trim().split(":")) {
            sec = sec * 60 + Integer.parseInt(part.trim());
        }
        return sec;
    }

    /**
     * Sends a contact search for the incoming number and, on a usable response, shows the caller
     * card; the caller only invokes this after overlay permission is confirmed or not needed.
     */
    public void GlobalSearchForCallInfoPOP(Context context, String phone_Number){
        // Only the last 10 characters are sent, without the character stripping of getLast10Digit;
        // the trimmed value is also what the card displays.
        if(phone_Number.length()>10) {
            phone_Number = phone_Number.substring(phone_Number.length() - 10);
        }
        String finalPhone_Number = phone_Number;
        GetContact_numberSearch.getInstance(context).get_contact(context,phone_Number, new GetContact_numberSearch.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // JSONObject.get returns an Integer for a numeric status, so only a numeric
                    // 200 passes; a string "200" or any error_message key means no card.
                    if(jsonObject.get("status").equals(200) && !jsonObject.has("error_message") ) {
                            AlertDialogCustom.dismissDialog(context);
                            JSONObject data_obj = jsonObject.getJSONObject("data");
                            // is_crm defaults to true when the key is missing, and the other
                            // fields default to "".
                            boolean is_crm = true;
                            if(data_obj.has("is_crm")){
                                is_crm = data_obj.getBoolean("is_crm");
                            }
                            String module_name = "";
                            if(data_obj.has("module_name")){
                                module_name = data_obj.getString("module_name");
                            }
                            String record_name = "";
                            if(data_obj.has("record_name")){
                                record_name = data_obj.getString("record_name");
                            }
                            String record_id = "";
                            if(data_obj.has("record_id")){
                                record_id = data_obj.getString("record_id");
                            }
                            // A CRM record needs both a module and a record name; a non-CRM result
                            // needs only a record name. Example: is_crm false with record_name set
                            // and module_name "" still shows the card.
                            if((is_crm && !module_name.isEmpty() && !record_name.isEmpty()) || (!is_crm && !record_name.isEmpty()) ) {
                                String finalRecord_name = record_name;
                                boolean finalIs_crm = is_crm;
                                String finalRecord_id = record_id;
                                String finalModule_name = module_name;
                                // The card is added from the main thread no matter which thread
                                // delivers the response.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        ShowIncomingCallPopUp(context,finalModule_name, finalRecord_name, finalIs_crm, finalPhone_Number, finalRecord_id);
                                    }
                                });
                            }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and no card is shown.
                    e.printStackTrace();
                }
            }
            // Search failures are ignored, so the phone simply rings without a card.
            @Override
            public void onError(String response) {
            }
        });
    }

    /**
     * Logs an Intercom event, wakes the screen, then adds a draggable card to the window manager
     * showing the record, module and number.
     */
    public void ShowIncomingCallPopUp(Context context, String module_name, String record_name, boolean is_crm, String mob_no, String record_id){
        Map<String, Object> map = new HashMap<>();
        map.put("Lat-call-log-setting", "Call-Pop-Response");
        // The module name and number are joined into a single event value.
        map.put("module_name",module_name+mob_no);
        map.put("record_name",record_name);
        Intercom.client().logEvent("Lat-call-log-setting",map);

        /**New View OverLay**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26
            // API 26 and above use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
            layout_params=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else{
            layout_params=WindowManager.LayoutParams.TYPE_PHONE;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService (Context.POWER_SERVICE);
        if (powerManager!=null) {
            // The wake lock is acquired with a 60000 ms timeout, so it releases itself after one
            // minute.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyApp:MyAppLockTag");
            wakeLock.acquire(60000);
        }
        // Wrap-content size; not focusable and not touch-modal, so keys and touches outside the
        // card still reach the call screen, while the show-when-locked and turn-screen-on flags
        // let it appear over the lock screen.
        final WindowManager.LayoutParams mWindowsParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_params,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The card is centred, and y = 100 moves it 100 pixels from the centre, the starting point
        // for dragging.
        mWindowsParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        mWindowsParams.y = 100;

        // Stored in the field because the drag listener updates the layout through it.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressLint("InflateParams")
        final View subView = LayoutInflater.from(context).inflate(R.layout.activity_call_pop_ui, null);

        // Dragging moves the window by the finger's raw-screen offset from where the touch began.
        // Example: window y 100, touch down at raw y 500, finger at 560 gives y 160. Returning
        // true on ACTION_DOWN is what lets the view receive the following move events.
        subView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        initialX = mWindowsParams.x;
                        initialY = mWindowsParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //this code is helping the widget to move around the screen with fingers
                        mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(subView, mWindowsParams);
                        return true;
                }
                return false;
            }
        });
        TextView txt_record_name =subView.findViewById(R.id.txt_record_name);
        TextView txt_module_lbl = subView.findViewById(R.id.txt_module_lbl);
        TextView txt_module_name = subView.findViewById(R.id.txt_module_name);
        TextView txt_mobile_number= subView.findViewById(R.id.txt_mobile_number);
        IconicsTextView iconicsTextView = subView.findViewById(R.id.crossBtn);
        TextView true_num_optionview =subView.findViewById(R.id.true_num_optionview);
        // The option view is always shown, with a drop-down arrow tinted in the theme colour and
        // drawn on its right.
        true_num_optionview.setVisibility(View.VISIBLE);
        Drawable drawable = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp,context.getTheme()));
        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.app_log_theme_color));
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        true_num_optionview.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
        // Non-CRM results hide the module rows and show the name in red beside a logo; record_name
        // is then emptied, so the option menu receives "" for it.
        if(!is_crm){
            txt_module_lbl.setVisibility(View.GONE);
            txt_module_name.setVisibility(View.GONE);
            txt_record_name.setCompoundDrawablePadding(5);
            txt_record_name.setTextColor(Color.RED);
            txt_record_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.true_logo_svg, 0);
            txt_record_name.setPadding(0,0,4,0);
            txt_record_name.setText(record_name);
            record_name = "";
        }else{
            txt_module_lbl.setVisibility(View.VISIBLE);
            txt_module_name.setVisibility(View.VISIBLE);
            txt_record_name.setText(record_name);
        }
        String finalRecord_name = record_name;
        // On API 23 and above the option menu is wired only while overlay permission holds; below
        // API 23 it is always wired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                true_num_optionview.setOnClickListener((view) -> {
                    Utils.OpenPopUpOptionMenu(context,txt_module_name,finalRecord_name,mob_no,module_name,record_id,subView);
                });
            }
        }else{
            true_num_optionview.setOnClickListener((view) -> {
                Utils.OpenPopUpOptionMenu(context,txt_module_name,finalRecord_name,mob_no,module_name,record_id,subView);
            });
        }
        txt_module_name.setText(module_name);
        txt_mobile_number.setText(mob_no);

        // The close button removes the card through the application context's window manager; an
        // exception such as the view already being removed is only printed.
        iconicsTextView.setOnClickListener((view)->{
            WindowManager wm;
            try {
                wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(subView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        // The view is added last, after its texts, listeners and drawables are set up.
        mWindowManager.addView(subView, mWindowsParams);
    }

    /** The popup's option-menu click, as CallReceiverClickListener forwards it. */
    static void openPopUpOptionMenu(Context context, TextView txt_module_name, String record_name, String mob_no, String module_name, String record_id, View subView, View view) {
        // Passes its arguments to Utils.OpenPopUpOptionMenu, the same call the card's option view
        // makes on click.
        Utils.OpenPopUpOptionMenu(context, txt_module_name, record_name, mob_no, module_name, record_id, subView);
    }


}
