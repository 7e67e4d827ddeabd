/*
 * Fetches the user's mobile layout definition with an authenticated POST and, on a status-200
 * reply without an error message, rebuilds the local layout, DOM list, parent dropdown, field
 * dependency and convert-lead tables from the returned arrays. saveLayoutStructure loads the
 * preference store and database and then calls getLayout, which queues the request; all later work
 * runs in the Volley response or error callback. The from argument changes how results are shown:
 * with "Login" and a LoginActivity, failures appear in an alert dialog, and a successful sync with
 * "Login" opens MainActivity and finishes the current activity.
 */
package com.valneza.enjaycrm.webservices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the mobile layout from the server and replaces the local layout tables with it.
 * getInstance builds a new object on every call, so apart from the shared request queue no state
 * carries over between syncs.
 */
public class SyncMobileLayouts {

    /**
     * Set in saveLayoutStructure; getLayout receives it as an argument, and its request callbacks
     * read that argument.
     */
    MySharedPreference myPreference;
    /**
     * Static and created lazily in getLayout from the application context, so the queue outlives
     * the activity that started the first sync.
     */
    public static RequestQueue requestQueue;
    /**
     * Assigned in saveLayoutStructure before getLayout runs; clearLayoutTables and the response
     * handler depend on it being set.
     */
    private DBDynamicForm db;
    /**
     * The activity that shows dialogs and toasts and, in the login flow, starts MainActivity and
     * is finished.
     */
    private final Activity context;

    private SyncMobileLayouts(Activity context) {
        this.context=context;
    }

    /**
     * Each call returns a fresh instance holding the given activity; nothing is reused from
     * earlier calls.
     */
    public static SyncMobileLayouts getInstance(Activity context) {
        return new SyncMobileLayouts(context);
    }

    /**
     * Requests fresh layout data. The layout tables are emptied only once a successful response
     * arrives, so a failed or rejected response leaves the existing data in place.
     */
    public void saveLayoutStructure(String from) {
        // Both singletons must be loaded here, because the response callback writes through db and
        // reads this preference store.
        myPreference = MySharedPreference.getInstance(context);
        db = DBDynamicForm.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        db = DBDynamicForm.getInstance(context);

        //get layout data
        getLayout(myPreference, from);
    }

    // Empties every layout table that holds rows.
    private void clearLayoutTables() {

        // Counts are taken first so that each delete runs only on a table that has rows; an empty
        // table is left untouched.
        int row = db.numberOfRows("layout");
        int domRow = db.numberOfRows("dom_list");
        int covertLayoutRow = db.numberOfRows("convertLead_fields");
        int parent_dropdowns = db.numberOfRows("parent_dropdown");
        int fieldDependency = db.numberOfRows("field_dependency");

        // convertLead table data
        if (covertLayoutRow > 0) {
            db.deleteTable("convertLead_fields");
        }
        if (parent_dropdowns > 0) {
            db.deleteTable("parent_dropdown");
        }
        if (fieldDependency > 0) {
            db.deleteTable("field_dependency");
        }
        if (row > 0) {
            //Mobile Layout table data
            db.deleteTable("layout");
        }

        if (domRow > 0) {
            //Dom List table data
            db.deleteTable("dom_list");
        }

    }


