/*
 * Shows the same help and support actions as HelpSettingActivity inside a bottom sheet;
 * onCreateView builds the views and connects each row to the feedback, send-log, raise-ticket,
 * call, chat-toggle and rate actions. myPreference and androidDataStorage are set in onCreate and
 * read by the handlers, but androidDataStorage is set only when a host activity exists. The
 * send-log path runs sendMailDialog, SendLogMail and SendMailUsingGmailAPP, which attaches the log
 * through a content URI. Dialogs, snackbars and intents go through getActivity(), the host
 * activity.
 */
package com.valneza.enjaycrm.activity.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.ActivityFeedback;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikepenz.iconics.view.IconicsTextView;

import java.io.File;

public class HelpSettingsFragment extends BottomSheetDialogFragment {
    /**
     * Package-visible so DisableIntercomFragmentListener and EnableIntercomFragmentListener, given
     * this fragment, can write INTERCOM_DISABLE through it.
     */
    MySharedPreference myPreference;

    /**
     * Assigned in onCreate only when getActivity() is non-null; SendMailUsingGmailAPP uses it to
     * locate the log file.
     */
    private AndroidDataStorage androidDataStorage;

    public HelpSettingsFragment() {
    }

    public static HelpSettingsFragment newInstance(String param1, String param2) {
        HelpSettingsFragment fragment = new HelpSettingsFragment();
        return fragment;
    }


