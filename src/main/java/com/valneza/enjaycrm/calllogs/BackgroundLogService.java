/*
 * Receives batches of device call records as queued work and posts them to the CRM call log API,
 * storing a batch offline in SQLite when the network is down or sending fails. onHandleWork hands
 * each batch to a fresh BackgroundService thread. That thread runs its own Looper, turns each
 * record into a field map and sorts it into a group sent at once or a group the user must decide
 * on. The sort depends on the app-call preferences, CALL_LOG_AUTO and a per-number block list.
 * Undecided calls appear in an overlay dialog whose Always, Yes, No and Never buttons can update
 * the block list and then send the merged batch. Every send clears the app-call preferences, and
 * server replies can also update the block list.
 */
package com.valneza.enjaycrm.calllogs;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.CallLogAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.intercom.android.sdk.Intercom;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a foreground service on Android O and later, sharing id 101 between its notification and
 * its job, and keeps only the latest worker thread in service.
 */
public class BackgroundLogService extends JobIntentService {

    /**
     * Latest batch read from the work intent. Each worker copies this field once, when it is
     * constructed.
     */
    private ArrayList<? extends CallogsList> calllogs;
    private String number;
    /**
     * Indices of the dialog rows that were checked when a button was last pressed, taken from
     * CallLogPOPAdapter.getSelectActorList.
     */
    private ArrayList<Integer> seletedItems;
    private DBDynamicForm db;
    /**
     * Assigned in sendRequest, and getLast10Digit reads it. getLast10Digit may therefore only run
     * after a worker has reached sendRequest.
     */
    MySharedPreference myPreference;
    /**
     * Most recent worker. onCreate and every onHandleWork call replace it, and onDestroy
     * interrupts it.
     */
    BackgroundService service;
    String alert_title="";