    /**
     * Builds a POST carrying the stored user id and bearer token, then queues it; parsing and
     * table updates happen later in the response lambda.
     */
    private void getLayout(MySharedPreference myPreference, String from
    ) {
        // The endpoint is the stored LOGIN_URL with the mobile-layout path appended.
        String url = myPreference.getData("LOGIN_URL") + "/api/v1/mobile-layout";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {
            if (context != null) {
                // Runs on every response before the body is inspected, whatever the body holds.
                Background.deleteCache(context);
            }
            Log.e("getLayout", " Resp = " + response);
            // A body that is the literal text "null" counts as a failure: a toast is shown and no
            // table is changed.
            if (response.equals("null"))
                ToastMsgCustom.ShowErrorMsg(context, "Layout Syncing failed");
            else {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // The comparison is type-sensitive: a numeric 200 parses to an Integer and
                    // matches, but a status sent as the string "200" goes to the else branch, and
                    // a missing status throws into the catch block.
                    if (obj.get("status").equals(200)) {

                        // Even with status 200, an error_message means nothing is inserted. The
                        // tables keep their existing data.
                        if (obj.has("error_message")) {
                            // The dialog form is used only when the activity is LoginActivity and
                            // from is "Login"; otherwise a warning toast is shown. In both cases
                            // the message is sent to Intercom as an event.
                            AlertDialogCustom.dismissDialog(context);
                            if (context instanceof LoginActivity && from.equals("Login")) {
                                Utils.showAlertDialog(context, context.getResources().getString(R.string.warning), obj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                ToastMsgCustom.ShowWarningMsg(context, obj.getString("error_message"));
                            }
                            Map<String, Object> metadata = new HashMap<>();
                            metadata.put("error_message", obj.getString("error_message"));
                            Intercom.client().logEvent("Lat-Layout-Error", metadata);
                        } else {
                            // Tables are emptied before any insert, so a key missing from the
                            // response leaves its table empty rather than holding the old rows;
                            // for example, no mobile_layout key means an empty layout table.
                            clearLayoutTables();
                                /*for inserting in the mobileLayout*/
                            if (obj.has("mobile_layout"))
                                db.insertLayoutAll(obj.getJSONArray("mobile_layout"));
                            if (obj.has("dom_list"))
                                db.insertDOMListAll(obj.getJSONArray("dom_list"));

                            // A missing key becomes an empty array, so the length checks below
                            // skip the insert.
                            JSONArray parentDropDowns = obj.has("parent_dropdowns") ? obj.getJSONArray("parent_dropdowns") : new JSONArray();
                            JSONArray fieldDependencyArray = obj.has("field_dependency") ? obj.getJSONArray("field_dependency") : new JSONArray();

                            if (parentDropDowns.length() > 0)
                                db.insertParentDropDowns(parentDropDowns);
                            if (fieldDependencyArray.length() > 0)
                                db.insertFieldDependency(fieldDependencyArray);

                            //insert into ConvertLead Fields
                            if (obj.has("convert_lead")) {
                                // After the convert-lead fields are re-inserted, the cached
                                // convert-lead layouts for the three modules are evicted so they
                                // are rebuilt from the new rows.
                                db.insertConvertLeadLayoutAll(obj.getJSONArray("convert_lead"));//data for convert lead

                                //to remove account Contact opportunity cache
                                Cache.getInstance().getLru().remove("Accountconvert_lead");
                                Cache.getInstance().getLru().remove("Contactconvert_lead");
                                Cache.getInstance().getLru().remove("Opportunityconvert_lead");
                            }

                            // Only when this preference equals "showLayout" are the per-module
                            // caches evicted and a notification raised. For a module named "Leads"
                            // the keys removed are "Leadsedit", "Leadsdetail", "Leadslist" and
                            // "Leadscheckin-checkout"; a row without module_name removes "edit",
                            // "detail" and so on.
                            if (myPreference.getData("fromForNotification").equals("showLayout")) {
                                ArrayList<HashMap<String, String>> tabList = db.getModuleNameAll(true);
                                for (int i = 0, size = tabList.size(); i < size; i++) {
                                    HashMap<String, String> mapList = tabList.get(i);
                                    String moduleName = "";
                                    if (mapList.containsKey("module_name"))
                                        moduleName = mapList.get("module_name");
                                    Cache.getInstance().getLru().remove(moduleName + "edit");
                                    Cache.getInstance().getLru().remove(moduleName + "detail");
                                    Cache.getInstance().getLru().remove(moduleName + "list");
                                    Cache.getInstance().getLru().remove(moduleName + "checkin-checkout");
                                }

                                //show notification to the user
                                Utils.Called_Success_Notification("Layout Sync", "Sync Layout", "Layout has been sync successfully", context);
                            }

                            //for showing layout sync time
                            Utils.getCurrentTimeForSyncShow("Sync_Layout", context);
                            // The list configuration is validated only when a layout array arrived
                            // in this response.
                            if (obj.has("mobile_layout"))
                                Utils.ValidateListConfiguration(context);

                            // In the login flow the first-run flag is set, the dialog closed and
                            // MainActivity started. Finishing the current activity removes the
                            // login screen from the back stack.
                            if (from.equals("Login")) {
                                myPreference.saveBooleanData("MainActivity rich first time", true);
                                AlertDialogCustom.dismissDialog(context);
                                Intent data = new Intent(context, MainActivity.class);
                                if (context != null) {
                                    context.startActivity(data);
                                    context.finish();
                                }
                            }

                        }

                    } else {
                        // For a non-200 status, error_message is read with getString, so if that
                        // key is absent the JSONException path handles the reply instead.
                        AlertDialogCustom.dismissDialog(context);
                        //if error back in login flow then for showing message alertDialog is used
                        if (context instanceof LoginActivity && from.equals("Login"))
                            Utils.showAlertDialog(context, context.getResources().getString(R.string.warning), obj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        else
                            ToastMsgCustom.ShowErrorMsg(context, obj.getString("error_message"));
                    }
                } catch (JSONException e) {
                    // Any parse failure ends here, whether the JSON is malformed or a key is
                    // missing. The dialog is dismissed, the user is told and the event is logged.
                    AlertDialogCustom.dismissDialog(context);
                    ToastMsgCustom.ShowErrorMsg(context, "Layout Syncing failed");
                    e.printStackTrace();
                    Map<String, Object> metadata = new HashMap<>();
                    metadata.put("Error", e.getMessage());
                    Intercom.client().logEvent("Lat-Layout-Error", metadata);
                }


            }


        }, error -> {
            // Network and HTTP failures end here. The message from VolleyErrorHelper is first
            // passed to ErrorHandle_Authenticated, then shown in an error dialog whatever the
            // activity type, and logged to Intercom.
            AlertDialogCustom.dismissDialog(context);
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Log.e("getLayout", "error : " + error);
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            Utils.showAlertDialog(context, "", errorMessage, "MESSAGE_ERROR_TYPE");
            Map<String, Object> metadata = new HashMap<>();
            metadata.put("Error Message", error);
            Intercom.client().logEvent("Lat-Layout-Error", metadata);


        }) {

            // Supplies the single userid field, which Volley's default body encoding sends with
            // the POST because getBody is not overridden.
            @Override
            protected Map<String, String> getParams() {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Map<String, String> params = new HashMap<>();
                // request body parameters
                params.put("userid", myPreference.getData("LOGIN_USER_ID"));
                Log.e("getLayout", "Request : " + params);
                gson.toJson(params);
                return params;
            }

            // The token is read from preferences each time Volley asks for headers, so the value
            // current at send time is used.
            @Override
            public Map<String, String> getHeaders() {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                gson.toJson(params);
                return params;
            }

        };

        // One queue is shared across syncs. Each attempt waits 90 000 ms, and with Volley's
        // default single retry and backoff of 1 the retry waits 180 000 ms.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        RequestQueue queue = requestQueue;
        // The timeout is set on the request before it is queued; the queue itself is created just
        // above if this is the first sync.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //add request to the queue
        queue.add(strReq);
    }


}
