/*
 * Shows the help and support screen as a full activity and connects each row to an action.
 * Feedback opens ActivityFeedback. Send-log and raise-ticket first check the network. Contact-us
 * dials a support number, and the chat row opens an enable or disable prompt whose listener
 * updates Intercom. The send-log path runs sendMailDialog, then SendLogMail, then
 * SendMailUsingGmailAPP, which attaches the log file to a send intent. myPreference and
 * storageActions are set in onCreate and must exist before any of these handlers run.
 */
package com.valneza.enjaycrm.activity.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.ActivityFeedback;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;

public class HelpSettingActivity extends AppCompatActivity {

    RelativeLayout ll_contact_us,rl_intercom,ll_send_log;
    LinearLayout ll_raise_ticket,ll_feedback;
    public static RequestQueue requestQueue;

    /**
     * Read for the theme, screen security, demo mode, user id and chat state; package-visible so
     * DisableIntercomListener and EnableIntercomListener can write INTERCOM_DISABLE through the
     * activity.
     */
    MySharedPreference myPreference;

    /**
     * Storage helper that supplies the folder names for the log file; created in onCreate before
     * any click can reach SendMailUsingGmailAPP.
     */
    AndroidDataStorage storageActions;

    public HelpSettingActivity() {
    }

    /**
     * Builds an ACTION_SEND intent from the non-empty arguments and attaches the log file; if the
     * file is absent, no intent is started and an error toast shows instead. Null or empty To, Cc,
     * Bcc, Subject or Body values are skipped, so the empty Cc, Bcc and Body from SendLogMail add
     * no extras.
     */
    public void SendMailUsingGmailAPP(Activity activity,String ToEmail,String BccEmail,String CcEmail,String Subject,String Body)
    {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // Generic type that stays only while no attachment is found; it is replaced by text/plain
        // once the log file is attached.
        mailIntent.setType("application/octet-stream");
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        if(ToEmail != null && !ToEmail.isEmpty()){
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ToEmail});
        }
        if(CcEmail != null && !CcEmail.isEmpty()){
            mailIntent.putExtra(Intent.EXTRA_CC, new String[]{CcEmail});
        }
        if(BccEmail != null && !BccEmail.isEmpty()){
            mailIntent.putExtra(Intent.EXTRA_BCC, new String[]{BccEmail});
        }

        if(Subject != null && !Subject.isEmpty()){
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
        }
        if(Body != null && !Body.isEmpty()){
            // The body is parsed as HTML, so markup in it becomes styled text rather than literal
            // tags.
            mailIntent.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(Body));
        }

        // The log file sits in the app's external files directory, under a folder path joined from
        // two getStorageFolders results with a slash.
        File logfile= new File(getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(this, " Log")), " Log.txt");

        Uri path=null;
        if (logfile.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(this,"com.valneza.enjaycrm.activity.provider", logfile);
        }else if (logfile.exists()){
            path = Uri.fromFile(logfile);
        }

        if(path != null){
            // Lets the receiving mail app read the content URI it is given.
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mailIntent.setType("text/plain");
            //Putting attachments
            mailIntent.putExtra(Intent.EXTRA_STREAM, path);
            try{
                // When Utility.gmailappInstalledOrNot returns true the intent is started as is;
                // otherwise a chooser lists the apps that accept it. If no app can handle it, the
                // catch shows a warning toast.
                if (Utility.gmailappInstalledOrNot(activity)){
                    activity.startActivity(mailIntent);
                }else{
                    activity.startActivity(Intent.createChooser(mailIntent, "Choose an Email client :"));
                }
            } catch (ActivityNotFoundException e) {
                ToastMsgCustom.ShowWarningMsg(activity,"There are no email clients installed.");
            }
        }else{
            ToastMsgCustom.ShowErrorMsg(activity,"Log File not found..");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        storageActions = new AndroidDataStorage().getInstance(this);
        // The saved theme must be set before setContentView so the views inflated from the layout
        // pick it up.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.settings_help);

        // FLAG_SECURE keeps the window's content out of screenshots and shows it blank in the
        // recent apps list.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        ll_contact_us = findViewById(R.id.contact_us);
        ll_raise_ticket = findViewById(R.id.raise_ticket);
        ll_send_log = findViewById(R.id.sendLog);
        ll_feedback = findViewById(R.id.feedback);
        rl_intercom = findViewById(R.id.rl_intercom);
        RelativeLayout rl_rate_this_app = findViewById(R.id.rl_app_rating);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        toolbar.setTitle(getResources().getString(R.string.help_support));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent feedback = new Intent(HelpSettingActivity.this,ActivityFeedback.class);
                startActivity(feedback);
            }
        });

        ll_send_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending the log needs a connection; when offline, a snackbar is shown on the
                // tapped row and no dialog opens.
                if(Utility.isNetworkAvailable(HelpSettingActivity.this)){
                    sendMailDialog();
                }else{
                    Utils.Call_Snackbar(HelpSettingActivity.this,v,getString(R.string.no_internet_desc));
                }
            }
        });

        ll_raise_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isNetworkAvailable(HelpSettingActivity.this)){
                    final Intent openURL = new Intent(Intent.ACTION_VIEW);
                    // The support URL comes from a string resource and opens in whichever app
                    // handles ACTION_VIEW for it.
                    openURL.setData(Uri.parse(getResources().getString(R.string.http_support_valneza_com)));
                    startActivity(openURL);
                }else{
                    Utils.Call_Snackbar(HelpSettingActivity.this,v,getString(R.string.no_internet_desc));
                }
            }
        });

        ll_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling method to dial Company via phone call
                callus();
            }
        });
        // The chat row is shown unless IS_DEMO_CRM is true.
        if(!myPreference.getBooleanData("IS_DEMO_CRM")){
            rl_intercom.setVisibility(View.VISIBLE);
        }else{
            rl_intercom.setVisibility(View.GONE);
        }
        rl_intercom.setOnClickListener(v -> {
            String strUserId = myPreference.getData("LOGIN_USER_ID");
            // For the user ids "1" and "2" the chat toggle is refused with an info toast, and no
            // prompt opens.
            if(strUserId.equals("1") || strUserId.equals("2")){
                ToastMsgCustom.ShowInfoMsg(HelpSettingActivity.this,"This feature is not available for current logged in user");
            }else{
                // A true INTERCOM_DISABLE value means chat is on, so the disable prompt is
                // offered, and its listener writes false; otherwise the enable prompt is offered,
                // and its listener writes true.
                if(myPreference.getBooleanDataTrue("INTERCOM_DISABLE")){
                    AlertDialogCustom.showWarningDialog(HelpSettingActivity.this, "Yes", "No", "Do you want to disable your support chat service ?", "", true, new DisableIntercomListener(HelpSettingActivity.this));
                }else{
                    AlertDialogCustom.showWarningDialog(HelpSettingActivity.this, "Yes", "No", "Do you want to enable your support chat service ?", "", true, new EnableIntercomListener(HelpSettingActivity.this));
                }
            }
        });

        //Rate This App
        rl_rate_this_app.setVisibility(View.GONE);

        rl_rate_this_app.setOnClickListener(v -> {

            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Open the store page in its own document without keeping it in history
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // If no app handles the market: scheme, the catch opens the same package page over
            // http instead.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

    }


    /**
     * Asks for confirmation before sending: yes dismisses the dialog and then runs SendLogMail,
     * and no only dismisses it.
     */
    private void sendMailDialog(){
        AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no), "Send Log File", "Do you want to send application log file to Support Team?", new AlertDialogCustom.VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                AlertDialogCustom.dismissDialog(HelpSettingActivity.this);
                SendLogMail();
            }

            @Override
            public void negativeClickListener() {
                AlertDialogCustom.dismissDialog(HelpSettingActivity.this);
            }
        });
    }

    private void SendLogMail(){
        // Fallback string kept only if the package lookup below throws NameNotFoundException.
        String current_version = "8.0.3";
        try {
            // versionName of this app's own package, appended to the mail subject.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            current_version = pInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The subject joins LOGIN_FNAME, LOGIN_LNAME, SITE_URL and the version; Cc, Bcc and Body
        // are empty, so only To, Subject and the attachment reach the intent.
        SendMailUsingGmailAPP(this, "support@crm-vendor.example","","","Log File of " + myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME") + " from " + myPreference.getData("SITE_URL") + " - Sangam Mobile CRM v" + current_version,"");
    }

    private void callus(){
        // Dialing is handed to Utils.ClickToDialPhone with a fixed number passed in both of its
        // first two arguments.
        Utils.ClickToDialPhone(this,"5550123456","5550123456","","");
    }

    /**
     * After Utils handles the result, the send-log prompt reopens if grantResults[0] is
     * PERMISSION_GRANTED. The loop tests only index 0 and breaks after the first match, and an
     * empty array skips it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(HelpSettingActivity.this, requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; ++i){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendMailDialog();
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop the same dismiss call the dialog buttons make.
        AlertDialogCustom.dismissDialog(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then the dialog is dismissed and finish is called
        // explicitly.
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(this);
        finish();
    }
}