    public void SendMailUsingGmailAPP(Activity activity,String ToEmail,String BccEmail,String CcEmail,String Subject,String Body)
    {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // Generic type, replaced by text/plain once the attachment is added below.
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
            mailIntent.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(Body));
        }

        // isLogFileExistOrNot receives the folder value that getStorageFolders returns for the log
        // file name, and the File it returns becomes the attachment.
        File logFile11 = androidDataStorage.isLogFileExistOrNot(activity,androidDataStorage.getStorageFolders(activity, " Log.txt"));
        // Integer division gives the size in KB and then in MB: a 3,145,728-byte file gives 3072
        // KB and 3 MB, and any file under 1 MB gives 0 MB.
        int filesize= Integer.parseInt(String.valueOf(logFile11.length()/1024)); //Getting size of log
        int sizeInMB=filesize/1024;
        // Content URI under the app's FileProvider authority; the grant flag added next lets the
        // mail app read it.
        Uri path = FileProvider.getUriForFile(activity, "com.valneza.enjaycrm.activity.provider", logFile11);
        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mailIntent.setType("text/plain");
        //Putting attachments
        mailIntent.putExtra(Intent.EXTRA_STREAM, path);
        try{
            // If Utility.gmailappInstalledOrNot returns true, the intent is started as is, or else
            // a chooser is shown; with no handler at all, the catch shows a warning toast.
            if (Utility.gmailappInstalledOrNot(activity)){
                activity.startActivity(mailIntent);
            }else{
                activity.startActivity(Intent.createChooser(mailIntent, "Choose an Email client :"));
            }
        } catch (ActivityNotFoundException e) {
            ToastMsgCustom.ShowWarningMsg(activity,"There are no email clients installed.");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getContext());
        if(getActivity() != null) {
            androidDataStorage = new AndroidDataStorage().getInstance(getActivity());
            // The theme is set on the host activity; setStyle below sets the sheet's own theme,
            // which must happen in onCreate, before the dialog is created.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_help_settings, container, false);
        // FLAG_SECURE is set on the host activity's window, and only while the fragment is
        // attached to one.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null){
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        RelativeLayout ll_contact_us = v.findViewById(R.id.contact_us);
        LinearLayout ll_raise_ticket = v.findViewById(R.id.raise_ticket);
        RelativeLayout ll_send_log = v.findViewById(R.id.sendLog);
        LinearLayout ll_feedback = v.findViewById(R.id.feedback);
        RelativeLayout rl_intercom = v.findViewById(R.id.rl_intercom);
        RelativeLayout rl_rate_this_app = v.findViewById(R.id.rl_app_rating);
        IconicsTextView txt_call_us = v.findViewById(R.id.callUs);
        ImageView txt_intercom = v.findViewById(R.id.intercom);
        IconicsTextView txt_send_log = v.findViewById(R.id.send_log);
        IconicsTextView txt_rate_this_app = v.findViewById(R.id.app_rating);

        // Context.getColor(int) exists only from API 23, so older releases keep the layout's
        // colors; from 23 on, each icon is tinted with the color id saved under
        // THEME_COLOR_PRIMARY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txt_call_us.setTextColor(getActivity().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            // The ImageView is tinted through a color filter; SRC_ATOP keeps the icon's shape and
            // replaces its color.
            txt_intercom.setColorFilter(txt_intercom.getContext().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")), PorterDuff.Mode.SRC_ATOP);
            txt_send_log.setTextColor(getActivity().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            txt_rate_this_app.setTextColor(getActivity().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }

        ll_feedback.setOnClickListener(v1 -> startActivity(new Intent(getActivity(), ActivityFeedback.class)));

        ll_send_log.setOnClickListener(v12 -> {
            // Skipped when detached, since the dialog and the snackbar both need a host activity.
            if(getActivity() != null){
                if(Utility.isNetworkAvailable(getActivity())){
                    sendMailDialog();
                }else{
                    Utils.Call_Snackbar(getActivity(),v12,getString(R.string.no_internet_desc));
                }
            }
        });

        ll_raise_ticket.setOnClickListener(v13 -> {
            if(getActivity() != null){
                if(Utility.isNetworkAvailable(getActivity())){
                    final Intent openURL = new Intent(Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(getResources().getString(R.string.http_support_valneza_com)));
                    startActivity(openURL);
                }else{
                    Utils.Call_Snackbar(getActivity(),v13,getString(R.string.no_internet_desc));
                }
            }
        });

        ll_contact_us.setOnClickListener(v14 -> {
            // Calling method to dial Company via phone call
            callus();
        });
        // The chat row is hidden when IS_DEMO_CRM is true.
        if(!myPreference.getBooleanData("IS_DEMO_CRM")){
            rl_intercom.setVisibility(View.VISIBLE);
        }else{
            rl_intercom.setVisibility(View.GONE);
        }
        rl_intercom.setOnClickListener(v15 -> {
            String strUserId = myPreference.getData("LOGIN_USER_ID");
            // For the user ids "1" and "2" only an info toast shows, and no prompt opens.
            if(strUserId.equals("1") || strUserId.equals("2")){
                ToastMsgCustom.ShowInfoMsg(getActivity(),"This feature is not available for current logged in user");
            }else{
                // Inside the lambda `this` is the fragment, so each listener receives the fragment
                // and reaches myPreference and getActivity() through it; true offers disable,
                // anything else offers enable.
                if(myPreference.getBooleanDataTrue("INTERCOM_DISABLE")){
                    AlertDialogCustom.showWarningDialog(getActivity(), "Yes", "No", "Do you want to disable your support chat service ?", "", true, new DisableIntercomFragmentListener(this));
                }else{
                    AlertDialogCustom.showWarningDialog(getActivity(), "Yes", "No", "Do you want to enable your support chat service ?", "", true, new EnableIntercomFragmentListener(this));
                }
            }
        });

        //Rate This App
        rl_rate_this_app.setVisibility(View.GONE);

        rl_rate_this_app.setOnClickListener(v16 -> {

            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Open the store page in its own document without keeping it in history
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // If no app handles the market: scheme, the catch opens the package page over http
            // instead.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        });

        return v;
    }

    private void sendMailDialog(){
        // Confirmation before sending: yes dismisses the dialog and then runs SendLogMail, and no
        // only dismisses it.
        AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes), getString(R.string.no), "Send Log File", "Do you want to send application log file to Support Team?", new AlertDialogCustom.VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                AlertDialogCustom.dismissDialog(getActivity());
                SendLogMail();
            }

            @Override
            public void negativeClickListener() {
                AlertDialogCustom.dismissDialog(getActivity());
            }
        });
    }

    private void SendLogMail(){
        // Fallback string kept only if the package lookup below throws NameNotFoundException.
        String current_version = "8.0.3";
        try {
            current_version = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The subject joins LOGIN_FNAME and LOGIN_LNAME with a space, then SITE_URL and the
        // version; with empty Cc, Bcc and Body, only To, Subject and the attachment are put in the
        // intent.
        String subject = "Log File of " + myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME") + " from " + myPreference.getData("SITE_URL") + " - Sangam Mobile CRM v" + current_version;
        SendMailUsingGmailAPP(getActivity(), "support@crm-vendor.example","","",subject,"");
    }

    private void callus(){
        // Dialing is handed to Utils.ClickToDialPhone with a fixed number passed in both of its
        // first two arguments.
        Utils.ClickToDialPhone(getActivity(),"5550123456","5550123456","","");
    }

    /**
     * After Utils handles the result, the send-log prompt reopens if grantResults[0] is
     * PERMISSION_GRANTED; the loop tests only index 0, and an empty array skips it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; ++i){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendMailDialog();
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses through the host activity, the same context the prompts were shown on.
        AlertDialogCustom.dismissDialog(getActivity());
    }
}
