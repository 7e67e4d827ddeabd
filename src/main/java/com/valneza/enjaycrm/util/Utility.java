/*
 * Static helpers for the CRM client. They keep the dashboard module list in step between the local
 * SQLite table and a Base64-encoded JSON array, and convert date and time strings between patterns
 * and zones taken from shared preferences. They also post a record's favourite flag through
 * Volley, and handle phone numbers, contact-name lookup, colours, pixel sizes and large-number
 * abbreviation. saveUserDashboard produces the encoded array that getUserDashboard decodes and
 * writes back into the table, and getUserDashboard can call saveUserDashboard itself to rebuild
 * from local data. TimeDateFormat stores the DATE_FORMAT and TIME_FORMAT preferences that the date
 * helpers read, so it has to run before them. The static fields hold a database handle, a
 * preference handle, a shared formatter and a request queue that several methods reuse across
 * calls.
 */
package com.valneza.enjaycrm.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LogoutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.google.gson.GsonBuilder;

import ezvcard.util.org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Database handle shared by the dashboard methods. saveUserDashboard and getUserDashboard each
     * reassign it from DBDynamicForm.getInstance before use, so it holds whatever instance the
     * last such call fetched.
     */
    private static DBDynamicForm db;
    /**
     * Preference handle reassigned by saveUserDashboard, setFavorite, getLast10Digit and
     * TimeDateFormat. setFavorite's request reads LOGIN_TOKEN through this field when Volley
     * builds the headers, not at the moment setFavorite is called.
     */
    private static MySharedPreference myPreference = null;
    /**
     * One formatter shared by every call to getDateTimeWithTimeZoneGMT; that method sets its zone
     * to UTC on each call before formatting, so the zone it holds is whatever the last call set.
     */
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");;
    /**
     * Dashboard rows last read from the table. getUserDashboard resets it to an empty list and
     * refills it only when the table has rows after the rebuild; saveUserDashboard overwrites it
     * before serialising.
     */
    private static ArrayList<HashMap<String, String>> dashboardList;
    /**
     * Volley queue for favourite requests, created on first use by getFavoriteQueue and reused
     * afterwards.
     */
    private static RequestQueue favoriteQueue;

    /* GET GMT DATE AND TIME*/
    public static String getDateTimeWithTimeZoneGMT(Context context,long prvID) {
        // Formats prvID as epoch milliseconds: SimpleDateFormat.format accepts a Number and treats
        // it as milliseconds since the epoch, so 3600000 gives 01:00:00 on the epoch day in the
        // yyyy-MM-dd HH:mm:ss pattern.
        TimeZone timezone = TimeZone.getTimeZone("UTC");

        // The zone is reset on every call because the formatter is static and shared; without this
        // line the output would follow the device's default zone.
        sourceFormat.setTimeZone(timezone);
        return sourceFormat.format(prvID);
    }


    /* Get Dashboard module save in sqlite database and send it to web service*/
    public static String saveUserDashboard(Context context){
        String dash_data ="";
        // Both handles are fetched from their getInstance factories on each call and stored in the
        // static fields, so later methods reuse them.
        db = DBDynamicForm.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        // Stored dashboard rows take priority: when the table has any, they are serialised as they
        // stand and the preference-driven defaults below are skipped entirely.
        if (db.numberOfRows("dashboard") > 0) {

            dashboardList = db.getDashBoard();
            // Gson with HTML escaping turned off writes characters such as <, > and = literally
            // instead of as unicode escapes, so stored values are encoded exactly as read.
            dash_data = new GsonBuilder().disableHtmlEscaping().create().toJson(dashboardList);
        } else {
            // With no stored rows the JSON array is built by hand as text. Each module object is
            // appended with a leading comma, and the first comma is removed once the array is
            // closed.
            String submitedData = "";
            submitedData += "[";

            // dashboard_enabled_modules holds a bracketed, quoted, comma-separated list of module
            // names. When it is empty, each of the eight fixed modules that getModuleName reports
            // is included.
            String enable_module = myPreference.getData("dashboard_enabled_modules");
            if(enable_module.isEmpty() && enable_module.equals("") ){

                // An empty answer from getModuleName leaves that module out, so the default list
                // follows the modules present locally. Output order is fixed: Call, Message,
                // Opportunity, Lead, Task, Ticket, Account, Contact.
                String callName = db.getModuleName("Call", "module_name", "module_plural");
                if(!callName.equals("")){
                    String callObjectSt = "";
                    // callObjectSt is still empty here, so this line yields just a comma, an
                    // opening brace and a newline. The same pattern opens every module object in
                    // both branches.
                    callObjectSt += callObjectSt + ",{\n";
                    callObjectSt += "\t\"module_name\": \"Call\",\n";
                    callObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    callObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    callObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    // Each module carries fixed date_field and dropdown_field column names, for
                    // example start_date with no dropdown for Call. In this method the dom and
                    // both label fields are always sent empty.
                    callObjectSt += "\t\"date_field\": \"" + "start_date" + "\",\n";
                    callObjectSt += "\t\"dropdown_field\": \"" + "" + "\"\n";
                    callObjectSt += "}";
                    submitedData = submitedData +callObjectSt;
                }

                String messageName = db.getModuleName("Message", "module_name", "module_plural");
                if(!messageName.equals("")){
                    String messageObjectSt = "";
                    messageObjectSt += messageObjectSt + ",{\n";
                    messageObjectSt += "\t\"module_name\": \"Message\",\n";
                    messageObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    messageObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    messageObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    messageObjectSt += "\t\"date_field\": \"" + "message_date" + "\",\n";
                    messageObjectSt += "\t\"dropdown_field\": \"" + "" + "\"\n";
                    messageObjectSt += "}";
                    submitedData = submitedData +messageObjectSt;
                }
                String opportunityName = db.getModuleName("Opportunity", "module_name", "module_plural");
                if(!opportunityName.equals("")){
                    String opportunityObjectSt = "";
                    opportunityObjectSt += opportunityObjectSt + ",{\n";
                    opportunityObjectSt += "\t\"module_name\": \"Opportunity\",\n";
                    opportunityObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    opportunityObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    opportunityObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    opportunityObjectSt += "\t\"date_field\": \"" + "next_followup_date" + "\",\n";
                    // Opportunity is the only module grouped by sales_stage; Lead, Task and Ticket
                    // use status.
                    opportunityObjectSt += "\t\"dropdown_field\": \"" + "sales_stage" + "\"\n";
                    opportunityObjectSt += "}";
                    submitedData = submitedData +opportunityObjectSt;
                }
                String leadName = db.getModuleName("Lead", "module_name", "module_plural");
                if(!leadName.equals("")){
                    String leadObjectSt = "";
                    leadObjectSt += leadObjectSt + ",{\n";
                    leadObjectSt += "\t\"module_name\": \"Lead\",\n";
                    leadObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    leadObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    leadObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    leadObjectSt += "\t\"date_field\": \"" + "next_followup_date" + "\",\n";
                    leadObjectSt += "\t\"dropdown_field\": \"" + "status" + "\"\n";
                    leadObjectSt += "}";
                    submitedData = submitedData +leadObjectSt;
                }
                String taskName = db.getModuleName("Task", "module_name", "module_plural");
                if(!taskName.equals("")){
                    String taskObjectSt = "";
                    taskObjectSt += taskObjectSt + ",{\n";
                    taskObjectSt += "\t\"module_name\": \"Task\",\n";
                    taskObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    taskObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    taskObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    taskObjectSt += "\t\"date_field\": \"" + "start_date" + "\",\n";
                    taskObjectSt += "\t\"dropdown_field\": \"" + "status" + "\"\n";
                    taskObjectSt += "}";
                    submitedData = submitedData +taskObjectSt;
                }
                String ticketName = db.getModuleName("Ticket", "module_name", "module_plural");
                if(!ticketName.equals("")){
                    String ticketObjectSt = "";
                    ticketObjectSt += ticketObjectSt + ",{\n";
                    ticketObjectSt += "\t\"module_name\": \"Ticket\",\n";
                    ticketObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    ticketObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    ticketObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    ticketObjectSt += "\t\"date_field\": \"" + "due_date" + "\",\n";
                    ticketObjectSt += "\t\"dropdown_field\": \"" + "status" + "\"\n";
                    ticketObjectSt += "}";
                    submitedData = submitedData +ticketObjectSt;
                }
                String accountName = db.getModuleName("Account", "module_name", "module_plural");
                if(!accountName.equals("")){
                    String accountObjectSt = "";
                    accountObjectSt += accountObjectSt + ",{\n";
                    accountObjectSt += "\t\"module_name\": \"Account\",\n";
                    accountObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    accountObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    accountObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    // Account and Contact send an empty date_field and are grouped only by their
                    // dropdown column, industry and customer_type respectively.
                    accountObjectSt += "\t\"date_field\": \"" + "" + "\",\n";
                    accountObjectSt += "\t\"dropdown_field\": \"" + "industry" + "\"\n";
                    accountObjectSt += "}";
                    submitedData = submitedData +accountObjectSt;
                }
                String contactName = db.getModuleName("Contact", "module_name", "module_plural");
                if(!contactName.equals("")){
                    String contactObjectSt = "";
                    contactObjectSt += contactObjectSt + ",{\n";
                    contactObjectSt += "\t\"module_name\": \"Contact\",\n";
                    contactObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                    contactObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                    contactObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                    contactObjectSt += "\t\"date_field\": \"" + "" + "\",\n";
                    contactObjectSt += "\t\"dropdown_field\": \"" + "customer_type" + "\"\n";
                    contactObjectSt += "}";
                    submitedData = submitedData +contactObjectSt;
                }

            }else{
                // Brackets are stripped, the text is split on commas, then quotes are removed per
                // entry: ["Calls","Leads"] becomes Calls and Leads. Spaces around commas are not
                // trimmed, so an entry stored as " Leads" keeps its leading space.
                String[] modulelistarray = enable_module.replaceAll("\\[", "").replaceAll("\\]", "").split(",");
                for (String modules:modulelistarray) {
                    modules=modules.replace("\"","");
                    // The entry is mapped through getModuleName and compared with the same lookup
                    // for each fixed module in an else-if chain. The first match appends that
                    // module's object; an entry matching none adds nothing, and a repeated entry
                    // appends its object again. Output order follows the preference's order.
                    String module_plural = db.getModuleName(modules, "module_name", "module_plural");
                    // The fixed-module lookups are repeated on every pass of the loop, up to eight
                    // per entry, stopping at the first match.
                    String callName = db.getModuleName("Call", "module_name", "module_plural");
                    if (callName.equals(module_plural)) {
                        String callObjectSt = "";
                        callObjectSt += callObjectSt + ",{\n";
                        callObjectSt += "\t\"module_name\": \"Call\",\n";
                        callObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                        callObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                        callObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                        callObjectSt += "\t\"date_field\": \"" + "start_date" + "\",\n";
                        callObjectSt += "\t\"dropdown_field\": \"" + "" + "\"\n";
                        callObjectSt += "}";
                        submitedData = submitedData + callObjectSt;
                    } else {

                        String messageName = db.getModuleName("Message", "module_name", "module_plural");
                        if(messageName.equals(module_plural)){
                            String messageObjectSt = "";
                            messageObjectSt += messageObjectSt + ",{\n";
                            messageObjectSt += "\t\"module_name\": \"Message\",\n";
                            messageObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                            messageObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                            messageObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                            messageObjectSt += "\t\"date_field\": \"" + "message_date" + "\",\n";
                            messageObjectSt += "\t\"dropdown_field\": \"" + "" + "\"\n";
                            messageObjectSt += "}";
                            submitedData = submitedData +messageObjectSt;
                        }else{
                            String opportunityName = db.getModuleName("Opportunity", "module_name", "module_plural");
                            if(opportunityName.equals(module_plural)){
                                String opportunityObjectSt = "";
                                opportunityObjectSt += opportunityObjectSt + ",{\n";
                                opportunityObjectSt += "\t\"module_name\": \"Opportunity\",\n";
                                opportunityObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                                opportunityObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                                opportunityObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                                opportunityObjectSt += "\t\"date_field\": \"" + "next_followup_date" + "\",\n";
                                opportunityObjectSt += "\t\"dropdown_field\": \"" + "sales_stage" + "\"\n";
                                opportunityObjectSt += "}";
                                submitedData = submitedData +opportunityObjectSt;
                            }else {
                                String leadName = db.getModuleName("Lead", "module_name", "module_plural");
                                if(leadName.equals(module_plural)){

                                    String leadObjectSt = "";
                                    leadObjectSt += leadObjectSt + ",{\n";
                                    leadObjectSt += "\t\"module_name\": \"Lead\",\n";
                                    leadObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                                    leadObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                                    leadObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                                    leadObjectSt += "\t\"date_field\": \"" + "next_followup_date" + "\",\n";
                                    leadObjectSt += "\t\"dropdown_field\": \"" + "status" + "\"\n";
                                    leadObjectSt += "}";
                                    submitedData = submitedData +leadObjectSt;
                                }else{
                                    String taskName = db.getModuleName("Task", "module_name", "module_plural");
                                    if(taskName.equals(module_plural)){
                                        String taskObjectSt = "";
                                        taskObjectSt += taskObjectSt + ",{\n";
                                        taskObjectSt += "\t\"module_name\": \"Task\",\n";
                                        taskObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                                        taskObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                                        taskObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                                        taskObjectSt += "\t\"date_field\": \"" + "start_date" + "\",\n";
                                        taskObjectSt += "\t\"dropdown_field\": \"" + "status" + "\"\n";
                                        taskObjectSt += "}";
                                        submitedData = submitedData +taskObjectSt;
                                    }else{
                                        String ticketName = db.getModuleName("Ticket", "module_name", "module_plural");
                                        if(ticketName.equals(module_plural)){
                                            String ticketObjectSt = "";
                                            ticketObjectSt += ticketObjectSt + ",{\n";
                                            ticketObjectSt += "\t\"module_name\": \"Ticket\",\n";
                                            ticketObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                                            ticketObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                                            ticketObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                                            ticketObjectSt += "\t\"date_field\": \"" + "due_date" + "\",\n";
                                            ticketObjectSt += "\t\"dropdown_field\": \"" + "status" + "\"\n";
                                            ticketObjectSt += "}";
                                            submitedData = submitedData +ticketObjectSt;
                                        }else{
                                            String accountName = db.getModuleName("Account", "module_name", "module_plural");
                                            if(accountName.equals(module_plural)){
                                                String accountObjectSt = "";
                                                accountObjectSt += accountObjectSt + ",{\n";
                                                accountObjectSt += "\t\"module_name\": \"Account\",\n";
                                                accountObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                                                accountObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                                                accountObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                                                accountObjectSt += "\t\"date_field\": \"" + "" + "\",\n";
                                                accountObjectSt += "\t\"dropdown_field\": \"" + "industry" + "\"\n";
                                                accountObjectSt += "}";
                                                submitedData = submitedData +accountObjectSt;
                                            }else{
                                                String contactName = db.getModuleName("Contact", "module_name", "module_plural");
                                                if(contactName.equals(module_plural)){
                                                    String contactObjectSt = "";
                                                    contactObjectSt += contactObjectSt + ",{\n";
                                                    contactObjectSt += "\t\"module_name\": \"Contact\",\n";
                                                    contactObjectSt += "\t\"dom_field\": \"" + "" + "\",\n";
                                                    contactObjectSt += "\t\"dropdown_label_field\": \"" + "" + "\",\n";
                                                    contactObjectSt += "\t\"date_label_field\": \"" + "" + "\",\n";
                                                    contactObjectSt += "\t\"date_field\": \"" + "" + "\",\n";
                                                    contactObjectSt += "\t\"dropdown_field\": \"" + "customer_type" + "\"\n";
                                                    contactObjectSt += "}";
                                                    submitedData = submitedData +contactObjectSt;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // The array is closed before the comma is dropped. With no module added, the text is
            // [] and has no comma to remove.
            submitedData += "]";

            // replaceFirst removes the leading comma of the first object: [,{...},{...}] becomes
            // [{...},{...}]. Only the opening bracket precedes it, so no other comma can be hit
            // first.
            submitedData = submitedData.replaceFirst(",", "");

            dash_data = submitedData;

        }
        // commons-codec's encodeBase64 gives unchunked output with no line breaks, and getBytes
        // uses the platform default charset. getUserDashboard reverses this with
        // android.util.Base64 and UTF-8.
        byte[] dash =    Base64.encodeBase64(dash_data.getBytes());
        dash_data = new String(dash);
          return dash_data;
    }

    /**
     * Rebuilds the dashboard table from a Base64 JSON array: either the one passed in or, when
     * refresh_dash is true, one produced by saveUserDashboard. It then reloads dashboardList from
     * the table. Each array element needs module_name, date_field and dropdown_field.
     */
    public static void getUserDashboard(Activity activity,String data,boolean refresh_dash) {
        // A null payload becomes an empty string, which decodes to no bytes. The JSONArray parse
        // then fails inside the try below and no rows are written.
        if(data==null){
            data="";
        }
        db = DBDynamicForm.getInstance(activity);


        int dash_date_len = db.numberOfRows("dashboard");
        dashboardList = new ArrayList<>();
        // Rows are cleared before insertion so the incoming list replaces the old one instead of
        // adding to it. With no rows and no refresh there is nothing to clear.
        if (dash_date_len > 0 || refresh_dash) {
            db.deleteTable("dashboard");
        }
        if(refresh_dash) {
            // With refresh_dash the passed data is ignored. saveUserDashboard runs after
            // deleteTable, so its row count reflects the table after the delete rather than the
            // rows that existed on entry.
            data = saveUserDashboard(activity);
        }

        // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 makes decode throw
        // IllegalArgumentException, which this method does not catch.
        byte[] readableIds = android.util.Base64.decode(data,0);


                try {
                    // The decoded bytes are read as UTF-8 to recover the JSON text.
                    data = new String(readableIds, StandardCharsets.UTF_8);
                }catch (Exception e){
                    e.printStackTrace();
                }

                JSONArray moduleListArray = null;
                try {
                    // Elements are written with updateDashBoard in array order. getString throws
                    // JSONException for a missing key, which ends the loop with the earlier
                    // elements already written.
                    moduleListArray = new JSONArray(data);
                    for (int j = 0; j < moduleListArray.length(); j++) {
                        JSONObject singleModuleJson = moduleListArray.getJSONObject(j);
                        String module_name = singleModuleJson.getString("module_name");

                        String date_field = singleModuleJson.getString("date_field");

                        String dropdown_field = singleModuleJson.getString("dropdown_field");

                        // Only module_name, date_field and dropdown_field are taken from each
                        // element. The remaining three arguments are empty strings, matching the
                        // empty dom and label fields that saveUserDashboard builds.
                        db.updateDashBoard(module_name,date_field,"",dropdown_field,"","");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            // dashboardList stays the empty list set above unless rows exist after the rebuild.
            if (db.numberOfRows("dashboard") > 0) {


                dashboardList = db.getDashBoard();

            }



    }

    /* Date function */
    public static String Default_date_Format(Activity activity,String date_format) {
        // Keywords not matched by any case fall to the default branch and return this empty
        // string.
        String date_format_return = "";
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        Calendar cal;
        // The output pattern is the DATE_FORMAT preference written by TimeDateFormat, so that
        // method must have run first. Each case starts from the current device time.
        SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
        switch (date_format) {
            case "-1 day":
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "now":
                cal = Calendar.getInstance();
                date_format_return = sdf.format(cal.getTime());
                break;
            case "+1 day":
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "next monday":
                cal = Calendar.getInstance();
                // If today is already Monday the loop does not advance and today's date is
                // returned. Otherwise it steps one day at a time, at most six steps.
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DATE, 1);
                }
                date_format_return = sdf.format(cal.getTime());

                break;
            case "+1 week":
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 7);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "next friday":
                cal = Calendar.getInstance();
                // Same stepping as the Monday case: a Friday returns today, otherwise up to six
                // days ahead.
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {

                    cal.add(Calendar.DATE, 1);
                }
                date_format_return = sdf.format(cal.getTime());
                break;
            case "+2 weeks":
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 14);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "first of next month":
                cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, 1); //add 1 month to current month
                // Setting the day to the month's actual minimum gives the 1st. Adding the month
                // first keeps the result in the next month even from the 31st, because
                // Calendar.add clamps the day to the shorter month before it is reset.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                date_format_return = sdf.format(cal.getTime());


                break;
            case "+1 month":
                cal = Calendar.getInstance();
                // This adds 30 days, not a calendar month, so the day of month changes whenever
                // the current month has 31 or fewer than 30 days.
                cal.add(Calendar.DAY_OF_MONTH, 30);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "+3 months":
                cal = Calendar.getInstance();
                // This jumps to the first month of the next quarter rather than adding three
                // months, and keeps the day of month. Month index 4 (May) gives quarter 3 and
                // month 6 (July); index 10 gives 12, which the lenient Calendar rolls to January
                // of the next year.
                int quarter = (cal.get(Calendar.MONTH) / 3) * 3;
                cal.set(Calendar.MONTH, quarter + 3);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "+1 year":
                cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, 1);
                date_format_return = sdf.format(cal.getTime());
                break;
            case "+6 months":
                cal = Calendar.getInstance();
                // Likewise jumps to the first month of the next half-year, keeping the day of
                // month. Indices 0 to 5 give 6 (July); indices 6 to 11 give 12, which rolls to
                // January of the next year.
                int month = (cal.get(Calendar.MONTH) / 6) * 6;
                cal.set(Calendar.MONTH, month + 6);
                date_format_return = sdf.format(cal.getTime());
                break;
            default:

                break;

        }


        return date_format_return;

    }

    /* Set favorite flag of a record in webservice*/
    public static void setFavorite(Activity activity, String moduleName, String fav_record_id,int fav,final Utility.VolleyResponseListener1 favResultCallBack) {
        myPreference = MySharedPreference.getInstance(activity);
        // The endpoint path is appended to the LOGIN_URL preference.
        final String loginUrl = myPreference.getData("LOGIN_URL") + "/api/v1/set-favorite";
        // Each path ends in one favResultCallBack call. It is true only for a 200 status without
        // error_message, and false for a "null" or empty body, any other status, unparseable JSON,
        // a missing status key, or a Volley error.
        StringRequest request = new StringRequest(Request.Method.POST, loginUrl, resp -> {
            Log.e("set-favorite",moduleName+" "+ "response : " + resp);
            if(!resp.equals("null") && !resp.equals("")) {
                try {
                    JSONObject jObj = new JSONObject(resp);
                    // org.json parses a numeric 200 as an Integer, so equals(200) holds only when
                    // status is the number 200. A string "200" does not match and counts as
                    // failure.
                    if (jObj.get("status").equals(200)) {

                        // A 200 reply can still carry error_message. In that case the open custom
                        // dialog is dismissed, the message is shown as a warning, and the caller
                        // receives false.
                        if(jObj.has("error_message")) {
                            AlertDialogCustom.dismissDialog(activity);
                            Utils.showAlertDialog(activity, activity.getResources().getString(R.string.warning), jObj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            favResultCallBack.onResponse(false);
                        }else{
                            favResultCallBack.onResponse(true);
                        }

                    }else{
                        favResultCallBack.onResponse(false);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    favResultCallBack.onResponse(false);
                }
            }else{
                favResultCallBack.onResponse(false);
            }
        }, error -> {
            favResultCallBack.onResponse(false);
        }) {

            @Override
            public byte[] getBody() {

                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("module_name", moduleName);
                params.put("record_id", fav_record_id);
                params.put("favorite", String.valueOf(fav));
                Map<String, Object> params1 = new HashMap<String, Object>();
                // The body becomes
                // {"rest_data":{"module_name":...,"record_id":...,"favorite":"1"}}; fav is
                // converted to a string first, so 1 goes out as "1".
                params1.put("rest_data", params);

                Log.e("set-favorite",moduleName+" "+"Request : " + new JSONObject(params1).toString());
                return new JSONObject(params1).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The bearer token is read from LOGIN_TOKEN when Volley asks for the headers, not
                // when setFavorite is called.
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                new GsonBuilder().disableHtmlEscaping().create().toJson(headers);
                return headers;
            }
        };

        // The shared queue is reused instead of creating a queue per call, so repeated favourite
        // requests share one set of dispatcher threads.
        RequestQueue queue = getFavoriteQueue(activity);
        // 90000 ms timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by current
        // × multiplier, so the retry waits up to 180000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        queue.add(request);

        // The activity tag lets cancelAll(activity) on this queue drop the request, for example
        // when the screen closes.
        request.setTag(activity);
    }

    /**
     * Lazily creates the shared queue. It is synchronized so concurrent first calls build only one
     * queue, and it uses the application context so the queue does not hold the calling activity.
     */
    private static synchronized RequestQueue getFavoriteQueue(Context context) {
        if (favoriteQueue == null) {
            favoriteQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return favoriteQueue;
    }

    /**
     * Callback for setFavorite; isSuccess is true only when the server answered status 200 without
     * an error_message.
     */
    public interface VolleyResponseListener1 {
        void onResponse(boolean isSuccess);
    }


    /* Email validation */
    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w.-]+@"
                        +"([\\w\\-]+\\.)+"
                        +"[A-Z]{2,4}$";

        // A null email makes pattern.matcher throw NullPointerException.
        CharSequence inputStr = email;

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regExpn,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if(matcher.matches())
            return true;
        else
            return false;
    }

    /* Get Primary color from res*/
    private static int fetchPrimaryColor(Activity activity) {
      // 0 is returned when activity is null or the theme gives no colorPrimary, since 0 is also
      // the default passed to getColor.
      int color = 0;
        if (activity != null) {
            TypedValue typedValue = new TypedValue();
            // Reads colorPrimary through the activity's theme. The TypedArray must be recycled
            // after reading, which the next lines do.
            TypedArray a = activity.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
            color = a.getColor(0, 0);
            a.recycle();
        }
        return color;
    }

    /* Lighter Primary Color (Darker Get Value near to zero and Lighter Get value near to one(1))*/
    public static int lighterPrimaryColor(Activity activity, float factor) {
        // The theme's primary colour is blended toward white, keeping its alpha.
        final int primaryColor = fetchPrimaryColor(activity);
        final int a = Color.alpha(primaryColor);
        final int r = Color.red(primaryColor);
        final int g = Color.green(primaryColor);
        final int b = Color.blue(primaryColor);


        // Each channel becomes c × (1 − factor) + 255 × factor, truncated to int. With factor 0.5,
        // a red of 100 gives 50 + 127.5 = 177. Factor 0 leaves the colour unchanged and 1 gives
        // white; keep factor within 0 to 1 so channels stay within 0 to 255.
        return Color.argb(a,
                (int) ((r  * (1f-factor) / 255 + factor) * 255),
                (int) ((g * (1f-factor) / 255 + factor) * 255),
                (int) ((b * (1f-factor) / 255 + factor) * 255));
    }

    /* Lighter Color (Darker Get Value near to zero and Lighter Get value near to one(1))*/
    public static int fetchLighterColor(float factor,int color) {
        // Same white blend as lighterPrimaryColor, applied to the given colour instead of the
        // theme's. For example, black with factor 0.2 becomes 51 in each channel, and alpha is
        // kept.
        final int a = Color.alpha(color);
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);


        return Color.argb(a,
                (int) ((r  * (1f-factor) / 255 + factor) * 255),
                (int) ((g * (1f-factor) / 255 + factor) * 255),
                (int) ((b * (1f-factor) / 255 + factor) * 255));
    }

    /* Convert dp to pixel*/
    public static int convertDpToPixel(float dp) {
        // Uses the system display metrics, not an activity's, and rounds the result. 16 dp at 480
        // dpi is 16 × 3 = 48 px; 1 dp at 240 dpi is 1.5, rounded to 2.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    // escape special character from phone number and get last 10 digit
    public static String getLast10Digit(String phoneNumberText,Context context) {
        // Null or empty input returns an empty string.
        if(phoneNumberText != null && !phoneNumberText.isEmpty()) {
            String phone_no;
            myPreference = MySharedPreference.getInstance(context);
            phone_no = phoneNumberText;
            // Spaces, hyphens, plus signs, asterisks and parentheses are removed, and other
            // characters such as dots stay. "+91 (98765) 43210" becomes 919876543210.
            phone_no = phone_no.replaceAll(" ", "");
            phone_no = phone_no.replaceAll("-", "");
            phone_no = phone_no.replaceAll("\\+", "");
            phone_no = phone_no.replaceAll("\\*", "");

            phone_no = phone_no.replaceAll("\\(", "");
            phone_no = phone_no.replaceAll("\\)", "");

            if (phone_no.length() == 10) {
                return phone_no;
            } else if (phone_no.length() > 10) {
                return phone_no.substring(phone_no.length() - 10);
            } else {
                return phone_no;
            }
        }else{
            return "";
        }
    }

    /**
     * Same character stripping as getLast10Digit without the ten-character cut. A null argument
     * throws NullPointerException at the first replaceAll.
     */
    public static String escape_Special_chars_from_number(String phoneNumberText) {
        String phone_no;
        phone_no = phoneNumberText;
        phone_no = phone_no.replaceAll(" ", "");
        phone_no = phone_no.replaceAll("-", "");
        phone_no = phone_no.replaceAll("\\+", "");
        phone_no = phone_no.replaceAll("\\*", "");

        phone_no = phone_no.replaceAll("\\(", "");
        phone_no = phone_no.replaceAll("\\)", "");
        return phone_no;
    }

    // CHECK PACKAGE
    public static boolean appInstalledOrNot(String uri, Context context) {
        // uri is a package name. getPackageInfo throws NameNotFoundException when no such package
        // is visible, and that is turned into false.
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean gmailappInstalledOrNot(Context context) {
        // Same check as appInstalledOrNot with a fixed package name.
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.google.android.gm", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    public static String getContactName(String phoneNumber, Context context) {
        // The input number is the fallback result when permission is missing, nothing matches, or
        // an exception occurs.
        String contactName = phoneNumber;
        try {
            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            // Without READ_CONTACTS no query runs and the number itself is returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // The SQL strips spaces, hyphens and parentheses from stored numbers and keeps any
                // containing phoneNumber. A stored "+91 98765-43210" is therefore a candidate for
                // 9876543210; the exact match is made in the loop below.
                Cursor people = context.getContentResolver().query(uri, projection, "replace(replace(replace(replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', ''), '-', ''), '(', ''), ')', '') LIKE ?", new String[]{"%" + phoneNumber + "%"}, null);

                int indexName = 0, indexNumber = 0;
                if (people != null) {
                    indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                }
                if (people != null) {
                    indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                }

                if(people != null && people.getCount() > 0) {
                    people.moveToFirst();
                    do {
                        String number = people.getString(indexNumber);
                        // Each candidate gets the same stripping and last-ten cut, then must equal
                        // phoneNumber exactly. phoneNumber therefore has to be in that ten-digit
                        // form for longer stored numbers to match. The first equal row wins, and a
                        // null stored number throws into the catch below, leaving the fallback.
                        number = number.replaceAll("[*+-]","");
                        number = getLast10Digit(number, context);
                        String name = people.getString(indexName);
                        if (number.compareTo(phoneNumber) == 0) {
                            contactName = name;
                            break;
                        }
                    } while (people.moveToNext());
                }
                if (people != null) {
                    people.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * Orders maps by the string stored under one key using String.compareTo, so the order is
     * lexicographic: "10" sorts before "9".
     */
    public static class MapComparator implements Comparator<HashMap<String, String>>
    {
        private final String key;

        public MapComparator(String key)
        {
            this.key = key;
        }

        @Override
        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second)
        {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            // A map missing the key gives null here, and either value being null throws
            // NullPointerException from compareTo.
            return firstValue.compareTo(secondValue);
        }
    }

    public static boolean  isNetworkAvailable(Activity mactivity) {
        // True only when the active network reports connected. A missing service or no active
        // network gives false.
        ConnectivityManager manager = (ConnectivityManager) mactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo activeNetwork = null;
            if (manager != null) {
                activeNetwork = manager.getActiveNetworkInfo();
            }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /* get Date and Time from source format and destination format*/
    public static String getDateTime(Context context,String sourcedateVal,String srcDatePattern,String desDatePattern,String srcTimeZone,String desireTimeZone,String action) {
        // The input string is returned unchanged when parsing fails.
        String destinatioDatetVal = sourcedateVal;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        SimpleDateFormat source = null;
        SimpleDateFormat destination = null;

        if(srcDatePattern!=null && !srcDatePattern.equals("")){
            // CRM_DATETIME_FORMAT is a keyword, not a pattern: it selects the DATE_FORMAT and
            // TIME_FORMAT preferences joined by a space, such as dd/MM/yyyy hh:mm a. Any other
            // non-empty value is used as a pattern; null or empty means yyyy-MM-dd HH:mm:ss.
            if(srcDatePattern.equals("CRM_DATETIME_FORMAT")) {
                source = new SimpleDateFormat( myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));
            }else{
                source = new SimpleDateFormat(srcDatePattern);
            }
        }else{
            source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        if(desDatePattern!=null && !desDatePattern.equals("")){
            if(desDatePattern.equals("CRM_DATETIME_FORMAT")) {
                destination = new SimpleDateFormat( myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));
            }else{
                destination = new SimpleDateFormat(desDatePattern);
            }
        }else{
            destination = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        // Zones are applied only when action is non-null and not Create. Otherwise both formatters
        // keep the device default zone, so the clock time is reformatted without shifting.
        if(action!=null && !action.equals("Create")){

            TimeZone srcTimeZone_tz = null;
            TimeZone desiTimeZone_tz = null;

            // The zone arguments act only as switches: any non-empty value other than UTC selects
            // the LOGIN_TIMEZONE preference, and null, empty or UTC selects UTC. An unrecognised
            // LOGIN_TIMEZONE id makes TimeZone.getTimeZone return GMT.
            if((srcTimeZone!=null && !srcTimeZone.equals("")) && (!srcTimeZone.equals("UTC"))){
                srcTimeZone_tz =  TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
            }else{
                srcTimeZone_tz = TimeZone.getTimeZone("UTC");
            }

            if((desireTimeZone!=null && !desireTimeZone.equals("")) && (!desireTimeZone.equals("UTC"))){
                desiTimeZone_tz = TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
            }else{
                desiTimeZone_tz = TimeZone.getTimeZone("UTC");
            }

            // With srcTimeZone UTC and any other desireTimeZone, and LOGIN_TIMEZONE Asia/Kolkata,
            // 10:00:00 becomes 15:30:00.
            source.setTimeZone(srcTimeZone_tz);
            destination.setTimeZone(desiTimeZone_tz);
        }
        Date convertedDate = null;
        try {
            // parse reads from the start of the string and ignores trailing text. Text it cannot
            // read throws ParseException, which leaves the input as the result.
            convertedDate = source.parse(sourcedateVal);
            if(convertedDate!=null){
                destinatioDatetVal = destination.format(convertedDate);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }


        return destinatioDatetVal;
    }

    /* get Date from source format and destination format*/
    public static String getDate(Context context,String sourcedateVal,String srcDatePattern,String desDatePattern,String tag) {
        // As in getDateTime, the input is the fallback result. No zone is set here, so both sides
        // use the device default zone and the calendar date is never shifted.
        String destinatioDatetVal = sourcedateVal;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        SimpleDateFormat source = null;
        SimpleDateFormat destination = null;

        // The all-zero date becomes an empty string before any parsing. A null sourcedateVal
        // throws NullPointerException at this check.
        if(sourcedateVal.equals("0000-00-00")){
            return "";
        }

        if(srcDatePattern!=null && !srcDatePattern.equals("")){
            // CRM_DATE_FORMAT selects the DATE_FORMAT preference alone; null or empty selects
            // yyyy-MM-dd. Converting from yyyy-MM-dd to CRM_DATE_FORMAT with dd/MM/yyyy reorders
            // day, month and year and swaps the separator.
            if(srcDatePattern.equals("CRM_DATE_FORMAT")) {
                source = new SimpleDateFormat( myPreference.getData("DATE_FORMAT"));
            }else{
                source = new SimpleDateFormat(srcDatePattern);
            }
        }else{
            source = new SimpleDateFormat("yyyy-MM-dd");
        }

        if(desDatePattern!=null && !desDatePattern.equals("")){
            if(desDatePattern.equals("CRM_DATE_FORMAT")) {
                destination = new SimpleDateFormat( myPreference.getData("DATE_FORMAT"));
            }else{
                destination = new SimpleDateFormat(desDatePattern);
            }
        }else{
            destination = new SimpleDateFormat("yyyy-MM-dd");
        }

        Date convertedDate = null;
        try {
            convertedDate = source.parse(sourcedateVal);
            if(convertedDate!=null){
                destinatioDatetVal = destination.format(convertedDate);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }


        return destinatioDatetVal;
    }

    /* get Time from source format and destination format*/
    public static String getTime(Context context,String sourcedateVal,String srcDatePattern,String desDatePattern,String tag) {
        String destinatioDatetVal = sourcedateVal;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        SimpleDateFormat source = null;
        SimpleDateFormat destination = null;

        if(srcDatePattern!=null && !srcDatePattern.equals("")){
            // CRM_TIME_FORMAT selects the TIME_FORMAT preference; null or empty selects HH:mm:ss.
            // From HH:mm:ss to hh:mm a, 14:05:00 becomes 02:05 followed by the default locale's
            // afternoon marker.
            if(srcDatePattern.equals("CRM_TIME_FORMAT")) {
                source = new SimpleDateFormat( myPreference.getData("TIME_FORMAT"));
            }else{
                source = new SimpleDateFormat(srcDatePattern);
            }
        }else{
            source = new SimpleDateFormat("HH:mm:ss");
        }

        if(desDatePattern!=null && !desDatePattern.equals("")){
            if(desDatePattern.equals("CRM_TIME_FORMAT")) {
                destination = new SimpleDateFormat( myPreference.getData("TIME_FORMAT"));
            }else{
                destination = new SimpleDateFormat(desDatePattern);
            }
        }else{
            destination = new SimpleDateFormat("HH:mm:ss");
        }

        // No zone is set, so the time is only reformatted, never shifted.
        Date convertedDate = null;
        try {
            convertedDate = source.parse(sourcedateVal);
            if(convertedDate!=null){
                destinatioDatetVal = destination.format(convertedDate);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }


        return destinatioDatetVal;
    }

    /* get Time from source format and destination format with timezone*/
    public static String getTimeWithTimeZone(Context context,String sourcedateVal,String srcDatePattern,String desDatePattern,String srcTimeZone,String desireTimeZone) {
        String destinatioDatetVal = sourcedateVal;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        SimpleDateFormat source = null;
        SimpleDateFormat destination = null;

        if(srcDatePattern!=null && !srcDatePattern.equals("")){
            if(srcDatePattern.equals("CRM_TIME_FORMAT")) {
                source = new SimpleDateFormat( myPreference.getData("TIME_FORMAT"));
            }else{
                source = new SimpleDateFormat(srcDatePattern);
            }
        }else{
            source = new SimpleDateFormat("HH:mm:ss");
        }

        if(desDatePattern!=null && !desDatePattern.equals("")){
            if(desDatePattern.equals("CRM_TIME_FORMAT")) {
                destination = new SimpleDateFormat( myPreference.getData("TIME_FORMAT"));
            }else{
                destination = new SimpleDateFormat(desDatePattern);
            }
        }else{
            destination = new SimpleDateFormat("HH:mm:ss");
        }

        // Unlike getDateTime, zones are always applied here, with the same switch rule: non-empty
        // and not UTC means LOGIN_TIMEZONE, otherwise UTC.
        TimeZone srcTimeZone_tz = null;
        TimeZone desiTimeZone_tz = null;

        if((srcTimeZone!=null && !srcTimeZone.equals("")) && (!srcTimeZone.equals("UTC"))){
            srcTimeZone_tz =  TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
        }else{
            srcTimeZone_tz = TimeZone.getTimeZone("UTC");
        }

        if((desireTimeZone!=null && !desireTimeZone.equals("")) && (!desireTimeZone.equals("UTC"))){
            desiTimeZone_tz = TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
        }else{
            desiTimeZone_tz = TimeZone.getTimeZone("UTC");
        }

        // A time-only pattern leaves the date at the epoch day, so the offset used is the one the
        // zone had on that day. With LOGIN_TIMEZONE Asia/Kolkata, UTC 10:00:00 becomes 15:30:00.
        source.setTimeZone(srcTimeZone_tz);
        destination.setTimeZone(desiTimeZone_tz);
        Date convertedDate = null;
        try {
            convertedDate = source.parse(sourcedateVal);
            if(convertedDate!=null){
                destinatioDatetVal = destination.format(convertedDate);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }


        return destinatioDatetVal;
    }

    /* get Unique Values into ArrayList for Date*/
    public static ArrayList<String> getUniqueArrayList(List<String> arrayList){
        // Keeps the first occurrence of each non-null, non-empty string in input order: [a, "", a,
        // null, b] gives [a, b]. Both branches apply the same test, and contains makes the cost
        // grow with the square of the list size.
        ArrayList<String> uniqTimeDateList = new ArrayList<>();

        // An empty input returns an empty list; a null one throws at isEmpty.
        if(!arrayList.isEmpty()) {
            for (int i = 0; i < arrayList.size(); i++) {
                if(uniqTimeDateList.size()>0){
                    if (!uniqTimeDateList.contains(arrayList.get(i)) && (arrayList.get(i) != null && !arrayList.get(i).equals("")) ) {
                        uniqTimeDateList.add(arrayList.get(i));
                    }
                }else if (arrayList.get(i) != null && !arrayList.get(i).equals("")) {
                    uniqTimeDateList.add(arrayList.get(i));
                }

            }
        }
        return uniqTimeDateList;
    }

    /**
     * Index 1 is thousands (K), 2 is lakhs (L, 100000) and 3 is crores (Cr, 10000000); coolFormat
     * never uses index 0.
     */
    private static final String[] suffixes = { "", "K", "L", "Cr"};

    // Conver number into Lacks like 1,10,000 to 1 L
    public static String coolFormat(String inputNumber) {
        String origNum = inputNumber;


        // numlength counts the characters before any decimal point, including a minus sign. It
        // picks the unit: 4 or 5 for K, 6 or 7 for L, 8 and above for Cr; below 4 the input is
        // returned unchanged.
        int numlength=origNum.length();
        if(inputNumber.contains(".")){
            String[] parts = inputNumber.split("\\.");
            String part1 = parts[0];
            numlength = part1.length();
        }
        // numbers with 10 or more integer digits are parsed from origNum in their own branch
        double n = 0.0;
        if(numlength < 10){
            // Non-numeric input with fewer than ten integer characters makes parseDouble throw
            // NumberFormatException.
            n = Double.parseDouble(inputNumber);
        }

        int power = 0;

        if(numlength >= 4 && numlength < 6){

            // power is 10, so multiplying and dividing by it leaves the quotient unchanged.
            // Rounding comes from %.2f, which also uses the default locale's decimal separator.
            // 1234.5 gives 1.23 K.
            power = (int) Math.pow(10, 1);
            return String.format("%.2f",(n / 1000)*power/power) + " " + suffixes[1];

        }else if(numlength > 5 && numlength < 8){
            power = (int) Math.pow(10, 1);
            // 110000 has six integer digits and gives 1.10 L.
            return  String.format("%.2f",(n / 100000)*power/power) + " " + suffixes[2];

        }else if(numlength >= 8 && numlength <= 9 ){
            power = (int) Math.pow(10, 1);
            // 25000000 has eight integer digits and gives 2.50 Cr.
            return String.format("%.2f",(n / 10000000)*power/power) + " " + suffixes[3];
        }
        else if(numlength  >= 10){
            power = (int) Math.pow(10, 1);
            // Values stay in crores however large: 12345678901 gives 1234.57 Cr.
            return String.format("%.2f",(Double.parseDouble(origNum) / 10000000)*power/power) + " " + suffixes[3];
        }
        else{

            // Three or fewer integer characters: 999 and 12.75 come back exactly as given.
            return origNum;
        }

    }

    public static void TimeDateFormat(String dateFormat,String timeFormat,Context context) {

        myPreference = MySharedPreference.getInstance(context);

        // An unrecognised date token keeps dd/MM/yyyy. The time default set here is always
        // replaced, since the final else below sets hh:mm a.
        String date_fomat = "dd/MM/yyyy",time_format = "hh.mm a";

        // Maps server-side letter tokens d, m and Y to SimpleDateFormat patterns: m/d/Y becomes
        // MM/dd/yyyy. Only this first comparison trims its input, and a null dateFormat throws
        // here.
        if(dateFormat.trim().equals("d/m/Y")){
            date_fomat = "dd/MM/yyyy";
        }else if(dateFormat.equals("m/d/Y")){
            date_fomat = "MM/dd/yyyy";
        }else if(dateFormat.equals("Y/m/d")){
            date_fomat = "yyyy/MM/dd";
        }else if(dateFormat.equals("d.m.Y")){
            date_fomat = "dd.MM.yyyy";
        }else if(dateFormat.equals("m.d.Y")){
            date_fomat = "MM.dd.yyyy";
        }else if(dateFormat.equals("Y.m.d")){
            date_fomat = "yyyy.MM.dd";
        }else if(dateFormat.equals("d-m-Y")){
            date_fomat = "dd-MM-yyyy";
        }else if(dateFormat.equals("m-d-Y")){
            date_fomat = "MM-dd-yyyy";
        }else if(dateFormat.equals("Y-m-d")){
            date_fomat = "yyyy-MM-dd";
        }

        // Constant-first equals lets a null timeFormat fall to the else branch. Both a and A map
        // to the same marker; only the separator and 12- or 24-hour clock are kept: H.i becomes
        // HH.mm, h.iA becomes hh.mm a.
        if("H:i".equals(timeFormat)){
            time_format = "HH:mm";
        }else if("h:i A".equals(timeFormat)){
            time_format = "hh:mm a";
        }else if("h:i a".equals(timeFormat)){
            time_format = "hh:mm a";
        }else if("h:ia".equals(timeFormat)){
            time_format = "hh:mm a";
        }else if("h:iA".equals(timeFormat)){
            time_format = "hh:mm a";
        }else if("H.i".equals(timeFormat)){
            time_format = "HH.mm";
        }else if("h.ia".equals(timeFormat)){
            time_format = "hh.mm a";
        }else if("h.iA".equals(timeFormat)){
            time_format = "hh.mm a";
        }else if("h.i a".equals(timeFormat)){
            time_format = "hh.mm a";
        }else if("h.i A".equals(timeFormat)){
            time_format = "hh.mm a";
        }else{
            time_format = "hh:mm a";
        }


        // Default_date_Format, getDate, getTime, getTimeWithTimeZone and the CRM_DATETIME_FORMAT
        // case of getDateTime read these keys, so their output follows the latest call here.
        myPreference.saveData("TIME_FORMAT",time_format);
        myPreference.saveData("DATE_FORMAT",date_fomat);
    }


    /**
     * Drawer sign-out after the user confirmed. LogoutActivity does the sign-out (server save and
     * logout call, token removal, then the login screen); the home screen is finished so Back
     * cannot return to it.
     */
    public static void LogoutCall(Context context, MainActivity activity) {
        // context is used only to build the intent; the launch and the finish both go through
        // activity.
        activity.startActivity(new Intent(context, LogoutActivity.class));
        activity.finish();
    }

}
