package com.valneza.enjaycrm.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that brings the local e-mail address list (table email_list, used to
 * suggest recipients) up to date and then stops. It runs only with a session and when an e-mail
 * provider is configured (pref ISEMPTY). The request sends the stored emailtimestamp: "0" (or none)
 * asks for the whole list and replaces the table, any other value asks only for entries changed
 * since. The new timestamp is stored once the entries are in the table.
 * <p>
 * Started by MainActivity a few seconds after the home screen opens and by the e-mail detail
 * screen's "sync" action (which resets the timestamp to "0"); stopped at login and with DBService.
 */
public class SaveEmail extends Service {

    private static final String TAG = "SaveEmail";
    private static final int NOTIFICATION_ID = 104;
    private static final String CHANNEL_ID = "Save Email Service";

    private MySharedPreference myPreference;
    private DBEmailList dbEmailList;
    private static RequestQueue requestQueue;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isSyncRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must go to the foreground promptly.
        startInForeground();
        myPreference = MySharedPreference.getInstance(getApplicationContext());
        dbEmailList = DBEmailList.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground();
        String token = myPreference.getData("LOGIN_TOKEN");
        if (token == null || token.isEmpty() || !myPreference.getBooleanData("ISEMPTY") || !isNetworkAvailable()) {
            stopSync();
        } else if (!isSyncRunning) {
            // A start while a sync is running joins it instead of sending a second request.
            isSyncRunning = true;
            getEmailList();
        }
        return Service.START_NOT_STICKY;
    }

    private void startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle("Email Sync")
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void getEmailList() {
        String url = myPreference.getData("LOGIN_URL") + "/api/v1/getemail-list";
        String timestamp = myPreference.getData("emailtimestamp");
        if (timestamp == null || timestamp.isEmpty()) {
            timestamp = "0";
        }
        final String requestTimestamp = timestamp;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.get("status").equals(200) && !jObj.has("error_message")) {
                    JSONArray emailList = jObj.has("email_list") ? jObj.getJSONArray("email_list") : new JSONArray();
                    String newTimestamp = jObj.optString("timestamp", requestTimestamp);
                    // Decoding and inserting thousands of rows is kept off the main thread.
                    new Thread(() -> {
                        saveEmailList(emailList, requestTimestamp.equals("0"));
                        myPreference.saveData("emailtimestamp", newTimestamp);
                        handler.post(this::syncCompleted);
                    }).start();
                    return;
                }
                Logger.addRecordToLog(this, Calendar.getInstance().getTime() + " getemail-list not synced : " + response + "\r\n");
            } catch (JSONException e) {
                Log.e(TAG, "getEmailList: " + e.getMessage());
            }
            stopSync();
        }, error -> {
            Logger.addRecordToLog(this, Calendar.getInstance().getTime() + " getemail-list error : " + error + "\r\n");
            stopSync();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                return params;
            }

            @Override
            public byte[] getBody() {
                // The body is not wrapped in rest_data: {"timestamp":"0"}.
                Map<String, String> params = new HashMap<>();
                params.put("timestamp", requestTimestamp);
                return new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(TAG);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * name, email_address and email_id arrive Base64 encoded and are stored decoded as UTF-8;
     * module_name is stored as sent. An entry missing a key is skipped.
     */
    private void saveEmailList(JSONArray emailList, boolean replaceAll) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < emailList.length(); i++) {
            try {
                JSONObject entry = emailList.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("name", decode(entry.getString("name")));
                map.put("email_address", decode(entry.getString("email_address")));
                map.put("email_id", decode(entry.getString("email_id")));
                map.put("module_name", entry.getString("module_name"));
                rows.add(map);
            } catch (JSONException e) {
                Log.e(TAG, "saveEmailList: " + e.getMessage());
            }
        }
        if (replaceAll) {
            dbEmailList.deleteTable("email_list");
        }
        if (!rows.isEmpty()) {
            dbEmailList.insertEmailListArrayList(rows);
        }
        // Recipient pickers read the list through this cache entry.
        Cache.getInstance().getLru().remove("cache_email");
    }

    private static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private void syncCompleted() {
        Utils.getCurrentTimeForSyncShow("Sync_Email", this);
        if (myPreference.getData("fromForNotification").equals("showOnlyEmail")) {
            Utils.Called_Success_Notification("Email Sync", getString(R.string.sync_email_completed), "Email list has been sync successfully", this);
        }
        stopSync();
    }

    private void stopSync() {
        isSyncRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