    /**
     * JobIntentService requires one fixed job id for all work queued to the same class, so every
     * caller goes through this id.
     */
    static void enqueueWork(Context context,Intent intent){
        enqueueWork(context, BackgroundLogService.class,101, intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // create notification for background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id doubles as the user-visible channel name. Creating a channel that
            // already exists with the same values does nothing, so repeating this on each onCreate
            // is harmless.
            String CHANNEL_ID = "CALL DETECT NOTIFICATION";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            // Icon and colour come from the first entry of the app_logo arrays, falling back to
            // the launcher icon and white when that entry has no resource id.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(getResources().obtainTypedArray(R.array.app_logo_id).getResourceId(0, R.mipmap.ic_launcher))
                    .setColor(getResources().getColor(getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).build();

            startForeground(101, notification);
        }
        // Gives onDestroy a non-null, never-started worker to check even if no work has been
        // handled yet.
        service = new BackgroundService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupts only a worker still flagged as running. The API callbacks clear the flag once
        // a response or error arrives.
        if (service.isRunning){
            service.interrupt();
            service.isRunning = false;
            service = null;
            stopSelf();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

         // The intent's list must be stored in the field before the worker is built, because the
         // worker's calllogs initializer copies the field at construction time.
         try{
            // take data
            calllogs = intent.getParcelableArrayListExtra("calllogs");
            // A Thread starts only once, so each batch gets its own worker, built here to take it.
            service = new BackgroundService();
            // start() runs the batch on the new thread, so onHandleWork returns at once and does
            // not wait for the API call or the dialog.
            if (!service.isRunning()) {
                service.start();
                service.isRunning = true;
            }
        }catch (IllegalThreadStateException e) {
             e.printStackTrace();
         }
    }

    // check mobile number not empty
    // strip formatting characters and keep the last 10 digits
    String getLast10Digit(String data){
        if (data == null || data.equals(""))
            return "";

        // Removes spaces, dashes, plus signs, asterisks and brackets. For example, "+1 (555)
        // 010-9999" becomes "15550109999".
        String replaceWithBlank = data.replaceAll(" ","").replaceAll("-","").replaceAll("\\+", "").replaceAll("\\*","").replaceAll("\\(","").replaceAll("\\)","");
        // Shortening happens only when SITE_URL lacks the marker string. Otherwise the stripped
        // number is returned whole, so "15550109999" keeps 11 digits on such a site and becomes
        // "5550109999" elsewhere.
        if(!myPreference.getData("SITE_URL").contains("tenant.crm.example")) {
            if (replaceWithBlank.length() == 10)
                return replaceWithBlank;
            else if (replaceWithBlank.length() > 10)
                replaceWithBlank = replaceWithBlank.substring(replaceWithBlank.length() - 10);
        }
        return replaceWithBlank;
    }

    // background thread service to perform operations
    private class BackgroundService extends Thread {
        /**
         * Set by onHandleWork and run, and cleared by the API callbacks. onDestroy reads it
         * directly.
         */
        boolean isRunning = false;
        // this worker's batch, its dialog and the dialog's labels (one per multiListMap row)
        private final ArrayList<? extends CallogsList> calllogs = BackgroundLogService.this.calllogs;
        /**
         * Stays null unless createMultiSelect builds the dialog. runTask reads it to decide who
         * quits the Looper.
         */
        private AlertDialog dialog;
        /**
         * Rows are added together with multiListMap in sendRequest, so label i always describes
         * map i.
         */
        private final List<String> multicalls = new ArrayList<>();

        boolean isRunning() {
            return isRunning;
        }

        /**
         * Delegates all work to runTask so that it runs on this thread.
         */
        public void run() {
            super.run();
            runTask.run();
        }

        // send request on calllog api
        final Runnable runTask = new Runnable() {

            @Override
            public void run() {

                // Toasts and the overlay dialog run on this thread, which therefore needs its own
                // Looper. The Looper is quit once the batch is handled: here when no dialog waits
                // for an answer, else when the dialog is dismissed, so the thread then ends.
                Looper.prepare();
                isRunning = true;
                // An empty list sends nothing, and the thread ends soon after.
                if (calllogs.size()>0)
                    sendRequest(calllogs);
                // sendRequest returns right after showing the dialog. A dialog that is showing
                // means the Looper is left running until the dismiss listener quits it.
                if (dialog == null || !dialog.isShowing())
                    quitAfterToasts();
                // Blocks here, handling toast and dialog messages, until quitSafely ends the loop
                // and lets run return.
                Looper.loop();
            }
        };

        // A toast shown from this thread is shown and hidden through its Looper, so the Looper is
        // quit only after a long toast's time (3.5 s) has passed.
        private void quitAfterToasts() {
            Looper looper = Looper.myLooper();
            // quitSafely still handles messages already due, such as a toast hide, and drops later
            // ones. The 5000 ms delay leaves a margin over the 3.5 s toast.
            new Handler(looper).postDelayed(looper::quitSafely, 5000);
        }

        // build the call log list and either send it or ask the user which calls to log
        private void sendRequest(final ArrayList<? extends CallogsList> calllogs) {
            // listMap gathers calls sent without asking. multiListMap gathers calls waiting for a
            // dialog decision.
            final ArrayList<Map<String, Object>> listMap = new ArrayList<>();
            final ArrayList<Map<String, Object>> multiListMap = new ArrayList<>();
            // First point in a batch where the preferences and the form database are fetched.
            // getLast10Digit and createCall depend on both.
            myPreference = MySharedPreference.getInstance(BackgroundLogService.this);
            String assigned_user_id = myPreference.getData("LOGIN_USER_ID");
            db = DBDynamicForm.getInstance(BackgroundLogService.this);
            alert_title="Log Calls";

            // A null batch returns before any map is built or sent.
            if (calllogs == null) return;

            for (int i = 0; i < calllogs.size(); i++) {

                String callType;
                CallogsList callog = calllogs.get(i);

                // A null or empty direction becomes "", which the routes below treat like any
                // non-Inbound call.
                if (callog.getDirection()!=null && !callog.getDirection().equals(""))
                    callType = callog.getDirection();
                else callType ="";

                String sourceNo = callog.getSourceNo();
                String destiNo = callog.getDestiNo();
                String sdate = callog.getSDate();
                String status = callog.getStatus();
                String duration = callog.getTotalTime();
                String endDate = callog.getEndDate();

                // Inbound calls use the source number; any other direction, empty included, uses
                // the destination, the same party the record is named after below.
                if (callType.equals("Inbound"))
                    number = sourceNo;
                else
                    number = destiNo;

                // Stays "" when sdate cannot be parsed, and date_start is then sent empty.
                String date = "";
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date tempDate = simpleDateFormat.parse(sdate);

                    Calendar cal = Calendar.getInstance();
                    if (tempDate != null) {
                        cal.setTime(tempDate);
                        // Re-formats the parsed time in the same pattern and passes it to
                        // Utility.getDateTime with the LOGIN_TIMEZONE and UTC keys and the
                        // "Create" mode.
                        date = Utility.getDateTime(BackgroundLogService.this,simpleDateFormat.format(cal.getTime()),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE","UTC","Create");
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // skip calls without a number
                if (number == null || number.equals("")) {
                    continue;
                }

                // Uses the same direction rule as number, so the record's name is the other
                // party's raw number.
                String parent = null;

                //set parent name
                if (callType.equals("Inbound")) {
                    parent = sourceNo;
                } else parent = destiNo;

                // insert data into map to send it to calllog api
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("duration", duration);
                data.put("enjay_lat_source_number", sourceNo);
                data.put("date_start", date);
                data.put("date_end", endDate);
                data.put("call_status",status);
                // Defaults to "0". Only the CALL_LOG_AUTO route sets "1", and only when
                // AUTO_CALL_LOGGING_ENABLED is off.
                data.put("mobile_call_detect_c", "0");
                data.put("name", parent);
                data.put("enjay_lat_destination_number", destiNo);
                data.put("assigned_user_id", assigned_user_id);
                data.put("direction", callType);
                // Left empty here. The dialog buttons fill it with always, yes or never for the
                // calls the user chose.
                data.put("decision_variable", "");
                data.put("logged_via", "Calllog");
                data.put("logged_by", "CRM App");

                // There are four routes, tested in this order. The first is an app-placed call
                // with auto logging or device calling enabled, which is sent directly. The second
                // is an app-placed call whose saved number matches this call's last 10 digits. The
                // third is CALL_LOG_AUTO, where every call is sent but those on the black ("Never")
                // list. The fourth is decided by the per-number block list.
                if (myPreference.getBooleanData("APP_LOG_CALL") && (myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED") || myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED"))) {
                    data.put("mobile_call_detect_c", "0");
                    if (!data.isEmpty()) {
                        // flex_relate is attached only when both the module name and the module id
                        // are non-null and non-empty, as a map of moduleId and moduleName.
                        if (myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME") != null && myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID") != null && !myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME").isEmpty() && !myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID").isEmpty()) {
                            Map<String, String> relate = new HashMap<>();
                            relate.put("moduleId", myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID"));
                            relate.put("moduleName", myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME"));
                            data.put("flex_relate", relate);
                        }
                        listMap.add(data);
                    }
                } else  if ((myPreference.getBooleanData("CALL_LOG")) && myPreference.getBooleanData("APP_LOG_CALL") && myPreference.getData("APP_LOG_CALL_NUMBER").equals(getLast10Digit(number))) {
                    data.put("mobile_call_detect_c", "0");
                    if (myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME") != null && myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID") != null && !myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME").isEmpty() && !myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID").isEmpty()) {
                        Map<String, String> relate = new HashMap<>();
                        relate.put("moduleId", myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID"));
                        relate.put("moduleName", myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME"));
                        data.put("flex_relate", relate);
                    }
                    if (!data.isEmpty()) {
                        listMap.add(data);
                    }
                } else if (myPreference.getBooleanData("CALL_LOG_AUTO")) {
                    // Auto logging on marks the call "0". Otherwise it is marked "1".
                    if (myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED")) {
                        data.put("mobile_call_detect_c", "0");
                    } else {
                        data.put("mobile_call_detect_c", "1");
                    }
                    // Drops only numbers whose block-list value is "0" (Never). Every other value,
                    // whatever getBlockList returns for an unknown number included, is sent.
                    if (!data.isEmpty() && !db.getBlockList(getLast10Digit(number)).equals("0")) {
                        listMap.add(data);
                    }
                } else {
                    // Only "1" (Always) is sent directly. Any other value, "0" included, puts the
                    // call in the dialog.
                    if (db.getBlockList(getLast10Digit(number)).equals("1")) {
                        data.put("mobile_call_detect_c", "0");
                        if (!data.isEmpty()) {
                            listMap.add(data);
                        }
                    } else {
                        data.put("mobile_call_detect_c", "0");
                        if (!data.isEmpty()) {
                            multiListMap.add(data);
                        }
                        // The label shows the contact name looked up by the 10-digit form of the
                        // number.
                        String name = Utility.getContactName(getLast10Digit(number), BackgroundLogService.this);
                        // Patterns.PHONE is turned into its regex text and must match the whole
                        // name. A looked-up name that itself looks like a phone number is replaced
                        // by the raw number, and otherwise the label reads, for example, "Office
                        // (5550109999)".
                        if(name.matches(String.valueOf(Patterns.PHONE))){
                            multicalls.add(number);
                        }else{
                            multicalls.add(name + " (" + getLast10Digit(number) +")");
                        }
                    }
                }
            }

            // Logs the dialog labels and the batch size to the app's log file.
            Logger.addRecordToLog(BackgroundLogService.this, Calendar.getInstance().getTime() + " New_Number : " + multicalls+"For loop calllogs.size: "+calllogs.size()+ "\r\n");

            //if call is lat call then direct call no need for other operation
            if (myPreference.getBooleanData("APP_LOG_CALL") && (myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED") || myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED"))){
                createCall(listMap);
            } else if (myPreference.getBooleanData("CALL_LOG_AUTO")){
                // With CALL_LOG_AUTO set, the fourth route is never reached, so multiListMap is
                // empty and listMap is sent as built.
                createCall(listMap);
            } else if (!multiListMap.isEmpty()){
                // listMap is not sent here. The dialog's buttons, or the no-permission branch in
                // createMultiSelect, send it.
                createMultiSelect(multiListMap, listMap);
            } else if (!listMap.isEmpty()) {
                listMap.size();
                createCall(listMap);
            }
        }

        // send logging calllog to webservices
        // through calllog api
        private void createCall(final ArrayList<Map<String, Object>> listMap){
            // The app-call flags and the flex module are cleared before sending or storing
            // offline, so the next batch is not treated as app-placed.
            myPreference.saveBooleanData("APP_LOG_CALL", false);
            myPreference.saveData("APP_LOG_CALL_NUMBER", "");
            myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_NAME","");
            myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_ID","");
            // With no connected network, the batch goes straight to the offline table and the API
            // is not called.
            if (isNetworkAvailable()) {
                String login_url = myPreference.getData("LOGIN_URL");

                ArrayList<String> saveCalls = new ArrayList<>();
                CallLogAPI.getInstance(BackgroundLogService.this).get_CallLogAPI(login_url, listMap, saveCalls, new CallLogAPI.VolleyResponseListener() {
                    @Override
                    public void onError(String errorMessage) {
                        // save data in database offline
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String data = gson.toJson(listMap);
                        saveLog(data);
                        isRunning = false;
                        // An auth failure is recognised by comparing with the auth_failed string
                        // resource and is passed to Utils.ErrorHandling instead of the offline
                        // toast.
                        if (errorMessage.equals(getResources().getString(R.string.auth_failed))) {
                            Utils.ErrorHandling(BackgroundLogService.this, errorMessage);
                        } else {
                            ToastMsgCustom.ShowInfoMsg(BackgroundLogService.this, "Call detail has been logged offline, It will be sync with CRM after sometimes...");
                        }
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            // A body that is not JSON throws JSONException and takes the offline
                            // branch in the catch below.
                            JSONObject jsonObject = new JSONObject(response.trim());
                            // status is compared with an Integer 200. A numeric 200 matches, while
                            // a string "200" or any other value takes the generic error branch.
                            Object status = jsonObject.get("status");
                            //if 200
                            if (status.equals(200)){
                                //error handle for fail message from webservice || see response object
                                if (jsonObject.has("error_message")){
                                    String errorMessage = jsonObject.getString("error_message");
                                    AlertDialogCustom.dismissDialog(getApplicationContext());

                                    ToastMsgCustom.ShowWarningMsg(getApplicationContext(), errorMessage);
                                } else {
                                    AlertDialogCustom.dismissDialog(getApplicationContext());
                                    //if not error its mean its success
                                    JSONArray result = jsonObject.getJSONArray("result");
                                    // Each non-empty result entry is handled on its own. Empty
                                    // objects are skipped.
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject jsonObject1 = result.getJSONObject(i);
                                        if (jsonObject1.length() > 0) {
                                            String contactNo = jsonObject1.getString("num");

                                            // The server echoes each call's decision_variable. For
                                            // example, "always" for num "+1 555 010 9999" stores
                                            // "1" under "5550109999", which the routes in
                                            // sendRequest read on later batches.
                                            switch (jsonObject1.getString("decision_variable")) {
                                                case "always":
                                                    db.insertBlockList(getLast10Digit(contactNo), "1");
                                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), "Call always log for this number..");
                                                    break;
                                                case "never":
                                                    db.insertBlockList(getLast10Digit(contactNo), "0");
                                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), "Call never log for this number..");
                                                    break;
                                                default:

                                                    // Runs once for each entry without always or never,
                                                    // so several such entries show several toasts. Under
                                                    // CALL_LOG_AUTO, success or warning depends on
                                                    // Utils.CheckAllOfRecordWasDeleteOrNot over the
                                                    // whole result array.
                                                    if (myPreference.getBooleanData("CALL_LOG_AUTO")) {
                                                        if (Utils.CheckAllOfRecordWasDeleteOrNot(result)) {
                                                            ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.Call_log_Successfully));
                                                        } else {
                                                            ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.Call_log_not_Successfully));
                                                        }
                                                    } else {
                                                        ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.Call_log_Successfully));
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }else {
                                AlertDialogCustom.dismissDialog(getApplicationContext());

                                ToastMsgCustom.ShowErrorMsg(BackgroundLogService.this, getResources().getString(R.string.generic_error));
                            }

                            }catch (JSONException e) {
                            // dismiss Alert Dialog
                            AlertDialogCustom.dismissDialog(getApplicationContext());

                            // A missing key in any entry also lands here, after earlier entries
                            // were applied. The whole listMap is then stored offline, the service
                            // is asked to stop, and the callback's thread is interrupted.
                            ToastMsgCustom.ShowInfoMsg(BackgroundLogService.this, "Call detail has been logged offline, It will sync with CRM after sometimes...");
                            e.printStackTrace();
                            isRunning = false;
                            // save in SQLite database offline
                            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                            String data = gson.toJson(listMap);
                            saveLog(data);

                            Logger.addRecordToLog(BackgroundLogService.this,Calendar.getInstance().getTime()+"Create Call log Response_OnCatch : "+e.getMessage()+"\r\n");

                            stopSelf();
                            Thread.currentThread().interrupt();
                        }


                        // Cleared after every parsed response. The exception path has already
                        // cleared it.
                        isRunning = false;
                    }

                });
            } else {
                // The offline text is also written to the log file as the same JSON.
                ToastMsgCustom.ShowInfoMsg(BackgroundLogService.this, "Call detail has been logged offline, It will sync with CRM when internet connection is available.");
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String data = gson.toJson(listMap);
                saveLog(data);
                Logger.addRecordToLog(BackgroundLogService.this, Calendar.getInstance().getTime() + "Call Offline Saved: " + gson.toJson(listMap) + "\r\n");

            }
        }

        /**
         * Returns false when the connectivity service or the active network is missing, so an
         * unknown state counts as offline.
         */
        private boolean isNetworkAvailable(){

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null){
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo != null && networkInfo.isConnected();


        }

        /**
         * Opens a new DBHandler for each save and closes it afterwards. Each row is tagged "call"
         * together with the current login URL and user id.
         */
        private void saveLog(String data) {

            DBHandler db = new DBHandler(BackgroundLogService.this);

            db.insertCallSMSLogs("call", data, myPreference.getData("LOGIN_URL"), myPreference.getData("LOGIN_USER_ID"));

            db.close();

        }

        /**
         * Model for one dialog row: its label and whether its checkbox is ticked.
         */
        class CallLogPOPModel implements Serializable {
            private static final long serialVersionUID = 1L;
            private String name;
            private boolean selected;
            public CallLogPOPModel() {
            }
            public CallLogPOPModel(String name) {
                this.name = name;
            }
            public String getName() {
                return name;
            }
            public void setName(String name) {
                this.name = name;
            }
            public boolean isSelected() {
                return selected;
            }
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }

        // Custom dialog for pick action
        // add a list that consist a list of number
        //by default select all it is
        // also a lat Call event set here
        private void createMultiSelect(final ArrayList<Map<String, Object>> multiListMap, final ArrayList<Map<String, Object>> listMap){
            // Reset for each dialog so that a button reads only this dialog's choices.
            seletedItems = new ArrayList<>();
            // Collects the maps chosen by whichever button is pressed. Each button dismisses the
            // non-cancelable dialog, so only one handler fills it.
            final ArrayList<Map<String, Object>> selectedListMap = new ArrayList<>();
            LayoutInflater inflaterV =  LayoutInflater.from(BackgroundLogService.this);
            View convertView = inflaterV.inflate(R.layout.call_log_pop_items, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BackgroundLogService.this, R.style.MyAlertDialogStyle);
            alertDialog.setView(convertView);
            alertDialog.setTitle(alert_title);
            // The dialog cannot be cancelled, so only one of the four buttons closes it, and the
            // dismiss listener runs after a decision.
            alertDialog.setCancelable(false);
            // Dismissing the dialog is what lets the worker's Looper quit and the thread end.
            alertDialog.setOnDismissListener(d -> quitAfterToasts());
            alertDialog.setIcon(R.mipmap.ic_launcher);
            // Kept in the field so that runTask can see whether it is showing.
            dialog = alertDialog.create();

            final ListView listView = convertView.findViewById(R.id.list);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // Built from multicalls in the same order, so row i maps to multiListMap index i.
            // Every row starts selected.
            final ArrayList<CallLogPOPModel> actorsList = sampleData(multicalls);
            final CallLogPOPAdapter adapter = new CallLogPOPAdapter(BackgroundLogService.this, actorsList);
            listView.setAdapter(adapter);

            // A dialog started from a service has no activity window, so it needs an overlay
            // window type: the application overlay type on O and later, the system alert type
            // before O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (dialog.getWindow() != null)
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                if (dialog.getWindow() != null)
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // On M and later without overlay permission, the dialog is not shown. No button can
            // then be pressed, so the calls in multiListMap stay undecided and unsent, while the
            // calls in listMap, which needed no choice, are sent as No would send them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(BackgroundLogService.this)) {
                    dialog.show();
                } else if (!listMap.isEmpty()) {
                    createCall(listMap);
                }
            }else{
                // Before M, the overlay permission is granted at install, so no runtime check is
                // needed.
                dialog.show();
            }

            // These are views inside the inflated layout rather than the dialog's own buttons, so
            // wiring them after show() still works.
            final Button btnAlways = convertView.findViewById(R.id.btnAlways);
            final Button btnYes = convertView.findViewById(R.id.btnYes);
            final Button btnNo = convertView.findViewById(R.id.btnNo);
            final Button btnNever = convertView.findViewById(R.id.btnNever);

            // The stored THEME_COLOR_PRIMARY int is used as a colour resource id.
            btnAlways.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            btnYes.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            btnNo.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            btnNever.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));

            // Example: with three rows and rows 0 and 2 checked, maps 0 and 2 get decision always
            // and store "1" for their party's number, then go out with listMap. Row 1 is not sent.
            btnAlways.setOnClickListener(view -> {

                seletedItems = ((CallLogPOPAdapter)listView.getAdapter()).getSelectActorList();

                for (int i = 0; i < seletedItems.size(); i++){
                    Map<String, Object> stringObjectMap = multiListMap.get(seletedItems.get(i));
                    stringObjectMap.put("decision_variable", "always");
                    if (!stringObjectMap.isEmpty()){
                        selectedListMap.add(stringObjectMap);
                        // Uses the same party as sendRequest: the source number for Inbound calls,
                        // the destination otherwise.
                        String direction;
                        if (stringObjectMap.containsKey("direction"))
                            direction = String.valueOf(stringObjectMap.get("direction"));
                        else direction = "";
                        if (direction != null && direction.equals("Inbound"))
                            db.insertBlockList(getLast10Digit(String.valueOf(stringObjectMap.get("enjay_lat_source_number"))), "1");
                        else db.insertBlockList(getLast10Digit(String.valueOf(stringObjectMap.get("enjay_lat_destination_number"))), "1");
                    }
                }

                Logger.addRecordToLog(BackgroundLogService.this, Calendar.getInstance().getTime() + "Call Popup Button : " + "Always"+"\r\n");


                // lat custom event will set in this click region
                Map<String, Object> map = new HashMap<>();
                map.put("Log-from", "Call log pop");
                map.put("Call-log-pop-decision", "Always");
                map.put("pop-CallLog-count", seletedItems.size());
                map.put("total-CallLog-count-API", selectedListMap.size());
                Intercom.client().logEvent("Lat-Call-Log", map);


                // Sends the calls that needed no decision together with the chosen ones in one API
                // request.
                mergeCallList(selectedListMap, listMap);

                dialog.dismiss();
            });

            // Yes sends the checked calls with decision yes but leaves the block list unchanged,
            // so the same numbers are asked about again next time.
            btnYes.setOnClickListener(view -> {
                seletedItems = ((CallLogPOPAdapter)listView.getAdapter()).getSelectActorList();

                for (int i = 0; i < seletedItems.size(); i++){
                    Map<String, Object> stringObjectMap = multiListMap.get(seletedItems.get(i));
                    stringObjectMap.put("decision_variable", "yes");
                    stringObjectMap.put("mobile_call_detect_c", "0");
                    if (!stringObjectMap.isEmpty())
                        selectedListMap.add(stringObjectMap);
                }


                // lat custom event will set in this click region
                Map<String, Object> map = new HashMap<>();
                map.put("Log-from", "Call log pop");
                map.put("pop-CallLog-count", seletedItems.size());
                map.put("total-CallLog-count-API", selectedListMap.size());
                map.put("Call-log-pop-decision", "yes");
                Intercom.client().logEvent("Lat-Call-Log", map);

                Logger.addRecordToLog(BackgroundLogService.this, Calendar.getInstance().getTime() + "Call Popup Button : " + "Yes"+"\r\n");

                mergeCallList(selectedListMap, listMap);
                dialog.dismiss();
            });

            // No sends only listMap. None of the dialog rows are sent, whatever is checked.
            btnNo.setOnClickListener(view -> {

                seletedItems = ((CallLogPOPAdapter)listView.getAdapter()).getSelectActorList();

                Logger.addRecordToLog(BackgroundLogService.this, Calendar.getInstance().getTime() + "Call Popup Button : " + "No"+"\r\n");

                if(!listMap.isEmpty()){
                    listMap.size();
                    createCall(listMap);
                }

                // lat custom event will set in this click region
                Map<String, Object> map = new HashMap<>();
                map.put("Log-from", "Call log pop");
                map.put("Call-log-pop-decision", "No");
                Intercom.client().logEvent("Lat-Call-Log", map);
                dialog.dismiss();

            });

            // Never stores "0" for each checked number but still sends these calls with decision
            // never. Under CALL_LOG_AUTO, later calls from those numbers are then dropped.
            btnNever.setOnClickListener(view -> {
                seletedItems = ((CallLogPOPAdapter)listView.getAdapter()).getSelectActorList();

                for (int i = 0; i < seletedItems.size(); i++){
                    Map<String, Object> stringObjectMap = multiListMap.get(seletedItems.get(i));
                    stringObjectMap.put("decision_variable", "never");
                    if (!stringObjectMap.isEmpty()){
                        selectedListMap.add(stringObjectMap);
                        String direction;
                        if (stringObjectMap.containsKey("direction"))
                            direction = String.valueOf(stringObjectMap.get("direction"));
                        else direction = "";
                        if (direction != null && direction.equals("Inbound"))
                            db.insertBlockList(getLast10Digit(String.valueOf(stringObjectMap.get("enjay_lat_source_number"))), "0");
                        else db.insertBlockList(getLast10Digit(String.valueOf(stringObjectMap.get("enjay_lat_destination_number"))), "0");
                    }
                }

                // lat custom event will set in this click region
                Map<String, Object> map = new HashMap<>();
                map.put("Log-from", "Call log pop");
                map.put("pop-CallLog-count", seletedItems.size());
                map.put("total-CallLog-count-API", selectedListMap.size());
                map.put("Call-log-pop-decision", "Never");
                Intercom.client().logEvent("Lat-Call-Log", map);

                Logger.addRecordToLog(BackgroundLogService.this, Calendar.getInstance().getTime() + "Call Popup Button : " + "Never"+"\r\n");

                mergeCallList(selectedListMap, listMap);
                dialog.dismiss();

            });
        }

        /**
         * Turns each label into a selected row model, keeping the list order.
         */
        ArrayList<CallLogPOPModel> sampleData(List<String> strings) {
            ArrayList<CallLogPOPModel> list = new ArrayList<>();
            for (int i = 0; i < strings.size(); i++) {
                CallLogPOPModel model = new CallLogPOPModel();
                model.setName(strings.get(i));
                model.setSelected(true);
                list.add(model);
            }
            return list;
        }

        /**
         * Adapter for the dialog's checkbox rows. Its position indices are the indices used to
         * look up multiListMap.
         */
        class CallLogPOPAdapter extends BaseAdapter {
            final Context context;
            final LayoutInflater inflater;
            final ArrayList<CallLogPOPModel> numberList;


            CallLogPOPAdapter(Context context, ArrayList<CallLogPOPModel> modelArrayList) {

                this.context = context;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.numberList = modelArrayList;

            }

            @Override
            public int getCount() {
                return numberList.size();
            }

            @Override
            public Object getItem(int position) {
                return numberList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position is the id, matching the indices returned by getSelectActorList.
                return position;
            }


            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                final ViewHolder holder;

                // Only a new row inflates views and tints its checkbox. A recycled row reuses the
                // holder stored in its tag.
                if (convertView == null) {

                    holder = new ViewHolder();

                    convertView = inflater.inflate(R.layout.call_log_pop_list_items, parent, false);

                    holder.tvName = convertView.findViewById(R.id.txtnumber);
                    holder.checkBox = convertView.findViewById(R.id.checkNumber);
                    holder.checkBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));

                    convertView.setTag(holder);
                } else {

                    holder = (ViewHolder) convertView.getTag();
                }

                holder.tvName.setText(numberList.get(position).getName());
                // restore the checked state of this row
                holder.checkBox.setChecked(numberList.get(position).isSelected());

                // A click listener, unlike a checked-change listener, does not fire from the
                // setChecked above. It is rebound on each bind so a recycled view updates its
                // current row's model.
                holder.checkBox.setOnClickListener(v -> {

                    boolean isChecked = ((CheckBox) v).isChecked();
                    numberList.get(position).setSelected(isChecked);
                });

                return convertView;
            }

            /**
             * Returns checked row indices in ascending order. For example, selections true, false,
             * true give 0 and 2. The local list hides the outer field of the same name.
             */
            public ArrayList<Integer> getSelectActorList() {
                ArrayList<Integer> seletedItems = new ArrayList<>();
                for (int j = 0; j < numberList.size(); j++) {
                    if (numberList.get(j).isSelected())
                        seletedItems.add(j);
                }
                return seletedItems;
            }

            /**
             * Caches the row's views so that a recycled row skips findViewById.
             */
            class ViewHolder {

                public CheckBox checkBox;
                public TextView tvName;

            }
        }

        /**
         * Builds a new list with oldList first and then selectedList, leaving both inputs
         * unchanged. For example, two direct calls and one chosen call send three maps.
         */
        private void mergeCallList(ArrayList<Map<String, Object>> selectedList, ArrayList<Map<String, Object>> oldList) {
            ArrayList<Map<String,Object>> combineList = new ArrayList<>();
            //merge both list
            combineList.addAll(oldList);
            combineList.addAll(selectedList);
            createCall(combineList);
        }

    }
}
