/*
 * Runs a foreground service that reads the device call log, turns each call into a map of CRM
 * fields, posts the list through CallLogAPI and reports the counts the server returns.
 * onStartCommand picks one of three modes from the "from" extra: a range sync with times given by
 * the caller, a silent automatic sync, or a sync of calls the user picked. It stores that mode's
 * inputs in fields, which a BackgroundService thread then reads. The thread queries the call log,
 * builds the maps in SyncingCallHistory or SyncCalls, and hands them to processSyncRequest. The
 * paths that end a run call stopSelf and then onDestroy directly.
 */
package com.valneza.enjaycrm.callsync;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.CallLogAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started-only service; the fields below are written by onStartCommand on the main thread and read
 * afterwards by the single BackgroundService worker, so they must be set before the worker is
 * started.
 */
public class SyncCallHistorySelectedService extends Service {

    /**
     * from selects the mode; startDate and endDate hold epoch-millisecond strings once a run
     * reaches its query, and mobile_number and user_id are re-read from preferences inside each
     * sync method before use.
     */
    private String endDate, startDate,from, mobile_number, selected, user_id;
    /**
     * True selects the automatic mode: no toasts, dialogs or 500-row confirmation, a query window
     * based on the stored last sync time, and a saved sync time after a successful response.
     * Nothing here sets it back to false.
     */
    private boolean IsMainActivityFlag=false;
    /**
     * Picked calls, each map carrying a "number" and a "datetime" key; only read in the third mode
     * by SyncCalls.
     */
    private ArrayList<HashMap<String, String>> mapArrayList;
    private CallLogAPI callLogAPI;
    /**
     * Shared pattern used to print call times, to round-trip them before time zone conversion, and
     * to compare the last sync stamp with the start of today.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    MySharedPreference myPreference;
    /**
     * Current worker thread, or null when none exists; onStartCommand checks it to avoid starting
     * a second run, and onDestroy clears it.
     */
    BackgroundService service;


    /**
     * Returning null means the service can only be started, never bound, so every input arrives
     * through the start intent extras.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs both when the system destroys the service and when the worker calls it directly right
     * after stopSelf. The null and isRunning checks make the second call a no-op because the first
     * one already cleared service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (service != null && service.isRunning) {
                // Passes this service to CallLogAPI.cancelRequest before the worker is
                // interrupted, so a request tied to the service is dropped when the run ends.
                callLogAPI.cancelRequest(this);
                if(service!=null) {
                    service.interrupt();
                    service.isRunning = false;
                }
                // Clearing the reference lets the next start command pass its service == null
                // check and create a new worker.
                service = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later a foreground notification needs a channel; creating a channel
        // whose ID already exists leaves the existing one as it is, so repeating this on every
        // start command is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Call log perform in Background";
            String channelName = "Call log perform in Background";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(getResources().obtainTypedArray(R.array.app_logo_id).getResourceId(0, R.mipmap.ic_launcher))
                    .setColor(getResources().getColor(getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).build();
            // startForeground is called on every start command, with or without an intent, so the
            // service keeps the same notification ID 1001 and only that one ongoing notification
            // is shown.
            startForeground(1001, notification);
        } else {
            // Below O no channel exists, so a plain ongoing notification is built with fixed title
            // and text.
            Intent notificationIntent = new Intent(this, SyncCallHistorySelectedService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Call log perform in Background")
                    .setContentText("Call log perform in Background")
                    .setOngoing(true)
                    .setContentIntent(pendingIntent).build();
            startForeground(1001, notification);
        }
        // A sticky restart delivers a null intent. The service is then put in the foreground, but
        // no worker is started. A start command that arrives while a worker is still running is
        // left alone too, so that run keeps its own mode, dates and list.
        if (intent != null && (service == null || !service.isRunning())) {
            // The API client and preference store are obtained here, before the worker starts,
            // because the worker and onDestroy use callLogAPI and myPreference without checking
            // them for null.
            callLogAPI = CallLogAPI.getInstance(this);
            myPreference = MySharedPreference.getInstance(this);
            // Login values are read once here and again by each sync method, so a login change
            // between start and sync is picked up.
            mobile_number = myPreference.getData("LOGIN_PHONE_MOBILE");
            user_id = myPreference.getData("LOGIN_USER_ID");

            // The mode is chosen by comparing the extra with two string resources; any other
            // value, including a missing extra, falls through to the picked-calls mode.
            from = intent.getStringExtra("from");
            if (getResources().getString(R.string.sync_call_history).equals(from)) {
                selected = intent.getStringExtra("selected");
                startDate = intent.getStringExtra("startDate");
                endDate = intent.getStringExtra("endDate");
            }else if (getResources().getString(R.string.sync_All_call_log).equals(from)) {
                IsMainActivityFlag=true;
                selected = "Last 7 days";
                Calendar c = Calendar.getInstance();
                // Adding zero days leaves the calendar at now, so endDate is built from today's
                // date.
                c.add(Calendar.DAY_OF_MONTH,0);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                endDate =sd.format(c.getTime())+" 23:59:59";
                // Moving the same calendar back seven days after endDate was printed gives the
                // start day; the order matters because both values come from one Calendar.
                c.add(Calendar.DAY_OF_MONTH,-7);
                startDate =sd.format(c.getTime())+" 00:00:00";
                try {
                    // Each formatted text is parsed back and replaced by its epoch-millisecond
                    // string, the form the call log DATE column is compared with in the BETWEEN
                    // query.
                    Date d=_24HourSDF.parse(startDate);
                    if (d != null) {
                        c.setTime(d);
                    }
                    startDate=String.valueOf(c.getTimeInMillis());
                    d=_24HourSDF.parse(endDate);
                    if (d != null) {
                        c.setTime(d);
                    }
                    endDate=String.valueOf(c.getTimeInMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // Third mode: the picked calls arrive as a serialized list under the key named by
                // the sync_selected_numbers string resource; a missing extra leaves mapArrayList
                // null and the worker then just stops the service.
                mapArrayList = (ArrayList<HashMap<String, String>>)
                        intent.getSerializableExtra(getString(R.string.sync_selected_numbers));
            }
            // A new worker is created for every start command that gets here. The isRunning
            // check therefore only sees this fresh instance.
            service = new BackgroundService();
            if (!service.isRunning()) {
                service.start();
                service.isRunning = true;
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // arrives with a null intent, which the guard above turns into a foreground-only start.
        return START_STICKY;
    }

    /**
     * Callback pair for ShowAlertDialog: OnSaveEvent runs for the positive button, OnCancelEvent
     * for the negative button and also when the dialog cannot be shown for lack of overlay
     * permission.
     */
    public interface AlertdialogButton {
        void OnSaveEvent(DialogInterface dialog);
        void OnCancelEvent(DialogInterface dialog);
    }

