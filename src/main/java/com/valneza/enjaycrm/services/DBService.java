/*
 * Runs as a foreground service that, when created with a network connection, starts a timed series
 * of jobs which download CRM reference lists and an email directory into the local DBHandler,
 * DBDynamicForm and DBEmailList stores, and upload pending call and SMS logs. Each job reads the
 * login URL and token from MySharedPreference, sends a request, flattens the JSON reply into
 * string maps and stores them. Email and product replies are split into chunks parsed on parallel
 * threads. stopBGService re-checks on a timer until the tracked threads have ended and the email
 * step has reported, then stops the service, while instance flags shared between callbacks pick
 * which completion notifications appear.
 */
package com.valneza.enjaycrm.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.Actions.SMSComposeActivity;
import com.valneza.enjaycrm.Actions.WhatsAppComposeActivity;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.others.CreateRuleActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.model.AutoResponder;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.CallLogAPI;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.valneza.enjaycrm.webservices.SMSLogAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started, not bound, service: onBind returns null and onStartCommand returns START_STICKY, so if
 * the process is killed the platform recreates the instance and onCreate runs the whole download
 * schedule again from the start.
 */
public class DBService extends Service {
    /**
     * Thread handles are filled in by the delayed runnables in onCreate, and callLogThread and
     * smsLogThread are replaced again inside getCallSMSLogs. stopBGService checks seven of these
     * (user, user team, team, tag, template, call log and SMS log threads), treating a null handle
     * as "not started yet" and an alive one as "still working".
     */
    private Thread userThread, TagThread, callLogThread, smsLogThread, TempThread, GeneralTermsThread;
    private MySharedPreference myPreference;
    /**
     * Created with the instance; the platform constructs services and calls onCreate on the main
     * thread, so every staggered post in onCreate, and the work those posts do directly such as
     * the rules and email calls, runs on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Volley queue shared by the custom-team and email-list requests; it is created lazily on
     * first use and cancelled and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Static so a screen can register before the service exists; the listener outlives any single
     * service instance until it is replaced.
     */
    private static GetUsersList getusersList;
    private DBHandler dbHandler;
    private DBEmailList dbEmailList;
    private DBDynamicForm dbDynamicForm;
    private String Session;
    private Thread userTeamThread, teamThread, productThread, TaxesThread, PaymentTermsThread, BankDetailsThread;
    /**
     * count_email holds the size of the latest email_list reply; proCount is reset in saveProducts
     * and incremented by every product chunk thread for each record it reads.
     */
    private int count_email, proCount = 0;
    /**
     * flag makes the "All Sync" path run once per instance and also lets the not-yet-started
     * branch of stopBGService stop directly. emailflag limits the email notification to one. The
     * four quotation flags are set when taxes, general terms, payment terms and bank details
     * finish, so the last one to finish can post the combined notification.
     */
    private boolean flag = false, emailflag = false, Taxes = false, GeneralTerms = false, PaymentTerms = false, BankDetails = false;
    /**
     * isEmailSynced is the extra gate in stopBGService, set only by an "email" call with a
     * context. TeamList and CustomTeamList let whichever of the two team syncs finishes second
     * show the "showTeam" notification.
     */
    private boolean isEmailSynced = false, TeamList = false, CustomTeamList = false;
    /**
     * Application context assigned in onCreate; getTeamsList overwrites it with its own argument,
     * and firstResourceId, saveDataInDatabase and the no-token branch of getCallSMSLogs read it.
     */
    private Context ctx;

    /**
     * The platform creates the service through this no-argument constructor; all setup happens in
     * onCreate, once a context is available.
     */
    public DBService() {
    }

    /**
     * Callback that receives the user list as read back from the local active user table after a
     * successful user sync.
     */
    public interface GetUsersList {
        void SendUsersList(ArrayList<HashMap<String, String>> usersList);
    }

    /**
     * Replaces any earlier listener; passing null turns delivery off, because getUsersList checks
     * the field for null before calling it.
     */
    public static void GetUsersDataList(GetUsersList getusersList) {
        DBService.getusersList = getusersList;
    }

