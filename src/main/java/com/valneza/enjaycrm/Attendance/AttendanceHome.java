/*
 * Runs the attendance screen, where the signed-in user clocks in and out. A tap on the round
 * button first checks preference flags and the network. It then checks permissions and location
 * settings, and starts both a location fix and a camera capture. When the photo comes back, a
 * dialog shows it with the resolved address and a comment box. Submit encodes the photo and sets
 * IsClickSubmitBtn, so the next successful location fix sends the mark request from the
 * AirLocation callback. Shared preferences carry attendance_status, the record id, in_time and
 * out_time across runs, and these decide the button face, the chronometer and the clock-in/out
 * labels.
 */
package com.valneza.enjaycrm.Attendance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.GPSTracker;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.AttendanceMark;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mumayank.com.airlocationlibrary.AirLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared between lifecycle callbacks, the AirLocation callback, the dialog
 * listeners and the network response, so the order in which they are set matters more than where
 * they are set.
 */
public class AttendanceHome extends Fragment {
    private Context context;
    private MySharedPreference myPreference;
    private AskPermission askPermission;
    private AttendanceMark attendanceMark;
    /**
     * txt_location is not in the fragment layout. It is bound, together with location_icon and
     * rl_address, only when getAttendancePOP builds its dialog, so it stays null until the first
     * photo has been taken.
     */
    private TextView txt_time,txt_date,txt_clock_inout,txt_clockin,txt_clockout,txt_label_counter,txt_location;
    private Chronometer chronometer_timer;
    private LinearLayout ll_clock_inout,rl_address;
    private IconicsTextView location_icon;
    /**
     * module_name is sent with the mark request and used to look up module_name_lable, which is
     * the title shown in the action bar.
     */
    private String module_name = "Attendance",module_name_lable="Attendance";
    private AirLocation airLocation;
    /**
     * Attendance_Flag holds "In" or "Out" when another screen asks for an automatic mark. address
     * is rebuilt from the coordinates each time they are used.
     */
    private String Attendance_Flag,address;
    private CountDownTimer newtimer;
    /**
     * Zero latitude or longitude means no usable fix yet; every branch below tests for 0 rather
     * than using a separate flag.
     */
    private double Latitude = 0,Longitude = 0,LocationAccuracy = 0;
    /**
     * Set by the Submit button and read later by AttendanceMarkEntry, which runs from the location
     * callback. They therefore outlive the dialog that filled them.
     */
    private String base64 = "", description = "", fileName = "";
    /**
     * An empty Clock_status makes AttendanceMarkEntry send an in_* record with an empty id;
     * otherwise it sends out_* fields with Clock_in_id. The dialog title instead branches on
     * Clock_in_id.
     */
    private String Clock_in_id = "",Clock_status = "";
    /**
     * Force_mark is sent as "1" or "0". IsClickSubmitBtn decides whether a location success sends
     * the request, and it is cleared before the request and on Cancel.
     */
    private boolean Force_mark = false,IsClickSubmitBtn = false;
    /**
     * Creates the file the camera writes to, returns its path afterwards, and encodes it to base64
     * on Submit.
     */
    public AndroidDataStorage storageActions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        askPermission = AskPermission.getInstance();
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        //  Instantiate Android Data Storage Actions
        storageActions = new AndroidDataStorage().getInstance(getActivity());

        // context is only assigned while attached to an activity; the rest of the class calls
        // getActivity() directly instead.
        if (getActivity() != null) {
            // set the user selected theme.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
            context = getActivity();
        }
        // Arguments can override module_name, and null or empty falls back to "Attendance". The
        // Attendance_Flag read here is replaced in onCreateView by the value stored in
        // preferences.
        if (getArguments() != null) {
            module_name = getArguments().getString("module_name");
            Attendance_Flag = getArguments().getString("Attendance_Flag");
            if (module_name == null || module_name.isEmpty()) {
                module_name = "Attendance";
            }
        }

