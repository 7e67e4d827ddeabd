/*
 * Logs the user out. onCreate logs out of Intercom, resets login and sync keys in shared
 * preferences and shows a progress dialog. With a login token it calls deleteRegistrationId, which
 * saves an empty notification id to the User record; every outcome of that save then calls Logout.
 * Logout POSTs to the server, and both its callbacks remove the token, call Background.deleteCache
 * and open LoginActivity with clear-top flags. Without a token the activity opens LoginActivity
 * directly. onDestroy stops the request queue.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SaveUserDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutActivity extends Activity {

	MySharedPreference myPreference ;
	RequestQueue requestQueue;
	String url, Session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPreference = MySharedPreference.getInstance(LogoutActivity.this);
		setTheme(myPreference.getDataInt("Theme"));
		if(myPreference.getBooleanData("APP_SCREEN_SECURED")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		Intercom.client().logout();
		// The base URL and token are read before the reset. LOGIN_TOKEN is not cleared here,
		// because the Authorization header in Logout reads it when the request is sent.
		url = myPreference.getData("LOGIN_URL") ;
		Session = myPreference.getData("LOGIN_TOKEN");
		myPreference.saveBooleanData("IS_LOGGED_IN", false);
		myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
		myPreference.saveData("DB_MODULE_NAME","");
		myPreference.saveData("DB_DATE_FIELD","");
		myPreference.saveData("DB_DATE_LABEL_FIELD","");
		myPreference.saveData("DB_DROPDOWN_FIELD","");
		myPreference.saveData("CALLLOGGED_SYNC_TIME","");
		myPreference.saveData("crm-logo","");
		myPreference.saveData("crm_name","");
		myPreference.saveData("crm_description","");
		// The dialog stays up until a server callback or the no-token branch dismisses it.
		AlertDialogCustom.showProgressDialog(LogoutActivity.this, "Logging out...", false) ;
		if(Session!=null){
			deleteRegistrationId();
		}
		else{
			AlertDialogCustom.dismissDialog(LogoutActivity.this);
			// With no token there is nothing to send to the server, so the key is removed and the
			// login screen opens without the clear-top flags used in Logout.
			myPreference.removeSharedPreference("LOGIN_TOKEN");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}
	}

	private void Logout() {

		// The stored LOGIN_URL is used as a base, with "/api/v1/logout" appended.
		String logoutUrl = url + "/api/v1/logout";

		StringRequest sr = new StringRequest(Request.Method.POST, logoutUrl, response -> {
            Log.e("Logout ", "response :: " + response);
            Background.deleteCache(LogoutActivity.this);
            try {
                JSONObject jsonData = new JSONObject(response);
                // This matches only when "status" is the JSON integer 200; a string "200" does not
                // match. The success toast shows the "error_message" field, and DBService is
                // stopped only in this case.
                if (jsonData.get("status").equals(200)) {
                    ToastMsgCustom.ShowSuccessMsg(LogoutActivity.this, jsonData.getString("error_message"));
                    stopService(new Intent(LogoutActivity.this, DBService.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myPreference.removeSharedPreference("LOGIN_TOKEN");
            myPreference.saveBooleanData("MainActivity rich first time", false);
            try {
                // Both attendance notifications are cancelled inside the try, so a failure here
                // does not stop the move to the login screen.
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancel(Constant.KEY_ATTENDANCE_OUT);
                }
                NotificationManager nMgr1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr1 != null) {
                    nMgr1.cancel(Constant.KEY_ATTENDANCE_IN);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent go = new Intent(getApplicationContext(), LoginActivity.class);
            // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP
            // removes activities above an existing LoginActivity.
            go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(go);
            finish();
        }, error -> {
            // On a network or server error, local logout still completes: the token and
            // IS_DEMO_CRM are removed and the login screen opens.
            Log.e("Logout ", "error :: " + error);
            AlertDialogCustom.dismissDialog(LogoutActivity.this);
            myPreference.removeSharedPreference("LOGIN_TOKEN");
            myPreference.removeSharedPreference("LOGIN_TOKEN");
            myPreference.removeSharedPreference("IS_DEMO_CRM");
            Intent go = new Intent(getApplicationContext(), LoginActivity.class);
            go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(go);
            AlertDialogCustom.dismissDialog(LogoutActivity.this);
            finish();
            Background.deleteCache(LogoutActivity.this);
        }){
			@Override
			public Map<String, String> getHeaders(){
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");
				headers.put("Accept", "application/json");
				// The token is read each time the headers are built, so it must still be stored
				// when the request goes out.
				headers.put("Authorization", "Bearer "+myPreference.getData("LOGIN_TOKEN"));
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				String jsonHeaders = gson.toJson(headers);
				return headers;
			}
		};
		// 90000 ms timeout with one retry; with the default backoff multiplier of 1, the retry
		// waits 180000 ms, so both attempts together take up to about 270 seconds.
		sr.setRetryPolicy(new DefaultRetryPolicy(
				90000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The queue is created once and reused; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		requestQueue.add(sr);
		sr.setTag("Logout");
	}

	/**
	 * Saves an empty notification_id together with the current dashboard and the lists to the User
	 * record. The logout request is sent after this save returns.
	 */
	private void deleteRegistrationId() {
		// Index 0 is expected to hold the whitelist and index 1 the blacklist; if either key is
		// missing, requireNonNull throws here and no request is made.
		ArrayList<HashMap<String, StringBuilder>> listData = Utils.BlackListWhiteListDataFromDB(LogoutActivity.this);
		Map<String, String> name_value_map = new LinkedHashMap<>();
		name_value_map.put("notification_id", "");
		name_value_map.put("dashboard_configuration", Utility.saveUserDashboard(LogoutActivity.this));
		// Every "[" and "]" is stripped from the builder's text, so "[a, b]" is sent as "a, b".
		name_value_map.put("whitelist", Objects.requireNonNull(listData.get(0).get("enjay_whitelist_c")).toString().replace("[", "").replace("]", ""));
		name_value_map.put("blacklist", Objects.requireNonNull(listData.get(1).get("enjay_blacklist_c")).toString().replace("[", "").replace("]", ""));

		// LinkedHashMap keeps the keys in insertion order, with module_name first.
		LinkedHashMap<String, Object> requestPostData = new LinkedHashMap<>();
		requestPostData.put("module_name", "User");
		requestPostData.put("name_value_list", name_value_map);

		SaveUserDetails saveUserDetails = SaveUserDetails.getInstance(LogoutActivity.this);
		saveUserDetails.save_user_details(myPreference.getData("LOGIN_USER_ID"), requestPostData, Request.Priority.HIGH, new SaveUserDetails.VolleyResponseListener() {
			@Override
			public void onError(String message) {
				// A failed save still goes on to Logout, so the user is never stuck on this
				// screen.
				AlertDialogCustom.dismissDialog(LogoutActivity.this);
				Logout();
				Background.deleteCache(LogoutActivity.this);
			}

			@Override
			public void onResponse(String response) {
				// An empty response shows an error, and logout goes ahead.
				if (response != null && !response.isEmpty()) {
					try {
						JSONObject jsonResponse = new JSONObject(response);
						// A 200 status that carries "error_message" is reported as an Intercom
						// event; in both cases the flow then moves on to Logout.
						if (jsonResponse.get("status").equals(200)) {
							if (jsonResponse.has("error_message")) {
								Map<String, String> error_message = new HashMap<>();
								error_message.put("error_message", jsonResponse.getString("error_message"));
								Intercom.client().logEvent("Lat-App-SaveUser-ErrorMessage", error_message);
							}
						}
						AlertDialogCustom.dismissDialog(LogoutActivity.this);
						Logout();
						Background.deleteCache(LogoutActivity.this);
					} catch (Exception e) {
						// An unparsable body shows an error dialog, but Logout is still called.
						e.printStackTrace();
						Logout();
						AlertDialogCustom.dismissDialog(LogoutActivity.this);
						Utils.showAlertDialog(LogoutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
						Background.deleteCache(LogoutActivity.this);
					}
				} else {
					// An empty or null response shows the empty-response error and still calls
					// Logout.
					AlertDialogCustom.dismissDialog(LogoutActivity.this);
					Utils.showAlertDialog(LogoutActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
					Logout();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatcher threads once the activity is destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}


}