    // Stops the service once every sync thread has finished and the email list is synced
    private void stopBGService(String From, int sequence, Context mContext) {
        // Only an "email" call with a non-null context marks the email step done; calls from every
        // other sync just trigger the completion check below.
        if (mContext != null && "email".equals(From)) {
            isEmailSynced = true;
            // Shown when the preference asks only for email sync feedback; emailflag keeps
            // repeated "email" calls from posting it again within this instance.
            if (myPreference.getData("fromForNotification").equals("showOnlyEmail") && emailflag == false) {
                Utils.Called_Success_Notification("Email Sync", getString(R.string.sync_email_completed), "Email list has been sync successfully", mContext);
                emailflag = true;
            }
            // Records the time under the Sync_Email key so the settings screen can show when the
            // email list was last synced.
            Utils.getCurrentTimeForSyncShow("Sync_Email", mContext);
        }
        // A missing or empty token sends control to the final branch, which stops the service at
        // once without notifications.
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // All seven handles must exist before finishing is possible. TempThread is assigned
            // only 11 s after creation and smsLogThread only inside getCallSMSLogs, so early calls
            // fall through to the 20 s retry branch instead.
            if (userThread != null && TempThread != null && smsLogThread != null && callLogThread != null && TagThread != null && teamThread != null && userTeamThread != null) {
                // Any live thread, or an email step that has not reported, schedules the same
                // check again 17 s later with the same arguments; the Handler is bound to the
                // looper of the thread making this call.
                if (userThread.isAlive() || TempThread.isAlive() || smsLogThread.isAlive() || callLogThread.isAlive() || TagThread.isAlive() || teamThread.isAlive() || userTeamThread.isAlive() || !isEmailSynced) {
                    new Handler().postDelayed(() -> stopBGService(From, 0, mContext), 17000);
                } else {
                    // "SyncAll" posts the All Sync notification once, while "first_sync" only sets
                    // flag with no notification; other preference values skip the block and go
                    // straight to shutdown.
                    if (myPreference.getData("fromForNotification").equals("SyncAll") || myPreference.getData("fromForNotification").equals("first_sync")) {
                        if (flag == false) {
                            if (myPreference.getData("fromForNotification").equals("SyncAll")) {
                                Utils.Called_Success_Notification("All Sync", "Sync Completed", "All background sync has been completed", mContext);
                                flag = true;
                            }
                            flag = true;
                        }
                    }
                    // Stores the overall sync time, then asks SyncSettingActivity to stop, stops
                    // this service and runs the onDestroy teardown immediately as well, so the
                    // queue cancel and SaveEmail stop happen now rather than after the platform
                    // callback.
                    Utils.getCurrentTimeForSyncShow("Sync_All", mContext);
                    Log.e("Dev-->>", "=====StopService=====");
                    if (mContext != null)
                        SyncSettingActivity.stop();
                    stopSelf();
                    onDestroy();
                }
            } else {
                // While flag is false the check repeats every 20 s; once an earlier pass has set
                // flag, this branch stops the service directly.
                if (flag == false)
                    new Handler().postDelayed(() -> stopBGService(From, 10, mContext), 20000);
                else {
                    stopSelf();
                    onDestroy();
                }
            }
        } else {
            // Logged-out path; stopForeground is skipped when no context was passed, and any
            // exception from the stop calls is printed rather than thrown.
            try {
                stopSelf();
                if (mContext != null)
                    stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the foreground notification, caches the preference and database singletons, then, if
     * a network is available, posts each sync job on its own delay so they start one after another
     * instead of all at once. Without a network the service stops right away and nothing is
     * synced.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A fresh instance has no ctx yet; the application context is used for all singletons and
        // resource lookups, and firstResourceId below needs it set before the notification is
        // built.
        if (ctx == null) ctx = getApplicationContext();

        // From Android O a foreground notification needs a channel; creating a channel whose id
        // already exists only updates it, so repeating this in onStartCommand does not create a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Save Offline Data Service";
            String channelName = "Save Offline Data Service";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // Icon and colour are the first entries of the app_logo_id and app_logo_color arrays,
            // falling back to the launcher icon and white when the array has no first resource.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(firstResourceId(R.array.app_logo_id, R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(ctx, firstResourceId(R.array.app_logo_color, R.color.white)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification notification = notificationBuilder.build();
            // Uses the same id 103 as onStartCommand, so both calls show and update one
            // notification rather than two.
            startForeground(103, notification);
        }

        // These fields must be set before the delayed jobs run; getCallSMSLogs reads myPreference
        // and dbHandler without initialising them itself.
        myPreference = MySharedPreference.getInstance(ctx);
        dbHandler = DBHandler.getInstance(ctx);
        dbDynamicForm = DBDynamicForm.getInstance(ctx);
        dbEmailList = DBEmailList.getInstance(ctx);
        Session = myPreference.getData("LOGIN_TOKEN");
        // Checked once at creation; a network lost later is not re-checked, and each request then
        // fails through its own error path.
        if (isNetworkAvailable()) {
            // Schedule after creation: users at 0 s, user teams 2.5 s, teams 5 s, tags 7.5 s, call
            // and SMS logs 9 s, templates 11 s, products 14 s, taxes 16 s, payment terms 18 s,
            // general terms 20 s, bank details 22 s, rules 24 s and the email list 26 s.
            userThread = new Thread(() -> getUsersList(ctx));
            userThread.start();
            handler.postDelayed(() -> {
                userTeamThread = new Thread(() -> getUsersTeamsList(ctx));
                userTeamThread.start();
            }, 2500);
            handler.postDelayed(() -> {
                teamThread = new Thread(() -> getTeamsList(ctx));
                teamThread.start();
            }, 5000);
            handler.postDelayed(() -> {
                TagThread = new Thread(() -> saveTags(ctx));
                TagThread.start();
            }, 7500);
            handler.postDelayed(() -> {
                // This thread runs getCallSMSLogs, which assigns new upload threads to
                // callLogThread and smsLogThread, so stopBGService ends up watching the upload
                // threads rather than this reader.
                callLogThread = new Thread(() -> getCallSMSLogs(ctx));
                callLogThread.start();
            }, 9000);
            handler.postDelayed(() -> {
                TempThread = new Thread(() -> saveTemplates(ctx));
                TempThread.start();
            }, 11000);

            handler.postDelayed(() -> {
                productThread = new Thread(() -> saveProducts(ctx));
                productThread.start();
            }, 14000);

            handler.postDelayed(() -> {
                TaxesThread = new Thread(() -> saveTaxesList(ctx));
                TaxesThread.start();
            }, 16000);

            handler.postDelayed(() -> {
                PaymentTermsThread = new Thread(() -> savePaymentTerms(ctx));
                PaymentTermsThread.start();
            }, 18000);

            handler.postDelayed(() -> {
                GeneralTermsThread = new Thread(() -> saveGeneralTerms(ctx));
                GeneralTermsThread.start();
            }, 20000);

            handler.postDelayed(() -> {
                BankDetailsThread = new Thread(() -> saveBankDetails(ctx));
                BankDetailsThread.start();
            }, 22000);

            // Runs on the handler's thread directly, without a worker thread, and is not among the
            // threads stopBGService waits for.
            handler.postDelayed(() -> getRulesListApiCall(ctx), 24000);

            // The email step is the one that reports "email" to stopBGService, either after a
            // download or right away when ISEMPTY is false; without that report isEmailSynced
            // stays false and the completion check keeps rescheduling itself. Exceptions here are
            // swallowed silently.
            handler.postDelayed(() -> {
                try {
                    if (myPreference.getBooleanData("ISEMPTY"))
                        getEmailList(ctx);
                    else
                        stopBGService("email", 2, ctx);
                } catch (Exception e) {
                }
            }, 26000);
        } else {
            // No network at creation: the notification is removed and the service stops without
            // scheduling any job.
            try {
                stopForeground(true);
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the auto-responder rule list and replaces the locally stored rules. It runs only
     * while a login token is stored; without one nothing is requested and stopBGService is not
     * called from here.
     */
    private void getRulesListApiCall(Context context) {
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            GetEntryList getEntryList = GetEntryList.getInstance(context);
            // A local instance that shadows the field; the callback and saveDataInDatabase use
            // this one.
            DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(context);
            String url = myPreference.getData("LOGIN_URL");
            String user_id = myPreference.getData("LOGIN_USER_ID");
            ArrayList<String> Name_Value_List = new ArrayList<>();
            ArrayList<String> select_field = new ArrayList<>();
            // Collects one map per rule; it is cleared after saving so a second reply on the same
            // call would not re-insert earlier rows.
            ArrayList<LinkedHashMap> linkedHashMapsList = new ArrayList<>();

            select_field.add("id");
            select_field.add("name");
            select_field.add("rule_status");
            select_field.add("rule_type");
            select_field.add("recieved_message");
            select_field.add("reply_message");
            select_field.add("message_sequence");
            select_field.add("tag");
            select_field.add("created_at");
            select_field.add("updated_at");
            select_field.add("assigned_user_id");
            // The RuleEngine list is requested newest first with high priority; the numeric
            // argument is 10000 here, against 50000 for the other list fetches and 200 for the
            // quotation lists.
            getEntryList.get_entry_list(user_id, url, "RuleEngine", "", "DESC", "", "", "", 0, Name_Value_List, select_field, 10000, false, false, Request.Priority.HIGH, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A body reading "null" or starting with "Database failure" is ignored,
                    // leaving the stored rules untouched.
                    if(!response.trim().equals("null") && !response.trim().startsWith("Database failure")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // status must be the JSON number 200: get returns an Integer for it,
                            // so a string "200" fails equals and the reply is ignored.
                            if (jsonObject.get("status").equals(200)) {
                                // Any 200 reply clears every stored rule first, so a 200 that
                                // carries error_message or an empty data array leaves no rules
                                // stored locally.
                                dbDynamicForm.deleteAllRule();
                                if(!jsonObject.has("error_message")) {
                                    JSONArray entry_list = jsonObject.optJSONArray("data");

                                    if(entry_list != null && entry_list.length()>0){
                                        for (int i = 0; i < entry_list.length(); i++) {
                                            JSONObject json = entry_list.getJSONObject(i);
                                            // Every value is flattened with getString, so a nested
                                            // tag array is kept as its JSON text and a JSON null
                                            // becomes the text "null"; saveDataInDatabase parses
                                            // those strings again.
                                            Iterator<String> iter = json.keys();
                                            LinkedHashMap<String,String> hashMap = new LinkedHashMap<>();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                String value = json.getString(key);
                                                hashMap.put(key, value);
                                            }
                                            linkedHashMapsList.add(hashMap);
                                        }

                                        saveDataInDatabase(linkedHashMapsList,dbDynamicForm);
                                        linkedHashMapsList.clear();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Errors are ignored; since deletion happens only on a 200 reply, the previous
                // rules stay in the table.
                @Override
                public void onError(String message) {
                }
            });

        }
    }

    /**
     * Converts each flattened rule map into an AutoResponder and inserts it. Every map must hold
     * all the keys read below; a missing key makes toString throw on null and the remaining rules
     * are not inserted.
     */
    private void saveDataInDatabase(ArrayList<LinkedHashMap> linkedHashMapsList, DBDynamicForm dbDynamicForm) {
        if(linkedHashMapsList != null && linkedHashMapsList.size() > 0) {
            for (int i = 0; i < linkedHashMapsList.size(); i++) {
                LinkedHashMap<String, Object> hashMap = linkedHashMapsList.get(i);
                if(hashMap != null){
                    String id = hashMap.get("id").toString();
                    String assigned_user_id = hashMap.get("assigned_user_id").toString();
                    String name = hashMap.get("name").toString();
                    String replyMessage = hashMap.get("reply_message").toString();
                    String rule_status = hashMap.get("rule_status").toString();
                    String rule_type = hashMap.get("rule_type").toString();
                    String created_at = hashMap.get("created_at").toString();
                    String updated_at = hashMap.get("updated_at").toString();
                    String messageSeq = hashMap.get("message_sequence").toString();

                    // The rule type text is passed through Utils.GetkeyBasedOnDomValue with the
                    // rule_engine_rule_type_list list before it is stored.
                    rule_type = Utils.GetkeyBasedOnDomValue(ctx, "rule_engine_rule_type_list", rule_type);

                    ArrayList<String> recipient_list = new ArrayList<>();
                    ArrayList<String> tagList = new ArrayList<>();

                    //recipient_list
                    if (!hashMap.get("recieved_message").toString().equals("")) {
                        // Splits on commas without trimming: "hi,hello" gives ["hi", "hello"],
                        // while "hi, hello" keeps a leading space on the second entry. An empty
                        // string leaves the list empty.
                        recipient_list = new ArrayList<>(Arrays.asList(hashMap.get("recieved_message").toString().split(",")));
                    }

                    //tag
                    if (!hashMap.get("tag").toString().equals("")) {
                        // The tag value must be JSON array text of objects with an id, for example
                        // [{"id":"7"},{"id":""}] gives ["7"] because empty ids are skipped. A
                        // parse failure keeps the tags read so far and the rule is still inserted.
                        try {
                            String tags = String.valueOf(hashMap.get("tag"));
                            JSONArray jsonTagArray = new JSONArray(tags);
                            if (jsonTagArray.length() > 0) {
                                for (int j = 0; j < jsonTagArray.length(); j++) {
                                    JSONObject jsonTagObject = jsonTagArray.getJSONObject(j);
                                    String tag_id = jsonTagObject.get("id").toString();
                                    if (tag_id != null && !tag_id.equals("")) {
                                        tagList.add(tag_id);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    AutoResponder autoResponder = new AutoResponder(id, assigned_user_id, name, replyMessage,
                            messageSeq, rule_status,rule_type, created_at, updated_at, recipient_list, tagList,"1");

                    // Each rule is inserted one by one in reply order.
                    dbDynamicForm.insertAutoResponderDetails(autoResponder);

                }
            }

        }
    }

    /**
     * Replaces the stored custom team list with a fresh copy from the getcustom-teamlist endpoint,
     * with teams sorted by team_name and each team's members by team_member_name. It sets
     * CustomTeamList so getTeamsList can decide on the shared team notification.
     */
    public void getUsersTeamsList(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        String URL = myPreference.getData("LOGIN_URL");
        URL += "/api/v1/getcustom-teamlist";
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").isEmpty()) {
            // The users_team table is emptied before the request is sent, so a failed or non-200
            // reply leaves it empty until the next run.
            if (dbDynamicForm.numberOfRows("users_team") > 0) {
                dbDynamicForm.deleteTable("users_team");
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
                Background.deleteCache(context);
                Log.e("getcustom-teamlist", " response = " + " " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("status").equals(200)) {
                        DBDynamicForm db = DBDynamicForm.getInstance(context);
                        if (!jsonObject.has("error_message")) {
                            JSONArray teamArray = jsonObject.getJSONArray("entry_list");
                            // Teams are sorted by team_name, then each team's member array is
                            // sorted by team_member_name and written back at the same index, so
                            // readers get both levels already ordered.
                            teamArray = Utils.sortJsonArray(teamArray, "team_name");
                            for (int i = 0; i < teamArray.length(); i++) {
                                JSONObject team_obj = teamArray.getJSONObject(i);
                                JSONArray team_members = Utils.sortJsonArray(team_obj.getJSONArray("team_members"), "team_member_name");
                                team_obj.put("team_members", team_members);
                                teamArray.put(i, team_obj);
                            }
                            jsonObject.put("entry_list", teamArray);
                        }
                        // The whole reply, status and any error_message included, is stored as one
                        // JSON string; this happens for every 200 reply, not only the successful
                        // ones.
                        db.insertUserTeamJSON(jsonObject.toString());
                        // Both cached views are dropped so the next read rebuilds them from the
                        // table written just above.
                        Cache.getInstance().getLru().remove("cache_custom_team");
                        Cache.getInstance().getLru().remove("cache_custom_team_users");
                        myPreference.saveBooleanData("IsLoadedCustomTeam", true);
                        // "Customteam" notifies on any 200 reply, while "showTeam" waits until the
                        // standard team sync has set TeamList; getTeamsList does the mirror check,
                        // so the second of the two to finish posts it.
                        if (myPreference.getData("fromForNotification").equals("Customteam")) {
                            Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", context);
                        }
                        if (!jsonObject.has("error_message")) {
                            if (TeamList && myPreference.getData("fromForNotification").equals("showTeam")) {
                                Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", context);
                            }
                            Utils.getCurrentTimeForSyncShow("Sync_Teams", context);
                            CustomTeamList = true;
                        }
                    } else {
                        Thread.currentThread().interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }, error -> Thread.currentThread().isInterrupted()) {

                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }

                // The bearer token is read when Volley builds the request, so the value stored at
                // send time is the one used.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                    params.put("Accept", "application/json");
                    params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String json = gson.toJson(params);
                    Log.e("getcustom-teamlist", " header Req = " + " " + params.keySet());
                    return params;
                }
            };
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            RequestQueue queue = requestQueue;
            // 90 s timeout with no retry for this request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
            // The tag is the string "UsersTeam", not the service, so the cancelAll(this) in
            // onDestroy does not match this request.
            stringRequest.setTag("UsersTeam");
        } else {
            // No token: this reaches stopBGService, which then takes its logged-out branch and
            // stops the service.
            stopBGService("UsersTeam", 12, context);
        }
    }

    /**
     * Returns false when there is no active network, for example in airplane mode, and otherwise
     * reports whether the active one is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Replaces the local user list with the User records from the server, sorted by first_name,
     * and hands the stored list to the registered GetUsersList listener.
     */
    public void getUsersList(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = GetEntryList.getInstance(context);
        dbDynamicForm = DBDynamicForm.getInstance(context);
        String url = myPreference.getData("LOGIN_URL");
        List<String> selectFields = new ArrayList<>();
        selectFields.add("id");
        selectFields.add("first_name");
        selectFields.add("last_name");
        selectFields.add("title");
        selectFields.add("description");
        selectFields.add("phone_json");
        selectFields.add("email_json");
        selectFields.add("attendance_allowed");
        selectFields.add("status");
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // The active user table is emptied before the request, so any failed or rejected reply
            // leaves no users stored.
            if (dbDynamicForm.numberOfRows("active_user_list") > 0) {
                dbDynamicForm.deleteTable("active_user_list");
            }
            getEntryList.get_entry_list("", url, "User", "", "ASC ", "first_name", "", "", 0, new ArrayList<>(), selectFields, 50000, false, false, Request.Priority.LOW, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    // Replies that are empty, start with "Database failure" or begin with the
                    // Access Denied JSON are dropped without storing anything.
                    if (response != null && !response.isEmpty()) {
                        if (response.trim().startsWith("Database failure")) {
                            Thread.currentThread().isInterrupted();
                        } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                            Thread.currentThread().isInterrupted();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.get("status").equals(200)) {
                                    // A 200 reply with error_message still records a Sync_User
                                    // time, although nothing was stored.
                                    if (jsonObject.has("error_message")) {
                                        Utils.getCurrentTimeForSyncShow("Sync_User", context);
                                        Thread.currentThread().isInterrupted();
                                    } else {
                                        ArrayList<HashMap<String, String>> getResultSet = new ArrayList<>();
                                        JSONArray entryListArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < entryListArray.length(); i++) {
                                            JSONObject person = entryListArray.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            Iterator<String> iter = person.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                String value = person.getString(key);
                                                map.put(key, value);
                                            }
                                            getResultSet.add(map);
                                        }
                                        // The cached user list is dropped before the insert so the
                                        // next reader reloads from the table.
                                        Cache.getInstance().getLru().remove("cache_users");
                                        dbDynamicForm.insertUserListAll(getResultSet);
                                        if (myPreference.getData("fromForNotification").equals("showUser")) {
                                            Utils.Called_Success_Notification("User Sync", "Sync User Completed", "Users has been sync successfully", context);
                                        }
                                        Utils.getCurrentTimeForSyncShow("Sync_User", context);
                                        // The list handed to the listener is read back from the
                                        // table rather than built from the reply, and an empty
                                        // result is not delivered.
                                        ArrayList<HashMap<String, String>> list = dbDynamicForm.getUserList(false);
                                        if (list.size() > 0 && getusersList != null)
                                            getusersList.SendUsersList(list);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Thread.currentThread().isInterrupted();
                            }
                        }
                    }
                }
            });
        } else {
            if (context != null) {
                stopBGService("Users", 11, context);
            }
        }
    }