         // Looks up the singular display name for the module in the dynamic form database; the
         // title becomes that label plus " Home".
         module_name_lable = dbDynamicForm.getModuleName(module_name,  "module_name","module_singular");
        if(getActivity()!=null && (((AppCompatActivity) getActivity()).getSupportActionBar()) != null){
            (((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle(module_name_lable  + " Home");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendance_home, container, false);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays when the
        // app-wide preference asks for it.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity()!=null )
        {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar()) != null) {
            (((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle(module_name_lable  + " Home");
        }

        // AirLocation must exist before any path below can call airLocation.start(). onResume
        // creates it again later.
        InitializeAirLocation();
        attendanceMark = AttendanceMark.getInstance(getActivity());

        txt_time = (TextView) rootView.findViewById(R.id.txt_time);
        txt_date = (TextView) rootView.findViewById(R.id.txt_date);
        txt_clock_inout = (TextView) rootView.findViewById(R.id.txt_clock_inout);
        chronometer_timer = (Chronometer) rootView.findViewById(R.id.chronometer_timer);
        ll_clock_inout = (LinearLayout) rootView.findViewById(R.id.ll_clock_inout);
        txt_clockout = (TextView) rootView.findViewById(R.id.txt_clockout);
        txt_clockin = (TextView) rootView.findViewById(R.id.txt_clockin);
        txt_label_counter = (TextView) rootView.findViewById(R.id.txt_label_counter);

        // CHeck if clock in or clock out
        Clock_in_id = myPreference.getData("id");
        // These three values are the persisted state; the branches below derive the button face
        // and the chronometer from them.
        Clock_status =   myPreference.getData("attendance_status");
        Attendance_Flag =   myPreference.getData("is_click_from_attendance");

        // Only the status "in" counts as an open shift. Any other value, empty included, is
        // treated as clocked out.
        if (myPreference.getData("attendance_status").equals("in")) // The user has clocked in but not clocked out
        {
            ll_clock_inout.setBackgroundResource(R.drawable.circle_shape_clockout);
            txt_clock_inout.setText(getResources().getString(R.string.clock_out));
        } else // If the User has clocked out
        {
            // Clearing the id here, and in preferences, makes the next mark go out as a clock-in
            // with an empty id.
            Clock_in_id="";
            Clock_status="";
            myPreference.saveData("id","");
            ll_clock_inout.setBackgroundResource(R.drawable.circle_shape_clockin);
            txt_clock_inout.setText(getResources().getString(R.string.clock_in));
        }

        // The flag is cleared in memory and in preferences before acting on it, so the automatic
        // mark fires once rather than on every view creation.
        if(Attendance_Flag!=null && ( Attendance_Flag.equals("In")   || Attendance_Flag.equals("Out")))
        {
            Attendance_Flag="";
            myPreference.saveData("is_click_from_attendance","");
            // Same guards as the button click: the user must be allowed to mark, and a stored
            // out_time together with status "out" means today's shift is already closed.
            if(!myPreference.getBooleanData("attendance_allowed")){// Checking if user Is attendance Allowed
                Utils.showAlertDialog(getActivity(), "", getResources().getString(R.string.not_authorized_to_mark), "MESSAGE_WARNING_TYPE");
            }else if(!myPreference.getData("out_time").isEmpty() && myPreference.getData("attendance_status").equals("out")){
                Utils.showAlertDialog(getActivity(), "", getResources().getString(R.string.already_mark), "MESSAGE_WARNING_TYPE");
            }else if (getActivity() != null) {

                if (Utils.isNetworkAvailable(getActivity())) {
                    CheckPermissionsOnClick();
                } else {
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                }
            }
        }

        // Starts the wall clock and date labels; onResume calls this again, and StartCountDown
        // cancels any earlier timer first.
        StartCountDown(txt_time,txt_date);
        txt_label_counter.setVisibility(View.VISIBLE);

        String fullString = "";

        // Three cases: open shift with an id (live chronometer), closed shift with an id (fixed
        // duration), and no id (duration from whatever times are stored).
        if(Clock_in_id!=null && !Clock_in_id.isEmpty()){
            if (myPreference.getData("attendance_status").equals("in")) // The user has clocked in but not clocked out
            {
                try {
                    String clockIn = myPreference.getData("in_time");
                    if(clockIn ==null){
                        clockIn="";

                    }
                    // An empty out time makes GetConvertedTime measure from in_time to now, giving
                    // the elapsed time of the open shift.
                    fullString = GetConvertedTime(clockIn,"");

                    chronometer_timer.setFormat("%s");

                    chronometer_timer.setText(fullString);

                    // The text is read back and split on ':' to rebuild the elapsed milliseconds,
                    // because Chronometer counts from a base time and not from a string.
                    String Time = chronometer_timer.getText().toString();
                    String[] tokens = Time.split(":");
                    int Convertedsecs = 0;
                    if (tokens.length == 2) {
                        int minutes = Integer.parseInt(tokens[0]);

                        int seconds = Integer.parseInt(tokens[1]);

                        // Two-token form mm:ss. For example "05:30" gives 60000*5 + 1000*30 =
                        // 330000 ms.
                        Convertedsecs = 60 * 1000 * minutes + 1000 * seconds;
                    } else if (tokens.length == 3) {
                        int hours =  Integer.parseInt(tokens[0]);

                        int minutes = Integer.parseInt(tokens[1]);

                        int seconds = Integer.parseInt(tokens[2]);

                        // Three-token form hh:mm:ss. For example "01:02:03" gives 3600000 + 120000
                        // + 3000 = 3723000 ms.
                        Convertedsecs = 60*60* 1000 * hours + 60 * 1000 * minutes + 1000 * seconds;
                    }

                    // Setting the base that far in the past makes the running chronometer continue
                    // from the elapsed time instead of from zero.
                    chronometer_timer.setBase(SystemClock.elapsedRealtime() - Convertedsecs);

                    chronometer_timer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{ // The user has clocked in and clocked out
                // A closed shift shows a fixed in-to-out duration; the chronometer is not started.
                fullString = GetConvertedTime(myPreference.getData("in_time"),myPreference.getData("out_time"));
                chronometer_timer.setFormat("%s");
                chronometer_timer.setText(fullString);
            }
        }else{
            // With no in_time stored, the parse in GetConvertedTime fails and the default time
            // string is shown.
            fullString = GetConvertedTime(myPreference.getData("in_time"),myPreference.getData("out_time"));
            chronometer_timer.setText(fullString);
            chronometer_timer.setFormat("%s");
        }
        UpdateClockInOutTextview();

        // Each tap plays a sound and a zoom animation, then applies the same guards as the
        // automatic mark above.
        ll_clock_inout.setOnClickListener(v -> {

            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.in);
            // Releasing the player when it completes frees each MediaPlayer created per tap.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            Animation zoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);

            ll_clock_inout.setAnimation(zoomIn);
            ll_clock_inout.animate();
            zoomIn.start();

                if(!myPreference.getBooleanData("attendance_allowed")){// Checking if user Is attendance Allowed
                    Utils.showAlertDialog(getActivity(), "", getResources().getString(R.string.not_authorized_to_mark), "MESSAGE_WARNING_TYPE");
                }else if(!myPreference.getData("out_time").isEmpty() && myPreference.getData("attendance_status").equals("out")){
                    Utils.showAlertDialog(getActivity(), "", getResources().getString(R.string.already_mark), "MESSAGE_WARNING_TYPE");
                }else{
                    // The 100 ms delay lets the tap animation start before the network check and
                    // permission or settings dialogs take over. The Handler posts to the thread it
                    // is created on, here the UI thread.
                    new Handler().postDelayed(
                            () -> {
                                if (Utils.isNetworkAvailable(getActivity())) {
                                    CheckPermissionsOnClick();
                                } else {
                                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                                }
                            },
                            100);
                }

        });
        return rootView;
    }

    /**
     * Both times are stored in UTC as "yyyy-MM-dd HH:mm:ss" and are parsed as UTC. An empty or
     * null out time measures up to now. Any exception returns default_time.
     */
    private String GetConvertedTime(String clock_in_time,String clock_out_time) {
        // Falls back to default_time whenever parsing fails or the result is empty.
        String fullString = getResources().getString(R.string.default_time);
        try {

            // Calculating Clock In / Out Difference
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both stored times are read as UTC, so the difference does not depend on the device
            // time zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(clock_in_time);

            long clock_in_millis = 0;
            if (date!=null){
                clock_in_millis =  date.getTime();
            }
            long millis = 0;
            // When an out time is present, the duration is out minus in; otherwise it is the
            // current time minus in, for an open shift.
            if(clock_out_time!=null && !clock_out_time.isEmpty()){
                date = format.parse(clock_out_time);
                if(date!=null)
                millis =  date.getTime() - clock_in_millis;
            }else{ // For clocked In but not clocked out
                Date d = new Date();
                millis = d.getTime() - clock_in_millis;
            }

            // Splits the milliseconds into hours and leftover minutes and seconds. For example
            // 3723000 ms gives 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds, which
            // formats as "01:02:03". Hours are not capped at 24.
            fullString = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -  TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fullString==null || fullString.isEmpty()){
            fullString = getResources().getString(R.string.default_time);
        }

        return fullString;

    }

    /**
     * Keeps txt_time and txt_date current with a timer that restarts itself; onStop cancels it.
     */
    private void StartCountDown(TextView txt_time,TextView txt_date) {

        // Cancelling the previous timer keeps only one ticking loop, even though both onCreateView
        // and onResume call this method.
        if (newtimer != null) {
            newtimer.cancel();
        }
        // Runs for 30 seconds with a tick every second, and onFinish starts a new one. The labels
        // therefore refresh every second for as long as the fragment is in the foreground.
        newtimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

                // The time pattern comes from the user's TIME_FORMAT preference and is read again
                // on every tick, so a changed preference shows within a second.
                SimpleDateFormat Time = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
                java.util.Calendar cal = java.util.Calendar.getInstance();

                if (txt_time != null)
                    txt_time.setText(Time.format(cal.getTime()));

                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE, MMM dd"); // the day of the week spelled out completely

                String currentdate = simpleDateformat.format(new Date());

                if (txt_date != null)
                    txt_date.setText(currentdate);

            }

            // Restarts with the same labels, which turns the 30-second timer into an endless one.
            public void onFinish() {
                StartCountDown(txt_time,txt_date);

            }
        };
        newtimer.start();
    }

    private void UpdateClockInOutTextview(){
        // Shows the stored in and out times converted to the user's time format, or the empty
        // placeholder when a time is missing.
        if (!myPreference.getData("in_time").isEmpty()) {
            txt_clockin.setText(SplitTimeFromDatTime(myPreference.getData("in_time")));
            txt_label_counter.setVisibility(View.VISIBLE);
        } else {
            txt_clockin.setText(getResources().getString(R.string.empty_clockInOut));
        }
        if (!myPreference.getData("out_time").isEmpty()) {
            txt_clockout.setText(SplitTimeFromDatTime(myPreference.getData("out_time")));
            txt_label_counter.setVisibility(View.VISIBLE);
        } else {
            if(getActivity()!=null)
                txt_clockout.setText(getActivity().getResources().getString(R.string.empty_clockInOut));
        }
        // With neither time stored there is no shift to show, so the counter resets to
        // default_time and its label is hidden.
        if (myPreference.getData("in_time").isEmpty() && myPreference.getData("out_time").isEmpty()){
            chronometer_timer.setFormat("%s");
            if(getActivity()!=null)
                chronometer_timer.setText(getActivity().getResources().getString(R.string.default_time));
            txt_label_counter.setVisibility(View.GONE);

        }
        // Changing text of Total Work Counter based on the date the user clocked in

        String StartDate = myPreference.getData("in_time");
        if(StartDate!=null && !StartDate.isEmpty()){
            // Converts the UTC in_time to a date in the login time zone. The label compares that
            // local date with today's date.
            StartDate = Utility.getDateTime(getActivity(),StartDate,"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd","UTC","LOGIN_TIMEZONE","");
        }else{
            // With no in_time there is no date to compare, so the counter label keeps its current
            // text.
            return;
        }
        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            Date SystemDate = new Date();
            // Formatting and parsing with "yyyy-MM-dd" drops the time of day, so equals() compares
            // calendar days only. Whatever the clock time, today parses to midnight of today.
            SystemDate = format.parse(format.format(SystemDate.getTime()));
            Date StartDateOfClock = format.parse(StartDate);
            if(getActivity()!=null && SystemDate!=null){
                // A clock-in from today shows "today's working hours"; one from an earlier day
                // shows that date in the CRM date format before "working hours".
                if (SystemDate.equals(StartDateOfClock)) {
                    txt_label_counter.setText(getActivity().getResources().getString(R.string.today_s_working_hours));
                } else {
                    String Final_date = Utility.getDate(getActivity(),StartDate,"yyyy-MM-dd","CRM_DATE_FORMAT","");
                    txt_label_counter.setText(Final_date + " " + getActivity().getResources().getString(R.string.working_hours));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a stored UTC date-time into a time-only string in the login time zone and the user's
     * TIME_FORMAT.
     */
    private String SplitTimeFromDatTime(String clock_time) {

        try {
            String CRM_TIME_FORMAT = myPreference.getData("TIME_FORMAT");
            SimpleDateFormat outputformat = new SimpleDateFormat(CRM_TIME_FORMAT);

            // This parser has no time zone set; the UTC-to-login-zone shift is done by
            // Utility.getDateTime below.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat CRM_format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + CRM_TIME_FORMAT);

            Date ClockInDate = inputFormat.parse(clock_time);
            Date ConvertedDate;
            java.util.Calendar cal = java.util.Calendar.getInstance();

            if (ClockInDate != null) {
                cal.setTime(ClockInDate);
            }

            // The converted string is parsed back with DATE_FORMAT plus TIME_FORMAT, so the parse
            // works only when CRM_DATETIME_FORMAT output has that layout; otherwise the
            // ParseException path returns the placeholder.
            ConvertedDate = CRM_format.parse(Utility.getDateTime(getActivity(),inputFormat.format(cal.getTime()), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT","UTC","LOGIN_TIMEZONE",""));
            if (ConvertedDate != null) {
                cal.setTime(ConvertedDate);
            }

            // Only the time part is shown, in the TIME_FORMAT pattern.
            return outputformat.format(cal.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getResources().getString(R.string.empty_clockInOut);
    }

    private void CheckPermissionsOnClick() {
        // With both permissions granted, GPS on and location mode 3, it starts a silent fix and
        // opens the camera together. Any missing permission, a GPS provider that is off, or no
        // LocationManager goes through getLocation instead.
        if (getActivity() != null) {
            if (askPermission.CheckPermission(getContext(), Constant.PERMISSION_LOCATION) &&
                    askPermission.CheckPermission(getContext(), Constant.PERMISSION_CAMERA)) {

                LocationManager mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (mlocManager != null) {
                    if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (Utils.getLocationMode(getActivity()) == 3 ) {//3=High Gps location
                            // The fix runs while the camera is open. The dialog built after the
                            // photo may still find Latitude at 0 and show the failure text until
                            // the callback fills it in.
                            FetchingLocationWithoutPOPUP();
                            try {
                                dispatchTakePictureIntent();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // An exception while launching the camera, such as no app that can
                                // take a picture, is shown as a toast; no mark is attempted.
                                ToastMsgCustom.ShowErrorMsg(getActivity(), "Camera application not found..");
                            }
                        }else{
                            // GPS is on but the mode is not 3; the dialog can open location
                            // settings, and returning from there reruns this method through
                            // onActivityResult.
                            if (getActivity() != null) {
                                AlertDialogCustom.showWarningDialog(getActivity(), getActivity().getResources().getString(R.string.setting), getActivity().getResources().getString(R.string.cancel),
                                        getActivity().getResources().getString(R.string.Location_Accuracy_not_High_title),
                                        getActivity().getResources().getString(R.string.Location_Accuracy_not_High_msg), false, new AlertDialogCustom.VolleyResponseListener() {
                                            @Override
                                            public void positiveClickListener() {
                                                AlertDialogCustom.dismissDialog(getActivity());
                                                location_source_settings();
                                            }

                                            @Override
                                            public void negativeClickListener() {
                                                AlertDialogCustom.dismissDialog(getActivity());

                                            }
                                        });

                            }
                        }

                    } else { // When GPS is OFF / Disabled
                        if(getActivity()!=null){
                            getLocation();
                        }

                    }
                }else {
                    getLocation();

                }

            }else {
                getLocation();

            }
        }

    }

    private void location_source_settings() {
        // The request code makes onActivityResult call CheckPermissionsOnClick again once the user
        // comes back, whatever result the settings screen returns.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent,Constant.PERMISSION_ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Launches the camera app to write a photo into a file made by storageActions. The result
     * comes back to onActivityResult under CAMERA_PIC_REQUEST.
     */
    private void dispatchTakePictureIntent() {
        Log.e("Attendance==>"," =========dispatchTakePictureIntent========= ");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Later putExtra calls with the same key replace earlier ones. On Android O and above the
        // CAMERA_FACING extra ends as 1, alongside USE_FRONT_CAMERA; below O it ends as
        // CAMERA_FACING_BACK.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);

        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O){
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        else{
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);

            takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING",1);

        }
        Log.e("Attendance==>"," takePictureIntent = "+takePictureIntent);
        if (getActivity() != null) {
            //   Storing image file of Attendance in Android Data directory
            File photoFile = storageActions.createImageForAttendanceInAndroidData(getActivity(),Clock_status);
            if (!photoFile.equals("")) {
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws. The content URI lets the camera app write the file without
                // direct path access.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.valneza.enjaycrm.activity.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // Because EXTRA_OUTPUT is set, the full image lands in the file; onActivityResult
                // does not read the returned Intent.
                startActivityForResult(takePictureIntent, Constant.CAMERA_PIC_REQUEST);

            }
        }

    }

    /**
     * Like FetchingLocationWithoutPOPUP, but each setting that blocks a fix is reported. A mode
     * other than 3 gets a settings dialog, a GPS provider that is off in mode 2 gets the same
     * dialog, and a GPS provider that is off otherwise gets the GPSTracker alert.
     */
    private void FetchingLocation() {
        if (getActivity() != null) {
            LocationManager mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mlocManager != null) {
                if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (Utils.getLocationMode(getActivity()) == 3) {//3=High Gps location
                        // Starting AirLocation on a destroyed activity is skipped; the callback
                        // would have no live screen to update.
                        if (!getActivity().isDestroyed()) { // Checking activity is destroyed or not
                            airLocation.start();
                        }
                    }else{// if high location permission is not enable
                        AlertDialogCustom.showWarningDialog(getActivity(), getActivity().getResources().getString(R.string.setting), getActivity().getResources().getString(R.string.cancel),
                                getActivity().getResources().getString(R.string.Location_Accuracy_not_High_title),
                                getActivity().getResources().getString(R.string.Location_Accuracy_not_High_msg), false, new AlertDialogCustom.VolleyResponseListener() {
                                    @Override
                                    public void positiveClickListener() {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        location_source_settings();
                                    }

                                    @Override
                                    public void negativeClickListener() {
                                        AlertDialogCustom.dismissDialog(getActivity());

                                    }
                                });

                    }
                } else if(Utils.getLocationMode(getActivity()) == 2){ // GPS provider off but location mode 2, show high location accuracy dialog
                    AlertDialogCustom.showWarningDialog(getActivity(), getActivity().getResources().getString(R.string.setting), getActivity().getResources().getString(R.string.cancel),
                            getActivity().getResources().getString(R.string.Location_Accuracy_not_High_title),
                            getActivity().getResources().getString(R.string.Location_Accuracy_not_High_msg), false, new AlertDialogCustom.VolleyResponseListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    location_source_settings();
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(getActivity());

                                }
                            });
                } else { // When GPS is OFF / Disabled
                    new GPSTracker(getActivity()).showSettingsAlert();
                }
            }else{
                // No LocationManager service means no fix can be attempted, so only a warning is
                // shown.
                Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.warning), "Unable to fetch location", "MESSAGE_WARNING_TYPE");
            }
        }

    }

    /**
     * Starts a fix only when GPS is on and the mode is 3, and otherwise does nothing. It is used
     * where a dialog is already open, such as after the force-mark confirmation.
     */
    private void FetchingLocationWithoutPOPUP() { //This time Not Show pop up when service is not on
        if (getActivity() != null) {
            LocationManager mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mlocManager != null) {
                if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (Utils.getLocationMode(getActivity()) == 3) {//3=High Gps location
                        if (!getActivity().isDestroyed()) { // Checking activity is destroyed or not
                            airLocation.start();
                        }
                    }
                } // Dont Show pop up when gps is on or off here
            }
        }

    }


    /**
     * Creates a new AirLocation each time it is called, from onCreateView and onResume. Its
     * callback is where coordinates are stored and where a pending Submit turns into the mark
     * request.
     */
    private void InitializeAirLocation(){

        if (getActivity() != null) {
            airLocation = new AirLocation(getActivity(), new AirLocation.Callback() {
                @Override
                public void onSuccess(ArrayList<Location> locations) {
                    // Locations are handled in order. After a request is sent, IsClickSubmitBtn is
                    // false, so later items in the same list only refresh coordinates and labels.
                    if (locations.size() > 0) {
                        for (Location loc : locations) {
                            if (loc != null) {

                                // Added due to mock location
                                if (loc.isFromMockProvider()) {  // if mock location returns true
                                    if(getActivity()!=null) {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        AlertDialogCustom.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.warning) ,
                                                getActivity().getResources().getString(R.string.fake_location_msg), true, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                                    @Override
                                                    public void positiveClickListener() {
                                                        AlertDialogCustom.dismissDialog(getActivity());
                                                    }
                                                });
                                    }

                                    continue;
                                }
                                // Each accepted location overwrites the shared fields, so the last
                                // accepted item in the list wins.
                                Latitude =  loc.getLatitude();
                                Longitude = loc.getLongitude();
                                LocationAccuracy =  loc.getAccuracy();

                                if (Latitude != 0 && Longitude != 0) {
                                    // The labels, and the request below, run only once the dialog
                                    // has bound txt_location. Submit can only be pressed after
                                    // that has happened.
                                    if (txt_location != null) {
                                        if (getActivity() != null) {

                                            if (Latitude != 0 && Longitude != 0) {

                                                address = Utils.getCompleteAddressString(getActivity(), Latitude, Longitude);
                                                if(address==null || address.isEmpty()) {

                                                    address="";
                                                    if(rl_address!=null)
                                                    rl_address.setVisibility(View.GONE);
                                                }
                                                txt_location.setText(address.trim());
                                                int primarycolor = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
                                                txt_location.setTextColor(primarycolor);
                                                location_icon.setVisibility(View.VISIBLE);
                                                // Submit set this flag and then asked for a fix;
                                                // this fix is the one that sends the mark, using the
                                                // base64, description and fileName that Submit
                                                // stored.
                                                if(IsClickSubmitBtn){

                                                    //  Code to fetch Latitude Longitude inside popup dialog

                                                    if (Latitude != 0 && Longitude != 0) {

                                                        if (Utils.isNetworkAvailable(getActivity())) {

                                                            // Calling Attendance Mark API
                                                            AttendanceMarkEntry(Latitude, Longitude, LocationAccuracy, description, fileName);

                                                        } else {
                                                            Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.no_internet_title), getActivity().getResources().getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                                                        }

                                                    } else {
                                                        AlertDialogCustom.dismissDialog(getActivity());
                                                        FetchingLocation();
                                                    }

                                                }
                                            } else { // Location Failed
                                                if (getActivity() != null) {

                                                    location_icon.setVisibility(View.GONE);

                                                    txt_location.setText(getActivity().getResources().getString(R.string.attedance_latlngfailed));
                                                    txt_location.setTextColor(getActivity().getResources().getColor(R.color.red_app));
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    // A fix with a zero coordinate is treated as failed. The
                                    // three-button dialog lets the user open a map page to help
                                    // GPS, cancel, or open location settings.
                                    if (getActivity() != null && !getActivity().isDestroyed()) { // Checking activity is destroyed or not

                                        AlertDialogCustom.dismissDialog(getActivity());
                                        AlertDialogCustom.showWarningDialogFor3Btn(getActivity(), getActivity().getResources().getString(R.string.warning), getActivity().getResources().getString(R.string.latlngfailed), "Open Google Map", "Cancel",
                                                "Location Settings", new AlertDialogCustom.VolleyResponseListenerFor3Btn() {
                                                    @Override
                                                    public void positiveClickListener() {

                                                        //Open google maps to search GPS Longitude Latitude
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                                        // ACTION_VIEW on a web URI is handled by any
                                                        // installed maps app or browser.
                                                        startActivity(intent);
                                                        AlertDialogCustom.dismissDialog(getActivity());

                                                    }
                                                    @Override
                                                    public void negativeClickListener() {
                                                        AlertDialogCustom.dismissDialog(getActivity());
                                                    }
                                                    @Override
                                                    public void noneClickListener() {
                                                        location_source_settings(); //One more button to Open location setting
                                                        AlertDialogCustom.dismissDialog(getActivity());
                                                    }
                                                });



                                    }
                                }
                            }
                        }
                    }else{
                        // An empty result list gets the same three-button dialog as a zero
                        // coordinate.
                        if (getActivity() != null && !getActivity().isDestroyed()) { // Checking activity is destroyed or not
                            AlertDialogCustom.dismissDialog(getActivity());
                            AlertDialogCustom.showWarningDialogFor3Btn(getActivity(), getActivity().getResources().getString(R.string.warning), getActivity().getResources().getString(R.string.latlngfailed), "Open Google Map", "Cancel",
                                    "Location Settings", new AlertDialogCustom.VolleyResponseListenerFor3Btn() {
                                        @Override
                                        public void positiveClickListener() {

                                            //Open google maps to search GPS Longitude Latitude
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                            startActivity(intent);
                                            AlertDialogCustom.dismissDialog(getActivity());

                                        }
                                        @Override
                                        public void negativeClickListener() {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                        }
                                        @Override
                                        public void noneClickListener() {
                                            location_source_settings(); //One more button to Open location setting
                                            AlertDialogCustom.dismissDialog(getActivity());
                                        }
                                    });
                        }
                    }

                }

                @Override
                public void onFailure(AirLocation.LocationFailedEnum locationFailedEnum) {

                    if (getActivity() != null && !getActivity().isDestroyed()) { // Checking activity is destroyed or not
                        if (Latitude == 0 || Longitude == 0) {
                            AlertDialogCustom.dismissDialog(getActivity());
                            AlertDialogCustom.showWarningDialog(getActivity(), getActivity().getResources().getString(R.string.Retry), getActivity().getResources().getString(R.string.cancel), getActivity().getResources().getString(R.string.warning),
                                    getActivity().getResources().getString(R.string.latlngfailed), true, new AlertDialogCustom.VolleyResponseListener() {
                                        @Override
                                        public void positiveClickListener() {
                                            getLocation();
                                        }

                                        @Override
                                        public void negativeClickListener() {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                        }
                                    });
                        }
                    }
                }
            }, true, 2000, "Please Grant Permissions in App Settings to proceed.");
        }
    }

    /**
     * Sends the mark to the server and applies the reply. The parameters hide the fields of the
     * same names; the address lookup below uses the fields through this, which hold the same
     * values when called from the location callback.
     */
    private void AttendanceMarkEntry(double Latitude ,double Longitude,double LocationAccuracy,String description,String fileName) {

        AlertDialogCustom.dismissDialog(getActivity());
        // The progress dialog is not cancelable; every reply path below dismisses it.
        AlertDialogCustom.showProgressDialog(getActivity(), "Marking Attendance..", false);


        LinkedHashMap<String, Object> entry_list_map = new LinkedHashMap<String, Object>();


        entry_list_map.put("name", myPreference.getData("LOGIN_FULL_NAME"));

        entry_list_map.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));

