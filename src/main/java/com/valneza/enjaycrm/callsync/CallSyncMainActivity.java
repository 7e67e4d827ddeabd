/*
 * Shows the device call list for picking entries and sends the picked calls to
 * SyncCallHistorySelectedService for syncing with the CRM. onCreate applies the stored theme,
 * starts the service with no extras and places a single PhoneCallListFragment, which later calls
 * read selections from. onResume sets flag_call from runtime permissions, and SyncCalls refuses to
 * sync without it. A click on the toolbar sync action first makes sure a login mobile number is
 * stored, prompting for one if needed. It then confirms through CallSync, builds a list of maps
 * from the selected CALL entries and checks permission, network and counts in SyncCalls before
 * starting the service with that list.
 */
package com.valneza.enjaycrm.callsync;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallSyncMainActivity extends AppCompatActivity {

    /**
     * url holds LOGIN_URL for saving a prompted number; Type keeps the subject of the last
     * selected entry examined in CallSync.
     */
    String url, Type;
    private String mobile_number;
    ArrayList<Map<String, String>> callArrayList;
    PhoneCallListFragment phoneCallListFragment;
    /**
     * Written by onResume and getPermission, read only by SyncCalls; while false, a sync only
     * dismisses the progress dialog.
     */
    boolean flag_call = false;

    MySharedPreference myPreference;

    /**
     * Only navigation_calls maps to a fragment; any other id commits an empty transaction. The bar
     * is hidden in onCreate, so this runs only if it is shown again.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        Fragment fragment = null;

        int id = item.getItemId();

        if (id == R.id.navigation_calls) {
            fragment = phoneCallListFragment;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            fragmentTransaction.replace(R.id.content, fragment);
        }
        fragmentTransaction.commit();

        return true;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView so the layout is inflated with it; the
        // preference instance is needed first to read it.
        myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_callsyncmain);

        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Calls List");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mobile_number = myPreference.getData("LOGIN_PHONE_MOBILE");
        url = myPreference.getData("LOGIN_URL");

        myPreference.saveBooleanData("IS_LOGGED_IN", true);

        // Kept in a field so CallSync reads getSelected from the same instance that is on screen.
        phoneCallListFragment = PhoneCallListFragment.newInstance();

        // On API 26+ this uses startForegroundService, so the service must promote itself to the
        // foreground soon after starting.
        CallServiceStart();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, phoneCallListFragment);
        fragmentTransaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adapter_option_menu, menu);

        // The sync item uses a custom action view, so its clicks reach this listener rather than
        // onOptionsItemSelected.
        FrameLayout sync_icon = (FrameLayout) menu.findItem(R.id.sync_to_crm).getActionView();
        sync_icon.setOnClickListener(v -> {

            // Re-read on each click so that a number saved after an earlier prompt is picked up.
            mobile_number = myPreference.getData("LOGIN_PHONE_MOBILE");
            if (mobile_number == null || mobile_number.equals("")) {
                Utils.EnterNumberForCallSMSLog(CallSyncMainActivity.this, new Utils.Alertdialog_Click() {
                    @Override
                    public void ClickOnYes(String name, EditText edit) {

                        Utils.saveUserDetails(CallSyncMainActivity.this, url, String.valueOf(edit.getText()), new Utils.NumberSaveOnProfile() {
                            @Override
                            public void OnSaveEvent(String Message) {
                                // Sync starts only once the number is reported saved; on error
                                // nothing happens and no message is shown.
                                CallSync();
                            }

                            @Override
                            public void OnErrorEvent(String Message) {

                            }
                        });
                    }

                    @Override
                    public void ClickOnNo() {
                        // Declining the prompt turns off the CALL_LOG preference, and no sync
                        // runs.
                        myPreference.saveBooleanData("CALL_LOG", false);
                    }
                });
            } else {
                CallSync();
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either permission alone is enough here, whereas getPermission's default branch needs
        // both before setting the flag.
        flag_call = ActivityCompat.checkSelfPermission(CallSyncMainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(CallSyncMainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    final void CallSync() {
        // With nothing selected the confirmation is skipped and a warning is shown instead; with 3
        // selected the message reads "3 " followed by the selected_number_details_msg string.
        if (phoneCallListFragment.getSelected().size() > 0) {
            String message = "";
            if (phoneCallListFragment.getSelected().size() > 0) {
                message = phoneCallListFragment.getSelected().size() + " " + getString(R.string.selected_number_details_msg);
            }
            AlertDialogCustom.showConfirmationDialog(this, "Sync with CRM", message, "Continue", "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    // The selection is read again when Continue is pressed, not reused from when
                    // the dialog opened.
                    if (phoneCallListFragment.getSelected().size() > 0) {
                        callArrayList = new ArrayList<>();

                        ArrayList<HashMap<String, String>> selected_call = new ArrayList<>();
                        // Every branch of SyncCalls dismisses this progress dialog.
                        AlertDialogCustom.showProgressDialog(CallSyncMainActivity.this, "Getting calls logs history from device.");
                        for (CallogsList selected : phoneCallListFragment.getSelected()) {
                            Type = selected.getSubject();
                            // Entries with any other subject are left out, which makes SyncCalls'
                            // count comparison fail so nothing is sent.
                            if (Type.equals("CALL")) {
                                HashMap<String, String> calls_value = new HashMap<>();
                                calls_value.put("number", selected.getDestiNo());
                                calls_value.put("datetime", selected.getSourceNo());
                                selected_call.add(calls_value);
                            }
                        }
                        // Runs on the UI thread straight after the loop, while the progress dialog
                        // is still showing.
                        SyncCalls(selected_call);
                    }
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(CallSyncMainActivity.this);
                }
            });
        } else {
            // Showing a dialog on a destroyed activity would fail, so the warning is skipped then.
            if (!isDestroyed()) {
                Utils.showAlertDialog(CallSyncMainActivity.this, getResources().getString(R.string.warning), getString(R.string.select_one_number_for_sync_msg), "MESSAGE_WARNING_TYPE");
            }
        }
    }

    private void CallServiceStart() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, SyncCallHistorySelectedService.class));
        } else {
            startService(new Intent(this, SyncCallHistorySelectedService.class));
        }
    }

    /**
     * Proceeds only with permission, network access, and every selected entry having passed the
     * CALL filter. For example, 3 selected with 2 calls gives 3 != 2, and only the progress
     * dialog is dismissed.
     */
    private void SyncCalls(ArrayList<HashMap<String, String>> selected_call) {
        if (flag_call) {
            if (Utility.isNetworkAvailable(CallSyncMainActivity.this)) {
                if (phoneCallListFragment.getSelected().size() == selected_call.size()) {
                    // Equal counts of zero mean nothing was selected, so the warning is shown
                    // instead of starting the service.
                    if (selected_call.size() > 0) {
                        AlertDialogCustom.dismissDialog(this);
                        // The list goes under a key equal to the "from" value, both taken from
                        // sync_selected_numbers; an ArrayList of HashMaps is Serializable, so it
                        // travels as a Serializable extra.
                        Intent SyncSelected = new Intent(this, SyncCallHistorySelectedService.class);
                        SyncSelected.putExtra("from", getResources().getString(R.string.sync_selected_numbers));
                        SyncSelected.putExtra(getString(R.string.sync_selected_numbers), selected_call);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(SyncSelected);
                        } else {
                            startService(SyncSelected);
                        }
                    } else {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(this);
                            Utils.showAlertDialog(CallSyncMainActivity.this, getResources().getString(R.string.warning), getString(R.string.select_one_number_for_sync_msg), "MESSAGE_WARNING_TYPE");
                        }
                    }
                } else {
                    // Some selected entries were not calls, so the request is dropped with no
                    // message.
                    AlertDialogCustom.dismissDialog(this);
                }
            } else {
                AlertDialogCustom.dismissDialog(this);
                // Without a network, the user sees a snackbar on the activity's content view.
                Utils.Call_Snackbar(CallSyncMainActivity.this, findViewById(android.R.id.content), getString(R.string.no_internet_desc));
            }
        } else {
            AlertDialogCustom.dismissDialog(this);
        }
    }

    /**
     * Acts only when from is "Call", and every request uses code 1. When
     * IS_SYNAPSE_CALLING_ENABLED is set, only READ_PHONE_STATE is checked; otherwise both call-log
     * and phone-state permissions are needed.
     */
    public void getPermission(String from) {
        if (from.equals("Call")) {
            if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
                if (ActivityCompat.checkSelfPermission(CallSyncMainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Both branches make the same request, so the rationale check does not change
                    // the outcome.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CallSyncMainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(CallSyncMainActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                1);
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(CallSyncMainActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                1);
                    }
                } else {
                    flag_call = true;
                }
            } else {
                // flag_call becomes true only if both permissions are already granted; otherwise
                // both are requested together.
                if (ActivityCompat.checkSelfPermission(CallSyncMainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(CallSyncMainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    flag_call = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(CallSyncMainActivity.this, Manifest.permission.READ_CALL_LOG) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(CallSyncMainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(CallSyncMainActivity.this,
                            new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE},
                            1);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(CallSyncMainActivity.this,
                            new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE},
                            1);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are handled in Utils, and flag_call is not touched here; onResume recomputes
        // it when the activity returns from the permission dialog.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any dialog still open is dismissed once the activity is no longer visible, so it does
        // not outlive it.
        AlertDialogCustom.dismissDialog(CallSyncMainActivity.this);
    }

}