    /**
     * Worker thread that performs one sync run; it reads the outer service's fields and calls the
     * outer stopSelf and onDestroy when the run ends.
     */
    private class  BackgroundService extends Thread{
        /**
         * Set true by onStartCommand right after start and again inside the run, and set false by
         * onDestroy; onStartCommand reads it through isRunning() to skip starting a second run.
         */
        boolean isRunning=false;
        /**
         * The whole run is kept in this Runnable and executed by run() on the worker thread, not
         * handed to another thread.
         */
        final Runnable runTask = new Runnable() {
            @Override
            public void run() {
                // Toasts and dialogs created on this thread need a Looper on it, so one is
                // prepared before any of them can be shown.
                Looper.prepare();
                isRunning =true;
                // The worker gives up when READ_CALL_LOG is denied, as every query below reads
                // the call log. READ_PHONE_STATE is not needed here.
                if (ActivityCompat.checkSelfPermission(SyncCallHistorySelectedService.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    // The denied path still continues to Looper.loop below; it only stops the
                    // service and clears the worker reference.
                    Thread.currentThread().interrupt();
                    stopSelf();
                    onDestroy();
                }else {
                    // Both history modes call the same method with the same arguments; the
                    // difference between them is read inside it from IsMainActivityFlag.
                    if (getResources().getString(R.string.sync_call_history).equals(from)) {
                        CallSyncFromHistory(startDate, endDate, selected);
                    }else if (getResources().getString(R.string.sync_All_call_log).equals(from)) {
                        CallSyncFromHistory(startDate, endDate, selected);
                    }else {
                        // Picked-calls mode needs at least one entry; a null or empty list ends
                        // the service without a query.
                        if (mapArrayList != null && mapArrayList.size() > 0) {
                            SyncCalls();
                        } else {
                            // CallSyncMainActivity starts the service on open, before any call is picked
                            stopSelf();
                        }
                    }
                }
                // The loop keeps this thread handling messages posted to it, such as the button
                // clicks of dialogs built here, after the query work returns.
                Looper.loop();
            }

            // Chooses the call-log query for the history modes, then either asks for confirmation
            // or passes the cursor straight to SyncingCallHistory, which closes it. A null cursor
            // leaves totalCount at 0 and nothing further runs here.
            private void CallSyncFromHistory(String atStart, String atEnd, final String selected) {
                Cursor cursor = null;
                int totalCount = 0;
                // In automatic mode a stored last sync time replaces the seven-day window; the
                // window is used only when that preference is empty or missing.
                if(IsMainActivityFlag) {
                    String syncTime=myPreference.getData("CALLLOGGED_SYNC_TIME");
                    if(syncTime!=null && !syncTime.isEmpty()) {
                        // Builds today's date with hour, minute and second set to zero; the three
                        // set calls for year, month and day write back the values already there.
                        Calendar startTime = Calendar.getInstance();
                        Date now = new Date();
                        startTime.setTime(now);
                        startTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
                        startTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
                        startTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH));
                        startTime.set(Calendar.HOUR_OF_DAY, 0);
                        startTime.set(Calendar.MINUTE, 0);
                        startTime.set(Calendar.SECOND, 0);
                        String strTodayDate = String.valueOf(startTime.getTimeInMillis());
                        String date = null;
                        Calendar lastSyncTime = Calendar.getInstance();
                        // The stored sync time is parsed with the user's date and time patterns
                        // joined by a space, so it must have been saved in that same combined
                        // format.
                        SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));
                        try {
                            // On success date holds the last sync in the shared pattern and
                            // lastSyncTime its instant; on failure date stays null and
                            // lastSyncTime stays at now.
                            Date d=sdf.parse(syncTime);
                            if (d != null) {
                                date = df.format(d.getTime());
                                lastSyncTime.setTime(d);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String strSyncDate = String.valueOf(lastSyncTime.getTimeInMillis());

                        Date nxtDate = startTime.getTime();
                        now=nxtDate;
                        String curdate = df.format(now);
                        if (date != null) {
                            // Equal only when the last sync was stamped exactly at today's zeroed
                            // time, to the second; then the query starts at today's zeroed time
                            // instead.
                            if (date.trim().equals(curdate.trim())) {
                                cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, "date" + ">= ?", new String[]{strTodayDate}, CallLog.Calls.DATE + " DESC");
                            }else {
                                // Usual automatic case: rows dated at or after the last sync,
                                // newest first. A last sync earlier today at 14:30:00 yields rows
                                // from 14:30:00 on.
                                cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, "date" + ">= ?", new String[]{strSyncDate}, CallLog.Calls.DATE + " DESC");
                            }
                        }else {
                            // An unparsable stored sync time falls back to today's calls from the
                            // zeroed time onward.
                            cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, "date" + ">= ?", new String[]{strTodayDate}, CallLog.Calls.DATE + " DESC");
                        }
                    }else {
                        // BETWEEN is inclusive on both ends, so calls stamped exactly at the start
                        // or end millisecond are included.
                        String[] timeDuration={atStart,atEnd};
                        cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, "date" + " BETWEEN ? AND ?", timeDuration, CallLog.Calls.DATE + " DESC");
                    }
                }else{
                    // Manual range mode uses the caller's epoch-millisecond bounds unless selected
                    // is "All", which reads the whole log in the provider's default order.
                    if (!selected.equals("All")) {
                        String[] timeDuration={atStart,atEnd};
                        cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, "date" + " BETWEEN ? AND ?", timeDuration, CallLog.Calls.DATE + " DESC");

                    } else {
                        cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, null);
                    }
                }
                // getCount gives the number of rows that will be synced, which drives the 500-row
                // confirmation below.
                if (cursor != null) {
                    totalCount = cursor.getCount();
                }
                // Manual syncs of more than 500 calls ask for confirmation first; the auto sync
                // never asks. The open cursor is handed to the Yes callback, where
                // SyncingCallHistory closes it after use. No, or a dialog that cannot be shown,
                // closes it and stops the service.
                if (!IsMainActivityFlag && totalCount > 500) {
                    // The row count is placed in the message, so 742 matching rows give "Total 742
                    // Calls are found...".
                    String msg = "Total " + totalCount + " Calls are found, and it might take more than 5 minutes to sync calls to CRM.\n\n We highly recommended you to choose other Call duration option to get faster result.\n\n Press Yes to continue or Press no to choose other option.";
                    // The cursor is copied into a variable that is not reassigned so the anonymous
                    // callbacks below can capture it.
                    Cursor finalCursor = cursor;
                    ShowAlertDialog(getResources().getString(R.string.warning), msg, getString(R.string.yes), getString(R.string.no),
                            new AlertdialogButton() {
                                @Override
                                public void OnSaveEvent(final DialogInterface dialog) {
                                    dialog.dismiss();
                                    SyncingCallHistory(finalCursor);
                                }

                                @Override
                                public void OnCancelEvent(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finalCursor.close();
                                    Thread.currentThread().interrupt();
                                    stopSelf();
                                    onDestroy();
                                }
                            });

                } else {
                    if (cursor != null) {
                        SyncingCallHistory(cursor);
                    }
                }

            }
        };

        /**
         * Walks every row of the cursor, maps it to CRM fields and sends the list with
         * processSyncRequest; the cursor is closed in the finally block whatever happens, after
         * the list is built.
         */
        private void SyncingCallHistory(Cursor managedCursor){
            int number ;
            int type ;
            int date ;
            int duration;
            try {
                ArrayList<Map<String,Object>> mainArray = new ArrayList<>();
                // Login values are read again here so the numbers put into source and destination
                // reflect the current preferences.
                mobile_number=myPreference.getData("LOGIN_PHONE_MOBILE");
                user_id=myPreference.getData("LOGIN_USER_ID");
                number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs and mainArray stays empty.
                managedCursor.moveToFirst();
                String dir = "";

                // dir, source and destination live outside the loop. A row whose type hits the
                // default case keeps the previous row's numbers, so it is not sent (see below).
                String source = "", destination = "";
                while (!managedCursor.isAfterLast()) {
                    String phNumber = managedCursor.getString(number);
                    String callType = managedCursor.getString(type);
                    String callDate = managedCursor.getString(date);
                    // The DATE column holds epoch milliseconds as text; parsing and formatting it
                    // with df drops the millisecond part, so a stamp ending in 123 ms is printed
                    // at the whole second.
                    Date callDayTime = new Date(Long.parseLong(callDate));
                    String d = df.format(callDayTime.getTime());
                    String callDuration = managedCursor.getString(duration);
                    String callDate_RealTime="";
                    try {
                        // The formatted local time is passed to Utility.getDateTime with the same
                        // input and output pattern and the keys LOGIN_TIMEZONE and UTC; if
                        // anything throws, date_start is sent as an empty string.
                        Date dt = df.parse(d);
                        if (dt != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dt);
                            callDate_RealTime=Utility.getDateTime(SyncCallHistorySelectedService.this,df.format(cal.getTime()), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    String callStatus="";
                    // The TYPE column is parsed as an integer; the call log's number is the remote
                    // party, and mobile_number is used for this device's side.
                    switch (Integer.parseInt(callType)) {
                        case CallLog.Calls.OUTGOING_TYPE: {
                            dir = "Outbound";
                            source = mobile_number;
                            destination = phNumber;
                            // Answered types count as Held only when the duration text is not "0";
                            // a 45-second outgoing call gives Held, a zero-second one Not Held.
                            if (callDuration.equals("0")) {
                                callStatus = "Not Held";
                            }else {
                                callStatus = "Held";
                            }
                            break;
                        }
                        case CallLog.Calls.INCOMING_TYPE: {
                            dir = "Inbound";
                            source = phNumber;
                            destination = mobile_number;
                            if (callDuration.equals("0")) {
                                callStatus = "Not Held";
                            }else {
                                callStatus = "Held";
                            }
                            break;
                        }
                        // Missed and rejected calls are always Not Held, whatever duration the row
                        // reports.
                        case CallLog.Calls.MISSED_TYPE: {
                            dir = "Inbound";
                            source = phNumber;
                            destination = mobile_number;
                            callStatus = "Not Held";
                            break;
                        }
                        case CallLog.Calls.REJECTED_TYPE: {
                            dir = "Inbound";
                            source = phNumber;
                            destination = mobile_number;
                            callStatus = "Not Held";
                            break;
                        }
                        // device-specific incoming call types
                        case 8:
                        case 10:
                        case 100: {
                            dir = "Inbound";
                            source = phNumber;
                            destination = mobile_number;
                            if (callDuration.equals("0")) {
                                callStatus = "Not Held";
                            }else {
                                callStatus = "Held";
                            }
                            break;
                        }
                        // device-specific outgoing call types
                        case 9:
                        case 101: {
                            dir = "Outbound";
                            source = mobile_number;
                            destination = phNumber;
                            if (callDuration.equals("0")) {
                                callStatus = "Not Held";
                            }else {
                                callStatus = "Held";
                            }
                            break;
                        }
                        // Unknown types mark the row as Error and leave source and destination
                        // untouched, which is why the send check below looks at dir.
                        default: {
                            dir = "Error";
                            callStatus = "Error";
                            break;
                        }
                    }

                    // A new map per row; the name field carries the remote number, source for
                    // inbound calls and destination otherwise.
                    HashMap<String,Object> callMap = new HashMap<>();
                    String to_name = (dir.equals("Inbound")) ? source : destination;
                    // The duration in seconds goes through Utils.secToTime, and the same converted
                    // value is given to Utils.getEndDate together with date_start to fill
                    // date_end.
                    callMap.put("duration",Utils.secToTime((Integer.parseInt(callDuration))));
                    callMap.put("enjay_lat_source_number",source);
                    callMap.put("date_start",callDate_RealTime);
                    callMap.put("date_end",Utils.getEndDate(SyncCallHistorySelectedService.this,callDate_RealTime,Utils.secToTime(Integer.parseInt(callDuration))));
                    callMap.put("call_status",callStatus);
                    callMap.put("name",to_name);
                    callMap.put("enjay_lat_destination_number",destination);
                    callMap.put("assigned_user_id",user_id);
                    callMap.put("decision_variable","");
                    // from is not null here because this method only runs in the two history
                    // modes; only the manual range mode sends "1".
                    if (from.equals(getResources().getString(R.string.sync_call_history)))
                        callMap.put("mobile_call_detect_c","1");
                    else
                        callMap.put("mobile_call_detect_c","0");
                    callMap.put("direction",dir);
                    callMap.put("logged_via","Sync");
                    callMap.put("logged_by","CRM App");
                    // A row is sent only when both numbers are non-empty, so an empty
                    // LOGIN_PHONE_MOBILE drops every row; a row of a type the switch doesn't know
                    // is not sent.
                    if (!destination.isEmpty() && !source.isEmpty() && !dir.equals("Error")) {
                        mainArray.add(callMap);
                    }
                    managedCursor.moveToNext();
                }
                // An empty result ends a manual run with a warning; in automatic mode the empty
                // list goes on to processSyncRequest, whose empty-list branch stops the service
                // without any message.
                if (!IsMainActivityFlag && mainArray.size() <= 0) {
                    ToastMsgCustom.ShowWarningMsg(SyncCallHistorySelectedService.this, "Call History are not available for selected Sync duration");
                    Thread.currentThread().interrupt();
                    stopSelf();
                    onDestroy();
                }else {
                    processSyncRequest(myPreference.getData("LOGIN_URL"), mainArray);
                }
            }finally {
                // The rows have been copied into mainArray by now, so closing here does not affect
                // the request that processSyncRequest has started.
                managedCursor.close();
            }
        }

        /**
         * Syncs only the calls picked by the user. Each entry is looked up by its exact number and
         * exact DATE value, so "datetime" must be the call's epoch-millisecond string. Without a
         * network connection nothing is queried; the user is told and the service stops.
         */
        private void SyncCalls() {
            // One cursor is opened per picked entry and the variable is reassigned each time; the
            // finally block closes the cursor it holds at the end.
            Cursor managedCursor = null;
            if(isNetworkAvailable()) {
                try {
                    ArrayList<Map<String, Object>> mainArray = new ArrayList<>();
                    if (mapArrayList != null && mapArrayList.size() > 0) {
                        String source = null, destination = null;
                        // Entries are handled in list order and their maps appended in that order,
                        // so the request lists calls in the order they were picked.
                        for (int p = 0; p < mapArrayList.size(); p++) {
                            HashMap<String, String> hashD = mapArrayList.get(p);
                            String number = hashD.get("number");
                            String startDate = hashD.get("datetime");
                            Uri callUri = android.provider.CallLog.Calls.CONTENT_URI;
                            String selectionClause = android.provider.CallLog.Calls.NUMBER + " = ? AND " + android.provider.CallLog.Calls.DATE + " = ?";
                            // Matching needs both the exact number text and the exact DATE value;
                            // an entry whose datetime is a formatted date rather than epoch
                            // milliseconds matches nothing.
                            managedCursor = getContentResolver().query(callUri, null, selectionClause, new String[]{number, startDate},
                                    android.provider.CallLog.Calls.DATE);
                            if (managedCursor != null) {
                                // Login values are read again for each entry that returns a
                                // cursor.
                                mobile_number = myPreference.getData("LOGIN_PHONE_MOBILE");
                                user_id = myPreference.getData("LOGIN_USER_ID");
                                int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                                int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                                int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                                String dir = "", callDuration, callStatus;

                                // A fresh cursor sits before its first row, so moveToNext visits
                                // every match, including duplicates with the same number and time.
                                while (managedCursor.moveToNext()) {
                                    String callType = managedCursor.getString(type);
                                    String callDate = managedCursor.getString(date);
                                    Date callDayTime = new Date(Long.parseLong(callDate));
                                    String d = df.format(callDayTime.getTime());
                                    callDuration = managedCursor.getString(duration);
                                    String callDate_RealTime = "";
                                    try {
                                        Date dt = df.parse(d);
                                        if (dt != null) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(dt);
                                            callDate_RealTime = Utility.getDateTime(SyncCallHistorySelectedService.this, df.format(cal.getTime()), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    // The picked entry's number, not the cursor's NUMBER column,
                                    // is used for the remote side; since that column is part of
                                    // the match it holds the same text.
                                    switch (Integer.parseInt(callType)) {
                                        case CallLog.Calls.OUTGOING_TYPE: {
                                            dir = "Outbound";
                                            source = mobile_number;
                                            destination = number;
                                            if (callDuration.equals("0")) {
                                                callStatus = "Not Held";
                                            } else {
                                                callStatus = "Held";
                                            }
                                            break;
                                        }
                                        case CallLog.Calls.INCOMING_TYPE: {
                                            dir = "Inbound";
                                            source = number;
                                            destination = mobile_number;
                                            if (callDuration.equals("0")) {
                                                callStatus = "Not Held";
                                            } else {
                                                callStatus = "Held";
                                            }
                                            break;
                                        }
                                        case CallLog.Calls.MISSED_TYPE: {
                                            dir = "Inbound";
                                            source = number;
                                            destination = mobile_number;
                                            callStatus = "Not Held";
                                            break;
                                        }
                                        case CallLog.Calls.REJECTED_TYPE: {
                                            dir = "Inbound";
                                            source = number;
                                            destination = mobile_number;
                                            callStatus = "Not Held";
                                            break;
                                        }
                                        // device-specific incoming call types
                                        case 8:
                                        case 10:
                                        case 100: {
                                            dir = "Inbound";
                                            source = number;
                                            destination = mobile_number;
                                            if (callDuration.equals("0")) {
                                                callStatus = "Not Held";
                                            } else {
                                                callStatus = "Held";
                                            }
                                            break;
                                        }
                                        // device-specific outgoing call types
                                        case 9:
                                        case 101: {
                                            dir = "Outbound";
                                            source = mobile_number;
                                            destination = number;
                                            if (callDuration.equals("0")) {
                                                callStatus = "Not Held";
                                            } else {
                                                callStatus = "Held";
                                            }
                                            break;
                                        }
                                        default: {
                                            dir = "Error";
                                            callStatus = "Error";
                                            break;
                                        }
                                    }

                                    // LinkedHashMap keeps the keys in the order they are put,
                                    // unlike the HashMap used in SyncingCallHistory.
                                    LinkedHashMap<String, Object> callMap = new LinkedHashMap<>();
                                    String to_name = (dir.equals("Inbound")) ? source : destination;
                                    callMap.put("duration", Utils.secToTime((Integer.parseInt(callDuration))));
                                    callMap.put("enjay_lat_source_number", source);
                                    callMap.put("date_start", callDate_RealTime);
                                    callMap.put("date_end", Utils.getEndDate(SyncCallHistorySelectedService.this, d, Utils.secToTime(Integer.parseInt(callDuration))));
                                    callMap.put("call_status", callStatus);
                                    // Picked calls always send "0", the same as automatic mode.
                                    callMap.put("mobile_call_detect_c", "0");
                                    callMap.put("name", to_name);
                                    callMap.put("enjay_lat_destination_number", destination);
                                    callMap.put("assigned_user_id", user_id);
                                    callMap.put("decision_variable", "");
                                    callMap.put("direction", dir);
                                    callMap.put("logged_via", "Sync");
                                    callMap.put("logged_by", "CRM App");
                                    // Only Error rows are left out here; source and destination
                                    // are not checked for emptiness as they are in
                                    // SyncingCallHistory.
                                    if (!dir.equals("Error"))
                                        mainArray.add(callMap);

                                }
                            }
                        }
                    }
                    // When no entry matched, a warning dialog with only an OK button is shown and
                    // the service stops. The empty negative label leaves that button out.
                    if (mainArray.size() > 0) {
                        processSyncRequest(myPreference.getData("LOGIN_URL"), mainArray);
                    } else {
                        ShowAlertDialog(getResources().getString(R.string.warning), getString(R.string.select_one_number_for_sync_msg), "OK", "",
                                new AlertdialogButton() {
                                    @Override
                                    public void OnSaveEvent(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void OnCancelEvent(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        Thread.currentThread().interrupt();
                        stopSelf();
                        onDestroy();
                    }
                } finally {
                    // The list has already been copied into maps, so the cursor can be closed
                    // whether processSyncRequest was called or the service stopped.
                    if (managedCursor != null) {
                        managedCursor.close();
                    }
                }
            } else {
                // Without a connection nothing is queried; a warning toast is shown and the
                // service ends.
                ToastMsgCustom.ShowWarningMsg(SyncCallHistorySelectedService.this, getString(R.string.no_internet_desc));
                Thread.currentThread().interrupt();
                stopSelf();
                onDestroy();
            }
        }

        /**
         * Sends the built list to the login URL and turns the response into messages. Every branch
         * except a status-200 response with an error_message or an empty result ends with stopSelf
         * and onDestroy; those two branches also stop the service after their message.
         */
        private void processSyncRequest(String login_url, final ArrayList<Map<String, Object>> callArrayList) {
            if (callArrayList.size() > 0) {
                if (isNetworkAvailable()) {
                    // The log title is the raw mode string for manual runs and "Auto Call Log" for
                    // automatic ones, and a line with the current time is added to the log before
                    // the request.
                    String msg_title = from;
                    if (!IsMainActivityFlag) {
                        // In manual runs this info toast appears when the request is sent, before
                        // any response.
                        ToastMsgCustom.ShowInfoMsg(SyncCallHistorySelectedService.this, getResources().getString(R.string.calllog_Notify_completed, "Call"));
                    }else {
                        msg_title = "Auto Call Log";
                    }
                    Logger.addRecordToLog(SyncCallHistorySelectedService.this, Calendar.getInstance().getTime() + "Call Log from "+msg_title+"\r\n");
                    // The second argument is a new empty list; the callbacks below decide the
                    // outcome and stop the service.
                    callLogAPI.get_CallLogAPI(login_url, callArrayList, new ArrayList<>(), new CallLogAPI.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            // A failed request ends the run; only manual runs show the failure
                            // toast.
                            if (!IsMainActivityFlag) {
                                ToastMsgCustom.ShowErrorMsg(SyncCallHistorySelectedService.this,getString(R.string.Call_log_Failed));
                            }
                            Thread.currentThread().interrupt();
                            stopSelf();
                            onDestroy();
                        }

                        @Override
                        public void onResponse(String response) {
                            // The list is cleared as soon as any response arrives, since it is not
                            // needed after the server has answered.
                            callArrayList.clear();

                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.trim());
                                    // get("status") is compared with the Integer 200, so a numeric
                                    // 200 passes while the text "200" does not; a missing status
                                    // throws JSONException and lands in the catch below.
                                    if (jsonObject.get("status").equals(200)) {
                                        // A status-200 reply with an error_message counts as a
                                        // failed sync; the message is shown as a warning in manual
                                        // runs only.
                                        if (jsonObject.has("error_message")) {
                                            if (!IsMainActivityFlag) {
                                                String message = jsonObject.getString("error_message");
                                                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), message);
                                            }
                                        }else {
                                            // getJSONArray throws when result is missing or not an
                                            // array, which is handled by the JSONException branch.
                                            JSONArray result=jsonObject.getJSONArray("result");
                                            if(result.length()>0) {
                                                int isDeleted = 0,iscallMatch=0;
                                                // Counts rows whose deleted field is "1" and rows
                                                // whose call_match field is "1"; missing fields
                                                // count as neither.
                                                for (int i = 0; i < result.length(); i++) {
                                                    JSONObject jsonObject1 = result.getJSONObject(i);
                                                    String deleted = "",call_notmatch="";
                                                    if(jsonObject1.has("deleted")) {
                                                        deleted = jsonObject1.getString("deleted");
                                                    }
                                                    if(jsonObject1.has("call_match")) {
                                                        call_notmatch = jsonObject1.getString("call_match");
                                                    }
                                                    if(deleted.equals("1")) {
                                                        isDeleted+=1;
                                                    }
                                                    if(call_notmatch.equals("1")) {
                                                        iscallMatch+=1;
                                                    }
                                                }
                                                // Logged is the total minus deleted. Five result
                                                // rows with two deleted and three matched give Total
                                                // 5, Logged 3, Not Logged 2, Matched 3.
                                                int totalRecord = result.length();
                                                int logged_count = result.length()-isDeleted;
                                                callArrayList.clear();
                                                if (!IsMainActivityFlag) {
                                                    // With CALL_LOG_AUTO set, the success toast depends
                                                    // on Utils.CheckAllOfRecordWasDeleteOrNot(result);
                                                    // otherwise it is always shown.
                                                    if(myPreference.getBooleanData("CALL_LOG_AUTO")) {
                                                        if (Utils.CheckAllOfRecordWasDeleteOrNot(result)) {
                                                            ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.Call_log_Successfully));
                                                        } else {
                                                            ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.Call_log_not_Successfully));
                                                        }
                                                    }else {
                                                        ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.Call_log_Successfully));
                                                    }
                                                    // The summary lists total, logged, not logged and
                                                    // matched counts, one per line.
                                                    StringBuilder successMsg = new StringBuilder();
                                                    successMsg.append("Total Calls : ").append(totalRecord).append("\n");
                                                    successMsg.append("Logged Calls : ").append(logged_count).append("\n");
                                                    successMsg.append("Not Logged Calls : ").append(isDeleted).append("\n");
                                                    successMsg.append("Matched Calls : ").append(iscallMatch);

                                                    // From M on, showing the summary dialog needs
                                                    // overlay permission, so without it the summary is
                                                    // posted as a notification; below M the dialog is
                                                    // shown directly.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        boolean canDrawOverlays = Settings.canDrawOverlays(SyncCallHistorySelectedService.this);
                                                        if (canDrawOverlays) {
                                                            ShowAlertDialog("Call Sync Summary", successMsg.toString(), "OK", "",

                                                                    new AlertdialogButton() {
                                                                        @Override
                                                                        public void OnSaveEvent(DialogInterface dialog) {
                                                                            dialog.dismiss();

                                                                        }

                                                                        @Override
                                                                        public void OnCancelEvent(DialogInterface dialog) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                        }else{
                                                            ShowNotification("Call Sync Summary",successMsg.toString());
                                                        }
                                                    }else{
                                                        ShowAlertDialog("Call Sync Summary", successMsg.toString(), "OK", "",

                                                                new AlertdialogButton() {
                                                                    @Override
                                                                    public void OnSaveEvent(DialogInterface dialog) {
                                                                        dialog.dismiss();

                                                                    }

                                                                    @Override
                                                                    public void OnCancelEvent(DialogInterface dialog) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    }
                                                } else {
                                                    // Automatic runs show nothing and pass the key
                                                    // CALLLOGGED_SYNC_TIME to
                                                    // Utils.getCurrentTimeForSyncShow; that key is the
                                                    // one CallSyncFromHistory reads to start the next
                                                    // automatic window.
                                                    Utils.getCurrentTimeForSyncShow("CALLLOGGED_SYNC_TIME", SyncCallHistorySelectedService.this);
                                                }
                                            } else {
                                                // An empty result array is reported as a generic
                                                // error in manual runs and sends no summary.
                                                if (!IsMainActivityFlag) {
                                                    ToastMsgCustom.ShowErrorMsg(SyncCallHistorySelectedService.this, R.string.generic_error);
                                                }
                                            }

                                        }
                                        // Reached for every status-200 reply, after its message,
                                        // dialog or notification has been issued.
                                        Thread.currentThread().interrupt();
                                        stopSelf();
                                        onDestroy();
                                    } else {
                                        // Any status other than the Integer 200 is a failure;
                                        // manual runs show a generic error.
                                        if (!IsMainActivityFlag) {
                                            ToastMsgCustom.ShowErrorMsg(SyncCallHistorySelectedService.this, R.string.generic_error);
                                        }
                                        Thread.currentThread().interrupt();
                                        stopSelf();
                                        onDestroy();
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON or a missing field ends the run here; in this
                                    // branch the service is stopped before the toast is shown.
                                    Thread.currentThread().interrupt();
                                    stopSelf();
                                    onDestroy();
                                    if (!IsMainActivityFlag) {
                                        ToastMsgCustom.ShowErrorMsg(SyncCallHistorySelectedService.this, R.string.generic_error);
                                    }
                                }
                            } else {
                                // A null or empty response is treated as a failure.
                                Thread.currentThread().interrupt();
                                stopSelf();
                                onDestroy();
                                if (!IsMainActivityFlag) {
                                    ToastMsgCustom.ShowErrorMsg(SyncCallHistorySelectedService.this, R.string.generic_error);
                                }
                            }
                        }
                    });
                } else {
                    // The connection is checked again here because the request is sent only when
                    // one is present; without it the run ends.
                    Thread.currentThread().interrupt();
                    if (!IsMainActivityFlag) {
                        ToastMsgCustom.ShowWarningMsg(SyncCallHistorySelectedService.this, getString(R.string.no_internet_desc));
                    }
                    Thread.currentThread().interrupt();
                    stopSelf();
                    onDestroy();
                }
            }else{
                // An empty list reaches here in automatic mode when no row qualified; the service
                // stops with no message.
                Thread.currentThread().interrupt();
                stopSelf();
                onDestroy();
            }
        }

        /**
         * Posts the sync summary as an expandable notification; notification ID 0 is reused, so a
         * newer summary replaces an older one still on screen.
         */
        private void ShowNotification(String title,String notificationText) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder ;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The title doubles as the channel ID, so the "Call Sync Summary" channel is
                // created once and reused on later runs.
                if (nm.getNotificationChannel(title) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(title, title, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(true);
                    // The pattern alternates wait and vibrate times in milliseconds, beginning
                    // with a 100 ms wait; the nine values add up to 2800 ms.
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    nm.createNotificationChannel(notificationChannel);
                }

                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
                mBuilder = new NotificationCompat.Builder(SyncCallHistorySelectedService.this, title);

                mBuilder.setContentTitle(title)
                        .setSmallIcon(getResources().obtainTypedArray(R.array.app_logo_id).getResourceId(0, R.mipmap.ic_launcher))
                        .setColor(getResources().getColor(getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            } else {

                // Below O the channel ID passed to the builder is not used, and PRIORITY_HIGH sets
                // how prominently the notification appears.
                mBuilder = new NotificationCompat.Builder(SyncCallHistorySelectedService.this, title);
                mBuilder.setContentTitle(title)
                        .setSmallIcon(getResources().obtainTypedArray(R.array.app_logo_id).getResourceId(0, R.mipmap.ic_launcher))
                        .setColor(getResources().getColor(getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setPriority(Notification.PRIORITY_HIGH);
            }
            // notify uses the fixed ID 0, separate from the foreground notification's 1001, so the
            // summary does not replace the service notification.
            nm.notify(0, mBuilder.build());
        }

        /**
         * Shows a system-overlay dialog from the service; a button is added only when its label is
         * non-empty, so passing "" as the negative label gives a single-button dialog.
         */
        private void ShowAlertDialog(final String title, String message,
                                     final String btn_Positive, final String btn_negative,
                                     final AlertdialogButton listener) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SyncCallHistorySelectedService.this);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // Not cancelable, so back or an outside touch cannot dismiss it; only a button closes
            // it and runs its callback.
            dialog.setCancelable(false);
            dialog.setIcon(R.mipmap.ic_launcher);
            // The lambdas forward the clicked dialog to the listener, which is expected to dismiss
            // it.
            if (!btn_Positive.isEmpty()) {
                dialog.setPositiveButton(btn_Positive,
                        (dialog1, which) -> listener.OnSaveEvent(dialog1));
            }
            if (!btn_negative.isEmpty()) {
                dialog.setNegativeButton(btn_negative,
                        (dialog12, which) -> listener.OnCancelEvent(dialog12));
            }
            AlertDialog alertDialog = dialog.create();
            // A service has no activity window, so the dialog window is given an overlay type:
            // TYPE_APPLICATION_OVERLAY from O on, TYPE_SYSTEM_ALERT before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            } else {
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }

            // Without overlay permission on M and later the dialog is never shown and the
            // negative callback runs, as if No were pressed. The user is sent to the overlay
            // settings screen instead, which needs FLAG_ACTIVITY_NEW_TASK when started from a
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canDrawOverlays = Settings.canDrawOverlays(SyncCallHistorySelectedService.this);
                if (canDrawOverlays) {
                    alertDialog.show();
                }else{
                    ToastMsgCustom.ShowInfoMsg(SyncCallHistorySelectedService.this,getString(R.string.provide_overlay_permission));
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    listener.OnCancelEvent(alertDialog);
                }
            }else{
                alertDialog.show();
            }
        }

        /**
         * Read by onStartCommand to decide whether a new worker may be created.
         */
        boolean isRunning() {
            return isRunning;
        }

        /**
         * Thread.run does nothing when the thread was built without a Runnable target, so the
         * super call is harmless and runTask does the work on this thread.
         */
        @Override
        public void run() {
            super.run();
            runTask.run();
        }

        /**
         * Reports true only when an active network exists and is connected; it checks the link,
         * not whether the CRM server can be reached.
         */
        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

    }
}