        address = Utils.getCompleteAddressString(getActivity(), this.Latitude, this.Longitude);
        if(address==null)
            address="";
        Map<String, Object> event_map = new HashMap<>();

        // An empty Clock_status sends a clock-in with id "" and in_* fields. Otherwise the record
        // with Clock_in_id gets out_* fields. The address key is left out when it is empty.
        if (Clock_status.isEmpty()) {
            entry_list_map.put("id", "");
            entry_list_map.put("in_accuracy", LocationAccuracy);
            entry_list_map.put("in_latitude", Latitude);
            if(address!=null && !address.isEmpty()){
                entry_list_map.put("in_address", address);
            }
            entry_list_map.put("in_longitude", Longitude);

            event_map.put("in_accuracy", LocationAccuracy);
            event_map.put("in_latitude", Latitude);
            event_map.put("in_longitude",Longitude);
            event_map.put("in_address",address);

        } else {
            entry_list_map.put("id", Clock_in_id);
            entry_list_map.put("out_accuracy", LocationAccuracy);
            if(address!=null && !address.isEmpty()){
                entry_list_map.put("out_address", address);
            }
            entry_list_map.put("out_latitude", Latitude);
            entry_list_map.put("out_longitude", Longitude);
            event_map.put("id", Clock_in_id);
            event_map.put("out_accuracy", LocationAccuracy);
            event_map.put("out_latitude", Latitude);
            event_map.put("out_longitude", Longitude);
            event_map.put("out_address", address);
        }

