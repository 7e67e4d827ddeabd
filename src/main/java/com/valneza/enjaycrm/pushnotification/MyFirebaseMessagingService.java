/*
 * Receives Firebase Cloud Messaging callbacks and turns them into in-app broadcasts, system
 * notifications or a floating popup for calls. A new token is saved to a private preference file
 * and announced by local broadcast. For each incoming message, handleIntent resets a flag and lets
 * the base class dispatch the message. onMessageReceived then sets that flag and handles the
 * notification and data parts. If the base class did not dispatch, and the app is in the
 * background, handleIntent reads the raw "data" extra itself. Both paths can open the same overlay
 * popup through DisplayIncomingCallerDetails. Taps on notifications are routed through
 * FCMRegistrationActivity.
 */
package com.valneza.enjaycrm.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service instance handles the messages, so the fields below are reused from call to call.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private MySharedPreference myPreference;
    private NotificationUtils notificationUtils;
    /**
     * Window type for the overlay, chosen from the SDK level each time a popup is built.
     */
    int layout_params;
    /** Set when super.handleIntent passed the message on to onMessageReceived. */
    boolean messageReceived;

    /**
     * Called when a new FCM registration token is generated.
     * Stores the token and broadcasts it locally.
     */
    @Override
    public void onNewToken(String s) {
        // The preference store is fetched here too, since this callback can run before any message
        // has set the field.
        myPreference = MySharedPreference.getInstance(this);
        sendRegistrationToServer(s);

        // The new token goes out as the local broadcast "registrationComplete", with extra
        // "token"; only receivers in this app process get it.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(final String token) {
        // Only stores the token locally as "regId" in the private "ah_firebase" file; no network
        // request is made here.
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId", token);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Lets handleIntent know that the base class passed this message here.
        messageReceived = true;
        myPreference = MySharedPreference.getInstance(this);
// Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification body is only broadcast in-app; in the foreground no system
            // notification is built from this part.
            handleNotification(remoteMessage.getNotification().getBody());
        }

// Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                // The data map's string form is parsed into a JSONObject. Any parse error is
                // printed and the data part is dropped.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Normal dispatch to onMessageReceived runs first. The extra popup handling below applies
        // only while the app is in the background, to a message FCM did not pass on (one with a
        // notification part, which FCM shows itself).
        messageReceived = false;
        super.handleIntent(intent);
        myPreference = MySharedPreference.getInstance(this);
        try {
            // Both conditions must hold for the fallback: the message must not have reached
            // onMessageReceived, and the app must be in the background.
            if (!messageReceived && NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // The raw "data" extra is read straight from the delivery intent, not from the
                // RemoteMessage.
                if(intent.getStringExtra("data") != null && !intent.getStringExtra("data").isEmpty()) {
                    JSONObject jsonData = new JSONObject(intent.getStringExtra("data"));
                    String title = "";
                    if(jsonData.has("title"))
                        title = jsonData.getString("title");
                    // This is the same test handleDataMessage uses: the calling feature flag is on
                    // and the trimmed title is exactly "Call Notification".
                    if(myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED") && title.trim().equals("Call Notification")) {
                        DisplayIncomingCallerDetails(jsonData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the notification body while the app is in the foreground
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
// app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        }
    }

    /**
     * Shows the call popup or a notification, with or without image, for a data payload
     */
    private void handleDataMessage(JSONObject json) {
        try {
            JSONObject data;
            // Without a nested "data" object, every field below becomes an empty string. The
            // message then shows as a text-only notification with an empty title.
            if(json.has("data"))
                data = json.getJSONObject("data");
            else
                data = new JSONObject();

            String title = data.has("title") ? data.getString("title") : "";
            String id = data.has("id") ? data.getString("id") : "";
            String module_name = data.has("module_name") ? data.getString("module_name") : "";
            String message = data.has("message") ? data.getString("message") : "";
            String imageUrl = data.has("image") ?data.getString("image") : "";
            String timestamp = data.has("time") ?data.getString("time") : "";
            // The extras use the keys that FCMRegistrationActivity reads. The payload's "id"
            // becomes "record_id".
            Intent resultIntent = new Intent(getApplicationContext(), FCMRegistrationActivity.class);
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("title", title);
            resultIntent.putExtra("module_name", module_name);
            resultIntent.putExtra("record_id", id);
            // Call notifications get only the overlay popup, with no system notification. A
            // non-empty "image" value picks the big-image style instead.
            if(myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED") && title.trim().equals("Call Notification")) {
                DisplayIncomingCallerDetails(data);
            }else if (TextUtils.isEmpty(imageUrl)) {
                showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
            } else {
                showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces the
        // app's existing task when the notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }


    /**
     * Logs an analytics event, wakes the screen and adds a draggable card over other apps. Tapping
     * the card opens the record or just closes the card; the cross button only closes it.
     */
    private void DisplayIncomingCallerDetails(JSONObject data) {
        try {
            // Missing keys default to empty strings, so the popup still shows with blank fields.
            String phone = data.has("phone") ? data.getString("phone") : "";
            String title = data.has("title") ? data.getString("title") : "";
            String message = data.has("message") ? data.getString("message") : "";
            String timestamp = data.has("time") ? data.getString("time") : "";
            String id = data.has("id") ? data.getString("id") : "";
            String module_name = data.has("module_name") ? data.getString("module_name") : "";
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.put("Caller Number", phone);
            // The payload's "message" is used as the caller name, both here and on the card.
            mapParam.put("Caller Name", message);
            mapParam.put("Module Name", module_name);
            mapParam.put("Record Id", id);
            Intercom.client().logEvent("Lat-CallPopup-Notify", mapParam);
            // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                layout_params = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else{
                layout_params = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyApp:MyAppLockTag");
                // The lock has a timeout, so the system releases it after 60 seconds; it is not
                // released anywhere else.
                wakeLock.acquire(60*1000L /*60 seconds*/);
            }
            // The flags turn the screen on and show the card over the lock screen. Because the
            // card is not focusable and not touch-modal, keys and outside touches still reach the
            // app beneath it.
            final WindowManager.LayoutParams mWindowsParams =new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layout_params,WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Moves the card 100 pixels up from its default position; a drag later overwrites this
            // value.
            mWindowsParams.y = -100;
            final WindowManager mWindowManager=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater subLayout = LayoutInflater.from(this.getApplicationContext());
            final View subView=subLayout.inflate(R.layout.activity_call_pop_ui,null);
            //Lets the user drag the popup around the screen
            subView.setOnTouchListener(new View.OnTouchListener(){
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag moves the window by the finger's raw offset since ACTION_DOWN. For
                    // example, start (0,-100) with touch down at (500,800), then a move to
                    // (520,760), gives (20,-140).
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            //remember the initial position.
                            initialX = mWindowsParams.x;
                            initialY = mWindowsParams.y;
                            //get the touch location
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            mWindowManager.updateViewLayout(subView, mWindowsParams);
                            return true;
                    }
                    return false;
                }
            });

            CardView RlMain = subView.findViewById(R.id.RlMain);
            TextView txtRecordName = subView.findViewById(R.id.txt_record_name);
            TextView txtAppName = subView.findViewById(R.id.txt_app_name);
            TextView txtModuleName = subView.findViewById(R.id.txt_module_name);
            TextView txtMobileNumber = subView.findViewById(R.id.txt_mobile_number);
            IconicsTextView crossBtn = subView.findViewById(R.id.crossBtn);
            txtRecordName.setText(message);
            txtAppName.setText("Synapse Call Identification");
            txtMobileNumber.setText(phone);
            txtModuleName.setText(module_name);
            // removeView throws if the view is no longer attached, for example after a second tap,
            // so the error is caught and printed.
            crossBtn.setOnClickListener(v1 -> {
                try {
                    WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(subView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            RlMain.setOnClickListener(v12 -> {
                // Without both a module name and an id, a tap only closes the card.
                if(!module_name.isEmpty() && !id.isEmpty()) {
                    try {
                        WindowManager windowManager =(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.removeView(subView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This list differs from FCMRegistrationActivity's. For example, "Call" here
                    // goes to DynamicDetailsActivity, while a notification tap sends it to
                    // CallDetailActivity.
                    switch (module_name) {
                        case "Account":
                        case "Bulk":
                        case "B2c":
                        case "Contact":
                        case "RefreshMart":
                        case "Lead":
                        case "POSP_POSP":
                        case "MF_MFEnquires":
                        case "QENQ_QEnquiry":
                        case "led_Lead":{
                            Intent intent1 = new Intent(getApplicationContext(), ContactDetailActivity.class);
                            intent1.putExtra("record_id", id);
                            intent1.putExtra("module_name", module_name);
                            // NEW_TASK is required because the start comes from the application
                            // context, not from an activity.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent1);
                            break;
                        }
                        default: {
                            Intent intent1 = new Intent(getApplicationContext(), DynamicDetailsActivity.class);
                            intent1.putExtra("record_id", id);
                            intent1.putExtra("module_name", module_name);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent1);
                        }
                    }
                }else{
                    try {
                        WindowManager windowManager =(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.removeView(subView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Messages arrive off the main thread, so adding the view is posted to the main
            // looper.
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        try {
// check if the application has permission to draw over other apps
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                                mWindowManager.addView(subView, mWindowsParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
