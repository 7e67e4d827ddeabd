/*
 * Builds the settings screen. It inflates a list of rows, shows or hides them from stored flags
 * and device checks, and wires each row to open a settings activity, a dialog or an action. All
 * state goes through the shared MySharedPreference instance, which onCreateView obtains and
 * onResume then relies on. The call-directing switch mirrors the IS_CALL_DIRECTING_ENABLE flag,
 * and on change it checks overlay permission before updating the flag and opening the calling
 * menu. The update row fetches a JSON document over Volley and compares its version code with the
 * installed one, while the options menu adds a sign-out action behind a confirmation dialog.
 */
package com.valneza.enjaycrm.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LogoutActivity;
import com.valneza.enjaycrm.activity.others.UpdateAvailable;
import com.valneza.enjaycrm.activity.others.UserProfileActivity;
import com.valneza.enjaycrm.activity.settings.AutomationSettingActivity;
import com.valneza.enjaycrm.activity.settings.CallSMSSettingActivity;
import com.valneza.enjaycrm.activity.settings.ChangePasswordActivity;
import com.valneza.enjaycrm.activity.settings.GeneralSettingActivity;
import com.valneza.enjaycrm.activity.settings.HelpSettingsFragment;
import com.valneza.enjaycrm.activity.settings.SupportMechanismActivity;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNewFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onCreateView; onResume, the row listeners and the sign-out handler all read it,
     * so none of them may run before the view is created.
     */
    MySharedPreference myPreference;

    RelativeLayout rl_general,rl_help,rl_call_sms,rl_whatsapp,rl_account,rl_accseting,rl_wa;
    RelativeLayout rl_support;
    RelativeLayout rl_callSetting;
    /**
     * Its checked state is kept in step with the IS_CALL_DIRECTING_ENABLE preference by the code
     * in onCreateView.
     */
    private Switch switchCallSetting;
    RelativeLayout lh_change_password;
    RelativeLayout rl_sync;
    IconicsTextView whatsapp,sync;
    /**
     * Kept as fields so onResume can refresh them; they stay null until onCreateView binds them.
     */
    private TextView txt_uname;
    private TextView txt_uname_designation;

    /**
     * Only onButtonPressed reads this listener, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    public SettingNewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingNewFragment.
     */
    public static SettingNewFragment newInstance(String param1, String param2) {
        // The two strings are stored under ARG_PARAM1 and ARG_PARAM2. The fragment still needs its
        // public no-argument constructor so the system can recreate it.
        SettingNewFragment fragment = new SettingNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the sign-out item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the name and designation each time the screen resumes, so changes saved while
        // another screen was on top show up. The null checks skip this if the views were never
        // bound.
        if(txt_uname!=null){
            String fname = myPreference.getData("LOGIN_FNAME");
            String lname = myPreference.getData("LOGIN_LNAME");
            txt_uname.setText(String.format("%s %s", fname, lname));
        }
        if(txt_uname_designation!=null){
            txt_uname_designation.setText(myPreference.getData("LOGIN_DESIGNATION"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);

        myPreference = MySharedPreference.getInstance(getActivity());

        // When APP_SCREEN_SECURED is set, FLAG_SECURE is applied to the host activity's whole
        // window, not only this fragment, which blocks screenshots and screen recording of it.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            if(getActivity()!=null){
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        rl_account = (RelativeLayout)rootView.findViewById(R.id.rl_account);
        rl_general = (RelativeLayout)rootView.findViewById(R.id.rl_general);
        rl_help = (RelativeLayout)rootView.findViewById(R.id.rl_help);
        rl_call_sms = (RelativeLayout)rootView.findViewById(R.id.rl_call_sms);

        rl_whatsapp = (RelativeLayout)rootView.findViewById(R.id.rl_whatsapp);

        RelativeLayout rl_update = (RelativeLayout)rootView.findViewById(R.id.rl_update);
        // The update row is shown only when the app_name string contains a fixed name. Any
        // exception during the check is printed and leaves the row's visibility as the layout set
        // it.
        try{
            String appName = getString(R.string.app_name);
            if(appName.contains("Voltmark")){
                rl_update.setVisibility(View.VISIBLE);
            }else{
                rl_update.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        rl_support = (RelativeLayout)rootView.findViewById(R.id.rl_support);
        rl_callSetting= (RelativeLayout)rootView.findViewById(R.id.rl_callSetting);

        rl_wa = (RelativeLayout)rootView.findViewById(R.id.rl_wa);
        whatsapp = (IconicsTextView)rootView.findViewById(R.id.whatsapp);

        sync = (IconicsTextView)rootView.findViewById(R.id.sync);
        myPreference = MySharedPreference.getInstance(getActivity());

        rl_accseting = (RelativeLayout)rootView.findViewById(R.id.rl_accseting);
        // The account-settings row is always hidden here.
        rl_accseting.setVisibility(View.GONE);

        lh_change_password = (RelativeLayout)rootView.findViewById(R.id.lh_change_password);

        rl_sync = (RelativeLayout)rootView.findViewById(R.id.rl_sync);

        switchCallSetting = rootView.findViewById(R.id.switch_callSetting);

        // The call-setting row is shown only when IS_SYNAPSE_CALLING_ENABLED is stored as true.
        if(myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")){
            rl_callSetting.setVisibility(View.VISIBLE);
        }else{
            rl_callSetting.setVisibility(View.GONE);
        }

        rl_call_sms.setVisibility(View.VISIBLE);

        // User name and designation
        String fname = myPreference.getData("LOGIN_FNAME");
        String lname = myPreference.getData("LOGIN_LNAME");

        txt_uname = (TextView)rootView.findViewById(R.id.txt_uname);
        txt_uname_designation = (TextView)rootView.findViewById(R.id.txt_uname_designation);
        // Fills the same text that onResume sets, so the views are filled before the first resume.
        txt_uname.setText(String.format("%s %s", fname, lname));
        txt_uname_designation.setText(myPreference.getData("LOGIN_DESIGNATION"));

        rl_wa.setOnClickListener(v -> {
            // Below SDK N (API 24), the automation screen is not opened and a warning dialog is
            // shown instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Utils.showAlertDialog(getActivity(), "Alert!", "Chatbot feature is not compatible with your device OS version.", "MESSAGE_WARNING_TYPE");
            } else {
                startActivity(new Intent(getContext(), AutomationSettingActivity.class));
            }
        });

        lh_change_password.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        });


        rl_sync.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), SyncSettingActivity.class));
        });

        // The row is made visible only if the named package is installed; otherwise it keeps the
        // visibility from the layout.
        if(getActivity()!=null){
            if(Utility.appInstalledOrNot("com.whatsapp.w4b",getActivity())) {
                rl_whatsapp.setVisibility(View.VISIBLE);
            }
        }

        rl_account.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), UserProfileActivity.class));
        });

        rl_general.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), GeneralSettingActivity.class)));

        rl_help.setOnClickListener(v-> {
            // Help is shown as a dialog fragment on the host activity's fragment manager under the
            // tag "helpSettings".
            HelpSettingsFragment frg = new HelpSettingsFragment();
            frg.show(getActivity().getSupportFragmentManager(), "helpSettings");
        });

        rl_call_sms.setOnClickListener(v->{
            Intent i = new Intent(getActivity(), CallSMSSettingActivity.class);
            // The launch is marked with from=setting, so the opened activity can tell where it was
            // started from.
            i.putExtra("from","setting");
            startActivity(i);
        });

        rl_whatsapp.setOnClickListener(view -> {
            Utils.ShowWhatsappSetting(getActivity());
        });

        // The switch starts from the stored flag, and the same value is saved back so the key
        // holds an explicit value. This runs before the change listener is attached, so it does
        // not trigger the handler below.
        if(myPreference.getBooleanDataTrue("IS_CALL_DIRECTING_ENABLE")){
            switchCallSetting.setChecked(true);
            switchCallSetting.setContentDescription("ON");
            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
        }else {
            switchCallSetting.setChecked(false);
            switchCallSetting.setContentDescription("OFF");
            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
        }
        // Handles a user toggle, where b is the new checked state.
        switchCallSetting.setOnCheckedChangeListener((compoundButton, b) -> {

            // From Android M on, overlay permission is checked before any change is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                boolean haveDrawOverlayPermission = Utils.checkDrawOverlayPermission(getActivity());
                if(!haveDrawOverlayPermission)
                {
                    // Without the permission, the switch is set to the opposite of b and the flag
                    // follows it, which undoes the toggle. A warning dialog then offers the system
                    // overlay-permission screen.
                    if(b){
                        switchCallSetting.setChecked(false);
                        switchCallSetting.setContentDescription("OFF");
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                    }else{
                        switchCallSetting.setChecked(true);
                        switchCallSetting.setContentDescription("ON");
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                    }

                    AlertDialogCustom.showWarningDialog(getActivity(), "Settings", "Cancel", "Warning",
                            "Display Overlay Permission is required to change Call Directing Settings.", false,
                            new AlertDialogCustom.VolleyResponseListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    // The package: URI opens the overlay-permission page for this
                                    // app rather than the general list.
                                    final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                                    getActivity().startActivity(intent);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                }
                            });
                }else{
                    // Turning on saves the flag and opens the calling-services menu marked as
                    // coming from settings.
                    if(b){
                        switchCallSetting.setChecked(true);
                        switchCallSetting.setContentDescription("ON");
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        Utils.CallingServicesMenu(getActivity(), "FROM_SETTINGS", "","","");
                    }else{
                        // Turning off is kept only when KEY_CALLING_CHOICE holds a non-empty
                        // value. The toast names that value with underscores shown as spaces, so a
                        // stored A_B reads "Call will be directing via A B ."
                        if(myPreference.getData("KEY_CALLING_CHOICE") !=null && !myPreference.getData("KEY_CALLING_CHOICE").equals("")) {
                            switchCallSetting.setChecked(false);
                            switchCallSetting.setContentDescription("OFF");
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                            String note = "Call will be directing via " + myPreference.getData("KEY_CALLING_CHOICE") + " .";
                            if(myPreference.getData("KEY_CALLING_CHOICE").contains("_")){
                                note = "Call will be directing via " + myPreference.getData("KEY_CALLING_CHOICE").replace("_"," ") + " .";
                            }
                            ToastMsgCustom.ShowInfoMsg(getActivity(),note);
                        }else{
                            // With no calling choice saved, the switch is forced back on,
                            // CALL_CHOICE_CHECKBOX is set, and the menu opens so that a choice can
                            // be picked.
                            switchCallSetting.setChecked(true);
                            switchCallSetting.setContentDescription("ON");
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                            Utils.CallingServicesMenu(getActivity(), "FROM_SETTINGS", "","","");
                        }
                    }
                }
            }
            else
            {
                // Below M, no overlay check is made. The on and off handling matches the branch
                // above, except that with no saved choice the switch is left off while the menu
                // still opens.
                if(b){
                    switchCallSetting.setChecked(true);
                    switchCallSetting.setContentDescription("ON");
                    myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                    Utils.CallingServicesMenu(getActivity(), "FROM_SETTINGS", "","","");
                }else{
                    if(myPreference.getData("KEY_CALLING_CHOICE") !=null && !myPreference.getData("KEY_CALLING_CHOICE").equals("")) {
                        switchCallSetting.setChecked(false);
                        switchCallSetting.setContentDescription("OFF");
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        String note = "Call will be directing via " + myPreference.getData("KEY_CALLING_CHOICE") + " .";
                        if(myPreference.getData("KEY_CALLING_CHOICE").contains("_")){
                            note = "Call will be directing via " + myPreference.getData("KEY_CALLING_CHOICE").replace("_"," ") + " .";
                        }
                        ToastMsgCustom.ShowInfoMsg(getActivity(),note);
                    }else{
                        switchCallSetting.setChecked(false);
                        switchCallSetting.setContentDescription("OFF");
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                        Utils.CallingServicesMenu(getActivity(), "FROM_SETTINGS", "","","");
                    }
                }
            }

        });

        // Checks a server for a newer build when the update row is tapped.
        rl_update.setOnClickListener(view -> {

            // A new RequestQueue is made on every click. It is stopped after the response or the
            // error, and straight away when there is no network.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            if(Utility.isNetworkAvailable(getActivity())){
                StringRequest stringRequest = new StringRequest(
                        Request.Method.GET,getResources().getString(R.string.update_url)
                        , response -> {
                        try {
                            // The queue's cache is cleared and the queue is stopped before
                            // parsing, so this queue serves only this one request.
                            requestQueue.getCache().clear();
                            requestQueue.stop();
                            JSONObject object = new JSONObject(response);
                            // getInt throws JSONException if latestVersionCode is missing or not a
                            // number. That falls to the catch below, which prints the error and
                            // shows nothing to the user.
                            int latestVerCode = object.getInt("latestVersionCode");
                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // version code of this build
                            int pInfo = packageInfo != null ? packageInfo.versionCode : 0;
                            // An update is offered only when the server code is strictly greater.
                            // A latestVersionCode above pInfo opens UpdateAvailable, while an
                            // equal one shows "No update available". If the package lookup failed,
                            // pInfo is 0 and any positive code offers an update.
                            if(pInfo < latestVerCode){
                                Intent i = new Intent(getActivity(), UpdateAvailable.class);
                                // force_update defaults to false when the response lacks it.
                                // getBoolean still throws if the key holds a value it cannot read
                                // as a boolean.
                                if(object.has("force_update")){
                                    i.putExtra("force_update", object.getBoolean("force_update"));
                                }else{
                                    i.putExtra("force_update",false);
                                }
                                startActivity(i);
                            }else{
                                Utils.showAlertDialog(getActivity(),"No update available",
                                        "You've got the latest version available of "+getResources().getString(R.string.app_name),"MESSAGE_SUCCESS_TYPE");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            requestQueue.getCache().clear();
                        }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show the error's message as a toast before the
                        // queue is shut down.
                        ToastMsgCustom.ShowErrorMsg(getActivity(), error.getMessage());
                        requestQueue.getCache().clear();
                        requestQueue.stop();
                    }
                });
                requestQueue.add(stringRequest);
            }else{
                // When offline, the unused queue is stopped and a snackbar is shown on the
                // activity's content view.
                requestQueue.stop();
                Utils.Call_Snackbar(getActivity(),getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_desc));
            }
        });

        rl_support.setOnClickListener(view -> startActivity(new Intent(getActivity(), SupportMechanismActivity.class)));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host's existing items are cleared first, so this screen's menu holds only what the
        // signout menu inflates.
        menu.clear();
        inflater.inflate(R.menu.signout, menu);

        if(getActivity()!=null) {
            // A 20dp white power icon replaces the sign-out item's icon; this is skipped when no
            // activity is attached.
            Drawable drawable = new IconicsDrawable(getActivity())
                    .icon(CommunityMaterial.Icon.cmd_power_settings)
                    .colorRes(R.color.colorWhite).sizeDp(20);
            MenuItem barMenuItem = menu.findItem(R.id.action_signout);
            barMenuItem.setIcon(drawable);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out asks for confirmation first. The method always returns super's result, so the
        // click is not reported as consumed here.
        if (item.getItemId() == R.id.action_signout) {
            AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes),getString(R.string.no)
                    ,"Sign-Out", "Are you sure you want to Sign-Out ?",new AlertDialogCustom.VolleyResponseListener() {

                @Override
                public void positiveClickListener() {


                    // On confirm, FIRST_TIME_LOGIN_SYNC is reset before handing over to
                    // LogoutActivity. The host activity is then finished, so going back does not
                    // return to it.
                    myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
                    if(getActivity() !=null) {
                        Intent i = new Intent(getActivity(), LogoutActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(getActivity());
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the URI only when a listener is set; onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