        // The photo goes as a one-item list of {base64_string, filename}, both taken from what
        // Submit stored.
        entry_list_map.put("attachment_name", "CLOCKINOUT " + myPreference.getData("LOGIN_FULL_NAME"));
        entry_list_map.put("comment", description);

        if (!Force_mark) {
            entry_list_map.put("force_mark", "0");
            event_map.put("force_mark", "0");
        } else { //If force_mark is true
            entry_list_map.put("force_mark", "1");
            event_map.put("force_mark", "1");
        }
        List<HashMap<String, Object>> imageData = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> File_Name_Base64 = new HashMap<String, Object>();
        File_Name_Base64.put("base64_string", base64);
        File_Name_Base64.put("filename", fileName);
        imageData.add(File_Name_Base64);
        entry_list_map.put("filename", imageData);

        // The same coordinates and force flag are logged as an Intercom event before the request
        // goes out.
        Intercom.client().logEvent("Lat-Attendance-mark",event_map);

       // Cleared before the request, so further location updates in this session do not send it
       // again; only Submit or the force-mark confirmation set it again.
       IsClickSubmitBtn= false;

        attendanceMark.mark_attendance(myPreference.getData("LOGIN_URL"), module_name, entry_list_map, new AttendanceMark.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(getActivity());

                Utils.ErrorHandling(getActivity(), message);
                Map<String, Object> attendance_map = new HashMap<>();
                attendance_map.put("Error",message);
                Intercom.client().logEvent("Lat-Attendance-Error",attendance_map);


            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // get("status") gives an Integer for a JSON number, so only a numeric 200
                        // matches; a string "200" goes to the non-200 branch.
                        if (jsonObject.get("status").equals(200)) { // Status = 200 ( Request was granted successfully)

                            // A reply with status 200 can still refuse the mark through
                            // error_message; no state is saved then.
                            if(jsonObject.has("error_message")) // if error
                            {
                                Map<String, Object> attendance_map = new HashMap<>();
                                attendance_map.put("error_message",jsonObject.get("error_message"));
                                Intercom.client().logEvent("Lat-Attendance-Error",attendance_map);

                                AlertDialogCustom.dismissDialog(getActivity());

                                // When the server allows a forced mark, Yes sets Force_mark and
                                // IsClickSubmitBtn and starts a silent fix. The callback then
                                // resends with force_mark "1" and the same stored photo and
                                // comment.
                                if (jsonObject.has("force_mark") && jsonObject.getBoolean("force_mark")) {
                                    if (getActivity() != null) {
                                        AlertDialogCustom.showConfirmationDialog(getActivity(), getActivity().getResources().getString(R.string.confirmation),
                                                jsonObject.getString("error_message"),
                                                getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                                                    @Override
                                                    public void positiveClickListener() {
                                                        AlertDialogCustom.dismissDialog(getActivity());

                                                        Force_mark = true;

                                                        IsClickSubmitBtn = true;
                                                        FetchingLocationWithoutPOPUP();

                                                    }

                                                    @Override
                                                    public void negativeClickListener() {
                                                        AlertDialogCustom.dismissDialog(getActivity());
                                                    }
                                                });


                                    }
                                } else {
                                    if (getActivity() != null) {
                                        // Without the force option, the next attempt goes out as a
                                        // normal mark.
                                        Force_mark = false;
                                        Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                    }
                                }
                            }else {

                                // The id returned by the server is kept for the matching
                                // clock-out; after a clock-out it still holds that record's id.
                                Clock_in_id = jsonObject.getString("id");
                                myPreference.saveData("id", Clock_in_id);
                                Force_mark = false;


                                Map<String, Object> attendance_map = new HashMap<>();
                                attendance_map.put("Clock_in_id",Clock_in_id);

                                // The saved status is flipped: "in" becomes "out" and stops the
                                // chronometer; anything else becomes "in" and restarts the
                                // chronometer from zero. The REMINDER flag matching the new state
                                // is saved.
                                if (myPreference.getData("attendance_status").equals("in")) { //The user was in Clocked out
                                    myPreference.saveData("attendance_status", "out");
                                    myPreference.saveBooleanData("ATTENDANCE_REMINDER_OUT", true);

                                    chronometer_timer.stop();
                                    Clock_status = "out";

                                    if (getActivity() != null)
                                        ToastMsgCustom.ShowSuccessMsg(getActivity(), getActivity().getResources().getString(R.string.clock_out_successful));

                                    attendance_map.put("Attendance-OUT","Successfull");
                                    Intercom.client().logEvent("Lat-Attendance-Success",attendance_map);
                                } else { //The user was out Clocked in.

                                    myPreference.saveData("attendance_status", "in");
                                    myPreference.saveBooleanData("ATTENDANCE_REMINDER_IN", true);

                                        chronometer_timer.setBase(SystemClock.elapsedRealtime());
                                        chronometer_timer.start();
                                        Clock_status = "in";

                                    if (getActivity() != null)
                                        ToastMsgCustom.ShowSuccessMsg(getActivity(), getActivity().getResources().getString(R.string.clock_in_successful));


                                    attendance_map.put("Attendance-IN","Successfull");
                                    Intercom.client().logEvent("Lat-Attendance-Success",attendance_map);
                                }

                                // FlipAnimation reads the status just saved, so it must run after
                                // the flip above.
                                FlipAnimation(); //Button flip animation for clock in and clock out

                                // The server's in_time and out_time replace the stored ones; a
                                // missing key saves "", which UpdateClockInOutTextview shows as
                                // the empty placeholder.
                                JSONObject entry_list_object = jsonObject.getJSONObject("entry_list");

                                //Saving "in_time" and "out_time", empty when missing
                                myPreference.saveData("in_time",entry_list_object.has("in_time") ? entry_list_object.getString("in_time") : "");
                                myPreference.saveData("out_time",entry_list_object.has("out_time") ? entry_list_object.getString("out_time") : "");
                                UpdateClockInOutTextview();

                                try {

                                    // Cancels the pending reminder notification for the action
                                    // just done: the out reminder after clocking out, the in
                                    // reminder after clocking in.
                                    if (myPreference.getData("attendance_status").equals("out")) {
                                        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (nMgr != null)
                                            nMgr.cancel(Constant.KEY_ATTENDANCE_OUT);
                                    } else {
                                        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (nMgr != null)
                                            nMgr.cancel(Constant.KEY_ATTENDANCE_IN);
                                    }

                                    ((MainActivity) getActivity()).onResume();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                AlertDialogCustom.dismissDialog(getActivity());
                            }
                        } else { //Status other then 200
                            if (getActivity() != null) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                // The numeric status is used as the dialog title, with a generic
                                // message.
                                Utils.showAlertDialog(getActivity(), String.valueOf(jsonObject.get("status")), getActivity().getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");

                            }

                        }

                    } catch (JSONException e) {
                        // Thrown for unparsable JSON, or for a missing status, id or entry_list
                        // key.
                        e.printStackTrace();
                        if (getActivity() != null) {
                            AlertDialogCustom.dismissDialog(getActivity());
                            Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    }

                } else {
                    if (getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });
    }

    /**
     * Sets the button face from the saved status and replays the zoom, the same drawable and text
     * choice that onCreateView makes.
     */
    private void FlipAnimation() {
        //Toggle btn
        if (getActivity() != null) {
            if (myPreference.getData("attendance_status").equals("in")) { 
                ll_clock_inout.setBackgroundResource(R.drawable.circle_shape_clockout);
                txt_clock_inout.setText(getActivity().getResources().getString(R.string.clock_out));
            } else {
                ll_clock_inout.setBackgroundResource(R.drawable.circle_shape_clockin);
                txt_clock_inout.setText(getActivity().getResources().getString(R.string.clock_in));
            }
            Animation zoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);

            ll_clock_inout.setAnimation(zoomIn);
            ll_clock_inout.animate();
            zoomIn.start();

        }
    }

    // Requesting Camera and Location permissions simultaneously using single dialog
    public void getLocation() {
        // Any open custom dialog is dismissed first. With camera and both location permissions
        // granted it goes to FetchingLocation, which shows dialogs. Otherwise both remaining
        // branches issue the same request for all three permissions, answered in
        // onRequestPermissionsResult.
        AlertDialogCustom.dismissDialog(getActivity());
        if (getActivity() != null) {
            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {


                FetchingLocation();

            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 50000);

            } else {

                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 50000);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo is processed only on RESULT_OK. A cancelled capture falls to the last branch
        // and just dismisses the dialog. Returning from location settings reruns the checks
        // whatever the result.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.CAMERA_PIC_REQUEST) {
            // Only a successful capture is processed; see the comment above for the other paths.
            attachCameraImage();

        } else if(requestCode==Constant.PERMISSION_ACTION_LOCATION_SOURCE_SETTINGS){
            CheckPermissionsOnClick();
        }else {
            AlertDialogCustom.dismissDialog(getActivity());

        }
    }

    /**
     * Takes the path of the photo just captured, compresses it and opens the confirmation dialog.
     * An empty path or a missing activity stops here without feedback.
     */
    private void attachCameraImage() {
        String imageFilePath  =  storageActions.returnCapturedImagePath();

        if(getActivity() !=null && ! imageFilePath.equals("")) {
            Uri capturedimage = Uri.parse(imageFilePath);

            if (capturedimage != null) {
                if (capturedimage.getPath() != null  && !capturedimage.getPath().equals("")) {
                    String CompressedfilePath = capturedimage.getPath();
                    File file = new File(CompressedfilePath);
                    // getInstance is called before the static compress call, and its return value
                    // is not kept. The compress call gets the path and the bare file name.
                    NoteAttachment.getInstance(getActivity());
                    NoteAttachment.compressImageOrSignature(CompressedfilePath, file.getName());

                    if (!CompressedfilePath.equals("")) {
                        getAttendancePOP(capturedimage, CompressedfilePath);
                    }
                }
            }
        }
    }

    /**
     * Builds the confirmation dialog for the photo. It binds txt_location, location_icon and
     * rl_address to the fields, so that a later location callback updates this dialog.
     */
    public void getAttendancePOP(Uri uri, String filePath) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alertLayout = inflater.inflate(R.layout.attendance_prompt, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayout);

        final EditText edtAttendanceComment = (EditText) alertLayout.findViewById(R.id.edtAttendanceComment);
        ImageView ivSelfie = (ImageView) alertLayout.findViewById(R.id.ivSelfie);
        ivSelfie.setImageURI(uri);

         txt_location = alertLayout.findViewById(R.id.txt_location);

         location_icon = alertLayout.findViewById(R.id.location_icon);
        rl_address = alertLayout.findViewById(R.id.rl_address);


        // Coordinates already stored show the address at once. Otherwise the failure text is shown
        // and getLocation asks for a fix, whose success callback rewrites these same views.
        if (Latitude != 0 && Longitude != 0) {

            address = Utils.getCompleteAddressString(getActivity(), Latitude, Longitude);
            // An address lookup that gives null or empty hides the address row instead of showing
            // a blank line.
            if(address==null || address.isEmpty()) {
                address="";
                if(rl_address!=null)
                    rl_address.setVisibility(View.GONE);
            }
            txt_location.setText(address.trim());
            int primarycolor = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
            txt_location.setTextColor(primarycolor);
            location_icon.setVisibility(View.VISIBLE);
            location_icon.setTextColor(primarycolor);
            location_icon.setText(R.string.faw_map_marker);
        } else { // Location Failed
            location_icon.setVisibility(View.GONE);

            if (getActivity() != null) {

                txt_location.setText(getActivity().getResources().getString(R.string.attedance_latlngfailed));
                txt_location.setTextColor(getActivity().getResources().getColor(R.color.red_app));
            }
            getLocation();

        }

        if (edtAttendanceComment != null) {
            edtAttendanceComment.setVisibility(View.VISIBLE);
        }
        String alert_message="";
        // A non-empty Clock_in_id titles the dialog as a clock-out, otherwise as a clock-in.
        if (Clock_in_id!=null && ! Clock_in_id.isEmpty()){

            alert_message = getActivity().getResources().getString(R.string.clock_out);
        }else{

            alert_message = getActivity().getResources().getString(R.string.clock_in);
        }

        alert.setCancelable(false).setTitle(alert_message)

                .setPositiveButton("Submit", (dialogInterface, integer) -> {
                    try {
                        if (filePath != null && !filePath.equals("")){

                                if (getActivity() != null) {
                                    if (Utils.isNetworkAvailable(getActivity())) {

                                            if (getActivity() != null && !getActivity().isDestroyed()){ // Checking activity is destroyed or not

                                                base64 = storageActions.encodeImageToBase64String(getActivity(),filePath);

                                                if (edtAttendanceComment != null) {
                                                    description = edtAttendanceComment.getText().toString();
                                                }

                                                // The file name comes from the capture URI's path,
                                                // so it matches the file that was encoded.
                                                File file = new File(uri.getPath());
                                                fileName = file.getName();

                                                Map<String, Object> event_map = new HashMap<>();
                                                event_map.put("id", Clock_in_id);
                                                event_map.put("status", Clock_status);
                                                event_map.put("accuracy", LocationAccuracy);
                                                event_map.put("latitude", Latitude);
                                                event_map.put("longitude",Longitude);

                                                Intercom.client().logEvent("Lat-Attendance",event_map);

                                                // Must be set before getLocation, because a fix can
                                                // arrive and read the flag as soon as AirLocation
                                                // starts.
                                                IsClickSubmitBtn = true;
                                                getLocation();


                                            }
                                    } else {
                                        if (getActivity() != null) {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                }
                        }else{
                            if (getActivity() != null) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                // An empty file path means nothing can be attached, so the mark is
                                // not attempted.
                                ToastMsgCustom.ShowErrorMsg(getActivity(), "Something went wrong... Please try again.");

                            }
                        }
                    } catch (Exception e) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error_500), getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE");
                        e.printStackTrace();
                    }

                }).setNegativeButton("Cancel", (dialogInterface, i) -> {
            // Clearing the flag stops a fix that is still pending from sending a mark after the
            // user cancelled.
            IsClickSubmitBtn=false;
            AlertDialogCustom.dismissDialog(getActivity());
            dialogInterface.cancel();
        });

        AlertDialog attendancepop = alert.create();
        if (getActivity() != null) {

            AlertDialogCustom.dismissDialog(getActivity());
            // Keeps the keyboard hidden when the dialog opens, so the photo and address are
            // visible before the user taps the comment box.
            attendancepop.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            if (!getActivity().isDestroyed()){ // Checking activity is destroyed or not
                attendancepop.show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grants for the camera or the location constant go back through getLocation. Any other
        // request code, such as the request made in getLocation, reaches the last branch, which
        // resumes the click flow only once both permissions are granted.
        if(requestCode == Constant.PERMISSION_CAMERA && askPermission.CheckPermission(getContext(), Constant.PERMISSION_CAMERA)) {
            getLocation();
        } else if (requestCode == Constant.PERMISSION_LOCATION && askPermission.CheckPermission(getContext(), Constant.PERMISSION_LOCATION)) {
            getLocation();
        }else if(askPermission.CheckPermission(getContext(), Constant.PERMISSION_CAMERA) && askPermission.CheckPermission(getContext(), Constant.PERMISSION_LOCATION)) {
            CheckPermissionsOnClick();
        }
    }

    @Override
    public void onStop() {
        // Stops the self-restarting clock loop while the fragment is not visible; onResume starts
        // it again.
        if (newtimer != null) {
            newtimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first display as well, so the clock is restarted and a new
        // AirLocation replaces the one made there.
        StartCountDown(txt_time, txt_date);
        InitializeAirLocation();
    }

}