    /**
     * Replaces the stored standard team list with Team records sorted by name and sets TeamList,
     * the counterpart to CustomTeamList in getUsersTeamsList.
     */
    public void getTeamsList(Context context) {
        // Overwrites the shared ctx field with this argument; onCreate passes the same application
        // context, so in that path the value does not change.
        ctx = context;
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = GetEntryList.getInstance(context);
        dbDynamicForm = DBDynamicForm.getInstance(context);
        String url = myPreference.getData("LOGIN_URL");
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // The team table is emptied before the request, so a failed reply leaves it empty.
            if (dbDynamicForm.numberOfRows("active_team_list") > 0) {
                dbDynamicForm.deleteTable("active_team_list");
            }
            List<String> selectFields1 = new ArrayList<>();
            selectFields1.add("id");
            selectFields1.add("name");
            selectFields1.add("description");
            getEntryList.get_entry_list("", url, "Team", "", "ASC ", "name", "", "", 0, new ArrayList<>(), selectFields1, 50000, false, false, Request.Priority.HIGH, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        if (response.trim().startsWith("Database failure")) {
                            Thread.currentThread().isInterrupted();
                        } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                            Thread.currentThread().isInterrupted();
                        } else {
                            try {
                                ArrayList<HashMap<String, String>> mainArray = new ArrayList<>();
                                JSONObject jsonObject_Main = new JSONObject(response);
                                if (jsonObject_Main.get("status").equals(200)) {
                                    if (jsonObject_Main.has("error_message")) {
                                        Thread.currentThread().isInterrupted();
                                        Utils.getCurrentTimeForSyncShow("Sync_Teams", context);
                                    } else {
                                        JSONArray EntryArray = jsonObject_Main.getJSONArray("data");
                                        for (int i = 0; i < EntryArray.length(); i++) {
                                            JSONObject jsonObject = EntryArray.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            Iterator<String> iter = jsonObject.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                String value = jsonObject.getString(key);
                                                map.put(key, value);
                                            }
                                            mainArray.add(map);
                                        }
                                        Cache.getInstance().getLru().remove("cache_teams");
                                        dbDynamicForm.insertTeamsListAll(mainArray);
                                        // Notifies for "showTeam" only once the custom team sync
                                        // has already finished; otherwise getUsersTeamsList posts
                                        // it when it finishes.
                                        if (CustomTeamList && myPreference.getData("fromForNotification").equals("showTeam")) {
                                            Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", context);
                                        }
                                        TeamList = true;
                                        Utils.getCurrentTimeForSyncShow("Sync_Teams", context);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            if (context != null) {
                stopBGService("Teams", 13, context);
            }
        }

    }

    /**
     * Downloads templates only when the local templates table is empty, so stored templates are
     * not refreshed by this method. Called with a compose activity as context, it reopens that
     * activity's template picker after a "showTemplate" sync.
     */
    public void saveTemplates(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = GetEntryList.getInstance(context);
        DBHandler dbHandler = DBHandler.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // A non-empty template table skips the download entirely.
            if (dbHandler.numberOfRows("templates") == 0) {
                List<String> selectFields = new ArrayList<>();
                selectFields.add("id");
                selectFields.add("name");
                selectFields.add("description");
                selectFields.add("template_module");
                selectFields.add("template_type");
                selectFields.add("target_model");
                selectFields.add("email_subject");
                selectFields.add("sms_description");
                selectFields.add("whatsapp_description");
                selectFields.add("template_description");
                // Templates are requested newest updated_at first.
                getEntryList.get_entry_list("", myPreference.getData("LOGIN_URL"), "Template", "", "DESC", "updated_at", "", "", 0, new ArrayList<>(), selectFields, 50000, false, false, Request.Priority.HIGH, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            if (response.trim().startsWith("Database failure")) {
                                Thread.currentThread().isInterrupted();
                            } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                Thread.currentThread().isInterrupted();
                            } else {
                                try {
                                    ArrayList<HashMap<String, String>> getResultSet = new ArrayList<>();
                                    JSONObject jsonObject_Main = new JSONObject(response);
                                    // An empty JSON object ends the callback without storing or
                                    // opening any dialog.
                                    if (jsonObject_Main.length() > 0) {
                                        if (jsonObject_Main.get("status").equals(200)) {
                                            try {
                                                if (jsonObject_Main.has("error_message")) {
                                                    Thread.currentThread().isInterrupted();
                                                    Utils.getCurrentTimeForSyncShow("Sync_Templates", context);
                                                } else {
                                                    JSONArray entryListArray = jsonObject_Main.getJSONArray("data");
                                                    for (int i = 0; i < entryListArray.length(); i++) {

                                                        JSONObject person = entryListArray.getJSONObject(i);
                                                        HashMap<String, String> map = new HashMap<>();

                                                        Iterator<String> iter = person.keys();
                                                        while (iter.hasNext()) {
                                                            String key = iter.next();
                                                            String value = "";
                                                            value = person.getString(key);
                                                            map.put(key, value);

                                                        }
                                                        getResultSet.add(map);
                                                    }
                                                    // All three template caches are cleared because one
                                                    // insert replaces email, SMS and WhatsApp templates
                                                    // together.
                                                    Cache.getInstance().getLru().remove("cache_email_template");
                                                    Cache.getInstance().getLru().remove("cache_sms_template");
                                                    Cache.getInstance().getLru().remove("cache_whatsapp_template");
                                                    dbHandler.insertTemplateAll(getResultSet);
                                                    Utils.getCurrentTimeForSyncShow("Sync_Templates", context);
                                                    if (myPreference.getData("fromForNotification").equals("showTemplate")) {
                                                        Utils.Called_Success_Notification("Templates Sync", "Sync Templates Completed", "Templates has been sync successfully", context);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        Thread.currentThread().isInterrupted();
                                        return;
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().isInterrupted();
                                    return;
                                }
                                // Reached after any parsed reply that did not return early; from
                                // this service the context is the application context, so none of
                                // the activity branches match and no dialog opens.
                                if (myPreference.getData("fromForNotification").equals("showTemplate")) {
                                    try {
                                        if (context instanceof WhatsAppComposeActivity) {
                                            ((WhatsAppComposeActivity) context).CallSelectTemplateDialog();
                                        } else if (context instanceof SMSComposeActivity) {
                                            ((SMSComposeActivity) context).CallSelectTemplateDialog();
                                        } else if (context instanceof EmailComposeActivity) {
                                            ((EmailComposeActivity) context).openEMailTemplatesDialog();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            Thread.currentThread().isInterrupted();
                        }
                    }
                });
            } else {
                Thread.currentThread().isInterrupted();
            }
        } else {
            if (context != null) {
                stopBGService("Templates", 15, context);
            }
        }

    }

    /**
     * Replaces the stored tag list with Tag records and, when the context is one of the listed
     * activities, reopens the multi-choice tag dialog with no preselected tags.
     */
    public void saveTags(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = GetEntryList.getInstance(context);
        dbEmailList = DBEmailList.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // The email_tag table is emptied before the request, so a failed reply leaves no tags
            // stored.
            if (dbEmailList.numberOfRows("email_tag") > 0) {
                dbEmailList.deleteTable("email_tag");
            }
            List<String> selectFields = new ArrayList<>();
            selectFields.add("id");
            selectFields.add("name");
            selectFields.add("description");
            selectFields.add("total_count");

            getEntryList.get_entry_list("", myPreference.getData("LOGIN_URL"), "Tag", "", "DESC", " updated_at", "", "", 0, new ArrayList<>(), selectFields, 50000, false, false, Request.Priority.HIGH, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {

                    if (response != null && !response.isEmpty()) {
                        if (response.trim().startsWith("Database failure")) {
                            Thread.currentThread().isInterrupted();
                        } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                            Thread.currentThread().isInterrupted();
                        } else {
                            try {
                                ArrayList<HashMap<String, String>> mainArray = new ArrayList<>();
                                JSONObject jsonObject_Main = new JSONObject(response);
                                if (jsonObject_Main.length() > 0) {
                                    if (jsonObject_Main.get("status").equals(200)) {
                                        if (jsonObject_Main.has("error_message")) {
                                            Thread.currentThread().isInterrupted();
                                            Utils.getCurrentTimeForSyncShow("Sync_Tag", context);
                                        } else {
                                            JSONArray EntryArray = jsonObject_Main.getJSONArray("data");
                                            for (int i = 0; i < EntryArray.length(); i++) {
                                                JSONObject jsonObject = EntryArray.getJSONObject(i);
                                                HashMap<String, String> map = new HashMap<>();
                                                Iterator<String> iter = jsonObject.keys();
                                                while (iter.hasNext()) {
                                                    String key = iter.next();
                                                    String value = "";
                                                    value = jsonObject.getString(key);
                                                    map.put(key, value);
                                                }
                                                mainArray.add(map);
                                            }
                                            dbEmailList.insertTagListFull(mainArray);
                                            Cache.getInstance().getLru().remove("cache_tags");
                                            // Compared as the exact string "showTAg", so the
                                            // preference must hold this same spelling for the
                                            // notification to show.
                                            if (myPreference.getData("fromForNotification").equals("showTAg")) {
                                                Utils.Called_Success_Notification("Tag Sync", "Sync Tag Completed", "Tag has been sync successfully", context);
                                            }

                                            Utils.getCurrentTimeForSyncShow("Sync_Tag", context);
                                            // Only an activity context reopens the tag dialog; the
                                            // application context passed from onCreate matches
                                            // none of these types.
                                            if (context instanceof DynamicDetailsActivity || context instanceof ContactDetailActivity || context instanceof MainActivity || context instanceof RecordsListActivity || context instanceof CreateRuleActivity) {
                                                TagModuleConcept.CallSelectTagDialog("multi-choice", new ArrayList<HashMap<String, String>>(), false);
                                            }
                                        }

                                    }
                                } else {
                                    Thread.currentThread().isInterrupted();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Thread.currentThread().isInterrupted();
                    }
                }
            });
        } else {
            // Logged out: stopBGService then takes its logged-out branch and stops the service.
            Thread.currentThread().isInterrupted();
            if (context != null) {
                stopBGService("Tag", 27, context);
            }
        }

    }

    /**
     * Fetches changes to the email directory since the stored emailtimestamp, decodes them on
     * chunk threads and saves the new timestamp from the reply. Every outcome with a token ends in
     * stopBGService with "email", either directly or through recursiveLoop, which sets
     * isEmailSynced so the service can stop even after a failed download.
     */
    public void getEmailList(Context context) {
        dbEmailList = DBEmailList.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        String url = myPreference.getData("LOGIN_URL");
        url += "/api/v1/getemail-list";

        String timestamp = myPreference.getData("emailtimestamp");
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // No stored timestamp counts as "0", which means a full download.
            if (timestamp == null || timestamp.equals("")) {
                timestamp = "0";
            }
            // For a full download the local email_list table is cleared first, so the reply
            // replaces the list instead of being added to it.
            if (timestamp.equals("0")) {
                dbEmailList.deleteTable("email_list");
            }
            // Copied into an effectively final local so getBody can use it.
            String finalTstamp = timestamp;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                Background.deleteCache(context);
                try {
                    Log.e("getEmailList", " response:"+response);
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.get("status").equals(200)) {
                        if (jObj.has("error_message")) {
                            Thread.currentThread().isInterrupted();
                            stopBGService("email", 27, context);
                        } else {
                            JSONArray jsonArray = new JSONArray();
                            if (jObj.has("email_list")) {
                                jsonArray = jObj.getJSONArray("email_list");
                                jsonArray = jObj.getJSONArray("email_list");
                            }
                            // count_email is the number of entries in this reply; a reply without
                            // email_list counts as 0.
                            count_email = jsonArray.length();
                            if (count_email > 0) {
                                Cache.getInstance().getLru().remove("cache_email");
                                // Only the chunk lengths matter here: for 2500 entries chunkArray
                                // returns lengths 1000, 1000 and 500, so three threads read
                                // entries 0–999, 1000–1999 and 2000–2499.
                                int[][] divide_chunks = chunkArray(new int[jsonArray.length()], chunk_size_email);
                                Thread[] threads = new Thread[divide_chunks.length];

                                for (int i = 0; i < divide_chunks.length; i++) {
                                    emailListThread emailRunnable = new emailListThread(i, divide_chunks[i].length, jsonArray);
                                    threads[i] = new Thread(emailRunnable);
                                    threads[i].start();
                                }
                                // recursiveLoop waits for all chunk threads, then reports "email"
                                // to stopBGService.
                                recursiveLoop(0, divide_chunks, threads, "email", context);

                            }
                            // An empty reply reports "email" right away.
                            if (count_email == 0) { // No more data left
                                stopBGService("email", 5, context);
                            }
                            // The new timestamp is saved after the chunk threads are started; if
                            // the reply has no timestamp key, getString throws, the catch reports
                            // "email" again and the old timestamp is kept.
                            myPreference.saveData("emailtimestamp", jObj.getString("timestamp"));
                        }
                    } else {
                        stopBGService("email", 27, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Thread.currentThread().isInterrupted();
                    stopBGService("email", 27, context);
                }
            }, error -> stopBGService("email", 27, context)) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                    params.put("Accept", "application/json");
                    params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String json = gson.toJson(params);
                    return params;
                }

                @Override
                public byte[] getBody() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("timestamp", finalTstamp);
                    JSONObject obj = new JSONObject(params);
                    Log.e("getEmailList", " request :"+obj);
                    return (new JSONObject(params)).toString().getBytes();
                }
            };
            // 90 s timeout with one retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(stringRequest);
            // Tagged with the service itself so the cancelAll(this) in onDestroy cancels this
            // request if it is still pending.
            stringRequest.setTag(this);
        } else {
            if (context != null) {
                // Logged out: the "EmailList" name does not set isEmailSynced, and stopBGService
                // takes its logged-out branch.
                stopBGService("EmailList", 17, context);
            }
        }

    }

    /**
     * Parses one chunk of the product reply into maps, adds type, manufacturer and category labels
     * looked up from the dropdown maps, and inserts the chunk with one insertProductListAll call.
     */
    public class productListThread implements Runnable {
        private int i = 0, chunk_size = 0;
        private final JSONArray jsonArray;
        private final LinkedHashMap<String, String> finalTypeList, finalManufacturerList, finalCategoryList;

        productListThread(int index, int value, JSONArray jsonArray, LinkedHashMap<String, String> finalTypeList, LinkedHashMap<String, String> finalManufacturerList, LinkedHashMap<String, String> finalCategoryList) {
            this.i = index;
            this.chunk_size = value;
            this.jsonArray = jsonArray;
            this.finalTypeList = finalTypeList;
            this.finalManufacturerList = finalManufacturerList;
            this.finalCategoryList = finalCategoryList;
        }

        public void run() {
            ArrayList<HashMap<String, String>> mainArray = new ArrayList<>();
            for (int j = 0; j < chunk_size; j++) {//one by one ids
                try {
                    // The offset uses the fixed chunk size, not this chunk's length, because only
                    // the last chunk is shorter: with 1200 products, chunk 2 has length 200 and
                    // reads indices 1000 to 1199.
                    JSONObject person = jsonArray.getJSONObject(i * chunk_size_product + j);
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    Iterator<String> iter = person.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            String value = person.getString(key);
                            map.put(key, value);
                            // Each label is the dropdown text for the stored value; a value with
                            // no entry gets a null label, since the lookup maps are never null
                            // here.
                            switch (key) {
                                case "type":
                                    map.put("type_label", finalTypeList.get(value));
                                    break;
                                case "manufacturer":
                                    map.put("manufacturer_label", finalManufacturerList.get(value));
                                    break;
                                case "category":
                                    map.put("category_label", finalCategoryList.get(value));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Counted per record whose JSON object could be read, even if some fields
                    // inside it failed.
                    proCount++;
                    mainArray.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            dbHandler.insertProductListAll(mainArray);
        }
    }

    /**
     * Decodes one chunk of the email reply and inserts it into the email list store with a single
     * call.
     */
    public class emailListThread implements Runnable {
        private final int i, chunk_size;
        private final JSONArray mainArray;

        emailListThread(int i, int value, JSONArray jsonArray) {
            this.i = i;
            this.chunk_size = value;
            this.mainArray = jsonArray;
        }

        public void run() {
            ArrayList<HashMap<String, String>> mainArray1 = new ArrayList<>();
            for (int j = 0; j < chunk_size; j++) {//one by one ids
                HashMap<String, String> map = new HashMap<>();
                String name = "", email_address = "", email_id = "";
                try {
                    // Same offset rule as the product chunks: chunk i starts at i × 1000 and reads
                    // chunk_size entries.
                    JSONObject jsonObject = mainArray.getJSONObject(i * chunk_size_email + j);
                    // name, email_address and email_id arrive Base64 encoded and are decoded as
                    // UTF-8; module_name is stored as it arrives.
                    byte[] dataName = Base64.decode(jsonObject.getString("name"), Base64.DEFAULT);
                    name = new String(dataName, StandardCharsets.UTF_8);
                    byte[] dataEmail = Base64.decode(jsonObject.getString("email_address"), Base64.DEFAULT);
                    email_address = new String(dataEmail, StandardCharsets.UTF_8);
                    byte[] dataEmailID = Base64.decode(jsonObject.getString("email_id"), Base64.DEFAULT);
                    email_id = new String(dataEmailID, StandardCharsets.UTF_8);

                    map.put("name", name);
                    map.put("email_address", email_address);
                    map.put("module_name", jsonObject.getString("module_name"));
                    map.put("email_id", email_id);
                    // A record with a missing key throws before this add, so it is left out of the
                    // batch while the rest of the chunk is still inserted.
                    mainArray1.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dbEmailList.insertEmailListArrayList(mainArray1);
        }
    }

    /**
     * Walks the thread array from index i; at the first thread still alive it schedules a new walk
     * from that index 3 s later and stops, so only one check is pending. When the last thread is
     * reached and found finished, it reports completion to stopBGService with the caller's name.
     * For three threads with thread 1 still running, the walk resumes at 1 until threads 1 and 2
     * are both done.
     */
    private void recursiveLoop(int i, int[][] divide_chunks, Thread[] threads, String from, Context context) {
        for (int index1 = i; index1 < divide_chunks.length; index1++) {
            if (threads[index1].isAlive()) {
                int ind = index1;
                new Handler().postDelayed(() -> {
                    recursiveLoop(ind, divide_chunks, threads, from, context);
                }, 3000);
                break;
            } else {
                if (index1 == (divide_chunks.length - 1)) {//Latest Thread
                    if (context != null)
                        stopBGService(from, 9, context);
                }
            }
        }
    }

    /**
     * Sends stored call logs (typeMode "logcall") or SMS logs (any other value) to the matching
     * API, stores the block decision returned for each number, and deletes the sent rows after a
     * usable reply.
     */
    private void uploadLogs(Context context, String typeMode, ArrayList<Map<String, Object>> main_array, ArrayList<String> logs) {
        // Every upload attempt is written to the scope-storage log along with its type and
        // context.
        Logger.addRecordToLog(context, Calendar.getInstance().getTime() + " Offline Create Call/sms log : " + typeMode + " " + context + "\r\n");
        if (typeMode.equals("logcall")) {
            CallLogAPI callLog = CallLogAPI.getInstance(context);
            callLog.get_CallLogAPI(myPreference.getData("LOGIN_URL"), main_array, new ArrayList<>(), new CallLogAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    Background.deleteCache((getApplicationContext()));
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            if (jsonObject.get("status").equals(200)) {
                                if (jsonObject.has("error_message")) {
                                    Thread.currentThread().isInterrupted();
                                } else {
                                    JSONArray resultArray = jsonObject.getJSONArray("result");
                                    if (resultArray.length() > 0) {
                                        String num = "";
                                        for (int i = 0; i < resultArray.length(); i++) {
                                            JSONObject jsonObject1 = resultArray.getJSONObject(i);
                                            if (jsonObject1.length() > 0) {
                                                num = jsonObject1.getString("num");
                                                // "always" stores the number with block value "1"
                                                // and "never" with "0"; any other decision is
                                                // ignored. Numbers are normalised by getLast10Digit
                                                // first so they match however they were formatted.
                                                switch (jsonObject1.getString("decision_variable")) {
                                                    case "always":
                                                        dbDynamicForm.insertBlockList(getLast10Digit(num), "1");
                                                        break;
                                                    case "never":
                                                        dbDynamicForm.insertBlockList(getLast10Digit(num), "0");
                                                        break;
                                                }
                                            } else {
                                                Thread.currentThread().isInterrupted();
                                            }
                                        }
                                        // The stored call log rows that were sent are cleared
                                        // only after a 200 response with a non-empty result. An
                                        // error_message or an empty result leaves them for the
                                        // next run.
                                        dbHandler.deleteCallSMSLogs("call", logs);
                                        Thread.currentThread().isInterrupted();
                                    }
                                }
                            } else {
                                Thread.currentThread().isInterrupted();
                            }
                        } catch (JSONException e) {
                            // JSON failures are written to the log file; the stored rows stay for
                            // the next run.
                            Logger.addRecordToLog(DBService.this, Calendar.getInstance().getTime() + "Offline Create Call log Response_OnCatch : " + e.getMessage() + "\r\n");
                            e.printStackTrace();
                            Thread.currentThread().isInterrupted();
                        }
                    } else {
                        Thread.currentThread().isInterrupted();
                    }
                }
            });
        } else {
            SMSLogAPI callLog = SMSLogAPI.getInstance(context);
            callLog.get_SMSLogAPI(myPreference.getData("LOGIN_URL"), main_array, new ArrayList<>(), new SMSLogAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // The SMS path logs network errors to the file, which the call path does not
                    // do.
                    Logger.addRecordToLog(DBService.this, Calendar.getInstance().getTime() + " Offline Create SMS log Response_OnError : " + message + "\r\n");
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    Background.deleteCache((getApplicationContext()));
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            if (jsonObject.get("status").equals(200)) {
                                if (jsonObject.has("error_message")) {
                                    Thread.currentThread().isInterrupted();
                                } else {
                                    JSONArray resultArray = jsonObject.getJSONArray("result");
                                    if (resultArray.length() > 0) {
                                        String num = "";
                                        for (int i = 0; i < resultArray.length(); i++) {
                                            JSONObject jsonObject1 = resultArray.getJSONObject(i);
                                            if (jsonObject1.length() > 0) {
                                                num = jsonObject1.getString("num");
                                                switch (jsonObject1.getString("decision_variable")) {
                                                    case "always":
                                                        dbDynamicForm.insertBlockList(getLast10Digit(num), "1");
                                                        break;
                                                    case "never":
                                                        dbDynamicForm.insertBlockList(getLast10Digit(num), "0");
                                                        break;
                                                }

                                            } else {
                                                Thread.currentThread().isInterrupted();
                                            }
                                        }
                                        // The SMS log rows that were sent are cleared under the
                                        // same condition as on the call path: a 200 response
                                        // with a non-empty result.
                                        dbHandler.deleteCallSMSLogs("sms", logs);
                                        Thread.currentThread().isInterrupted();
                                    }
                                }
                            } else {
                                Thread.currentThread().isInterrupted();
                            }
                        } catch (JSONException e) {
                            Logger.addRecordToLog(DBService.this, Calendar.getInstance().getTime() + "Offline Create SMS log Response_OnCatch : " + e.getMessage() + "\r\n");
                            e.printStackTrace();
                            Thread.currentThread().isInterrupted();
                        }
                    } else {
                        Thread.currentThread().isInterrupted();
                    }
                }
            });
        }
    }

    /**
     * Reads the pending SMS and call log rows stored for the current login URL and user id, turns
     * each into maps and uploads each type on its own thread. A type with no maps leaves its
     * thread unstarted.
     */
    private void getCallSMSLogs(Context context) {
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            ArrayList<String> SMSLogArrayList = dbHandler.getCallSMSLogs("sms", myPreference.getData("LOGIN_URL"), myPreference.getData("LOGIN_USER_ID"));
            ArrayList<String> CallLogArrayList = dbHandler.getCallSMSLogs("call", myPreference.getData("LOGIN_URL"), myPreference.getData("LOGIN_USER_ID"));
            ArrayList<Map<String, Object>> main_array = GetCallSMSArrayOfMap(CallLogArrayList);
            ArrayList<Map<String, Object>> main_array1 = GetCallSMSArrayOfMap(SMSLogArrayList);
            // Both threads are assigned even when not started, so stopBGService sees non-null
            // handles; an unstarted thread reports isAlive false and does not hold up shutdown.
            callLogThread = new Thread(() -> {
                uploadLogs(context, "logcall", main_array, CallLogArrayList);
            });
            if (main_array.size() > 0) {
                callLogThread.start();
            }
            smsLogThread = new Thread(() -> {
                uploadLogs(context, "logsms", main_array1, SMSLogArrayList);
            });
            if (main_array1.size() > 0) {
                smsLogThread.start();
            }
        } else {
            // Logged out: uses the ctx field because the caller's context is not checked here.
            stopBGService("CallLogs", 14, ctx);
        }
    }

    /**
     * Each stored string must be a JSON array of objects; every object becomes one map whose
     * values are converted with String.valueOf, so ["[{\"num\":\"98\",\"dur\":5}]"] gives one map
     * {num="98", dur="5"} and a JSON null becomes "null". A string that fails to parse adds only
     * the objects read before the failure.
     */
    private ArrayList<Map<String, Object>> GetCallSMSArrayOfMap(ArrayList<String> callLogArrayList) {
        ArrayList<Map<String, Object>> main_array = new ArrayList<>();
        for (int k = 0; k < callLogArrayList.size(); k++) {
            try {
                String jsonString = callLogArrayList.get(k);
                JSONArray body = new JSONArray(jsonString);

                for (int i = 0; i < body.length(); i++) {
                    Map<String, Object> dataMap = new HashMap<>();
                    JSONObject eachdata = body.getJSONObject(i);
                    JSONArray names = eachdata.names();
                    if (names != null) {
                        for (int j = 0; j < names.length(); j++) {
                            String key = names.getString(j);
                            Object value = eachdata.opt(key);
                            dataMap.put(key, String.valueOf(value));
                        }
                    }
                    main_array.add(dataMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return main_array;
    }

    /**
     * Removes spaces, hyphens, plus signs, asterisks and parentheses, then keeps the last ten
     * characters unless SITE_URL contains the host string tested below. For example "+91 (987)
     * 654-3210" becomes "919876543210" and then "9876543210"; anything shorter than ten is
     * returned whole.
     */
    private String getLast10Digit(String number) {
        number = number.replaceAll(" ", "").replaceAll("-", "");
        number = number.replaceAll("\\+", "");
        number = number.replaceAll("\\*", "");
        number = number.replaceAll("\\(", "");
        number = number.replaceAll("\\)", "");
        if (!myPreference.getData("SITE_URL").contains("sample-tenant.example")) {
            if (number.length() == 10) {
                return number;
            } else if (number.length() > 10) {
                return number.substring(number.length() - 10);
            }
        }
        return number;
    }

    /**
     * Returns the resource id stored as the first entry of the given array resource, or defValue
     * when there is none; the TypedArray is recycled before returning. Needs ctx to be set.
     */
    private int firstResourceId(int arrayId, int defValue) {
        TypedArray typedArray = ctx.getResources().obtainTypedArray(arrayId);
        int resId = typedArray.getResourceId(0, defValue);
        typedArray.recycle();
        return resId;
    }

    /**
     * Returns null, so clients cannot bind; the service is used only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on every start request and puts the service in the foreground again with notification
     * id 103. Before Android O, where channels do not exist, it builds a plain ongoing
     * notification that opens MainActivity when tapped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Save Offline Data Service";
            String channelName = "Save Offline Data Service";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(firstResourceId(R.array.app_logo_id, R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(ctx, firstResourceId(R.array.app_logo_color, R.color.white)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification notification = notificationBuilder.build();
            startForeground(103, notification);
        } else {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Save Offline Data Service")
                    .setContentText("Save Offline Data Service")
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(103, notification);
        }
        // START_STICKY asks the platform to recreate the service after it is killed, which runs
        // onCreate and the whole sync schedule again.
        return Service.START_STICKY;
    }

    /**
     * Called by the platform and also directly from stopBGService, so the stop steps below can run
     * more than once; repeated stopForeground and stopSelf calls after the first have no further
     * effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pending requests tagged with this service are cancelled and the queue is stopped. The
        // separate SaveEmail service is stopped together with this one.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }

        // Stopping a service that is not running is accepted and simply returns false.
        stopService(new Intent(ctx, SaveEmail.class));
    }

    /**
     * Records per worker thread: email chunks hold 1000 entries and product chunks 500, and the
     * chunk threads use these sizes for their offsets.
     */
    private final int chunk_size_email = 1000;
    private final int chunk_size_product = 500;

    /**
     * Splits an array into consecutive pieces of at most chunk_size: 2500 items with 1000 give
     * lengths 1000, 1000 and 500 (ceil of 2.5 is 3), an empty array gives no chunks, and
     * chunk_size must be positive. Callers pass zero-filled arrays and use only the lengths.
     */
    public static int[][] chunkArray(int[] array, int chunk_size) {
        int numOfChunks = (int) Math.ceil((double) array.length / chunk_size);
        int[][] output = new int[numOfChunks][];
        for (int i = 0; i < numOfChunks; ++i) {
            int start = i * chunk_size;
            int length = Math.min(array.length - start, chunk_size);
            int[] temp = new int[length];
            System.arraycopy(array, start, temp, 0, length);
            output[i] = temp;
        }
        return output;
    }

    /**
     * Downloads the product master only when the local product table is empty, adds dropdown
     * labels on chunk threads, and reports to stopBGService once the table holds as many rows as
     * the reply had, or when there was nothing to store.
     */
    public void saveProducts(Context context) {
        // Reset because the chunk threads of this run increment it.
        proCount = 0;
        myPreference = MySharedPreference.getInstance(context);
        String url = myPreference.getData("LOGIN_URL");
        GetEntryList getEntryList = GetEntryList.getInstance(context);
        dbHandler = DBHandler.getInstance(context);
        // Read before the token check and compared to zero; stored products are not refreshed by
        // this method.
        int local_data_count = dbHandler.numberOfRows("product_list");
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            if (local_data_count == 0) {
                List<String> selectFields = new ArrayList<>();

                selectFields.add("id");
                selectFields.add("name");
                selectFields.add("manufacturer");
                selectFields.add("type");
                selectFields.add("category");
                selectFields.add("mrp");
                selectFields.add("part_number");
                selectFields.add("terms_and_conditions");
                selectFields.add("description");
                selectFields.add("sub_category");
                selectFields.add("taxable");
                selectFields.add("taxes");
                selectFields.add("subscription_based");
                selectFields.add("product_code");
                selectFields.add("unit_of_measurement");
                selectFields.add("unit_price");
                selectFields.add("hsn_sac");
                selectFields.add("barcode");

                DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(context);
                // The type dropdown's list name is looked up from the product form's field map,
                // while the manufacturer and category list names are fixed.
                HashMap<String, String> dropDownList = dbDynamicForm.getDomNameWithFielddName("pm_ProductMaster");
                LinkedHashMap<String, String> manufacturerList = dbDynamicForm.getDomList("manufacturer_product_list");
                LinkedHashMap<String, String> typeList = dbDynamicForm.getDomList(dropDownList.get("type"));
                LinkedHashMap<String, String> categoryList = dbDynamicForm.getDomList("product_category_list");

                // Missing dropdown lists become empty maps so the chunk threads get null labels
                // instead of failing on a null map.
                if (manufacturerList == null) manufacturerList = new LinkedHashMap<>();
                if (typeList == null) typeList = new LinkedHashMap<>();
                if (categoryList == null) categoryList = new LinkedHashMap<>();

                LinkedHashMap<String, String> finalTypeList = typeList;
                LinkedHashMap<String, String> finalCategoryList = categoryList;
                LinkedHashMap<String, String> finalManufacturerList = manufacturerList;

                if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
                    getEntryList.get_entry_list("", url, "ProductMaster", "", "ASC", "name", "", "", 0, new ArrayList<>(), selectFields, 50000, false, false, Request.Priority.LOW, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            Thread.currentThread().isInterrupted();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response != null && !response.isEmpty()) {
                                if (response.trim().startsWith("Database failure")) {
                                    Thread.currentThread().isInterrupted();
                                } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                    Thread.currentThread().isInterrupted();
                                } else {
                                    try {
                                        JSONObject jsonObject_Main = new JSONObject(response);
                                        if (jsonObject_Main.get("status").equals(200)) {
                                            if (jsonObject_Main.has("error_message")) {
                                                Thread.currentThread().isInterrupted();
                                                stopBGService("product", 26, context);
                                            } else {
                                                JSONArray jsonArrayList = jsonObject_Main.getJSONArray("data");
                                                int product_count = jsonArrayList.length();
                                                if (product_count > 0) {
                                                    int[][] divide_chunks = chunkArray(new int[jsonArrayList.length()], chunk_size_product);
                                                    Thread[] threads = new Thread[divide_chunks.length];
                                                    for (int i = 0; i < divide_chunks.length; i++) {
                                                        productListThread emailRunnable = new productListThread(i, divide_chunks[i].length, jsonArrayList, finalTypeList, finalManufacturerList, finalCategoryList);
                                                        threads[i] = new Thread(emailRunnable);
                                                        threads[i].start();
                                                    }
                                                    // recursiveLoop reports "product" once all chunk
                                                    // threads end; the checks below can report as well.
                                                    recursiveLoop(0, divide_chunks, threads, "product", context);
                                                }
                                                // Zero products reports at once; if the table
                                                // already holds product_count rows it reports now;
                                                // otherwise productstop polls until it does.
                                                if (product_count == 0) {
                                                    stopBGService("product", 23, context);
                                                } else if (product_count == dbHandler.numberOfRows("product_list")) {
                                                    stopBGService("product", 24, context);
                                                } else {
                                                    productstop(product_count, context);
                                                }
                                            }
                                        } else {
                                            // A non-200 status stops the service directly without
                                            // going through stopBGService.
                                            stopSelf();
                                            Thread.currentThread().isInterrupted();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Thread.currentThread().isInterrupted();
                                    }
                                }

                            }
                        }
                    });
                }

            } else {
                // Products already stored: nothing is downloaded.
                Thread.currentThread().interrupt();
            }
        } else {
            stopBGService("Product", 21, context);
        }
    }

    /**
     * Polls the product table every 4 s and calls stopBGService once its row count equals p_count
     * exactly; polling keeps going until that count is reached.
     */
    private void productstop(int p_count, Context ctx) {
        int count = dbHandler.numberOfRows("product_list");
        if (p_count == count) {
            stopBGService("product", 25, ctx);
        } else {
            new Handler().postDelayed(() -> {
                productstop(p_count, ctx);
            }, 4000);
        }

    }


    /**
     * Downloads the tax list when the local taxes table is empty and sets Taxes when that attempt
     * ends, whether it succeeded or hit a JSON error. When the table already has rows nothing runs
     * and Taxes stays false, so the combined QuotationAll notification does not show in this
     * instance.
     */
    public void saveTaxesList(Context context) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        int local_data_count = dbHandler.numberOfRows("taxes");
        if (local_data_count <= 0) {
            myPreference = MySharedPreference.getInstance(context);
            GetEntryList getEntryList = GetEntryList.getInstance(context);
            String url = myPreference.getData("LOGIN_URL");
            List<String> selectFields = new ArrayList<>();
            selectFields.add("id");
            selectFields.add("name");
            selectFields.add("rate");
            selectFields.add("type");
            selectFields.add("description");

            if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
                // The quotation lists pass 200 where the other list fetches pass 50000.
                getEntryList.get_entry_list("", url, "Tax", "", "DESC ", "name", "", "", 0, new ArrayList<>(), selectFields, 200, false, false, Request.Priority.LOW, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            if (response.trim().startsWith("Database failure")) {
                                Thread.currentThread().isInterrupted();
                            } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                Thread.currentThread().isInterrupted();
                            } else {
                                try {
                                    ArrayList<HashMap<String, String>> getResultSet = new ArrayList<>();
                                    JSONObject jsonObject_Main = new JSONObject(response);
                                    if (jsonObject_Main.get("status").equals(200)) {
                                        try {
                                            if (jsonObject_Main.has("error_message")) {
                                                Utils.getCurrentTimeForSyncShow("Sync_Taxes", context);
                                                Thread.currentThread().isInterrupted();
                                                // The error_message path sets the flag without
                                                // checking for the combined notification.
                                                Taxes = true;
                                            } else {
                                                JSONArray entryListArray = jsonObject_Main.getJSONArray("data");
                                                for (int i = 0; i < entryListArray.length(); i++) {

                                                    JSONObject person = entryListArray.getJSONObject(i);
                                                    HashMap<String, String> map = new HashMap<>();

                                                    Iterator<String> iter = person.keys();
                                                    while (iter.hasNext()) {
                                                        String key = iter.next();
                                                        String value = "";
                                                        value = person.getString(key);
                                                        map.put(key, value);

                                                    }
                                                    getResultSet.add(map);
                                                }
                                                dbHandler.insertTaxesListAll(getResultSet);
                                                Taxes = true;
                                                // Each of the four quotation methods checks the
                                                // other three flags after setting its own, so only
                                                // the last one to finish posts this notification.
                                                if (Taxes && GeneralTerms && PaymentTerms && BankDetails && myPreference.getData("fromForNotification").equals("QuotationAll")) {
                                                    Utils.Called_Success_Notification("Quotation Sync", "Sync Quotation Completed", "Quotation Data has been sync successfully", context);
                                                }
                                                // The same Sync_QuotationALl key is written by all
                                                // four quotation lists, so it records whichever
                                                // finished most recently.
                                                Utils.getCurrentTimeForSyncShow("Sync_QuotationALl", context);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Thread.currentThread().isInterrupted();
                                            Taxes = true;

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().isInterrupted();
                                    Taxes = true;
                                }
                            }
                        }
                    }
                });
            } else {
                if (context != null) {
                    stopBGService("Taxes", 11, context);
                }
            }
        }
    }

    /**
     * Same flow as saveTaxesList for payment terms, except the raw data array is passed straight
     * to insertPaymentTermAll and the PaymentTerms flag is set.
     */
    public void savePaymentTerms(Context context) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        int local_data_count = dbHandler.numberOfRows("payment_terms");
        if (local_data_count <= 0) {
            myPreference = MySharedPreference.getInstance(context);
            GetEntryList getEntryList = GetEntryList.getInstance(context);
            String url = myPreference.getData("LOGIN_URL");
            List<String> selectFields = new ArrayList<>();
            selectFields.add("id");
            selectFields.add("name");
            selectFields.add("description");
            if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
                getEntryList.get_entry_list("", url, "PaymentTerm", "", "DESC ", "name", "", "", 0, new ArrayList<>(), selectFields, 200, false, false, Request.Priority.LOW, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            if (response.trim().startsWith("Database failure")) {
                                Thread.currentThread().isInterrupted();
                            } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                Thread.currentThread().isInterrupted();
                            } else {
                                try {
                                    JSONObject jsonObject_Main = new JSONObject(response);
                                    if (jsonObject_Main.get("status").equals(200)) {
                                        try {
                                            if (jsonObject_Main.has("error_message")) {
                                                Utils.getCurrentTimeForSyncShow("Sync_PaymentTerms", context);
                                                Thread.currentThread().isInterrupted();
                                                PaymentTerms = true;
                                            } else {
                                                JSONArray entryListArray = jsonObject_Main.getJSONArray("data");
                                                dbHandler.insertPaymentTermAll(entryListArray);
                                                PaymentTerms = true;
                                                // Checks the other three quotation flags; this
                                                // method's own flag was set on the line above.
                                                if (Taxes && GeneralTerms && BankDetails && myPreference.getData("fromForNotification").equals("QuotationAll")) {
                                                    Utils.Called_Success_Notification("Quotation Sync", "Sync Quotation Completed", "Quotation Data has been sync successfully", context);
                                                }
                                                Utils.getCurrentTimeForSyncShow("Sync_QuotationALl", context);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Thread.currentThread().isInterrupted();
                                            PaymentTerms = true;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().isInterrupted();
                                    PaymentTerms = true;
                                }
                            }
                        }
                    }
                });
            } else {
                if (context != null) {
                    stopBGService("SavePayment", 11, context);
                }
            }
        }
    }

    /**
     * Same flow as saveTaxesList for general terms, passing the raw data array to
     * insertGeneralTermsAll and setting GeneralTerms.
     */
    public void saveGeneralTerms(Context context) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        int local_data_count = dbHandler.numberOfRows("general_terms");
        if (local_data_count <= 0) {
            myPreference = MySharedPreference.getInstance(context);
            GetEntryList getEntryList = GetEntryList.getInstance(context);
            String url = myPreference.getData("LOGIN_URL");
            List<String> selectFields = new ArrayList<>();
            selectFields.add("id");
            selectFields.add("name");
            selectFields.add("description");
            if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
                getEntryList.get_entry_list("", url, "GeneralTerm", "", "DESC ", "name", "", "", 0, new ArrayList<>(), selectFields, 200, false, false, Request.Priority.LOW, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            if (response.trim().startsWith("Database failure")) {
                                Thread.currentThread().isInterrupted();
                            } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                Thread.currentThread().isInterrupted();
                            } else {
                                try {
                                    JSONObject jsonObject_Main = new JSONObject(response);
                                    if (jsonObject_Main.get("status").equals(200)) {
                                        try {
                                            if (jsonObject_Main.has("error_message")) {
                                                Utils.getCurrentTimeForSyncShow("Sync_GeneralTerms", context);
                                                Thread.currentThread().isInterrupted();
                                                GeneralTerms = true;
                                            } else {
                                                JSONArray entryListArray = jsonObject_Main.getJSONArray("data");
                                                dbHandler.insertGeneralTermsAll(entryListArray);
                                                GeneralTerms = true;
                                                // Checks the other three quotation flags;
                                                // GeneralTerms was set on the line above.
                                                if (Taxes && PaymentTerms && BankDetails && myPreference.getData("fromForNotification").equals("QuotationAll")) {
                                                    Utils.Called_Success_Notification("Quotation Sync", "Sync Quotation Completed", "Quotation Data has been sync successfully", context);
                                                }
                                                Utils.getCurrentTimeForSyncShow("Sync_QuotationALl", context);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Thread.currentThread().isInterrupted();
                                            GeneralTerms = true;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().isInterrupted();
                                    GeneralTerms = true;
                                }
                            }
                        }
                    }
                });
            } else {
                if (context != null) {
                    stopBGService("SaveGeneral", 11, context);
                }
            }
        }
    }

    /**
     * Same flow as saveTaxesList for bank details, requested by updated_at and stored with
     * insertAllBankDetails, setting BankDetails.
     */
    public void saveBankDetails(Context context) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        int local_data_count = dbHandler.numberOfRows("bank_details");
        if (local_data_count <= 0) {
            myPreference = MySharedPreference.getInstance(context);
            GetEntryList getEntryList = GetEntryList.getInstance(context);
            String url = myPreference.getData("LOGIN_URL");
            List<String> selectFields = new ArrayList<>();
            selectFields.add("id");
            selectFields.add("name");
            selectFields.add("description");
            if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
                getEntryList.get_entry_list("", url, "BankDetail", "", "DESC ", "updated_at", "", "", 0, new ArrayList<>(), selectFields, 200, false, false, Request.Priority.LOW, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            if (response.trim().startsWith("Database failure")) {
                                Thread.currentThread().isInterrupted();
                            } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                Thread.currentThread().isInterrupted();
                            } else {
                                try {
                                    JSONObject jsonObject_Main = new JSONObject(response);
                                    if (jsonObject_Main.get("status").equals(200)) {
                                        try {
                                            if (jsonObject_Main.has("error_message")) {
                                                Utils.getCurrentTimeForSyncShow("Sync_BankDetails", context);
                                                Thread.currentThread().isInterrupted();
                                                BankDetails = true;
                                            } else {
                                                JSONArray entryListArray = jsonObject_Main.getJSONArray("data");
                                                dbHandler.insertAllBankDetails(entryListArray);
                                                BankDetails = true;
                                                // Checks the other three quotation flags;
                                                // BankDetails was set on the line above.
                                                if (Taxes && GeneralTerms && PaymentTerms && myPreference.getData("fromForNotification").equals("QuotationAll")) {
                                                    Utils.Called_Success_Notification("Quotation Sync", "Sync Quotation Completed", "Quotation Data has been sync successfully", context);
                                                }
                                                Utils.getCurrentTimeForSyncShow("Sync_QuotationALl", context);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Thread.currentThread().isInterrupted();
                                            BankDetails = true;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().isInterrupted();
                                    BankDetails = true;
                                }
                            }
                        }
                    }
                });
            } else {
                if (context != null) {
                    stopBGService("SaveBankDetails", 11, context);
                }
            }
        }
    }
}
