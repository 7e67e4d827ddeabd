/*
 * Shows a checklist of permission and system-setting rows that the app needs, and sends the user
 * to grant each one. onCreate binds every row to this activity's click handler. Each time the
 * screen resumes, it either finishes (when Utils.checkAllRequriments passes) or re-checks every
 * grant through checkAllPermission, marking granted rows as checked and disabled. A click grants
 * nothing here; it either starts a runtime request through AskPermission or opens a system
 * settings screen, and the new state is only read back on the next onResume. Leaving early through
 * the close icon or Back first needs an OK on a warning dialog.
 */
package com.valneza.enjaycrm.Attendance.Permissions;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.valneza.enjaycrm.Attendance.Permission.OneDialog;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.services.Accessibility;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.util.Utils;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One row per requirement; checkAllPermission turns a row into a checked, disabled item once
     * its grant is seen, and nothing in this class ever clears that state.
     */
    CheckedTextView readWriteContacts, readCallLog, drawOverApps, installUnknownSources, notificationAccess, accessibilityPermission, storagePermission, batteryPermission, cameraPermission;
    AskPermission askPermission;
    ImageView img_close;
    OneDialog oneDialog;
    /**
     * Set in onCreate, which always runs before onResume, so it is non-null when
     * checkAllPermission and checkBatteryOptimization read it.
     */
    PowerManager powerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        //init permission checkbox
        readWriteContacts = (CheckedTextView) findViewById(R.id.rwc);
        readCallLog = (CheckedTextView) findViewById(R.id.rcl);
        drawOverApps = (CheckedTextView) findViewById(R.id.doa);
        installUnknownSources = (CheckedTextView) findViewById(R.id.ius);
        notificationAccess = (CheckedTextView) findViewById(R.id.nap);
        accessibilityPermission = (CheckedTextView) findViewById(R.id.ap);
        storagePermission = (CheckedTextView) findViewById(R.id.sp);
        batteryPermission = (CheckedTextView) findViewById(R.id.bp);
        cameraPermission = findViewById(R.id.cp);
        img_close = (ImageView) findViewById(R.id.img_close);

        //init check permission object
        askPermission = AskPermission.getInstance();

        // init click event
        readWriteContacts.setOnClickListener(this);
        readCallLog.setOnClickListener(this);
        drawOverApps.setOnClickListener(this);
        installUnknownSources.setOnClickListener(this);
        notificationAccess.setOnClickListener(this);
        accessibilityPermission.setOnClickListener(this);
        storagePermission.setOnClickListener(this);
        batteryPermission.setOnClickListener(this);
        cameraPermission.setOnClickListener(this);

        oneDialog = new OneDialog();

        // Battery-optimization exemption only exists from API 23, so the row is made visible
        // there; on older versions it keeps the visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryPermission.setVisibility(View.VISIBLE);
        }
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // The close icon does not finish directly: OK on the warning finishes, and CANCEL only
        // dismisses, keeping the user on this screen.
        img_close.setOnClickListener(v -> {
            oneDialog.show(PermissionActivity.this, "Warning.!!", getString(R.string.permission_warrning), false)
                    .setPositiveButton("OK", (dialog, which) -> finish())
                    .setNeutralButton("CANCEL", (dialog, which) -> dialog.dismiss()).show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first show and again after every return from a settings screen or
        // permission prompt, so this is where grants made elsewhere get noticed.
        if (Utils.checkAllRequriments(this)) {
            // finish() does not return early, so checkAllPermission below still runs once on a
            // finishing activity.
            finish();
        }
        // Any exception from the checks is only printed, so one failing check stops the rows after
        // it from being updated but does not crash the screen.
        try {
            checkAllPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // method are call to check all permission are given or not
    public void checkAllPermission() {
        // Each code passed to CheckPermission matches the one TakePermission gets for the same row
        // in onClick, e.g. PERMISSION_CONTACT for rwc.
        if (askPermission.CheckPermission(PermissionActivity.this, Constant.PERMISSION_CONTACT)) {
            readWriteContacts.setChecked(true);
            readWriteContacts.setClickable(false);
            readWriteContacts.setEnabled(false);
            readWriteContacts.setCheckMarkDrawable(R.drawable.ic_check);
        }

        if (askPermission.CheckPermission(PermissionActivity.this, Constant.PERMISSION_CALL)) {
            readCallLog.setChecked(true);
            readCallLog.setClickable(false);
            readCallLog.setEnabled(false);
            readCallLog.setCheckMarkDrawable(R.drawable.ic_check);
        }

        if (askPermission.CheckPermission(PermissionActivity.this, Constant.PERMISSION_DISPLAYOVER)) {
            drawOverApps.setChecked(true);
            drawOverApps.setClickable(false);
            drawOverApps.setEnabled(false);
            drawOverApps.setCheckMarkDrawable(R.drawable.ic_check);
        }

        // From API 26 the unknown-sources grant is per app, via canRequestPackageInstalls; earlier
        // it is the global INSTALL_NON_MARKET_APPS flag, where only the value 1 counts as granted
        // and a missing setting leaves this false.
        boolean isInstallMigApp = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInstallMigApp = getPackageManager().canRequestPackageInstalls();
        } else {
            try {
                int enabledSetting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                if (enabledSetting == 1) isInstallMigApp = true;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (isInstallMigApp) {
            installUnknownSources.setChecked(true);
            installUnknownSources.setClickable(false);
            installUnknownSources.setEnabled(false);
            installUnknownSources.setCheckMarkDrawable(R.drawable.ic_check);
        }

        if (askPermission.CheckPermission(PermissionActivity.this, Constant.PERMISSION_STORAGE)) {
            storagePermission.setChecked(true);
            storagePermission.setClickable(false);
            storagePermission.setEnabled(false);
            storagePermission.setCheckMarkDrawable(R.drawable.ic_check);
        }

        if (askPermission.CheckPermission(PermissionActivity.this, Constant.PERMISSION_CAMERA)) {
            cameraPermission.setChecked(true);
            cameraPermission.setClickable(false);
            cameraPermission.setEnabled(false);
            cameraPermission.setCheckMarkDrawable(R.drawable.ic_check);
        }

        // Notification access has no runtime permission, so it counts as granted when this package
        // name appears in the system's enabled listener packages.
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            notificationAccess.setChecked(true);
            notificationAccess.setClickable(false);
            notificationAccess.setEnabled(false);
            notificationAccess.setCheckMarkDrawable(R.drawable.ic_check);
        }

        if (Utils.isAccessibilityOn(this, Accessibility.class)) {
            accessibilityPermission.setChecked(true);
            accessibilityPermission.setClickable(false);
            accessibilityPermission.setEnabled(false);
            accessibilityPermission.setCheckMarkDrawable(R.drawable.ic_check);
        }

        // isIgnoringBatteryOptimizations needs API 23, so below that the battery row is never
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                batteryPermission.setChecked(true);
                batteryPermission.setClickable(false);
                batteryPermission.setEnabled(false);
                batteryPermission.setCheckMarkDrawable(R.drawable.ic_check);
            }
        }

    }


    /**
     * NewApi lint warnings are suppressed for the whole method; the battery branch checks the
     * version itself before calling an API 23 method.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Rows are told apart by view id. Rows already granted were made unclickable and disabled
        // by checkAllPermission, so normally only ungranted rows reach here.
        switch (v.getId()) {
            case R.id.rwc:
                askPermission.TakePermission(PermissionActivity.this, Constant.PERMISSION_CONTACT);
                break;
            case R.id.sp:
                askPermission.TakePermission(PermissionActivity.this, Constant.PERMISSION_STORAGE);
                break;
            case R.id.rcl:
                askPermission.TakePermission(PermissionActivity.this, Constant.PERMISSION_CALL);
                break;
            case R.id.doa:
                askPermission.TakePermission(PermissionActivity.this, Constant.PERMISSION_DISPLAYOVER);
                break;
            // Install from unknown sources is a settings toggle, not a runtime permission, so the
            // user first sees an explanation and the settings screen opens only after OK.
            case R.id.ius:
                oneDialog.show(PermissionActivity.this, getString(R.string.title_permission), getString(R.string.ius_permission_msg), false)
                        .setPositiveButton("OK", (dialog, which) -> {
                            installfromunknownsource();
                        })
                        .show();
                break;
            // Accessibility can only be turned on in system settings. Its state is read back on
            // return through Utils.isAccessibilityOn for the Accessibility service.
            case R.id.ap:
                oneDialog.show(PermissionActivity.this, getString(R.string.title_permission), getString(R.string.ap_permission_msg), false)
                        .setPositiveButton("OK", (dialog, which) -> {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        })
                        .show();
                break;
            // Opens the notification listener settings directly, with no explanatory dialog.
            case R.id.nap:
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                break;
            case R.id.bp:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkBatteryOptimization();
                }
                break;
            case R.id.cp:
                askPermission.TakePermission(PermissionActivity.this, Constant.PERMISSION_CAMERA);
                break;
            default:
                break;
        }
    }


    /**
     * The dialog appears only while the app is not exempt, so tapping the row after exemption does
     * nothing.
     */
    private void checkBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivity.this);
                builder.setTitle(R.string.battery_optimization_title);
                builder.setMessage(R.string.battery_optimization_Message);
                // The exemption is checked again at click time because it may change while the
                // dialog is open. This action opens the system list of optimized apps, where the
                // user must find this app, rather than a prompt for this app alone.
                builder.setPositiveButton("CHANGE BATTERY OPTIMIZATION", (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            startActivity(intent);
                        } else {
                            Utils.CallSnakbar(PermissionActivity.this, "Battery setting is already changed to Not optimize");
                        }
                    }
                });

                // Dismissing leaves the row unchecked, so the same dialog appears on the next tap
                // of the row.
                builder.setNegativeButton("IGNORE AT OWN RISK\n(NOT RECOMMENDED)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        }

    }

    /**
     * On API 26 and later, the "package:" URI followed by this app's package name opens the
     * per-app unknown-sources screen. The screen opens only while the grant is missing, and any
     * launch failure is swallowed. Before API 26 the global toggle lives under security settings.
     * Request code 444 is passed in both cases, and the new state is picked up by the recheck in
     * onResume.
     */
    private void installfromunknownsource() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (!getPackageManager().canRequestPackageInstalls()) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), 444);
                }

            } catch (Exception e) {
            }
        } else {
            try {
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 444);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * super.onBackPressed is not called, so Back never leaves on its own; the user leaves only
     * through OK on the same warning the close icon shows.
     */
    @Override
    public void onBackPressed() {
        oneDialog.show(PermissionActivity.this, "Warning.!!", getString(R.string.permission_warrning), false)
                .setPositiveButton("OK", (dialog, which) -> finish())
                .setNeutralButton("CANCEL", (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Result handling is delegated to Utils; the row itself is updated when onResume runs again
     * after the system permission prompt closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
